/* Stand-in for ipworks.FtpConnectionStatusEvent (IPWorks FTP component event, not served anywhere). */
package ipworks;

public class FtpConnectionStatusEvent extends java.util.EventObject {
  public FtpConnectionStatusEvent(Object source) {
    super(source);
  }
}
