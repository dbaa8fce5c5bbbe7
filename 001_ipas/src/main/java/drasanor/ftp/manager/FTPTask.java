package drasanor.ftp.manager;

import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.FTPParameters;
import drasanor.ftp.utils.Semaphore;
import drasanor.ftp.utils.User;

/**
 * One step of an FTPJob, run by the FTPJobManager. Remote names are given without ".zip"; the
 * manager adds it for compressed transfers. A remote step ends when the server's reply to its
 * last command arrives (checkCompletion); local steps, deletions and skipped steps move on by
 * themselves.
 */
public class FTPTask {
  /**
   * Task types must stay distinct, as isType and checkCompletion compare them.
   */
  public static int OPEN_ROOT = 1;
  public static int OPEN_ACCOUNT = 2;
  public static int OPEN_ACCOUNT_BY_ID = 3;
  public static int OPEN_HEADQUARTERS = 4;
  public static int UPLOAD = 5;
  public static int UPLOAD_SEMAPHORE = 6;
  public static int UPLOAD_ACCOUNT_PREFS = 7;
  public static int DOWNLOAD = 8;
  public static int DOWNLOAD_SEMAPHORE = 9;
  public static int DOWNLOAD_SYSTEM_PREFS = 10;
  public static int DOWNLOAD_ACCOUNT_PREFS = 11;
  public static int RENAME_LOCAL = 12;
  public static int RENAME_REMOTE = 13;
  public static int COPY_LOCAL = 14;
  public static int DELETE_LOCAL = 15;
  public static int DELETE_REMOTE = 16;
  public static int CHECK_FILE_EXIST = 17;
  public static int PAUSE = 18;
  public static int MESSAGE = 19;

  // Task results of downloads
  public static int ONLINE_NOT_NEWER = 2;
  public static int ONLINE_WAS_NEWER = 3;

  // Transfer directions
  public static int UPLOAD_DIRECTION = 1;
  public static int DOWNLOAD_DIRECTION = 2;

  /**
   * Shared across all tasks; ids start at 1.
   */
  private static long lastID = 0;

  public long id;
  public int taskType;
  public int taskResult = 0;
  public int transferDirection = 0;
  public String message;
  public String remotePath;
  public String remoteFile;
  /** Second name: the new name of a rename or copy, the name inside the archive of an upload. */
  public String altPath;
  public String fullLocalSanitizedFileName;
  public Account account;
  public User user;
  public Semaphore semaphore;
  public boolean compressed = false;
  public boolean mustExist = false;
  public boolean canOverwrite = true;
  public boolean onlyIfNewer = false;
  public boolean readDirectory = false;
  public boolean leaveOnSource = true;

  private FTPTask(int type, String message) {
    // The class lock keeps tasks built on different threads from getting the same id.
    synchronized(FTPTask.class) {
      id = ++lastID;
    }
    taskType = type;
    this.message = message;
    // Only transfer types get a direction. Others keep 0, and checkCompletion then ends them on
    // nothing but their open or rename code.
    if(type == UPLOAD || type == UPLOAD_SEMAPHORE || type == UPLOAD_ACCOUNT_PREFS)
      transferDirection = UPLOAD_DIRECTION;
    if(type == DOWNLOAD || type == DOWNLOAD_SEMAPHORE || type == DOWNLOAD_SYSTEM_PREFS
        || type == DOWNLOAD_ACCOUNT_PREFS)
      transferDirection = DOWNLOAD_DIRECTION;
  }

  public boolean isType(int type) {
    return taskType == type;
  }

  public boolean hasSemaphore() {
    return semaphore != null;
  }

  /**
   * True when the server reply ends this task: the end of a listing or download (226), the
   * change of folder or the rename that ends an upload (250). Logon, logoff and deletion replies
   * end nothing.
   */
  public boolean checkCompletion(String reply) {
    String code = null;
    // Opening a folder ends with 250 for the change of folder, or with 226 when its listing is
    // read too.
    if(taskType == OPEN_ROOT || taskType == OPEN_ACCOUNT || taskType == OPEN_ACCOUNT_BY_ID)
      code = readDirectory ? "226" : "250";
    else if(taskType == OPEN_HEADQUARTERS || taskType == RENAME_REMOTE
        || transferDirection == UPLOAD_DIRECTION)
      code = "250";
    else if(transferDirection == DOWNLOAD_DIRECTION)
      code = "226";
    // The code must be followed by a space. "250 " is a final reply line, while "250-" only begins
    // a multi-line FTP reply.
    return code != null && reply != null && reply.startsWith(code + " ");
  }

