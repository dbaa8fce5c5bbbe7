package drasanor.ftp.manager;

import ipworks.Ftp;
import ipworks.FtpConnectionStatusEvent;
import ipworks.FtpDirListEvent;
import ipworks.FtpEndTransferEvent;
import ipworks.FtpErrorEvent;
import ipworks.FtpEventListener;
import ipworks.FtpPITrailEvent;
import ipworks.FtpStartTransferEvent;
import ipworks.FtpTransferEvent;
import ipworks.IPWorksException;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.AccountList;
import drasanor.ftp.utils.FTPParameters;
import drasanor.ftp.utils.FTPSettingsShell;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.ParameterDecoder;

public class FTPJobManager implements FtpEventListener, Runnable {

  // Trace Levels
  public static int TRACE_NONE = 0;
  public static int TRACE_VERBOSE = 1;
  public static int TRACE_LIGHT = 2;

  // FTP Connection Status
  public static int CONNECTION_UNKNOWN = 0;
  public static int ONLINE = 1;
  public static int OFFLINE = 2;
  public static int CONNECTING = 3;
  public static int DISCONNECTING = 4;

  private static String[] connectionStatusTexts = { "Unknown", "Online", "Offline", "Connecting", "Disconnecting" };

  /** The thread that runs while the FTP is connected. */
  private Thread taskThread = null;

  /** Registered FTPManagerListeners */
  private Vector listeners = new Vector();

  /** Client FTP interface */
  private Ftp ftp = new Ftp();

  /** Zip/UnZip object */
  private Zip zip = new Zip();

  /** Current Task List */
  private FTPJob taskList = new FTPJob(-1);

  /** Current Task */
  private FTPTask currentTask = null;

  /** Current File being transferred */
  private FTPFileInfo currentFileInfo = null;

  /** The local FTP download path with the ending seperator */
  private String localDownloadPath;

  /** The local FTP download TEMP path with the ending seperator */
  private String localTempPath;

  /** Remote path of the current account.  Null means not connected to an account */
  private String openedAccountPath = null;

  /** Name of the opened account. Null means not connected to an account */
  private Account openedAccount = null;

  /** A list of files in specified online/local directories.  Not initialized until account opened. */
  private FTPFileInfoList fileInfoList;

  /** List of accounts from the root online directory */
  private Vector accountNames = new Vector();

  /** TRUE once stopJob() has aborted the task list */
  private boolean taskListAborted = false;

  /** Trace Level */
  private int traceLevel = TRACE_NONE;

  /** TRUE when awaiting resume message from Listener */
  private boolean paused = false;

  /** TRUE to stay connected after a job has finished */
  private boolean stayConnected = false;

  /** Connection status of this FTPJobManager */
  private int connectionStatus = OFFLINE;

  /** TRUE to never verify SN and CID of the home account */
  private boolean neverVerifySNandCID = true;

  /** Local versions of last download of files */
  private LocalVersions localVersions;

  /** Prefs that have been download */
  private OnlineSystemPrefs systemPrefs = null;
  private OnlineAccountPrefs accountPrefs = null;

  /** Parameteres pushed to the manager at initialization. */
  private FTPParameters ftpParameters;

  /** Settings for the current application. */
  private FTPSettingsShell settings;

  public FTPJobManager() {}

  public FTPJobManager(String ftpParameterFullFileName, ParameterDecoder decoder, FTPSettingsShell appSettings)
      throws FTPManagerException {
    // Create a running FTPJobManager
    initialize(ftpParameterFullFileName, decoder, appSettings);
  } // constructor

  public void initialize(String ftpParameterFullFileName, ParameterDecoder decoder, FTPSettingsShell appSettings)
        throws FTPManagerException {
    // Load parameters from a file
    try {
      ftpParameters = new FTPParameters(ftpParameterFullFileName,decoder);
    } catch(Exception ex) {
      throw new FTPManagerException("FTP Parameter file read error.",
        FTPManagerException.FTP_SETUP_ERROR);
    }

    localDownloadPath = ftpParameters.pLocalFTPDir + File.separator;
    localTempPath = localDownloadPath + "~temp" + File.separator;
    settings = appSettings;

    localVersions = new LocalVersions(this);
    fileInfoList = new FTPFileInfoList(this);

    // Leftover temp files from a previous run are removed before the directory is recreated.
    cleanup();
    try {
      new File(localTempPath).mkdirs();
      ftp.addFtpEventListener(this);
    } catch(TooManyListenersException x) {
      throw new FTPManagerException("Too many FTP Listeners",
        FTPManagerException.FTP_SETUP_ERROR);
    }
  } // initialize

  public void cleanup() {
    // Remove existing files in Temp directory
    File[] list = new File(localTempPath).listFiles();
    // listFiles returns null when the directory is missing, so the first run is a no-op. Only
    // direct children are deleted, so a subfolder prevents the directory itself from being
    // removed.
    if(list != null) {
      for(int i=0;i<list.length;i++) {
        list[i].delete();
      }
    }
    // Remove Temp directory
    new File(localTempPath).delete();
  }

  /**
   * Thread entry point. Starts the current task list and then waits
   * while the FTP stays connected.
   */
  public void run() {
    if(SwingUtilities.isEventDispatchThread())
      trace(TRACE_VERBOSE,"WARNING: The FTPJobManager is in the EventDispatchThread");

    // Priming the first task runs on this thread; later tasks run on the Swing event thread
    // through scheduleNextTask.
    startTaskList();

    // Wait for the tasks to complete...
    taskThread.setPriority(taskThread.MIN_PRIORITY);

    // This thread only idles while connected. The work itself runs from Swing timers and FTP
    // callbacks, not here.
    while(isConnected() && (taskThread != null)) {
      try { taskThread.sleep(10); } catch(InterruptedException ex) {};
    }

    String threadName = taskThread.getName();
    taskThread = null;

    trace(TRACE_VERBOSE,"THREAD ENDED: "+threadName);
  }

  /**
   * Locale trace method that sends a message to stdout based on
   * the level passed in and the global trace level in this FTPJobManager.
   */
  private void trace(int level, String msg) {
    if(traceLevel == TRACE_NONE)
      return;
    // Levels are not cumulative. VERBOSE prints messages of level 1 and above, and LIGHT prints
    // only level 2 and above.
    if(traceLevel == TRACE_VERBOSE && level >= TRACE_VERBOSE)
      System.out.println(msg);
    if(traceLevel == TRACE_LIGHT && level >= TRACE_LIGHT)
      System.out.println(msg);
  }

  /////////////////////////////////////
  // FTP Task Creation and Execution //
  /////////////////////////////////////

