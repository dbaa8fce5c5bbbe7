/* Stand-in for ipworks.FtpStartTransferEvent (IPWorks FTP component event, not served anywhere). */
package ipworks;

public class FtpStartTransferEvent extends java.util.EventObject {
  public FtpStartTransferEvent(Object source) {
    super(source);
  }
}
