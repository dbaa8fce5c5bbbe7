/*
 * Callers build a list with createNewTaskList and addTask, then executeTaskList starts a worker
 * that drains the shared tasks Vector from its head. A PAUSE task parks the worker on lock until
 * resumeTasks. Any other task is either checked against the local folder or turned into FTPTasks,
 * packed into one FTPJob and handed to the manager, and the worker then waits on lock until the
 * manager's listener reports that job's end. Each task gets a started and a finished event, and
 * the list ends with finish, then a finished or aborted event.
 */
package drasanor.iPasToolkit.interactive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import javax.swing.SwingUtilities;

import drasanor.ftp.manager.FTPFileInfo;
import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPManagerEvent;
import drasanor.ftp.manager.FTPManagerException;
import drasanor.ftp.manager.FTPManagerListenerAdapter;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.utils.Account;
import drasanor.toolkit.FileUtils;

/**
 * Keeps the class files of the school's online account (roster, assignments, announcements,
 * student logs and their attachments) in a local folder. Task lists run in order on their own
 * thread: over FTP through the FTPJobManager, each task as a job while the connection stays open,
 * or, when working offline, on the local copy alone. Listeners hear of each task and of the end
 * of the list on the Swing event thread.
 */
public class IPasLibrarian {
  public static String ROSTER_FILE_NAME = "students.lst";

  private FTPJobManager manager;
  private LessonList lessonList;
  private Vector listeners = new Vector();
  /**
   * Filled by addTask on the caller's thread and drained by the worker; both sides use this one
   * Vector.
   */
  private Vector tasks = new Vector();
  private long taskListID = 0;
  private String accountDir = "";
  private String serverID = "";
  private boolean workingOffline = false;
  private boolean onlineChecked = false;

  private Object lock = new Object();
  private boolean paused = false;
  /**
   * Decremented before each job, giving -1, -2 and so on, so endOfJob can tell this librarian's
   * current job from any other.
   */
  private long jobID = 0;
  private FTPManagerEvent jobEnd = null;

  public IPasLibrarian(FTPJobManager manager, String lessonsPath) {
    this.manager = manager;
    lessonList = new LessonList(lessonsPath);
    // Finished and aborted jobs both go to endOfJob; runOnline tells them apart by the event type.
    manager.addListener(new FTPManagerListenerAdapter() {
      public void jobFinished(FTPManagerEvent e) {
        endOfJob(e);
      }
      public void jobAborted(FTPManagerEvent e) {
        endOfJob(e);
      }
    });
  }

  private void endOfJob(FTPManagerEvent e) {
    synchronized(lock) {
      // Events for other job IDs are ignored, so they never wake the waiting worker.
      if(e.getJobID() == jobID) {
        jobEnd = e;
        lock.notifyAll();
      }
    }
  }

  public synchronized void addListener(IPasLibrarianListener listener) {
    listeners.addElement(listener);
  }

  public synchronized void removeListener(IPasLibrarianListener listener) {
    listeners.removeElement(listener);
  }

  /** The school's account folder on the server, "<ID>.<name>". */
  public void setOnlineAccountDir(String accountDir) {
    // A null is stored as "", which getLocalPath then passes on as the account name.
    this.accountDir = accountDir == null ? "" : accountDir;
  }

  public void setServerID(String serverID) {
    this.serverID = serverID;
  }

  /** Whether the installation's serial number and computer ID are checked against the account. */
  public void setUserInstallationVerification(boolean verify) {
    manager.setNeverVerifySNandCID(!verify);
  }

  public boolean isWorkingOffline() {
    return workingOffline;
  }

  public void setWorkingOffline(boolean offline) {
    workingOffline = offline;
  }

  /** True once the account's online files have been listed. */
  public boolean isOnlineChecked() {
    return onlineChecked;
  }

  /** The local folder of the account's files, ending with the separator. */
  public String getLocalPath() {
    String path = manager.getLocalPathIntoAccount(new Account(accountDir, "home"));
    // The folder is created on every call, so callers can write into it even for a new account.
    new File(path).mkdirs();
    return path;
  }

  public LessonList getLessonList() {
    return lessonList;
  }