  /**
   * This is the only place in this class that changes connectionStatus.
   * It also fires an event to inform the app of the change.
   */
  private void setConnectionStatus(int status) {
    // Setting the same status twice fires no event.
    if(isConnectionStatus(status))
      return;

    connectionStatus = status;
    fireEvent(new FTPManagerEvent(FTPManagerEvent.CONNECTION_STATUS_EVENT,this));
  }

  private void connect() throws FTPManagerException {
    try {
      setConnectionStatus(CONNECTING);

      if (ftpParameters.pUseVirtualHost) {
        ftp.setRemoteHost(ftpParameters.pFTPVirtualHost);
      } else {
        ftp.setRemoteHost(ftpParameters.getFTPHost());
      }
      ftp.setUser(ftpParameters.getFTPUser());
      ftp.setPassword(ftpParameters.getFTPPwd());

      // Check if we should use firewall
      if (settings.useFirewall()) {
        ftp.setFirewallHost(settings.getFirewallHost());
        ftp.setFirewallUser(settings.getFirewallUser());
        ftp.setFirewallPassword(settings.getFirewallPassword());
        if (settings.getFirewallPort() != 0) {
          ftp.setFirewallPort(settings.getFirewallPort());
        }

        String firewallType = settings.getFirewallType();
        // An unrecognized firewall type leaves the component's firewall type unchanged.
        if (firewallType.equalsIgnoreCase("tunnel")) {
          ftp.setFirewallType(ftp.fwTUNNEL);
        }
        if (firewallType.equalsIgnoreCase("socks4")) {
          ftp.setFirewallType(ftp.fwSOCKS4);
        }
        if (firewallType.equalsIgnoreCase("socks5")) {
          ftp.setFirewallType(ftp.fwSOCKS5);
        }
      }

      ftp.setTransferMode(ftp.tmBINARY);
      ftp.setPassive(true);
      // The timeout is in seconds, so 240 gives 4 minutes. With AbsoluteTimeout off, the timeout
      // applies to inactivity rather than the whole operation.
      ftp.setTimeout(240);          // 4 minutes
      ftp.config("AbsoluteTimeout=FALSE");

      // The account state is reset only after a successful logon. A failed connect leaves the
      // status OFFLINE and reports a logon error.
      ftp.logon();

      resetAccountState();                          // Start from scratch
      setConnectionStatus(ONLINE);
    } catch(Exception ex) {
      setConnectionStatus(OFFLINE);
      throw new FTPManagerException("Unable to connect to the internet.",
        FTPManagerException.FTP_LOGON_ERROR);

    }
  }

  // Clean out all tasks from the TaskList.
  private void resetCurrentTask() {
    taskList.removeAllElements();
    currentTask = null;
    paused = false;
  }

  // Clean out Account specific information. All account information is stored/cached in this object
  // So after every account change, this object needs to be reset/cleaned out.
  private void resetAccountState() {
    openedAccount = null;
    openedAccountPath = null;
    fileInfoList.reset();
  }

  // Log off and disconnect if connected, then reset the account and task state.
  private void disconnectNow() {
    // Disconnecting always clears stayConnected, so a later finishJob will also disconnect.
    stayConnected = false;
    if(isConnected()) {

      setConnectionStatus(DISCONNECTING);
      try {
        trace(TRACE_VERBOSE,"... Logging off");
        // Logoff and socket close errors are ignored so the status always ends OFFLINE.
        ftp.logoff();
      } catch(IPWorksException ex) {};
      try {
        ftp.setConnected(false);
      } catch(IPWorksException ex) {};
    }
    resetAccountState();
    resetCurrentTask();
    setConnectionStatus(OFFLINE);
  }

  // Delete the task's files (zipped and unzipped) from the local drive after a download.
  private void deleteTaskFiles(FTPTask task) {
    FileUtils.eraseFile(task.fullLocalSanitizedFileName);
    FileUtils.eraseFile(task.fullLocalSanitizedFileName+".zip");
    if(currentFileInfo != null)
      currentFileInfo.deleteLocal();
  }

  // Check whether file was found in cache.  If not and task.mustexist=true, throw exception.
  private boolean isTaskFileCached(FTPTask task)
      throws FTPManagerException {

    // Look for file in cache. If found, return true.  Else decide if a file should have been found
    // based on the task.mustExist flag.
    if((task.compressed) && (FileUtils.isValid(localTempPath+task.remoteFile+".zip")))
      return true;
    else
    if((!task.compressed) && (FileUtils.isValid(localTempPath+task.remoteFile)))
      return true;
    else
    if(task.mustExist)
      throw new FTPManagerException("Unable to download file ["+task.remoteFile+"].",
        FTPManagerException.FILE_NOT_FOUND);
    else
      return false;
  }

  private String compressFile(String fullSourceName,
                              String originalFileName,
                              String remoteFileName)
                              throws FTPManagerException {

    String fileName = new File(fullSourceName).getName();
    String fullZippedLocalPath = localTempPath + fileName + ".zip";
    try {
      zip.setArchiveFile(fullZippedLocalPath);
      zip.setFileCount(1);
      zip.setFileDecompressedName(0,fullSourceName);
      zip.setFileCompressedName(0,originalFileName);
      zip.compress();
    } catch(IPWorksZipException ex) {
      throw new FTPManagerException("Unable to compress file. "+ex.getMessage(),
        FTPManagerException.FILE_ZIP_ERROR);
    }
    return fullZippedLocalPath;
  }

  private void decompressFile(FTPTask task,
                              String remoteFileName,
                              String fullLocalFileName)
    throws FTPManagerException {

    try {
      String fullZippedFileName = localTempPath + remoteFileName + ".zip";
      // Only compressed tasks are extracted. For uncompressed tasks, the downloaded file itself
      // is copied.
      if(task.compressed) {
        zip.setArchiveFile(fullZippedFileName);
        zip.scan();
        // Every entry name is checked before extraction, so extractAll cannot write outside the
        // temp directory.
        for(int i=0;i<zip.getFileCount();i++)
          checkNameInTempPath(zip.getFileCompressedName(i));
        zip.setExtractToPath(localTempPath);
        zip.extractAll();
        zip.setArchiveFile(null);
      }
      // Only the first archive entry is copied to the destination. Archives are created with
      // exactly one file by compressFile.
      String nameInsideArchive = task.compressed ? zip.getFileCompressedName(0) : remoteFileName;
      checkNameInTempPath(nameInsideArchive);
      String fullUnzippedFileName = localTempPath + nameInsideArchive;
      FileUtils.copyFile(fullUnzippedFileName,fullLocalFileName);
      if(task.isType(FTPTask.DOWNLOAD_SEMAPHORE))
        currentFileInfo.loadSemaphore(fullLocalFileName,nameInsideArchive);
    } catch(IPWorksZipException ex) {
      throw new FTPManagerException("Unable to unzip file. "+ex.getMessage(),
        FTPManagerException.FILE_UNZIP_ERROR);
    }
  }

