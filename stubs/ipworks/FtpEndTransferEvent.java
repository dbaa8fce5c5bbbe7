/* Stand-in for ipworks.FtpEndTransferEvent (IPWorks FTP component event, not served anywhere). */
package ipworks;

public class FtpEndTransferEvent extends java.util.EventObject {
  public FtpEndTransferEvent(Object source) {
    super(source);
  }
}
