/* Stand-in for ipworksssl.FilemailersTransferEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersTransferEvent extends java.util.EventObject {
  public long bytesTransferred;

  public FilemailersTransferEvent(Object source, long bytesTransferred) {
    super(source);
    this.bytesTransferred = bytesTransferred;
  }
}