  // Make sure a file name from an archive resolves to a location inside the temp directory.
  private void checkNameInTempPath(String name) throws FTPManagerException {
    try {
      File base = new File(localTempPath).getCanonicalFile();
      File target = new File(base, name).getCanonicalFile();
      // The check compares canonical paths, so ".." segments and symlinks are resolved first. A
      // trailing separator is required, so a sibling such as "~temp2" does not match and the temp
      // directory itself is rejected.
      if(!target.getPath().startsWith(base.getPath() + File.separator))
        throw new FTPManagerException("Unable to unzip file. Invalid entry name ["+name+"].",
          FTPManagerException.FILE_UNZIP_ERROR);
    } catch(IOException ex) {
      throw new FTPManagerException("Unable to unzip file. "+ex.getMessage(),
        FTPManagerException.FILE_UNZIP_ERROR);
    }
  }

  private void checkSerialNumberAccess() throws FTPManagerException {

    if(systemPrefs.isSerialNumberBlocked(settings.getSN()))
      throw new FTPManagerException("Access to this account has been denied. (SN:"+settings.getSN()+")\n"+
        systemPrefs.getBlockedMessage(settings.getSN()),
        FTPManagerException.ACCESS_DENIED_SN);
  }

  // Fire a job finished or job aborted event.  Disconnect from FTP
  private void finishJob(FTPManagerException ex) {
    if(stayConnected) {
      trace(TRACE_VERBOSE,"... Staying connected");
      resetCurrentTask();
    } else {
      disconnectNow();
    }

    if(ex == null) {
      fireEvent(new FTPManagerEvent(FTPManagerEvent.JOB_FINISHED_EVENT,this));
    } else { // launch installation failure or job aborted...
      if(ex.isErrorID(FTPManagerException.ACCESS_DENIED_CID) |
           ex.isErrorID(FTPManagerException.ACCESS_DENIED_STATUS) |
           ex.isErrorID(FTPManagerException.ACCESS_DENIED_SN) |
           ex.isErrorID(FTPManagerException.ACCESS_DENIED_EXPIRED))
        fireEvent(new FTPManagerEvent(FTPManagerEvent.INSTALLATION_BANNED,this,currentTask,ex));
      fireEvent(new FTPManagerEvent(FTPManagerEvent.JOB_ABORTED_EVENT,this,currentTask,ex));
    }
  }

  /**
   * Changes the current remote path.  Sets the remote file to null.
  */
  private void changeRemoteDirectory(String remotePath) throws IPWorksException {
    trace(TRACE_VERBOSE,"... Set remote path to "+remotePath);
    ftp.setRemotePath(remotePath);
    ftp.setRemoteFile(null);
  }

  ///////////////////////////////
  // FTP Event Code and Tasks  //
  ///////////////////////////////

  public void connectionStatus(FtpConnectionStatusEvent e) {
  }

  public void dirList(FtpDirListEvent e){
    if(isAccountOpened()) // Opened Account
      fileInfoList.addOnlineInfo(e);
    else
    if(currentTask.isType(FTPTask.OPEN_ROOT)) {
      if(e.isDir)
        accountNames.addElement(e.fileName);
    }
    trace(TRACE_VERBOSE,"... Directory list: "+e.dirEntry);
  }

  public void startTransfer(FtpStartTransferEvent e){};

  /*
   * This event is used to monitor the progress of a download and an upload.
   */
  public void transfer(FtpTransferEvent e) {

    if((currentTask.isType(FTPTask.DOWNLOAD)) && (currentFileInfo != null)) {
      // Calculate the nearest percentage using whole numbers.
      int pct = (int)((e.bytesTransferred * 100L) / currentFileInfo.getFileSize());
      fireEvent(FTPManagerEvent.createProgressMessage(this,currentTask,pct));
    }
    // Watch upload progress against the size of the local source file.
    if(currentTask.isType(FTPTask.UPLOAD)) {
      long fileSize = new File(currentTask.fullLocalSanitizedFileName).length();
      // Calculate the nearest percentage using whole numbers.
      int pct = (int)((e.bytesTransferred * 100L) / fileSize);
      fireEvent(FTPManagerEvent.createProgressMessage(this,currentTask,pct));
    }
  }

  public void endTransfer(FtpEndTransferEvent e) {
    if(currentTask.isType(FTPTask.OPEN_ACCOUNT)) {
      // Local and online files have been added, local directory is added/appended.
      // Create local files for online only files and add to the FileInfo list.
      fileInfoList.rescanLocalAccountDirForFileInfo();  // Account opened must be set at this point.
      trace(TRACE_VERBOSE,"... end of Directory List");
    }
  }

  /**
   * Called from the FTP object when a communication error has occured.
   */
  public void error(FtpErrorEvent e) {
    trace(TRACE_LIGHT,"FTP ERROR: "+e.description);
  }

  /**
   * Monitors FTP protocol messages.
   * Loops through any of the available wait messages for the current task.
   * If a wait message is found, the current task is ended and the next one
   * started. This does not wait for the actual transfer event, but rather
   * the last PITrail message of that transfer.
   */
  public void PITrail(FtpPITrailEvent e) {
    trace(TRACE_VERBOSE,"### "+e.message);
    // Task completion is driven by protocol trail messages rather than transfer events. The next
    // task is started through a one second timer so it does not run inside this FTP callback.
    // No task is current while the logon replies arrive.
    if(currentTask != null && currentTask.checkCompletion(e.message))
      scheduleNextTask();
  }

  /**
   * Opens the root FTP directory.
   * The root directory is the directory that contains all the individual accounts.
   * This method is only called by the FTPJobManager.
   * Removing all existing account names from the accountNames list.
   */
  private void openRootDirectory(FTPTask task) throws FTPManagerException {
    try {
      resetAccountState();

      changeRemoteDirectory(task.remotePath); // Not relative path, "set" the directory name
      // Do a long listing and end events will trigger "readtask completed".
      if(task.readDirectory) { // Explicitly turned on with task flag (normal)
        accountNames.removeAllElements(); // Should be empty, but just to be safe...
        ftp.listDirectoryLong();          // Read the entire directory and build file lists
      }
    } catch(IPWorksException ex) {
      throw new FTPManagerException("Unable to open the directory of accounts.",
        FTPManagerException.ROOTDIR_NOT_FOUND_ERROR);
    }
  }

