package drasanor.ftp.manager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import drasanor.ftp.utils.Semaphore;
import drasanor.toolkit.FileUtils;

/**
 * One file of the opened account, online (as "<name>.zip") and/or in the local account folder,
 * under its sanitized name.
 */
public class FTPFileInfo {
  public boolean onlineCopyExists = false;
  public boolean localCopyExists = false;

  private FTPJobManager manager;
  private String sanitizedFileName;
  private long fileSize = 0;
  private String fileTime = "";
  private long downloadTime = 0;
  private Semaphore semaphore = null;

  public FTPFileInfo(FTPJobManager manager, String sanitizedFileName) {
    this.manager = manager;
    this.sanitizedFileName = sanitizedFileName;
    // Starts from the time saved in versions.txt for this account, or 0 when the file was never
    // downloaded.
    downloadTime = manager.getLocalVersions().getDownloadTime(accountID(), sanitizedFileName);
  }

  private String accountID() {
    return manager.getOpenedAccount().getAccountID();
  }

  void setOnlineInfo(long size, String time) {
    onlineCopyExists = true;
    fileSize = size;
    fileTime = time == null ? "" : time;
  }

  public String getSanitizedFileName() {
    return sanitizedFileName;
  }

  /** Size of the online copy; at least 1, as progress is a share of it. */
  public long getFileSize() {
    // A size of 0 reads as 1, so a share of it never divides by zero.
    return Math.max(1, fileSize);
  }

  /**
   * Time of the online copy as listed, "MMM dd HH:mm" (within the last half year, this year or
   * the last) or "MMM dd yyyy"; 0 if there is none.
   */
  public long getFileTimeInMSec() {
    // Listings may pad with several spaces, as "Jan  5 10:30". These are collapsed to one so the
    // patterns match.
    String time = fileTime.trim().replaceAll("\\s+", " ");
    try {
      if(time.indexOf(':') == -1)
        return new SimpleDateFormat("MMM dd yyyy", Locale.US).parse(time).getTime();
      Calendar now = Calendar.getInstance();
      Calendar cal = Calendar.getInstance();
      // A listing with a clock time has no year, so the current year is added before parsing.
      cal.setTime(new SimpleDateFormat("MMM dd HH:mm yyyy", Locale.US).parse(time + " " + now.get(Calendar.YEAR)));
      // A time more than a day ahead must be last year's: "Dec 30 10:00" read in January moves
      // back a year.
      if(cal.getTimeInMillis() > now.getTimeInMillis() + 24L * 3600 * 1000)
        cal.add(Calendar.YEAR, -1);
      return cal.getTimeInMillis();
    } catch(Exception ex) {
      return 0;
    }
  }

  long getDownloadTime() {
    return downloadTime;
  }

  void setDownloadTime(long time) {
    downloadTime = time;
  }

  /** True when the local copy was downloaded from the online copy as it is now. */
  public boolean isDownloadCurrent() {
    // A download time of 0 means never downloaded, so such a copy is never current. Download times
    // are saved as the online time, so an equal time is the same copy.
    return localCopyExists && onlineCopyExists && downloadTime != 0
        && downloadTime >= getFileTimeInMSec();
  }

  public void setFileDownloaded() {
    localCopyExists = true;
    // Saves the listed online time rather than the clock, so the next listing of the same copy
    // compares equal. Only without an online copy is the current time used.
    downloadTime = onlineCopyExists ? getFileTimeInMSec() : new Date().getTime();
  }

  /** Deletes the local copy in the account folder. */
  public void deleteLocal() {
    FileUtils.eraseFile(manager.getLocalPathIntoAccount() + sanitizedFileName);
    localCopyExists = false;
  }

  /** Loads the semaphore that this file is, from its local copy. */
  public void loadSemaphore(String localFileName, String nameInArchive) {
    semaphore = new Semaphore(localFileName, sanitizedFileName, manager.getLocalVersions(), accountID());
  }

  public Semaphore getSemaphore() {
    return semaphore;
  }
}
