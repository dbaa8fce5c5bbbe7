package drasanor.ftp.manager;

import ipworks.FtpDirListEvent;

import java.util.Vector;

import drasanor.ftp.utils.Semaphore;
import drasanor.ftp.utils.User;
import drasanor.toolkit.FileUtils;

/**
 * The files of the opened account: those listed online ("<name>.zip") and those in the local
 * account folder.
 */
public class FTPFileInfoList extends Vector {
  private FTPJobManager manager;

  public FTPFileInfoList(FTPJobManager manager) {
    this.manager = manager;
  }

  public void reset() {
    removeAllElements();
  }

  public FTPFileInfo infoAt(int index) {
    return (FTPFileInfo) elementAt(index);
  }

  public FTPFileInfo findSanitized(String sanitizedFileName) {
    // Case is ignored, so names that differ only in case share one entry.
    for(int i=0;i<size();i++)
      if(infoAt(i).getSanitizedFileName().equalsIgnoreCase(sanitizedFileName))
        return infoAt(i);
    return null;
  }

  /**
   * One entry per name: the online listing and the local scan fill in the same FTPFileInfo.
   */
  private FTPFileInfo findOrAdd(String sanitizedFileName) {
    FTPFileInfo info = findSanitized(sanitizedFileName);
    if(info == null) {
      info = new FTPFileInfo(manager, sanitizedFileName);
      addElement(info);
    }
    return info;
  }

  /** Adds a listed online file; only zipped files count, uploads still under way do not. */
  public void addOnlineInfo(FtpDirListEvent e) {
    if(e.isDir || !FileUtils.hasSuffix(e.fileName, ".zip"))
      return;
    // The entry is keyed by the name without ".zip", as "notes.zip" becomes "notes".
    findOrAdd(FileUtils.removeSuffix(e.fileName, ".zip")).setOnlineInfo(e.fileSize, e.fileTime);
  }

  public void rescanLocalAccountDirForFileInfo() {
    String folder = manager.getLocalPathIntoAccount();
    String[] names = FileUtils.getFileList(folder);
    // Local names are sanitized before they are matched, and folders are skipped.
    for(int i=0;i<names.length;i++)
      if(!FileUtils.isDir(folder + names[i]))
        findOrAdd(FileUtils.sanatizeFTPDirName(names[i])).localCopyExists = true;
  }

  /** Drops the files that are no longer online. */
  public void cleanoutDeadFiles() {
    // Walks backwards so that removing an element does not skip the one after it.
    for(int i=size()-1;i>=0;i--)
      if(!infoAt(i).onlineCopyExists)
        removeElementAt(i);
  }

  /**
   * The files that the user may read.
   * @param onlineOnly only files that are online
   * @param semaphoresOnly only the semaphores (".sem")
   */
  public FTPFileInfo[] getUserAccessableList(User user, boolean onlineOnly, boolean semaphoresOnly) {
    // Filters are applied before the access check. Nothing matching gives an empty array, never
    // null.
    Vector list = new Vector();
    for(int i=0;i<size();i++) {
      FTPFileInfo info = infoAt(i);
      String name = info.getSanitizedFileName();
      if(onlineOnly && !info.onlineCopyExists)
        continue;
      if(semaphoresOnly && !FileUtils.hasSuffix(name, Semaphore.SEMAPHORE_SUFFIX))
        continue;
      if(user.getFileAccess(name) != User.ACCESS_NONE)
        list.addElement(info);
    }
    FTPFileInfo[] result = new FTPFileInfo[list.size()];
    list.copyInto(result);
    return result;
  }
}