  private void openHeadquarters(FTPTask task) throws FTPManagerException {
    try {
      resetAccountState();

      changeRemoteDirectory(task.remotePath); // Not relative path, "set" the directory name
      // No directory listing of HQ, just opened it.
    } catch(IPWorksException ex) {
      throw new FTPManagerException("Unable to find headquarters.",
        FTPManagerException.HEADQUARTERS_NOT_FOUND_ERROR);
    }
  }

  /**
   * Open an account by entering the account folder by setting RemotePath and,
   * if requested, read its directory listing.
   */
  private void openAccount(FTPTask task) throws FTPManagerException {

    try {
      // A path ending in two separators means the account name segment was empty, so the path is
      // rejected before any state is reset.
      if(task.remotePath.endsWith(""+ftpParameters.pFTPPathSeparator+
        ftpParameters.pFTPPathSeparator)) {
        throw new FTPManagerException("No online account selected.",
          FTPManagerException.ACCOUNT_NOT_FOUND_ERROR);
      }
      resetAccountState();

      changeRemoteDirectory(task.remotePath);
      openedAccountPath = task.remotePath; // Save the path of opened account
      openedAccount = task.account; // Save name of opened account
      new File(getLocalPathIntoAccount()).mkdirs(); // Make sure local dir exists

      if(task.readDirectory) {
        ftp.listDirectoryLong();
      }
    } catch(IPWorksException ex) {
      throw new FTPManagerException("Unable to find the online account.",
        FTPManagerException.ACCOUNT_NOT_FOUND_ERROR);
    }
  }

  /**
   * Opens the online account whose name starts with the account id.
   * @throws FTPManagerException If list of accounts is empty.
   */
  private void openAccountById(FTPTask task) throws FTPManagerException {
    try {
      String sn = task.account.getAccountID();
      // Get list of actual account names
      String[] list = getListOfAccounts();
      if(list.length == 0)
        throw new FTPManagerException("List of accounts is not loaded.",
          FTPManagerException.ACCOUNT_NOT_FOUND_ERROR);
      String accountName = null;
      // The first account whose name starts with the account ID wins. This depends on the order of
      // the directory listing.
      for(int i=0;i<list.length && accountName == null; i++)
        if(list[i].startsWith(sn))
          accountName = list[i];
      if(accountName == null)
        throw new FTPManagerException("Unable to find the online account.",
          FTPManagerException.ACCOUNT_NOT_FOUND_ERROR);
      // remotePath is assumed to end with a separator already; the account name and a trailing
      // separator are appended to it.
      task.remotePath += accountName + ftpParameters.pFTPPathSeparator;

      resetAccountState();

      changeRemoteDirectory(task.remotePath); // Set remote path to accountName now
      openedAccountPath = task.remotePath; // Save the path of opened account
      // The opened account takes the full online folder name, not the ID used to find it.
      openedAccount = new Account(accountName,task.account.getKeyName());
      new File(getLocalPathIntoAccount()).mkdirs();

      if(task.readDirectory)
        ftp.listDirectoryLong();
    } catch(IPWorksException ex) {
      throw new FTPManagerException("Unable to find the online account.",
        FTPManagerException.ACCOUNT_NOT_FOUND_ERROR);
    }
  }

  private void uploadFile(FTPTask task) throws FTPManagerException {

    // Don't upload anything if the file already exists online
    if(!task.canOverwrite) {
      FTPFileInfo info = fileInfoList.findSanitized(task.remoteFile);
      if((info != null) && (info.onlineCopyExists)) {
        nextTask();
        return;
      }
    }
    // altPath is the name stored inside the archive. The archive is uploaded
    // under a temporary name and then renamed to its zipped name.
    try {
      // The archive is uploaded as name.tmp and then renamed to name.zip, so the server never
      // shows a partial .zip. For example, "a.txt" is uploaded as "a.tmp" or "a.txt.tmp",
      // depending on how appendSuffix treats extensions.
      String tempRemoteFileName = FileUtils.appendSuffix(task.remoteFile,".tmp");
      String zippedRemoteFileName = FileUtils.appendSuffix(task.remoteFile,".zip");
      String fullZippedLocalPath = compressFile(task.fullLocalSanitizedFileName,task.altPath,task.remoteFile);
      ftp.setLocalFile(fullZippedLocalPath);
      ftp.setRemoteFile(tempRemoteFileName);
      ftp.setOverwrite(task.canOverwrite);
      ftp.upload();
      // renameFile acts on the RemoteFile just set, which is the .tmp name.
      ftp.renameFile(zippedRemoteFileName);     // Rename to the zipped name
    } catch(Exception ex) {
      throw new FTPManagerException("Unable to upload file ["+task.remoteFile+"].",
        FTPManagerException.FILE_UPLOAD_ERROR);
    }
  }

  private void uploadSemaphore(FTPTask task) throws FTPManagerException {

    FTPFileInfo info;

    if(!task.canOverwrite && ((info=fileInfoList.findSanitized(task.remoteFile)) != null)
        && (info.onlineCopyExists)) {
      nextTask();
      return;
    }
    try {
      // Fill in missing semaphore info before uploading
      task.semaphore.prepareForUpload(openedAccount,task.user);
      uploadFile(task);
    } catch(Exception ex) {
      throw new FTPManagerException("Unable to upload file ["+task.remoteFile+"].",
        FTPManagerException.FILE_UPLOAD_ERROR);
    }
  }

  private void uploadAccountPrefs(FTPTask task) throws FTPManagerException {
    if(!isAccountOpened())
      throw new FTPManagerException("Account not opened.  Can't upload account prefs.",
        FTPManagerException.FILE_UPLOAD_ERROR);
    try {
      // If the account prefs belong to this installation's serial number ...
      if(accountPrefs.getAccountSN().equalsIgnoreCase(settings.getSN()))
        accountPrefs.prepareForUpload(settings.getAppPaddedVer());
      else
        accountPrefs.prepareForUpload();
      uploadFile(task);
    } catch(Exception ex) {
      throw new FTPManagerException("Unable to upload file account settings.",
        FTPManagerException.FILE_UPLOAD_ERROR);
    }
  }

