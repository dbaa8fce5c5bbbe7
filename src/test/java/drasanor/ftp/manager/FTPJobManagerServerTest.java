/*
 * Drives FTPJobManager against a LoopbackFtpServer that serves a temporary folder. Each test
 * writes a params file pointing at that server and builds a manager whose listener queues finished
 * and aborted events and flags a ban. It then starts a job and waits up to 60 seconds for the
 * job's end event. The main test opens an account, reads a semaphore, sends a changed data file
 * and receives it back. The other tests check the error ID and message for a wrong password, a
 * missing file, a user stop at a pause, an account on hold and a blocked serial number.
 */
package drasanor.ftp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.FTPSettingsShell;
import drasanor.ftp.utils.Semaphore;
import drasanor.ftp.utils.User;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;

/**
 * FTPJobManager running the program's FTPJobs against a loopback FTP server: an account with
 * its prefs, a data file and its semaphore.
 */
public class FTPJobManagerServerTest {
  /**
   * Serves both as the account's folder name under accounts and as the key listed in system.txt
   * under Commercial Accounts.
   */
  static final String ACCOUNT = "12345.Lincoln";
  /**
   * SN=777 matches the Licensing SN put into the settings in manager() and the entry blocked in
   * blockedSerialNumberIsBanned. The Boss user line is what the send and receive jobs run as.
   */
  static final String GOOD_PREFS = "[Account]\nSN=777\nStatus=Good\nExpires=2999-12-31\nMaxFiles=10\n"
      + "[Users]\nBoss=boss;administrator;boss@example.com;555\nAnonymous Guest=;guest\n";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  LoopbackFtpServer server;
  File local;
  /**
   * Filled by the listener and drained by run(); the blocking queue lets run() wait for the end
   * event of the job it started.
   */
  BlockingQueue<FTPManagerEvent> ends = new LinkedBlockingQueue<FTPManagerEvent>();
  /**
   * Volatile so that the test thread sees the write made by whichever thread fires
   * installationBanned.
   */
  volatile boolean banned;

  @Before
  public void start() throws Exception {
    server = new LoopbackFtpServer(tmp.newFolder("server"));
    local = tmp.newFolder("local");
    // Every test gets a system prefs file naming the one commercial account; the main test expects
    // totalAccounts to be 1 from it.
    server.putZipped("accounts", "system.txt", "[Commercial Accounts]\n" + ACCOUNT + "=Lincoln High\n");
  }

  @After
  public void stop() {
    server.stop();
  }

  /**
   * The password is a parameter so that refusedLogonEndsTheJobWithTheLogonError can log on with a
   * wrong one. Every other setting points at the loopback server and at folders under local.
   */
  FTPJobManager manager(String password) throws Exception {
    File params = new File(local, "ftp3.cmp");
    FileWriter out = new FileWriter(params);
    out.write("FTPHost=" + server.host() + "\nFTPUser=" + LoopbackFtpServer.USER + "\nFTPPwd=" + password
        + "\nAccountsRootDir=/accounts/\nSystemPrefsFileName=system.txt\nLocalFTPDir=" + local + "/ftp"
        + "\nLocalDataFilesDefault=" + local + "/data\nDownloadsLockable=true\n");
    out.close();
    IniFile settings = new IniFile();
    settings.setLine("Licensing", "SN", "777");
    settings.setLine("Accounts", "home1", ACCOUNT);
    // The settings hold serial number 777 and the home1 account, so the banned checks can compare
    // against the same serial number.
    FTPJobManager manager = new FTPJobManager(params.getPath(), new Decoder(), new FTPSettingsShell(settings));
    manager.addListener(new FTPManagerListenerAdapter() {
      public void jobFinished(FTPManagerEvent e) { ends.add(e); }
      public void jobAborted(FTPManagerEvent e) { ends.add(e); }
      public void installationBanned(FTPManagerEvent e) { banned = true; }
    });
    return manager;
  }

  /**
   * Waits only for jobFinished or jobAborted events. If neither arrives within 60 seconds, poll
   * returns null and the assertion fails with "job did not end".
   */
  FTPManagerEvent run(FTPJob job, boolean stayConnected) throws Exception {
    job.getManager().startJob(job, stayConnected);
    FTPManagerEvent e = ends.poll(60, TimeUnit.SECONDS);
    assertNotNull("job did not end", e);
    return e;
  }

  /**
   * Opens the root, downloads the system prefs, opens the account and downloads its prefs, in that
   * order. The two ban tests rely on these prefs downloads being part of the job.
   */
  FTPJob openAccountJob(FTPJobManager manager) {
    FTPJob job = new FTPJob(1, manager);
    job.addTask(FTPTask.createOpenRootDirectory(manager, "root"));
    job.addTask(FTPTask.createDownloadSystemPrefsTask(manager));
    job.addTask(FTPTask.createOpenAccountTask(manager, new Account(ACCOUNT, "home"), false, true, "open"));
    job.addTask(FTPTask.createDownloadAccountPrefsTask(manager));
    return job;
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
  }

