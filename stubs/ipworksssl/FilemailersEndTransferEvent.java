/* Stand-in for ipworksssl.FilemailersEndTransferEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersEndTransferEvent extends java.util.EventObject {
  public FilemailersEndTransferEvent(Object source) {
    super(source);
  }
}