  // Downloads the online file into the temp directory unless the local copy is
  // already current (and onlyIfNewer is set) or the file is missing and not required.
  private void downloadFile(FTPTask task) throws FTPManagerException {

    // ONLINE_NOT_NEWER is the result for every early skip below. Only a real download attempt
    // switches it to ONLINE_WAS_NEWER.
    task.taskResult = FTPTask.ONLINE_NOT_NEWER;
    if(isAccountOpened())
      currentFileInfo = fileInfoList.findSanitized(task.remoteFile);
    else
      currentFileInfo = null;

    // With onlyIfNewer, a current local copy skips the transfer and completeTask does not unpack
    // anything.
    if((currentFileInfo != null) && currentFileInfo.isDownloadCurrent() && task.onlyIfNewer) {
      trace(TRACE_VERBOSE,"... Local already current: "+task.remoteFile);
      nextTask();
      return;
    }
    // Skip files that are not online unless they must exist
    if((currentFileInfo != null) && !currentFileInfo.onlineCopyExists) {
      if(!task.mustExist) {
        trace(TRACE_VERBOSE,"... Was not found but continued. (mustExist=false) File: "+task.fullLocalSanitizedFileName);
        nextTask();
        return;
      }
    } else
    if((currentFileInfo == null) && !task.mustExist) {
      trace(TRACE_VERBOSE,"... Was not found but continued. (mustExist=false) File: "+task.fullLocalSanitizedFileName);
      nextTask();
      return;
    }

    try {
      String onlineFileName;
      task.taskResult = FTPTask.ONLINE_WAS_NEWER; // Quick assumption
      if(task.compressed)
        onlineFileName = FileUtils.appendSuffix(task.remoteFile,".zip");
      else onlineFileName = task.remoteFile;
      String fullLocalFileName = localTempPath + onlineFileName;
      ftp.setLocalFile(fullLocalFileName);
      ftp.setRemoteFile(onlineFileName);
      ftp.setOverwrite(task.canOverwrite);
      ftp.download();
    } catch(IPWorksException ex) {
      // FTP reply code 550 in the message maps to FILE_NOT_FOUND; any other failure maps to
      // FILE_DOWNLOAD_ERROR.
      if(ex.getMessage().indexOf("550") == -1)
        throw new FTPManagerException("Unable to download file ["+task.remoteFile+"].",
          FTPManagerException.FILE_DOWNLOAD_ERROR);
      else
        // Server reported the file as not available
        throw new FTPManagerException("Unable to download file ["+task.remoteFile+"].",
          FTPManagerException.FILE_NOT_FOUND);
    }
  }

  private void downloadSystemPrefs(FTPTask task) throws FTPManagerException {
    // System prefs are downloaded once per manager and never re-fetched while loaded.
    if(systemPrefs != null) {
      trace(TRACE_VERBOSE,"... System Prefs already loaded.");
      task.taskResult = FTPTask.ONLINE_NOT_NEWER;
      scheduleNextTask();
    } else
      downloadFile(task);
  }

  private void downloadAccountPrefs(FTPTask task) throws FTPManagerException {
    // Account prefs are reused only if they belong to the currently opened account path.
    if(accountPrefs == null)
      downloadFile(task);
    else if(!accountPrefs.isOwnedBy(openedAccountPath))
      downloadFile(task);
    else {
      trace(TRACE_VERBOSE,"... Account Prefs already loaded.");
      task.taskResult = FTPTask.ONLINE_NOT_NEWER;
      scheduleNextTask();
    }
  }

  private void deleteRemoteFile(FTPTask task) throws FTPManagerException {
    try {
      String zippedFileName = FileUtils.appendSuffix(task.remoteFile,".zip");
      // The delete targets the lowercased zipped name; on failure, a missing file is tolerated
      // only when mustExist is false.
      ftp.deleteFile(zippedFileName.toLowerCase());
      scheduleNextTask();
    } catch(IPWorksException ex) {
      if(!task.mustExist)
        scheduleNextTask();
      else
        throw new FTPManagerException("Unable to delete file ["+task.remoteFile+"] from online account.",
          FTPManagerException.DELETE_REMOTE_FILE_ERROR);
    }
  }

  private void renameRemoteFile(FTPTask task) throws FTPManagerException {
    try {
      String zippedOldFileName = FileUtils.appendSuffix(task.remoteFile,".zip");
      String zippedNewFileName = FileUtils.appendSuffix(task.altPath,".zip");
      ftp.setRemoteFile(zippedOldFileName);
      ftp.renameFile(zippedNewFileName);
    } catch(IPWorksException ex) {
      if(!task.mustExist)
        scheduleNextTask();
      else
        throw new FTPManagerException("Unable to rename file ["+task.remoteFile+"] from online account.",
          FTPManagerException.RENAME_REMOTE_FILE_ERROR);
    }
  }

  private void renameLocalFile(FTPTask task) throws FTPManagerException {
    String oldPath = task.fullLocalSanitizedFileName;
    String newName = task.altPath;
    try {
      File oldFile = new File(oldPath);
      if(!oldFile.exists())
        throw new Exception();
      File newFile = new File(newName);
      if(newFile.exists())
        newFile.delete();
      if(!oldFile.renameTo(newFile))
        throw new Exception();
       // Local steps call nextTask directly since no FTP trail message will arrive to advance
       // them.
       nextTask(); // This is local, no need for event.
    } catch(Exception ex) {
      throw new FTPManagerException("File ["+oldPath+"] was not renamed to ["+newName+"]",
        FTPManagerException.LOCAL_FILE_RENAME_ERROR);
    }
  }

  private void copyLocalFile(FTPTask task) throws FTPManagerException {
    String sourcePath = task.fullLocalSanitizedFileName;
    String destPath = task.altPath;
    try {
      if(!task.mustExist)
        (new File(FileUtils.extractPath(destPath))).mkdirs();
      if(!FileUtils.copyFile(sourcePath,destPath))
        throw new Exception("Bad copy.");
      nextTask(); // This is local, no need for event.
    } catch(Exception ex) {
      throw new FTPManagerException("File ["+sourcePath+"] was not copied to ["+destPath+"]",
        FTPManagerException.LOCAL_FILE_RENAME_ERROR);
    }
  }

  private void deleteLocalFile(FTPTask task) throws FTPManagerException {
    String sourcePath = task.fullLocalSanitizedFileName;
    try {
      if(task.mustExist) {
        if(!FileUtils.isValid(sourcePath))
          throw new FTPManagerException("File ["+sourcePath+"] was not found and not deleted.",
            FTPManagerException.LOCAL_FILE_DELETE_ERROR);
      }
      FileUtils.eraseFile(sourcePath);
      nextTask(); // This is local, no need for event.
    } catch(FTPManagerException ex) {
      // Only the missing-file check escapes. Other errors are swallowed, and nextTask is then not
      // called.
      throw ex;
    } catch(Exception ex) {
    }
  }

