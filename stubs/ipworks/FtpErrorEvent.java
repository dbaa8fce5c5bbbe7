/* Stand-in for ipworks.FtpErrorEvent (IPWorks FTP component event): a failed transfer. */
package ipworks;

public class FtpErrorEvent extends java.util.EventObject {
  public int errorCode;
  public String description;

  public FtpErrorEvent(Object source, int errorCode, String description) {
    super(source);
    this.errorCode = errorCode;
    this.description = description;
  }
}
