/*
 * Stand-in for ipworks.FtpDirListEvent (IPWorks FTP component event): one entry of a long
 * directory listing. The downloader files these entries in lists built for the secure variant's
 * entry (FTPSFileList.add), so it is one of those.
 */
package ipworks;

public class FtpDirListEvent extends ipworksssl.FtpsDirListEvent {
  public FtpDirListEvent(Object source, String dirEntry, String fileName, boolean isDir,
      long fileSize, String fileTime) {
    super(source, dirEntry, fileName, isDir, fileSize, fileTime);
  }
}