  /**
   * Checks in the file info list whether the local copy exists, or the online
   * copy when no local file name is given.
   */
  private void checkFileExists(FTPTask task) throws FTPManagerException {

    boolean checkOnline = task.fullLocalSanitizedFileName == null;
    String fileName = task.remoteFile;
    if(!checkOnline)
      fileName = new File(task.fullLocalSanitizedFileName).getName();
    FTPFileInfo fileInfo = fileInfoList.findSanitized(fileName);
    boolean exists;
    if(fileInfo == null)
      exists = false;
    else if(checkOnline)
      exists = fileInfo.onlineCopyExists;
    else
      exists = fileInfo.localCopyExists;
    // A taskResult of 0x01 means the file was found; otherwise the field is left as it was.
    if(exists)                  // Place result in task.taskResult
      task.taskResult = 0x01;

    if(!exists && task.mustExist)
      throw new FTPManagerException(task.altPath,FTPManagerException.FILE_NOT_FOUND);

    nextTask();
  }

  // Starting a task may throw exceptions which will cause this call to abort.
  // The abort method to clean up task list and send event feedback is called by
  // the method that handles exceptions and the finish job method is not called here.
  private void startTask(FTPTask task) throws FTPManagerException {
    // Once aborted, each queued task is skipped by recursing into nextTask. This empties the list
    // and then finishes the job with a "Cancelled by user" exception.
    if(taskListAborted) {
      nextTask();
      return;
    }
    trace(TRACE_LIGHT,">>> Starting Task: "+task.message);
    currentTask = task; // Current task to be executed
    // A PAUSE task sets paused and schedules nothing, so the job stalls here until resumeJob or
    // stopJob is called.
    if(currentTask.taskType == FTPTask.PAUSE)
      paused = true;
    fireEvent(new FTPManagerEvent(FTPManagerEvent.TASK_STARTED_EVENT,this,currentTask));

    if(currentTask.taskType == FTPTask.OPEN_ROOT)
      openRootDirectory(currentTask);         // may throw FTPManagerException
    else
    if(currentTask.taskType == FTPTask.OPEN_ACCOUNT)
      openAccount(currentTask);               // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.OPEN_ACCOUNT_BY_ID)
      openAccountById(currentTask);           // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.OPEN_HEADQUARTERS)
      openHeadquarters(currentTask);          // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.UPLOAD)
      uploadFile(currentTask);                // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.UPLOAD_SEMAPHORE)
      uploadSemaphore(currentTask);           // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.UPLOAD_ACCOUNT_PREFS)
      uploadAccountPrefs(currentTask);        // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DOWNLOAD)
      downloadFile(currentTask);              // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DOWNLOAD_SEMAPHORE)
      downloadFile(currentTask);              // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DOWNLOAD_SYSTEM_PREFS)
      downloadSystemPrefs(currentTask);       // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DOWNLOAD_ACCOUNT_PREFS)
      downloadAccountPrefs(currentTask);      // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.RENAME_LOCAL)
      renameLocalFile(currentTask);           // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.RENAME_REMOTE)
      renameRemoteFile(currentTask);          // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.COPY_LOCAL)
      copyLocalFile(currentTask);             // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DELETE_LOCAL)
      deleteLocalFile(currentTask);           // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.DELETE_REMOTE)
      deleteRemoteFile(currentTask);          // may throw FTPManagerException
    else if(currentTask.taskType == FTPTask.CHECK_FILE_EXIST)
      checkFileExists(currentTask);           // may throw FTPManagerException
    else
    if(currentTask.taskType == FTPTask.PAUSE)
      ;
    else if(currentTask.taskType == FTPTask.MESSAGE)
      scheduleNextTask();                     // messages just pass thru
  }

  // Start the execution of this task list by firing the JOB_STARTED_EVENT.
  private void startTaskList() {
    trace(TRACE_LIGHT,">>> Starting Task List: ID="+taskList.getJobID());

    fireEvent(new FTPManagerEvent(FTPManagerEvent.JOB_STARTED_EVENT,this));
    taskListAborted = false;
    paused = false;
    nextTask(); // start (prime) the job manager.
  }

  // Stop the task list; a paused job is moved on so the remaining tasks are drained.
  private void abortTaskList() {
    trace(TRACE_LIGHT,">>> Aborting Task List: ID="+taskList.getJobID());

    boolean wasPaused = paused;
    taskListAborted = true;   // To prevent other tasks from being run.
    paused = false;
    if(wasPaused)
      scheduleNextTask();
  }

