/* Stand-in for ipworks.FtpTransferEvent (IPWorks FTP component event): bytes moved so far. */
package ipworks;

public class FtpTransferEvent extends java.util.EventObject {
  public long bytesTransferred;

  public FtpTransferEvent(Object source, long bytesTransferred) {
    super(source);
    this.bytesTransferred = bytesTransferred;
  }
}
