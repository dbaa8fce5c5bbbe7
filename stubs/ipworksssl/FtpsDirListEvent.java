/* Stand-in for ipworksssl.FtpsDirListEvent (IPWorks SSL FTPS component event): one listing entry. */
package ipworksssl;

public class FtpsDirListEvent extends java.util.EventObject {
  public String dirEntry;
  public String fileName;
  public boolean isDir;
  public long fileSize;
  public String fileTime;

  public FtpsDirListEvent(Object source, String dirEntry, String fileName, boolean isDir,
      long fileSize, String fileTime) {
    super(source);
    this.dirEntry = dirEntry;
    this.fileName = fileName;
    this.isDir = isDir;
    this.fileSize = fileSize;
    this.fileTime = fileTime;
  }
}
