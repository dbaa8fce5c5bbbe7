/*
 * Runs an IPasLibrarian against a LoopbackFtpServer holding a school account with system prefs,
 * account prefs, a roster, a binary class file and announcements. sendReceive queues a task list
 * that ends in a pause. The listener reacts to that pause by queuing an upload of the student log
 * when one exists and then resuming. The main test checks the class read from the local copy,
 * sends a turned-in lesson and runs the player's Tools lesson against the same server. It then
 * stops the server and reads the class again offline. The last test checks the errors for an
 * unknown student and a wrong password.
 */
package drasanor.iPasToolkit.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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

import ipas.PlayerRun;
import ipas.commands.CmdSequencer;
import ipas.performers.PerformerProfile;

import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.LoopbackFtpServer;
import drasanor.ftp.utils.FTPSettingsShell;
import drasanor.pitchRecog.MicrophonePitchTest;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;

/**
 * The librarian fetches a class from the school's account on a loopback FTP server, sends the
 * student's log back, and works from its local copy when offline; the player's assignments
 * panel starts a lesson of that class.
 */
public class IPasLibrarianServerTest {
  static final String ACCOUNT = "12345.Lincoln";
  /**
   * One day in milliseconds, used to place the due, assigned and completed dates relative to
   * today.
   */
  static final long DAY = 24L * 3600 * 1000;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  LoopbackFtpServer server;
  File local;
  IPasLibrarian librarian;
  BlockingQueue<IPasLibrarianEvent> ends = new LinkedBlockingQueue<IPasLibrarianEvent>();
  /**
   * Set from the listener thread when the announcements task finishes, and read by the test
   * thread, hence volatile.
   */
  volatile IPasLibrarianEvent announcements;