  /** The student with this iPAS ID on the local roster, or null. */
  public StudentRosterItem findStudent(String ipasID) {
    return findStudent(getLocalPath(), ipasID);
  }

  /**
   * Reads the roster in folder line by line, skipping blank and #-prefixed lines, and returns the
   * first entry whose iPAS ID matches ignoring case. A missing or unreadable file, or any
   * exception while parsing a line, gives null.
   */
  private static StudentRosterItem findStudent(String folder, String ipasID) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(folder + ROSTER_FILE_NAME));
      try {
        String line;
        while((line = in.readLine()) != null) {
          if(line.trim().length() == 0 || line.startsWith("#"))
            continue;
          StudentRosterItem student = new StudentRosterItem(line);
          if(student.getIPasID().equalsIgnoreCase(ipasID))
            return student;
        }
      } finally {
        // Closes the reader on the early return of a match as well.
        in.close();
      }
    } catch(Exception ex) {
    }
    return null;
  }

  public void deleteLocalRoster() {
    new File(getLocalPath() + ROSTER_FILE_NAME).delete();
  }

  public boolean isLocalAssessmentAvailable(String ipasID, int type, long attachmentID) {
    return new File(getLocalPath() + "attachments/"
        + OnlineFileInfo.makeAssessmentName(ipasID, type, attachmentID)).exists();
  }

  public boolean isOnlineAssessmentAvailable(String ipasID, int type, long attachmentID) {
    // Relies on the manager's file list, so the answer is only as current as the last online
    // listing.
    FTPFileInfo info = manager.getFTPFileList().findSanitized(
        OnlineFileInfo.makeAssessmentName(ipasID, type, attachmentID));
    return info != null && info.onlineCopyExists;
  }

  /** Removes the temporary files left in the local folder. */
  public void cleanup() {
    String[] names = FileUtils.getFileList(getLocalPath(), "tmp");
    for(int i=0;i<names.length;i++)
      FileUtils.eraseFile(getLocalPath() + names[i]);
  }

  ///////////////////////////////////////////////////////////////////////
  // Task lists

  public void createNewTaskList(long id) {
    // The worker drains this same Vector, so calling this while a list runs also drops that list's
    // remaining tasks.
    taskListID = id;
    tasks.removeAllElements();
  }

  public long addTask(IPasLibrarianTask task) {
    tasks.addElement(task);
    return task.getTaskID();
  }

  /** Runs the task list on a thread of its own. */
  public void executeTaskList() {
    // Captured now so every event of this run carries the list's ID, even if createNewTaskList is
    // called again.
    final long id = taskListID;
    Thread worker = new Thread(new Runnable() {
      public void run() {
        runTaskList(id);
      }
    });
    worker.setName("Librarian");
    worker.start();
  }

  /** Lets a task list held by a pause task go on. */
  public void resumeTasks() {
    synchronized(lock) {
      paused = false;
      lock.notifyAll();
    }
  }

  private void runTaskList(long id) {
    IPasLibrarianTask task = null;
    try {
      // Tasks added while the list runs are picked up too, since the loop ends only when the
      // Vector is empty.
      while(!tasks.isEmpty()) {
        task = (IPasLibrarianTask) tasks.remove(0);
        if(task.getTaskType() == IPasLibrarianTask.PAUSE) {
          synchronized(lock) {
            // The flag is set before the started event goes out, so a resumeTasks prompted by that
            // event can't come first and be lost, which would leave the worker waiting for good.
            paused = true;
          }
          fire(0, new IPasLibrarianEvent(this, task, id, 0, null));
          synchronized(lock) {
            // The flag is checked again after each wake-up, so only resumeTasks releases the
            // pause.
            while(paused)
              lock.wait();
          }
        } else {
          fire(0, new IPasLibrarianEvent(this, task, id, 0, null));
          if(workingOffline)
            runOffline(task);
          else
            runOnline(task);
        }
        // A pause task also gets its finished event, once it is resumed.
        fire(1, new IPasLibrarianEvent(this, task, id, 0, null));
      }
      // finish runs before the list-finished event, so listeners see the connection already
      // closed; with an empty list that event carries a null task.
      finish();
      fire(2, new IPasLibrarianEvent(this, task, id, 0, null));
    } catch(IPasLibrarianException ex) {
      finish();
      // The librarian's own exceptions pass on their error ID; any other failure reports 0.
      fire(3, new IPasLibrarianEvent(this, task, id, ex.getErrorID(), ex.getMessage()));
    } catch(Exception ex) {
      finish();
      fire(3, new IPasLibrarianEvent(this, task, id, 0, ex.getMessage()));
    }
  }

  private void finish() {
    tasks.removeAllElements();
    if(!workingOffline)
      manager.disconnect();
  }

  private StudentRosterItem checkStudent(IPasLibrarianTask task) throws IPasLibrarianException {
    // The task's localPath is the folder whose roster is searched.
    StudentRosterItem student = findStudent(task.localPath, task.studentID);
    if(student == null)
      throw new IPasLibrarianException("The iPAS Student ID [" + task.studentID
          + "] is not on the class roster.", IPasLibrarianException.STUDENTID_NOT_FOUND_ERROR);
    if(!student.verifyPassword(task.studentPassword))
      throw new IPasLibrarianException("The password of iPAS Student ID [" + task.studentID
          + "] does not match the class roster.", IPasLibrarianException.INVALID_STUDENT_PASSWORD_ERROR);
    return student;
  }

  /** The name of the file that a download task brings. */
  private String downloadName(IPasLibrarianTask task) throws IPasLibrarianException {
    int type = task.getTaskType();
    if(type == IPasLibrarianTask.DOWNLOAD_SYSTEM_PREFS)
      return manager.getFTPParameters().pSystemPrefsFileName;
    // The student's database ID prefixes the name, so ID 42 with remote name "news.txt" gives
    // "42news.txt". checkStudent also throws here for an unknown student or a wrong password.
    if(type == IPasLibrarianTask.DOWNLOAD_ASSIGNMENT || type == IPasLibrarianTask.DOWNLOAD_STUDENT_ANNOUNCEMENTS)
      return checkStudent(task).getDataBaseID() + task.remoteName;
    return task.remoteName;
  }

  private boolean isDownload(int type) {
    return type >= IPasLibrarianTask.DOWNLOAD_SYSTEM_PREFS && type <= IPasLibrarianTask.DOWNLOAD_CUSTOM_LESSONS;
  }

  private FTPTask[] toFTPTasks(IPasLibrarianTask task) throws IPasLibrarianException {
    int type = task.getTaskType();
    if(type == IPasLibrarianTask.OPEN_ROOT)
      return new FTPTask[] { FTPTask.createOpenRootDirectory(manager, task.message) };
    if(type == IPasLibrarianTask.OPEN_ACCOUNT) {
      // A remoteName, when given, opens that account instead of the configured one.
      Account account = new Account(task.remoteName == null ? accountDir : task.remoteName, "home");
      FTPTask open = FTPTask.createOpenAccountTask(manager, account, task.useIDOnly, true, task.message);
      // With useIDOnly the root directory is opened first, then the account.
      if(task.useIDOnly)
        return new FTPTask[] { FTPTask.createOpenRootDirectory(manager, task.message, true), open };
      return new FTPTask[] { open };
    }
    if(type == IPasLibrarianTask.CHECK_FILE_EXIST)
      return new FTPTask[] { FTPTask.createCheckFileExists(task.online, task.mustExist, task.remoteName,
          getLocalPath(), task.message) };
    if(type == IPasLibrarianTask.UPLOAD)
      return new FTPTask[] { FTPTask.createUploadTask(task.localPath, task.remoteName, task.remoteName,
          task.canOverwrite, task.leaveOnSource, task.message) };
    if(type == IPasLibrarianTask.RENAME_LOCAL)
      return new FTPTask[] { FTPTask.createLocalRenameTask(task.localPath, task.newName, task.message) };
    // Every remaining type is treated as a download, so downloadName's roster check runs before
    // any job starts.
    FTPTask download;
    String name = downloadName(task);
    if(type == IPasLibrarianTask.DOWNLOAD_SYSTEM_PREFS)
      download = FTPTask.createDownloadSystemPrefsTask(manager);
    else if(type == IPasLibrarianTask.DOWNLOAD_ACCOUNT_PREFS)
      download = FTPTask.createDownloadAccountPrefsTask(manager);
    else
      download = FTPTask.createDownloadTask(name, task.localPath, true, task.message, task.mustExist);
    download.fullLocalSanitizedFileName = task.localPath + name;
    return new FTPTask[] { download };
  }

  private void runOnline(IPasLibrarianTask task) throws Exception {
    FTPTask[] steps = toFTPTasks(task);
    FTPJob job;
    synchronized(lock) {
      // The new ID and the cleared end event are set under lock before the job starts, so an end
      // that arrives at once is kept rather than missed.
      jobID--;
      jobEnd = null;
      job = new FTPJob(jobID, manager);
    }
    for(int i=0;i<steps.length;i++)
      job.addTask(steps[i]);
    manager.startJob(job, true);
    FTPManagerEvent end;
    synchronized(lock) {
      // Waits until endOfJob stores the end of the job with this ID.
      while(jobEnd == null)
        lock.wait();
      end = jobEnd;
    }
    // An aborted job becomes an IPasLibrarianException with the manager's message and error ID,
    // which ends the whole list.
    if(end.isEventType(FTPManagerEvent.JOB_ABORTED_EVENT))
      throw new IPasLibrarianException(end.getErrorMessage(), (int) end.getErrorID());
    // The result is the last step's, so for a useIDOnly open it is the account step's, not the
    // root's.
    task.setTaskResult(steps[steps.length - 1].taskResult);
    if(task.getTaskType() == IPasLibrarianTask.OPEN_ACCOUNT)
      onlineChecked = true;
  }

  /** Working offline, the local copy stands for the account: nothing goes up or comes down. */
  private void runOffline(IPasLibrarianTask task) throws IPasLibrarianException {
    int type = task.getTaskType();
    // Offline, a download only checks, when the file must exist, that it is already in the task's
    // local folder, and then reports ONLINE_NOT_NEWER; uploads and opens do nothing.
    if(isDownload(type)) {
      String name = downloadName(task);
      if(task.mustExist && !new File(task.localPath + name).exists())
        throw new IPasLibrarianException("Unable to download file [" + name + "].",
            FTPManagerException.FILE_NOT_FOUND);
      task.setTaskResult(FTPTask.ONLINE_NOT_NEWER);
    }
    // Unlike downloads, this check looks in the account folder, not in task.localPath.
    if(type == IPasLibrarianTask.CHECK_FILE_EXIST && task.mustExist
        && !new File(getLocalPath() + task.remoteName).exists())
      throw new IPasLibrarianException(task.message, FTPManagerException.FILE_NOT_FOUND);
    if(type == IPasLibrarianTask.RENAME_LOCAL) {
      File newFile = new File(task.newName);
      // The target is deleted first because File.renameTo can fail on some platforms when the
      // target already exists.
      newFile.delete();
      if(!new File(task.localPath).renameTo(newFile))
        throw new IPasLibrarianException("File [" + task.localPath + "] was not renamed to ["
            + task.newName + "]", FTPManagerException.LOCAL_FILE_RENAME_ERROR);
    }
  }

  /** Tells the listeners, on the Swing event thread: 0 started, 1 finished, 2 list finished, 3 aborted. */
  private void fire(final int kind, final IPasLibrarianEvent e) {
    final Object[] ls;
    synchronized(this) {
      // The snapshot is taken under the same monitor as addListener and removeListener, so
      // listeners added or removed during dispatch don't disturb the loop.
      ls = listeners.toArray();
    }
    // Delivery is queued on the Swing event thread, and the worker goes on without waiting for the
    // listeners.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for(int i=0;i<ls.length;i++) {
          IPasLibrarianListener l = (IPasLibrarianListener) ls[i];
          if(kind == 0) l.taskStarted(e);
          else if(kind == 1) l.taskFinished(e);
          else if(kind == 2) l.taskListFinished(e);
          else l.taskListAborted(e);
        }
      }
    });
  }
}