  private void completeTask(FTPTask task)
    throws FTPManagerException {

    // After stopJob, or before any task has run, no completion work is done. Remaining tasks are
    // drained by startTask skipping each one.
    if(taskListAborted | (currentTask == null))
      return;

    // Files that have disappeared online are pruned only after a full directory read of the
    // account. This relies on openedAccount still being set.
    if(task.isType(FTPTask.OPEN_ACCOUNT) && task.readDirectory) {
      fileInfoList.cleanoutDeadFiles();
      localVersions.cleanoutDeadFiles(fileInfoList,openedAccount.getAccountID());
    }
    // Decompress downloaded results and write them to their destination,
    // then update the download times of the opened account.
    if(task.transferDirection == FTPTask.DOWNLOAD_DIRECTION) {
      // A semaphore that was not newer online is loaded from the local copy.
      if(task.taskResult == FTPTask.ONLINE_NOT_NEWER && task.isType(FTPTask.DOWNLOAD_SEMAPHORE)
          && (currentFileInfo != null))
        currentFileInfo.loadSemaphore(task.fullLocalSanitizedFileName,null);

      if(task.taskResult == FTPTask.ONLINE_WAS_NEWER) {
        // The cached file must exist in the temp directory. If it is missing and task.mustExist is
        // set, this throws FILE_NOT_FOUND; otherwise nothing is decompressed.
        if(isTaskFileCached(task)) {
          decompressFile(task,task.remoteFile,task.fullLocalSanitizedFileName);
          // Update the Account Version Times.  Use only if account opened
          if(isAccountOpened() && (currentFileInfo != null)) {
            if(!task.isType(FTPTask.DOWNLOAD_SEMAPHORE) && task.hasSemaphore())
              localVersions.updateLocalDownloadVersion(task.semaphore);
            currentFileInfo.setFileDownloaded();
            localVersions.saveDownloadTimesForAccount(openedAccount.getAccountID(),fileInfoList);
          }
        }
      }
    }
    // Warning: If task will be followed by a PAUSE task, this event MUST be fired
    // after performing the tasks above. When event is fired, PAUSE task is next.
    if(task.taskType == FTPTask.DOWNLOAD_SYSTEM_PREFS) {
      if(task.taskResult == FTPTask.ONLINE_WAS_NEWER) {
        systemPrefs = new OnlineSystemPrefs(task.fullLocalSanitizedFileName);
        deleteTaskFiles(task);
        // checkSerialNumberAccess runs only when system prefs were just downloaded. A blocked
        // serial number throws here and aborts the job with ACCESS_DENIED_SN.
        checkSerialNumberAccess();
      }
    }
    if(task.taskType == FTPTask.DOWNLOAD_ACCOUNT_PREFS) {
      // Setting the prefs file to null causes it to be brought down from FTP server
      if(task.taskResult == FTPTask.ONLINE_WAS_NEWER) {
        accountPrefs = new OnlineAccountPrefs(openedAccountPath,task.fullLocalSanitizedFileName);
        deleteTaskFiles(task);

        // Each access check throws, so the first failed check wins. finishJob then also fires
        // INSTALLATION_BANNED for these error IDs.
        if(accountPrefs.isAccountStatusExpired() | accountPrefs.isAccountExpired())
          throw new FTPManagerException("This online account has expired.",
            FTPManagerException.ACCESS_DENIED_EXPIRED);
        if(!accountPrefs.isAccountStatusGood())
          throw new FTPManagerException("Access to this account has been denied.\n"+
            accountPrefs.getOperatorMessage(),
            FTPManagerException.ACCESS_DENIED_STATUS);
        // The serial number and computer ID are checked only for the home account, and only when
        // neverVerifySNandCID has been cleared; it defaults to true.
        if(!neverVerifySNandCID && openedAccount.isHomeAccount()) {
          if(!accountPrefs.isSNValid(settings.getSN()))
            throw new FTPManagerException( "Your Serial Number ["+settings.getSN()+
              "] is not registered with account ["+
              settings.getHomeAccount().getAccountName()+"].",
              FTPManagerException.ACCESS_DENIED_SN);
          if(!accountPrefs.isCIDValid( settings.getComputerID()))
            throw new FTPManagerException( "Your Computer ID ["+settings.getComputerID()+
              "] is not registered with account ["+
              settings.getHomeAccount().getAccountName()+"].",
              FTPManagerException.ACCESS_DENIED_CID);
        }
        // Approval is signalled only when system prefs are already loaded, so a job must fetch
        // system prefs before account prefs to get INSTALLATION_APPROVED.
        if(systemPrefs!=null) {
          checkSerialNumberAccess();
          fireEvent(new FTPManagerEvent(FTPManagerEvent.INSTALLATION_APPROVED,this));
        }
        if(accountPrefs.hasOperatorMessage())
          fireEvent(new FTPManagerEvent(FTPManagerEvent.FTP_OPERATOR_MESSAGE,
            this,accountPrefs.getOperatorMessage()));
      }
    }
    if(task.transferDirection == FTPTask.UPLOAD_DIRECTION) {
      // Uploaded local files are deleted by default; set leaveOnSource to keep them.
      if(!task.leaveOnSource) // Delete the uploaded local file unless it is to be kept
        new File(task.fullLocalSanitizedFileName).delete();
    }
    fireEvent(new FTPManagerEvent(FTPManagerEvent.TASK_FINISHED_EVENT,this,task));
  }

  /**
   * Gets the next task from the current task list.
   * Removes the new current task from the list.
   * If there are no more tasks left, the Job is finished and the JOB_FINISHED_EVENT is fired.
   */
  void nextTask() {
    try {
      // The previous task is finalized before the next one is taken, so downloads are unpacked and
      // prefs checked before anything else runs. On the first call currentTask is null and
      // completeTask returns at once.
      completeTask(currentTask);

      if(taskList.isEmpty()) {
        trace(TRACE_LIGHT,">>> Finished Task List: ID="+taskList.getJobID());
        if(taskListAborted)
          finishJob(new FTPManagerException("Cancelled by user...",0));
        else
          finishJob(null);
      } else {
        // The connection is opened lazily, when the first task is pulled. A job whose list is
        // empty never connects.
        if(!isConnected()) {
          connect();
        }
        FTPTask task = taskList.taskAt(0);
        taskList.remove(0);
        startTask(task);
      }
    } catch(FTPManagerException ex) {
      // Any failure while completing or starting a task ends the whole job. The failure fires an
      // abort event, and the job disconnects unless stayConnected is set.
      finishJob(ex);
    }
  }

