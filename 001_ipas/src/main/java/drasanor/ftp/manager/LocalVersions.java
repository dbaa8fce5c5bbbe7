package drasanor.ftp.manager;

import drasanor.ftp.utils.Semaphore;
import drasanor.toolkit.IniFile;

/**
 * What this computer last downloaded from each online account, kept in "versions.txt" of the
 * local download folder:
 * <pre>
 * [Times.<account ID>]     file name=online time (msec) of the copy downloaded
 * [Versions.<account ID>]  data file name=upload version downloaded
 * </pre>
 */
public class LocalVersions extends IniFile {
  private FTPJobManager manager;

  public LocalVersions(FTPJobManager manager) {
    super(manager.getLocalDownloadPath() + "versions.txt");
    this.manager = manager;
  }

  public long getDownloadTime(String accountID, String fileName) {
    // 0 when nothing was saved for the file.
    return getLongLine("Times." + accountID, fileName, 0L);
  }

  public long getLocalDownloadVersion(String accountID, String fileName) {
    return getLongLine("Versions." + accountID, fileName, 0L);
  }

  /** Records the version of the data file that was just downloaded for its semaphore. */
  public void updateLocalDownloadVersion(Semaphore semaphore) {
    setLongLine("Versions." + manager.getOpenedAccount().getAccountID(),
        semaphore.getOwnersSanitizedFileName(), semaphore.getUploadVersion());
    trySave();
  }

  public void saveDownloadTimesForAccount(String accountID, FTPFileInfoList list) {
    for(int i=0;i<list.size();i++) {
      FTPFileInfo info = list.infoAt(i);
      // 0 means never downloaded, and no line is written for it.
      if(info.getDownloadTime() != 0)
        setLongLine("Times." + accountID, info.getSanitizedFileName(), info.getDownloadTime());
    }
    trySave();
  }

  /** Forgets when a file was downloaded, so that it is fetched again. */
  public void resetDownloadTimeForFile(String accountID, String fileName) {
    removeLine("Times." + accountID, fileName);
    // The in-memory entry is reset too, or a later saveDownloadTimesForAccount would write the old
    // time back.
    FTPFileInfo info = manager.getFTPFileList().findSanitized(fileName);
    if(info != null)
      info.setDownloadTime(0);
    trySave();
  }

  /** Drops the download times of files that the list no longer holds. */
  public void cleanoutDeadFiles(FTPFileInfoList list, String accountID) {
    String[] names = getSectionList("Times." + accountID);
    // A saved name stays only while the list still has an entry for it.
    for(int i=0;i<names.length;i++)
      if(list.findSanitized(names[i]) == null)
        removeLine("Times." + accountID, names[i]);
    trySave();
  }
}
