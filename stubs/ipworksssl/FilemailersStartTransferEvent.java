/* Stand-in for ipworksssl.FilemailersStartTransferEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersStartTransferEvent extends java.util.EventObject {
  public FilemailersStartTransferEvent(Object source) {
    super(source);
  }
}
