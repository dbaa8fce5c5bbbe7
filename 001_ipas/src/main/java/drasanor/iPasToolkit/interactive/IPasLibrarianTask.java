package drasanor.iPasToolkit.interactive;

import drasanor.ftp.manager.FTPTask;

/**
 * One step of a librarian task list. The librarian carries it out, over FTP through the
 * FTPJobManager or, when working offline, on the local copy.
 */
public class IPasLibrarianTask {
  public static int OPEN_ROOT = 1;
  public static int OPEN_ACCOUNT = 2;
  public static int DOWNLOAD_SYSTEM_PREFS = 3;
  public static int DOWNLOAD_ACCOUNT_PREFS = 4;
  public static int DOWNLOAD_ROSTER = 5;
  public static int DOWNLOAD_ASSIGNMENT = 6;
  public static int DOWNLOAD_STUDENT_ANNOUNCEMENTS = 7;
  public static int DOWNLOAD_CUSTOM_LESSONS = 8;
  public static int CHECK_FILE_EXIST = 9;
  public static int PAUSE = 10;
  public static int UPLOAD = 11;
  public static int RENAME_LOCAL = 12;

  /** Result of a download that brought a new copy. */
  public static int ONLINE_WAS_NEWER = FTPTask.ONLINE_WAS_NEWER;

  /**
   * Shared by all tasks. The class lock in the constructor keeps IDs unique when tasks are made on
   * several threads, and the first ID is 1.
   */
  private static long lastID = 0;

  private long taskID;
  private int taskType;
  /**
   * Stays 0 until the librarian sets a result. A download that brought a new copy gets
   * ONLINE_WAS_NEWER.
   */
  private int taskResult = 0;
  /**
   * The text given for the task. For CHECK_FILE_EXIST it carries the error of a missing file
   * instead.
   */
  String message;
  /** Local folder of downloads; local file of uploads and renames. */
  String localPath;
  /** Remote file; the account folder of OPEN_ACCOUNT (null: the librarian's). */
  String remoteName;
  /** New name of a rename. */
  String newName;
  String studentID;
  String studentPassword;
  boolean online;
  boolean mustExist;
  boolean canOverwrite;
  boolean leaveOnSource;
  boolean useIDOnly;

  private IPasLibrarianTask(int type, String message) {
    synchronized(IPasLibrarianTask.class) {
      taskID = ++lastID;
    }
    taskType = type;
    this.message = message;
  }

  public long getTaskID() {
    return taskID;
  }

  public int getTaskType() {
    return taskType;
  }

  public int getTaskResult() {
    return taskResult;
  }

  void setTaskResult(int result) {
    taskResult = result;
  }

  public String getMessage() {
    return message;
  }

  /**
   * mustExist is false only for files that may be absent, such as the announcements and the custom
   * lessons.
   */
  private static IPasLibrarianTask download(int type, String localPath, String remoteName, boolean mustExist, String message) {
    IPasLibrarianTask task = new IPasLibrarianTask(type, message);
    task.localPath = localPath;
    task.remoteName = remoteName;
    task.mustExist = mustExist;
    return task;
  }

  public static IPasLibrarianTask createOpenRootDirectory(String message) {
    return new IPasLibrarianTask(OPEN_ROOT, message);
  }

  public static IPasLibrarianTask createOpenAccountTask(String message) {
    // A null account folder means the librarian's own account.
    return createOpenAccountTask(null, false, message);
  }

  /**
   * @param accountDir the account folder, null for the librarian's
   * @param useIDOnly find the account folder by the ID it starts with
   */
  public static IPasLibrarianTask createOpenAccountTask(String accountDir, boolean useIDOnly, String message) {
    IPasLibrarianTask task = new IPasLibrarianTask(OPEN_ACCOUNT, message);
    // The account folder goes in remoteName. With useIDOnly the folder is matched by the ID it
    // starts with, not by its full name.
    task.remoteName = accountDir;
    task.useIDOnly = useIDOnly;
    return task;
  }

  public static IPasLibrarianTask createDownloadSystemPrefsTask(String localPath) {
    return download(DOWNLOAD_SYSTEM_PREFS, localPath, null, true, "Checking the server's settings.");
  }

  public static IPasLibrarianTask createDownloadAccountPrefsTask(String localPath) {
    return download(DOWNLOAD_ACCOUNT_PREFS, localPath, "prefs.txt", true, "Checking the account's settings.");
  }

  public static IPasLibrarianTask createDownloadRosterTask(String localPath) {
    return download(DOWNLOAD_ROSTER, localPath, IPasLibrarian.ROSTER_FILE_NAME, true, "Getting the class roster.");
  }

  /** Gets the student's class file (<database ID>.asn), once the roster knows the student. */
  public static IPasLibrarianTask createDownloadAssignmentTask(String localPath, String studentID, String password) {
    // Only the suffix is stored. The stem is the student's database ID, found on the roster by
    // studentID, so the roster must be known before this task runs.
    IPasLibrarianTask task = download(DOWNLOAD_ASSIGNMENT, localPath, ".asn", true, "Getting your assignments.");
    task.studentID = studentID;
    task.studentPassword = password;
    return task;
  }

  /** Gets the student's announcements (<database ID>.anc) if there are any. */
  public static IPasLibrarianTask createDownloadAnnouncementsTask(String localPath, String studentID, String password) {
    // Like the assignment task, but not required: a student may have no announcements file.
    IPasLibrarianTask task = download(DOWNLOAD_STUDENT_ANNOUNCEMENTS, localPath, ".anc", false, "Getting announcements.");
    task.studentID = studentID;
    task.studentPassword = password;
    return task;
  }

  /** Gets the teacher's list of custom lessons (custom.lsn) if there is one. */
  public static IPasLibrarianTask createDownloadCustomLessonsTask(String localPath) {
    return download(DOWNLOAD_CUSTOM_LESSONS, localPath, "custom.lsn", false, "Getting custom lessons.");
  }

  /**
   * @param online look online, else in the local folder
   * @param errorText the error of a missing file that must exist
   */
  public static IPasLibrarianTask createCheckFileExists(boolean online, boolean mustExist, String fileName, String errorText) {
    // The error text goes in message, so getMessage returns it for this task.
    IPasLibrarianTask task = new IPasLibrarianTask(CHECK_FILE_EXIST, errorText);
    task.online = online;
    task.mustExist = mustExist;
    task.remoteName = fileName;
    return task;
  }

  /** Holds the task list, once started, until the librarian's resumeTasks. */
  public static IPasLibrarianTask createPauseTask(String message) {
    return new IPasLibrarianTask(PAUSE, message);
  }

  /**
   * Sends a local file to the account.
   * @param leaveOnSource keep the local file
   */
  public static IPasLibrarianTask createUploadTask(String localFile, String remoteName, boolean canOverwrite,
      boolean leaveOnSource, String message) {
    IPasLibrarianTask task = new IPasLibrarianTask(UPLOAD, message);
    // Here localPath is a single file, not the folder a download uses.
    task.localPath = localFile;
    task.remoteName = remoteName;
    task.canOverwrite = canOverwrite;
    task.leaveOnSource = leaveOnSource;
    return task;
  }

  public static IPasLibrarianTask createLocalRenameTask(String oldName, String newName, String message) {
    IPasLibrarianTask task = new IPasLibrarianTask(RENAME_LOCAL, message);
    // The old name goes in localPath. Both names are local; nothing goes online.
    task.localPath = oldName;
    task.newName = newName;
    return task;
  }
}