  @Test
  public void sendsAFileWithItsSemaphoreAndReceivesItAgain() throws Exception {
    // Files sit on the server zipped as "<name>.zip" in the account folder, as putZipped stores
    // them.
    server.putZipped("accounts/" + ACCOUNT, "prefs.txt", GOOD_PREFS);
    server.putZipped("accounts/" + ACCOUNT, "drill.3dj", "old drill");
    server.putZipped("accounts/" + ACCOUNT, "0001.u.drill.3dj.sem",
        "[Semaphore]\nFile=drill.3dj\nDescription=Opening drill\n");
    FTPJobManager manager = manager(LoopbackFtpServer.PASSWORD);

    // stayConnected is true here and for the next two jobs so they reuse the session. The final
    // receive passes false, and the test then expects isConnected() to be false.
    FTPManagerEvent end = run(openAccountJob(manager), true);
    assertTrue(end.getErrorMessage(), end.isEventType(FTPManagerEvent.JOB_FINISHED_EVENT));
    assertEquals(ACCOUNT, manager.getOpenedAccount().getAccountName());
    User boss = manager.getOnlineAccountPrefs().getUserList().sameNameAs("Boss");
    assertTrue(boss.isAdministrator());
    assertEquals(1, manager.getListOfCommercialAccount().totalAccounts());

    // Boss is expected to see exactly one semaphore, the one put on the server above.
    FTPFileInfo[] semaphores = manager.getFTPFileList().getUserAccessableList(boss, true, true);
    assertEquals(1, semaphores.length);
    FTPJob getInfo = new FTPJob(2, manager);
    getInfo.addTask(FTPTask.createDownloadSemaphoreTask(manager, semaphores[0], true, "info"));
    end = run(getInfo, true);
    assertTrue(end.getErrorMessage(), end.isEventType(FTPManagerEvent.JOB_FINISHED_EVENT));
    // The semaphore object is read after the info job, so its fields show what that job
    // downloaded: the owner's file name, upload version 1 and no local download yet.
    Semaphore semaphore = semaphores[0].getSemaphore();
    assertEquals("drill.3dj", semaphore.getOwnersOriginalFileName());
    assertEquals(1, semaphore.getUploadVersion());
    assertEquals(0, semaphore.getLocalDownloadVersion());

    // The send job takes its data from the LocalDataFilesDefault folder, so the new content is
    // written there first.
    File data = new File(local, "data/drill.3dj");
    data.getParentFile().mkdirs();
    FileWriter out = new FileWriter(data);
    out.write("new drill");
    out.close();
    semaphore.setDescription("Second drill");
    end = run(FTPJob.createSendFileJob(manager, 3, semaphore, boss), true);
    assertTrue(end.getErrorMessage(), end.isEventType(FTPManagerEvent.JOB_FINISHED_EVENT));
    File online = new File(server.root, "accounts/" + ACCOUNT + "/drill.3dj.zip");
    ZipFile zip = new ZipFile(online);
    assertNotNull(zip.getEntry("drill.3dj"));
    zip.close();
    // Only the zipped file may remain on the server after the send; no drill.3dj.tmp is left
    // behind.
    assertFalse(new File(server.root, "accounts/" + ACCOUNT + "/drill.3dj.tmp").exists());
    ZipFile semZip = new ZipFile(new File(server.root, "accounts/" + ACCOUNT + "/0001.u.drill.3dj.sem.zip"));
    File semCopy = new File(local, "sent.sem");
    Files.copy(semZip.getInputStream(semZip.getEntry("0001.u.drill.3dj.sem")), semCopy.toPath());
    semZip.close();
    // The description changed before sending must travel in the re-uploaded semaphore. The test
    // checks this by unzipping the entry and reading it as an IniFile.
    assertEquals("Second drill", new IniFile(semCopy.getPath()).getLine("Semaphore", "Description", ""));

    // Deleting the local copy first means the later read can only succeed if the receive job wrote
    // the file.
    File received = new File(manager.getLocalPathIntoAccount(), "drill.3dj");
    received.delete();
    end = run(FTPJob.createReceiveFileJob(manager, 4, semaphore, boss), false);
    assertTrue(end.getErrorMessage(), end.isEventType(FTPManagerEvent.JOB_FINISHED_EVENT));
    assertEquals("new drill", read(received));
    assertEquals(1, semaphore.getLocalDownloadVersion());
    assertTrue(semaphore.isLocalDownloadCurrent());
    assertFalse(manager.isConnected());
  }

