package drasanor.ftp.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;

import drasanor.ftp.manager.LocalVersions;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

/**
 * The information file that goes online beside a data file of an account. Its name carries the
 * upload version and a lock flag, "<version>.<u|l>.<data file name>.sem" (for example
 * "0003.u.Drill_1.3dj.sem"), so renaming it on the server takes and releases the lock. It holds:
 * <pre>
 * [Semaphore]  File (the owner's file name), Description, Readable, Writable, Offline,
 *              LockUser, LockLocation, LockVersion, UploadDate (msec), UploadUser, Account
 * </pre>
 */
public class Semaphore extends IniFile {
  public static String SEMAPHORE_SUFFIX = ".sem";

  private String fileName;
  private String localFolder;
  private LocalVersions localVersions;
  private String accountID;

  /**
   * Loads the semaphore from its local copy.
   * @param localFileName full name of the local copy
   * @param fileName the semaphore's online name (without ".zip")
   */
  public Semaphore(String localFileName, String fileName, LocalVersions localVersions, String accountID) {
    super(localFileName);
    this.fileName = fileName;
    this.localFolder = FileUtils.extractPath(localFileName);
    this.localVersions = localVersions;
    this.accountID = accountID;
  }

  /** A copy of a semaphore under another name, kept in the same local folder. */
  public Semaphore(Semaphore semaphore, String newName) throws MalformedURLException {
    super(semaphore);
    fileName = newName;
    localFolder = semaphore.localFolder;
    localVersions = semaphore.localVersions;
    accountID = semaphore.accountID;
  }

  private static String[] parts(String name) {
    // The split stops at three parts, so dots in the data file name stay in the last one:
    // "0003.u.Drill_1.3dj.sem" gives "0003", "u" and "Drill_1.3dj.sem". A name with fewer than two
    // dots counts as version 0, unlocked.
    String[] p = name.split("\\.", 3);
    return p.length == 3 ? p : new String[] { "0", "u", name };
  }

  /** Gives the name with the lock flag set or cleared. */
  public static String setFileLocked(String name, boolean locked) {
    String[] p = parts(name);
    // The old flag is replaced whatever it was; the version and file part are kept. A name without
    // three parts gets version "0".
    return p[0] + (locked ? ".l." : ".u.") + p[2];
  }

  public static long extractFileNameVersion(String name) {
    try {
      // A version that is not a number reads as 0.
      return Long.parseLong(parts(name)[0]);
    } catch(NumberFormatException ex) {
      return 0;
    }
  }

  /** Gives this semaphore's name with the version raised by the given step. */
  public String incrementFileNameVersion(int step) {
    String[] p = parts(fileName);
    // The version is padded to four digits: version 3 with step 1 gives "0004". Above 9999 only
    // the last four digits stay, so 10000 gives "0000".
    String version = "000" + (extractFileNameVersion(fileName) + step);
    return version.substring(version.length() - 4) + "." + p[1] + "." + p[2];
  }

  public String getSemaphoreFileName() {
    return fileName;
  }

  /** Full name of the local copy. */
  public String getLocalFileName() {
    return localFolder + fileName;
  }

  public String getOwnersOriginalFileName() {
    // Without a File line, the name comes from the semaphore's own name: "0003.u.Drill_1.3dj.sem"
    // gives "Drill_1.3dj".
    return getLine("Semaphore", "File", FileUtils.removeSuffix(parts(fileName)[2], SEMAPHORE_SUFFIX));
  }

  public String getOwnersSanitizedFileName() {
    return FileUtils.sanatizeFTPDirName(getOwnersOriginalFileName());
  }

  public String getDescription() {
    return getLine("Semaphore", "Description", "");
  }

  public void setDescription(String description) {
    setLine("Semaphore", "Description", description);
  }

  public long getUploadVersion() {
    return extractFileNameVersion(fileName);
  }

  /** The version of the data file last downloaded to this computer, 0 if unknown. */
  public long getLocalDownloadVersion() {
    return localVersions.getLocalDownloadVersion(accountID, getOwnersSanitizedFileName());
  }

  public boolean isLocalDownloadCurrent() {
    // An unknown local version (0) counts as current only when the upload version is 0 too.
    return getLocalDownloadVersion() == getUploadVersion();
  }

  public boolean isLocalDownloadOutOfDate() {
    // An unknown local version never counts as out of date.
    return getLocalDownloadVersion() > 0 && getLocalDownloadVersion() < getUploadVersion();
  }

  public String getUploadFormattedDate(int style) {
    long time = getLongLine("Semaphore", "UploadDate", 0L);
    // A missing or zero UploadDate gives "" rather than a date.
    return time == 0 ? "" : DateFormat.getDateInstance(style).format(new Date(time));
  }

  public boolean isOffline() {
    return getBoolLine("Semaphore", "Offline", false);
  }

  public void setReadWriteProperty(boolean readable, boolean writable) {
    setBoolLine("Semaphore", "Readable", readable);
    setBoolLine("Semaphore", "Writable", writable);
  }

  public boolean isReadable() {
    // Missing Readable and Writable lines both mean allowed.
    return getBoolLine("Semaphore", "Readable", true);
  }

  public boolean isWritable() {
    return getBoolLine("Semaphore", "Writable", true);
  }

  public boolean isFileLocked() {
    // The flag is compared in any case, so "L" locks too.
    return parts(fileName)[1].equalsIgnoreCase("l");
  }

  public void setLockingUserInfo(User user, long version) {
    setLine("Semaphore", "LockUser", user.getUserName());
    setLine("Semaphore", "LockLocation", user.getUserLocation());
    setLongLine("Semaphore", "LockVersion", version);
  }

  public String getLockingUser() {
    return getLine("Semaphore", "LockUser", "");
  }

  public String getLockingLocation() {
    return getLine("Semaphore", "LockLocation", "");
  }

  /** True when the lock information was written for the version this semaphore names. */
  public boolean isLockingUserInfoValid() {
    // A missing LockVersion reads as -1. Once the name's version changes, lock information written
    // for the old version no longer counts.
    return getLockingUser().length() > 0
        && getLongLine("Semaphore", "LockVersion", -1L) == getUploadVersion();
  }

  /** True when this user holds the file, locked or checked out. */
  public boolean isLockedByUser(User user) {
    // Not writable stands for checked out. Names match in any case, and a null user holds nothing.
    return user != null && (isFileLocked() || !isWritable()) && isLockingUserInfoValid()
        && getLockingUser().equalsIgnoreCase(user.getUserName());
  }

  /** Fills in the upload information and writes the local copy that goes up. */
  public void prepareForUpload(Account account, User user) throws IOException {
    // File is written out so the owner's name stays known after the semaphore is renamed.
    setLine("Semaphore", "File", getOwnersOriginalFileName());
    setLongLine("Semaphore", "UploadDate", System.currentTimeMillis());
    setLine("Semaphore", "UploadUser", user == null ? "" : user.getUserName());
    setLine("Semaphore", "Account", account == null ? "" : account.getAccountName());
    // The file is saved under the current name, so a copy made with a new name writes its own
    // file.
    saveAs(getLocalFileName());
  }
}
