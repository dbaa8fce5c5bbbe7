/* Stand-in for ipworks.FtpPITrailEvent (IPWorks FTP component event): one server reply line. */
package ipworks;

public class FtpPITrailEvent extends java.util.EventObject {
  public String message;

  public FtpPITrailEvent(Object source, String message) {
    super(source);
    this.message = message;
  }
}