  /**
   * A class file: lesson 101 due 10 days ago, turned in 2 days late with 80; lesson 102 due in
   * 5 days; lesson 103 locked.
   */
  static byte[] asnFile(long today) throws Exception {
    GradingScheme scheme = new GradingScheme();
    scheme.canTurnInPastDue = true;
    scheme.overduePercentPerDay = 10;
    scheme.maximumOverduePercent = 50;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bytes);
    AssignmentFile.writeToAsnFile(os, true, scheme, new AssignmentList());
    os.writeShort(2);
    for(String id : new String[] { "OTHER", "S1" }) {
      os.writeByte(id.length());
      os.writeBytes(id);
      row(os, 101, today - 20 * DAY, today - 10 * DAY, 0, 80, 1, today - 8 * DAY);
      row(os, 102, today - DAY, today + 5 * DAY, 0, 0, 0, 0);
      row(os, 103, today - DAY, today + 5 * DAY, 0, 0, 2, 0);
      os.writeLong(0);
    }
    return bytes.toByteArray();
  }

  /**
   * Each row is written in this fixed field order and ends with an extra zero long. Dates are
   * millisecond times.
   */
  static void row(DataOutputStream os, long id, long assigned, long due, long extended, int grade,
      int flags, long completed) throws Exception {
    os.writeLong(id);
    os.writeLong(assigned);
    os.writeLong(due);
    os.writeLong(extended);
    os.writeInt(grade);
    os.writeByte(flags);
    os.writeLong(completed);
    os.writeLong(0);
  }

  @Before
  public void start() throws Exception {
    server = new LoopbackFtpServer(tmp.newFolder("server"));
    local = tmp.newFolder("local");
    // today is produced by drasanor.toolkit.Utils.truncateDate, so every date in the class file is
    // a whole number of days from it.
    long today = drasanor.toolkit.Utils.truncateDate(System.currentTimeMillis());
    String folder = "accounts/" + ACCOUNT;
    // The system prefs have an empty Blocked section, so no serial number is refused.
    server.putZipped("accounts", "system.txt", "[Blocked]\n");
    server.putZipped(folder, "prefs.txt", "[Account]\nStatus=Good\nExpires=2999-12-31\n");
    // Roster lines are ID;password;full name;number. Sam's number 77 names the class files 77.asn
    // and 77.anc.
    server.putZipped(folder, "students.lst", "S1;pw1;Sam One;77\nOTHER;x;Other Student;78\n");
    // ISO-8859-1 maps each byte to one char and back, so putZipped stores the binary class file
    // unchanged.
    server.putZipped(folder, "77.asn", new String(asnFile(today), "ISO-8859-1"));
    server.putZipped(folder, "77.anc", "Concert on Friday.");

    File params = new File(local, "ftp3.cmp");
    FileWriter out = new FileWriter(params);
    out.write("FTPHost=" + server.host() + "\nFTPUser=" + LoopbackFtpServer.USER + "\nFTPPwd="
        + LoopbackFtpServer.PASSWORD + "\nAccountsRootDir=/accounts/\nSystemPrefsFileName=system.txt\n"
        + "LocalFTPDir=" + local + "/ftp\n");
    out.close();
    FTPJobManager manager = new FTPJobManager(params.getPath(), new Decoder(), new FTPSettingsShell(new IniFile()));
    librarian = new IPasLibrarian(manager, local + "/Lessons");
    librarian.setOnlineAccountDir(ACCOUNT);
    // The pause at the end of sendReceive holds the list until this listener has run. If a student
    // log exists locally, its upload is queued before resumeTasks lets the list continue.
    librarian.addListener(new IPasLibrarianListener() {
      public void taskStarted(IPasLibrarianEvent e) {
        // getLocalPath() is used as a plain prefix, so the path it returns is taken to end with a
        // separator.
        File log = new File(librarian.getLocalPath() + "s1.sn9.log");
        if(e.getTask().getTaskType() == IPasLibrarianTask.PAUSE) {
          if(log.exists())
            librarian.addTask(IPasLibrarianTask.createUploadTask(librarian.getLocalPath() + "s1.sn9.log",
              "s1.sn9.log", true, true, "Uploading student log."));
          librarian.resumeTasks();
        }
      }
      public void taskFinished(IPasLibrarianEvent e) {
        if(e.getTask().getTaskType() == IPasLibrarianTask.DOWNLOAD_STUDENT_ANNOUNCEMENTS)
          announcements = e;
      }
      // Both the finished and the aborted outcome go on the queue that run() waits on.
      public void taskListFinished(IPasLibrarianEvent e) { ends.add(e); }
      public void taskListAborted(IPasLibrarianEvent e) { ends.add(e); }
    });
  }

  @After
  public void stop() {
    server.stop();
  }

  /**
   * Every task list gets its own ID, and the event taken from the queue must carry that ID. This
   * catches an end event left over from an earlier list.
   */
  IPasLibrarianEvent run(long id, IPasLibrarianTask... tasks) throws Exception {
    librarian.createNewTaskList(id);
    for(IPasLibrarianTask task : tasks)
      librarian.addTask(task);
    librarian.executeTaskList();
    IPasLibrarianEvent end = ends.poll(60, TimeUnit.SECONDS);
    assertNotNull("task list did not end", end);
    assertEquals(id, end.getTaskListID());
    return end;
  }

  /**
   * Downloads prefs, the roster, the student's class and announcements, then pauses so the
   * listener can add the log upload.
   */
  IPasLibrarianEvent sendReceive(String student, String password) throws Exception {
    String path = librarian.getLocalPath();
    return run(7,
        IPasLibrarianTask.createOpenRootDirectory("root"),
        IPasLibrarianTask.createDownloadSystemPrefsTask(path),
        IPasLibrarianTask.createOpenAccountTask("account"),
        IPasLibrarianTask.createDownloadAccountPrefsTask(path),
        IPasLibrarianTask.createCheckFileExists(true, true, "students.lst", "Nothing online."),
        IPasLibrarianTask.createDownloadRosterTask(path),
        IPasLibrarianTask.createDownloadAssignmentTask(path, student, password),
        IPasLibrarianTask.createDownloadAnnouncementsTask(path, student, password),
        IPasLibrarianTask.createPauseTask("update"));
  }

  @Test
  public void fetchesTheClassAndSendsTheLogThenWorksOffline() throws Exception {
    IPasLibrarianEvent end = sendReceive("S1", "pw1");
    assertEquals(end.getErrorMessage(), 0, end.getErrorID());
    // On the first fetch, the online announcements are newer than the empty local copy.
    assertEquals(IPasLibrarianTask.ONLINE_WAS_NEWER, announcements.getTask().getTaskResult());

    StudentRosterItem student = librarian.findStudent("s1");
    assertEquals("Sam One", student.getFullName());
    IPasStudentTable table = IPasStudentTable.buildCurrentStudentLog(librarian.getLocalPath(), student, "SN9");
    assertEquals(3, table.getRowCount());
    assertTrue(table.isTop10Enabled());
    assertTrue(table.getGradingScheme().canTurnInPastDue);
    IPasStudentTableRow late = table.find(101);
    assertEquals(80, late.getGrade());
    assertTrue(late.isCompleted() && late.isOverdue());
    GradingScheme scheme = table.getGradingScheme();
    // The lesson was completed 8 days ago against a due date 10 days ago, so it is 2 days late. At
    // 10% a day that is 20% of 80, which is 16.
    assertEquals(16, scheme.calcOverdueDeduction(late.getExtendedDueDate(), late.getCompletedDate(), 80));
    // 10 days at 10% a day would be 100%, but the maximum of 50% caps the deduction at 40 of 80.
    assertEquals(40, scheme.calcOverdueDeduction(0, 10 * DAY, 80));
    // Completion on the due day itself costs nothing.
    assertEquals(0, scheme.calcOverdueDeduction(DAY, DAY, 80));
    assertTrue(!table.find(102).isCompleted() && !table.find(102).isOverdue() && !table.find(102).isLocked());
    assertTrue(table.find(103).isLocked());

    // The student turns in lesson 102; the log goes up at the pause, zipped under its name.
    EvaluationDatFile evaluation = new EvaluationDatFile();
    evaluation.grade = 95;
    evaluation.creationDate = System.currentTimeMillis();
    table.find(102).setValues(evaluation);
    PerformerProfile sam = new PerformerProfile("Sam One", "Flute");
    sam.setStudentID("S1");
    // The WAV attachment name for lesson 102 must be the take name that CmdSequencer builds from
    // the evaluation's date and the performer, plus .wav.
    assertEquals("the take the sequencer saved", new File(CmdSequencer.createTakePath(evaluation.creationDate, sam)).getName()
        + ".wav", table.find(102).makeWavAttachmentName(table.getIPasID()));
    // Once the log is written locally, the next sendReceive's pause finds it and uploads it as
    // s1.sn9.log.zip.
    table.writeStudentLog(librarian.getLocalPath() + "s1.sn9.log");
    File sent = new File(server.root, "accounts/" + ACCOUNT + "/s1.sn9.log.zip");
    end = sendReceive("S1", "pw1");
    assertEquals(end.getErrorMessage(), 0, end.getErrorID());
    ZipFile zip = new ZipFile(sent);
    // The zipped entry's size must equal the local log's length.
    assertEquals(new File(librarian.getLocalPath() + "s1.sn9.log").length(), zip.getEntry("s1.sn9.log").getSize());
    zip.close();

    // The player's Tools lesson: its assignments panel lists this class, and "Start >" runs the
    // lesson picked.
    File player = PlayerRun.install(tmp.newFolder("player"));
    File ftp3 = new File(player, "lib/settings/ftp3.cmp");
    // Points the installed player's FTP params at this server and password. If either literal is
    // not in the file, replace leaves it unchanged.
    Files.write(ftp3.toPath(), new String(Files.readAllBytes(ftp3.toPath()), "ISO-8859-1").replace("localhost:2121", server.host())
        .replace("FTPPwd=ipas", "FTPPwd=" + LoopbackFtpServer.PASSWORD).getBytes("ISO-8859-1"));
    FileWriter init = new FileWriter(new File(player, "lib/settings/init.txt"), true);
    // Opened in append mode, so the Online section is added after the existing init settings.
    init.write("\n[Online]\nAccountID=77\nAccountName=" + ACCOUNT + "\n");
    init.close();
    // The player is driven by a scripted list of clicks and selections, with a 440 Hz tone file as
    // its input.
    PlayerRun.run(player, MicrophonePitchTest.writeTone(new File(player, "tone.wav"), 440, 60),
        "licensed", "click:Continue", "performer:Sam:Flute:S1:pw1", "click:Lessons", "select:Basics", "click:Next >",
        "select:Tools", "click:Next >", "click:Next", "click:START TEST", "click:START TEST", "dialog:Tone Quality Test passed.",
        "click:Exit", "select:Record a Take", "click:Start >", "title:Record a Take");

    // The server is stopped so the next list can only succeed from local copies; this list skips
    // the root folder and system prefs.
    server.stop();
    librarian.setWorkingOffline(true);
    end = run(8,
        IPasLibrarianTask.createOpenAccountTask("account"),
        IPasLibrarianTask.createCheckFileExists(true, true, "students.lst", "Nothing here."),
        IPasLibrarianTask.createDownloadRosterTask(librarian.getLocalPath()),
        IPasLibrarianTask.createDownloadAssignmentTask(librarian.getLocalPath(), "S1", "pw1"));
    assertEquals(end.getErrorMessage(), 0, end.getErrorID());
    table = IPasStudentTable.buildCurrentStudentLog(librarian.getLocalPath(), student, "SN9");
    assertTrue(table.find(102).isCompleted());
    assertEquals(95, table.find(102).getGrade());
    // 88 matches (80 + 95) / 2 = 87.5 rounded up.
    assertEquals("average grade is 88% (2 graded assignments).", table.getGradingScheme().getResultStr());
  }

  @Test
  public void unknownStudentAndWrongPasswordAbortTheList() throws Exception {
    // The unknown ID gets through the roster download and aborts the list at the assignment
    // download.
    IPasLibrarianEvent end = sendReceive("NOBODY", "pw1");
    assertEquals(IPasLibrarianException.STUDENTID_NOT_FOUND_ERROR, end.getErrorID());
    assertEquals(IPasLibrarianTask.DOWNLOAD_ASSIGNMENT, end.getTask().getTaskType());
    end = sendReceive("S1", "wrong");
    assertEquals(IPasLibrarianException.INVALID_STUDENT_PASSWORD_ERROR, end.getErrorID());
  }
}