  //////////////////////////////////////////////////////////////////
  // Factories

  private static FTPTask download(int type, String remote, String local, String message) {
    FTPTask task = new FTPTask(type, message);
    task.remoteFile = remote;
    task.fullLocalSanitizedFileName = local;
    // Downloads are compressed and must exist unless a factory changes it.
    task.compressed = true;
    task.mustExist = true;
    return task;
  }

  public static FTPTask createOpenRootDirectory(FTPJobManager manager, String message) {
    return createOpenRootDirectory(manager, message, false);
  }

  /** @param useIDOnly read the list of accounts, so that an account can be found by its ID */
  public static FTPTask createOpenRootDirectory(FTPJobManager manager, String message, boolean useIDOnly) {
    FTPTask task = new FTPTask(OPEN_ROOT, message);
    task.remotePath = manager.getFTPParameters().pAccountsRootDir;
    // Reading the root listing is what lets an account be found by its ID.
    task.readDirectory = useIDOnly;
    return task;
  }

  public static FTPTask createOpenAccountTask(FTPJobManager manager, Account account,
      boolean useIDOnly, boolean readDirectory, String message) {
    FTPParameters p = manager.getFTPParameters();
    FTPTask task = new FTPTask(useIDOnly ? OPEN_ACCOUNT_BY_ID : OPEN_ACCOUNT, message);
    task.account = account;
    task.readDirectory = readDirectory;
    task.remotePath = p.pAccountsRootDir;
    // By name, the account's folder is appended: "/accounts/" + "12.Smith" + "/" gives
    // "/accounts/12.Smith/". By ID, the path stays at the accounts folder.
    if(!useIDOnly)
      task.remotePath += account.getAccountName() + p.pFTPPathSeparator;
    return task;
  }

  public static FTPTask createOpenHeadquarters(FTPJobManager manager, String message) {
    FTPTask task = new FTPTask(OPEN_HEADQUARTERS, message);
    task.remotePath = manager.getFTPParameters().pHeadquartersDir;
    return task;
  }

  public static FTPTask createDownloadSystemPrefsTask(FTPJobManager manager) {
    String name = manager.getFTPParameters().pSystemPrefsFileName;
    // The system prefs keep their remote name in the local download folder.
    return download(DOWNLOAD_SYSTEM_PREFS, name, manager.getLocalDownloadPath() + name,
        "Checking the server's settings...");
  }

  public static FTPTask createDownloadAccountPrefsTask(FTPJobManager manager) {
    return download(DOWNLOAD_ACCOUNT_PREFS, "prefs.txt", manager.getLocalDownloadPath() + "prefs.txt",
        "Checking the account's settings...");
  }

  public static FTPTask createUploadAccountPrefs(FTPJobManager manager) {
    // Overwrites the online prefs.txt. leaveOnSource is false.
    FTPTask task = createUploadTask(manager.getLocalDownloadPath() + "prefs.txt", "prefs.txt",
        "prefs.txt", true, false, "Saving the account's settings...");
    // The type is changed after construction. The upload direction set for UPLOAD still holds, as
    // both are uploads.
    task.taskType = UPLOAD_ACCOUNT_PREFS;
    return task;
  }

  /** Downloads the data file of a semaphore into the folder under the owner's file name. */
  public static FTPTask createDownloadTask(Semaphore semaphore, String localFolder,
      boolean mustExist, String message) {
    // Fetched under the owner's sanitized name and saved under the owner's original name.
    FTPTask task = download(DOWNLOAD, semaphore.getOwnersSanitizedFileName(),
        localFolder + semaphore.getOwnersOriginalFileName(), message);
    task.semaphore = semaphore;
    task.mustExist = mustExist;
    return task;
  }