  // Start the next task after a one second delay on a Swing timer.
  private void scheduleNextTask() {

    // A single-shot Swing timer moves task progression onto the event thread one second later.
    // Every remote task ends by reaching nextTask through this path, either from PITrail or
    // directly.
    Timer timerToStartNextTask = new Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        nextTask();
      }
    });
    timerToStartNextTask.setRepeats(false);
    timerToStartNextTask.start();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public API to this class
  ////////////////////////////////////////////////////////////////////////////

   // Returns the ID of the current job.
  public long getCurrentJobID() {
    return taskList.getJobID();
  }

  // Returns the current job.
  public FTPJob getCurrentJob() {
    return taskList;
  }

  // Replaces the current job.
  public void setJob(FTPJob job) {
    taskList = job;
  }

  /** Resume, if paused */
  public void resumeJob() {
    if(paused) {
      paused = false;
      scheduleNextTask();
    }
  }

  /** Start or Restart a session with the server.
   * @param job the FTP tasks to perform.
   * @param stayConnected Remain connected to the internet when task list is completed.
   */
  public void startJob(FTPJob job, boolean stayConnected)
    throws FTPManagerException {
    if(job == null)
      throw new FTPManagerException("No task list.",
        FTPManagerException.NO_TASK_LIST);
    // A job cannot start while a task is current. currentTask is cleared only by resetCurrentTask,
    // when a job finishes or disconnects.
    if(currentTask != null)
      throw new FTPManagerException("Busy.  Unable to start.",
        FTPManagerException.TOO_BUSY_TO_START);
    if(isConnectionStatus(CONNECTING))
      throw new FTPManagerException("Busy.  Unable to start.",
        FTPManagerException.TOO_BUSY_TO_START);
    this.stayConnected = stayConnected;
    setJob( job);
    // Start up the thread multitasking if not already done.
    if(taskThread == null) {
      taskThread = new Thread(this);
      taskThread.setName("TaskManager");
      trace(TRACE_VERBOSE,"THREAD STARTED: "+taskThread.getName());
      taskThread.start();
    } else
      startTaskList();
  }

  /** Start or Restart a session with the server, as specified in currentJob.
   */
  public void startJob()
    throws FTPManagerException {
      startJob(taskList, false);
  }

  /** Start or Restart a session with the server.
   * @param job the FTP tasks to perform.
   */
  public void startJob(FTPJob job)
    throws FTPManagerException {
      startJob(job, false);
  }

  /** Stops the current job. */
  public void stopJob() {
    // Aborting sets a flag and moves on a paused job; the running task finishes, and the remaining
    // tasks are skipped as nextTask drains the list.
    abortTaskList();
  }

  public boolean isConnected() {
    return ftp.isConnected();
  }

  public int getConnectionStatus() {
    return connectionStatus;
  }

  public boolean isConnectionStatus(int status) {
    return connectionStatus == status;
  }

  public String getConnectionStatusText() {
    return getConnectionStatusText(getConnectionStatus());
  }

  public String getConnectionStatusText(int status) {
    // status must be in the range 0 to 4, or this throws ArrayIndexOutOfBoundsException.
    return connectionStatusTexts[status];
  }

  /** Stops the current job and issues a disconnect.
   */
  public void disconnect() {
    disconnectNow();
  }

  /**
   * @return FALSE if there is a task list or current task to perform, TRUE if idle with no tasks.
   */
  public boolean isIdle() {
    return (taskList.isEmpty()) && (currentTask == null);
  }

  /**
   * @returns the local directory where all downloaded files go. Always end with filesep char.
   */
  public String getLocalDownloadPath() {
    return localDownloadPath;
  }

   /**
   *  The local directory where all downloaded files go temporarily. Always end with filesep char.
   *  @returns the local directory where all downloaded files go temporarily. Always end with filesep char.
   */
  public String getLocalDownloadTempPath() {
    return localTempPath;
  }

  public String getLocalPathIntoAccount() {
    return getLocalPathIntoAccount(openedAccount);
  }

  public String getLocalPathIntoAccount(Account account) {
    return localDownloadPath + account.getAccountID() + File.separator;
  }

  // Forget the opened account's prefs so that they are downloaded again.
  public void setOpenedAccountPrefsObsolete() {
    if(!isAccountOpened())
      return;
    // Clearing the download time forces the next onlyIfNewer download of prefs.txt.
    localVersions.resetDownloadTimeForFile( getOpenedAccount().getAccountID(), "prefs.txt");
    accountPrefs = null;
  }

  public FTPParameters getFTPParameters() {
    return ftpParameters;
  }

  public FTPSettingsShell getFTPSettings() {
    return settings;
  }

  public OnlineSystemPrefs getOnlineSystemPrefs() {
    return systemPrefs;
  }

  public OnlineAccountPrefs getOnlineAccountPrefs() {
    return accountPrefs;
  }

  public FTPFileInfoList getFTPFileList() {
    return fileInfoList;
  }

  public LocalVersions getLocalVersions() {
    return localVersions;
  }

  public Account getOpenedAccount() {
    return openedAccount;
  }

  public boolean isAccountOpened() {
    return openedAccount != null;
  }

  public Account getHomeAccount() {
    return settings.getHomeAccount();
  }

  /**
   * @returns {String} The list of accounts (names only) available on server.
   */
  public String[] getListOfAccounts() {
    String[] list = new String[accountNames.size()];
    accountNames.copyInto(list);
    return list;
  }

  public AccountList getListOfCommercialAccount() {
    AccountList accountList = new AccountList();
    // This requires system prefs to be loaded; otherwise it throws a NullPointerException.
    String[] accountNames = systemPrefs.getSectionList("Commercial Accounts");
    String accountName, dba;
    for(int i=0;i<accountNames.length;i++) {
      accountName = accountNames[i];
      dba = systemPrefs.getLine("Commercial Accounts",accountName,"");
      // Guest key names are numbered by position in the section, for example guest0, guest1 and so
      // on.
      accountList.addAccount(accountName,"guest"+i,dba);
    }
    return accountList;
  }

  public void setNeverVerifySNandCID(boolean enabled) {
    neverVerifySNandCID = enabled;
  }

  /**
  * Set the trace level that is writting to the console.
  */
  public void setTraceLevel(int level) {
    traceLevel = level;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // The following methods add specific tasks to this FTPJobManager
  //////////////////////////////////////////////////////////////////////////////////////

  /** Starts a job that validates this installation online for the home account.
   */
  public void verifyInstallationOnline(long jobID, boolean useIDOnly)
    throws FTPManagerException {
      startJob(FTPJob.createValidateOnlineJob(this,jobID,settings.getHomeAccount(),useIDOnly));
  }

  /// FTP Listener interface  ///

  public synchronized void addListener(FTPManagerListener listener) {
    listeners.addElement(listener);
  }

  public synchronized void removeListener(FTPManagerListener listener) {
    if(listener != null)
      listeners.removeElement(listener);
  }

  /**
   * Listeners always run later on the Swing event thread via invokeLater, so events reach them in
   * firing order but after this method returns. The listener Vector is read at delivery time, not
   * at firing time.
   */
  private synchronized void fireEvent(FTPManagerEvent event) {
    Runnable r = new Runnable() {
      FTPManagerEvent e = event;
      public void run() {
        int eventType = e.getEventType();
        for (int i = 0; i < listeners.size(); i++){
          if(eventType == FTPManagerEvent.TASK_STARTED_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).taskStarted(e);
          if(eventType == FTPManagerEvent.TASK_FINISHED_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).taskFinished(e);
          if(eventType == FTPManagerEvent.JOB_STARTED_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).jobStarted(e);
          if(eventType == FTPManagerEvent.JOB_FINISHED_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).jobFinished(e);
          if(eventType == FTPManagerEvent.JOB_ABORTED_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).jobAborted(e);
          if(eventType == FTPManagerEvent.CONNECTION_STATUS_EVENT)
            ((FTPManagerListener)listeners.elementAt(i)).connectionStatusChanged(e);
          if(eventType == FTPManagerEvent.FILE_TRANSFER_PROGRESS)
            ((FTPManagerListener)listeners.elementAt(i)).taskProgress(e);
          if(eventType == FTPManagerEvent.INSTALLATION_APPROVED)
            ((FTPManagerListener)listeners.elementAt(i)).installationApproved(e);
          if(eventType == FTPManagerEvent.INSTALLATION_BANNED)
            ((FTPManagerListener)listeners.elementAt(i)).installationBanned(e);
          if(eventType == FTPManagerEvent.FTP_OPERATOR_MESSAGE)
            ((FTPManagerListener)listeners.elementAt(i)).operatorMessageReceived(e);
        }
      }
    };
    try {
      SwingUtilities.invokeLater(r);
    } catch (Exception ex){
      ex.printStackTrace();
    }
  }

}