  @Test
  public void refusedLogonEndsTheJobWithTheLogonError() throws Exception {
    FTPJobManager manager = manager("wrong");
    FTPManagerEvent end = run(openAccountJob(manager), false);
    assertTrue(end.isEventType(FTPManagerEvent.JOB_ABORTED_EVENT));
    // A refused logon aborts the job with FTP_LOGON_ERROR and a fixed user-facing message rather
    // than the server's reply.
    assertEquals(FTPManagerException.FTP_LOGON_ERROR, end.getErrorID());
    assertEquals("Unable to connect to the internet.", end.getErrorMessage());
  }

  @Test
  public void missingFileEndsTheJobWithFileNotFound() throws Exception {
    FTPJobManager manager = manager(LoopbackFtpServer.PASSWORD);
    FTPJob job = new FTPJob(5, manager);
    job.addTask(FTPTask.createOpenRootDirectory(manager, "root"));
    // The file is absent from the opened root, so the download aborts the job with FILE_NOT_FOUND
    // and names the file in its message.
    job.addTask(FTPTask.createDownloadTask("missing.txt", local + "/", true, "get", true));
    FTPManagerEvent end = run(job, false);
    assertTrue(end.isEventType(FTPManagerEvent.JOB_ABORTED_EVENT));
    assertEquals(FTPManagerException.FILE_NOT_FOUND, end.getErrorID());
    assertEquals("Unable to download file [missing.txt].", end.getErrorMessage());
  }

  @Test
  public void uncompressedDownloadReachesItsFolder() throws Exception {
    FTPJobManager manager = manager(LoopbackFtpServer.PASSWORD);
    // Written plainly, not zipped, into accounts, which is the folder the root directory task
    // opens because AccountsRootDir is /accounts/. The download is made with false so it is
    // fetched as is.
    Files.write(new File(server.root, "accounts/notes.txt").toPath(), "plain notes".getBytes("ISO-8859-1"));
    FTPJob job = new FTPJob(6, manager);
    job.addTask(FTPTask.createOpenRootDirectory(manager, "root"));
    job.addTask(FTPTask.createDownloadTask("notes.txt", local + "/", false, "get", true));
    FTPManagerEvent end = run(job, false);
    assertTrue(end.getErrorMessage(), end.isEventType(FTPManagerEvent.JOB_FINISHED_EVENT));
    assertEquals("plain notes", read(new File(local, "notes.txt")));
  }

  @Test
  public void stopAtAPauseEndsTheJob() throws Exception {
    final FTPJobManager manager = manager(LoopbackFtpServer.PASSWORD);
    // A second listener on the same manager stops the job as soon as the pause task starts. The
    // job must then end as aborted with the cancel message instead of reaching the message task.
    manager.addListener(new FTPManagerListenerAdapter() {
      public void taskStarted(FTPManagerEvent e) {
        if (e.isTaskType(FTPTask.PAUSE)) manager.stopJob();
      }
    });
    FTPJob job = new FTPJob(7, manager);
    job.addTask(FTPTask.createOpenRootDirectory(manager, "root"));
    job.addTask(FTPTask.createPauseTask("wait"));
    job.addTask(FTPTask.createMessageTask("after"));
    FTPManagerEvent end = run(job, false);
    assertTrue(end.isEventType(FTPManagerEvent.JOB_ABORTED_EVENT));
    assertEquals("Cancelled by user...", end.getErrorMessage());
  }

  @Test
  public void accountOnHoldIsBanned() throws Exception {
    // Same prefs except Status=Hold, which must abort with ACCESS_DENIED_STATUS and fire
    // installationBanned.
    server.putZipped("accounts/" + ACCOUNT, "prefs.txt", GOOD_PREFS.replace("Status=Good", "Status=Hold"));
    FTPManagerEvent end = run(openAccountJob(manager(LoopbackFtpServer.PASSWORD)), false);
    assertEquals(FTPManagerException.ACCESS_DENIED_STATUS, end.getErrorID());
    assertTrue(banned);
  }

  @Test
  public void blockedSerialNumberIsBanned() throws Exception {
    // Replaces the system prefs with a Blocked entry for 777, the serial number in the settings.
    // The abort message must end with that entry's text.
    server.putZipped("accounts", "system.txt", "[Blocked]\n777=Call us.\n");
    server.putZipped("accounts/" + ACCOUNT, "prefs.txt", GOOD_PREFS);
    FTPManagerEvent end = run(openAccountJob(manager(LoopbackFtpServer.PASSWORD)), false);
    assertEquals(FTPManagerException.ACCESS_DENIED_SN, end.getErrorID());
    assertTrue(end.getErrorMessage().endsWith("Call us."));
    assertTrue(banned);
  }
}