  public static FTPTask createDownloadTask(String remoteFile, String localFolder,
      boolean compressed, String message, boolean mustExist) {
    FTPTask task = download(DOWNLOAD, remoteFile, localFolder + remoteFile, message);
    // The caller's compressed and mustExist replace the download defaults. The local file takes
    // the remote name.
    task.compressed = compressed;
    task.mustExist = mustExist;
    return task;
  }

  public static FTPTask createDownloadSemaphoreTask(FTPJobManager manager, FTPFileInfo info,
      boolean onlyIfNewer, String message) {
    // Semaphores land in the account folder under their sanitized name, where the local scan looks
    // for them.
    FTPTask task = download(DOWNLOAD_SEMAPHORE, info.getSanitizedFileName(),
        manager.getLocalPathIntoAccount() + info.getSanitizedFileName(), message);
    task.onlyIfNewer = onlyIfNewer;
    return task;
  }

  /**
   * Sends a local file up, zipped with the given name inside, as the remote name.
   * @param leaveOnSource keep the local file after the upload
   */
  public static FTPTask createUploadTask(String localFile, String nameInArchive, String remoteFile,
      boolean canOverwrite, boolean leaveOnSource, String message) {
    FTPTask task = new FTPTask(UPLOAD, message);
    task.fullLocalSanitizedFileName = localFile;
    task.altPath = nameInArchive;
    task.remoteFile = remoteFile;
    task.compressed = true;
    task.canOverwrite = canOverwrite;
    task.leaveOnSource = leaveOnSource;
    return task;
  }

  public static FTPTask createUploadSemaphoreTask(Semaphore semaphore, User user, String message) {
    String name = semaphore.getSemaphoreFileName();
    // The semaphore file name serves both as the remote name and as the name inside the archive.
    FTPTask task = createUploadTask(semaphore.getLocalFileName(), name, name, true, false, message);
    task.taskType = UPLOAD_SEMAPHORE;
    task.semaphore = semaphore;
    task.user = user;
    return task;
  }

  public static FTPTask createLocalCopyTask(String source, String dest, boolean mustExist, String message) {
    FTPTask task = new FTPTask(COPY_LOCAL, message);
    task.fullLocalSanitizedFileName = source;
    task.altPath = dest;
    task.mustExist = mustExist;
    return task;
  }

  public static FTPTask createLocalDeleteTask(String localFile, boolean mustExist, String message) {
    FTPTask task = new FTPTask(DELETE_LOCAL, message);
    task.fullLocalSanitizedFileName = localFile;
    task.mustExist = mustExist;
    return task;
  }

  public static FTPTask createRemoteDeleteTask(String remoteFile, boolean mustExist, String message) {
    FTPTask task = new FTPTask(DELETE_REMOTE, message);
    task.remoteFile = remoteFile;
    task.mustExist = mustExist;
    return task;
  }

  public static FTPTask createRemoteRenameTask(String oldName, String newName, boolean mustExist, String message) {
    FTPTask task = new FTPTask(RENAME_REMOTE, message);
    task.remoteFile = oldName;
    task.altPath = newName;
    task.mustExist = mustExist;
    return task;
  }

  /**
   * Checks that a file is there, online or in a local folder; a missing file that must exist
   * ends the job with the given error text.
   */
  public static FTPTask createCheckFileExists(boolean online, boolean mustExist, String fileName,
      String localFolder, String errorText) {
    FTPTask task = new FTPTask(CHECK_FILE_EXIST, errorText);
    task.remoteFile = fileName;
    // A null local name marks an online check. The error text is kept both as the message and in
    // altPath.
    task.fullLocalSanitizedFileName = online ? null : localFolder + fileName;
    task.mustExist = mustExist;
    task.altPath = errorText;
    return task;
  }

  public static FTPTask createLocalRenameTask(String oldName, String newName, String message) {
    FTPTask task = new FTPTask(RENAME_LOCAL, message);
    task.fullLocalSanitizedFileName = oldName;
    task.altPath = newName;
    return task;
  }

  public static FTPTask createMessageTask(String message) {
    return new FTPTask(MESSAGE, message);
  }

  public static FTPTask createPauseTask(String message) {
    return new FTPTask(PAUSE, message);
  }
}
