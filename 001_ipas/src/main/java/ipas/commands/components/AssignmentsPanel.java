/*
 * Runs a student's online assignments session on top of the shared student manager panel and adds
 * reminder and announcement behaviour. start sets the account directory and credentials. If more
 * than a whole day has passed since the last assignment download, it flashes the download button;
 * otherwise it shows announcements. Librarian events update that state. A finished send and
 * receive list records a new download time, and newer online announcements set a stored flag that
 * showAnnouncements reads. When an ID or password is rejected, the user can fix the profile and
 * retry; otherwise the command is stopped and advanced.
 */
package ipas.commands.components;

import ipas.Constants;
import ipas.Performance;
import ipas.articles.Announcements;
import ipas.commands.CmdAssignments;
import ipas.crew.Clerk;
import ipas.crew.Decorator;
import ipas.crew.Secretary;
import ipas.interactive.IPasStudentManagerPanel;
import ipas.performers.PerformerProfile;
import ipas.performers.Performers;

import java.awt.Frame;
import java.sql.Timestamp;

import javax.swing.JOptionPane;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianException;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;

/**
 * The student's online assignments panel. It is started with the
 * {@link ipas.commands.CmdAssignments} command.
 */
public class AssignmentsPanel extends IPasStudentManagerPanel {

private Frame mainFrame;
private CmdAssignments cmdAssignments;
private Performance performance;
private Performers performers;
private PerformerProfile soloist;
private Secretary secretary;
private Clerk clerk;
private IPasLibrarian librarian;


/**
 * Leaves every field null. Only the other constructor connects the panel to the command's crew and
 * performance.
 */
public AssignmentsPanel() {
   try {
      jbInit();
      }
   catch(Exception ex) {
      ex.printStackTrace();
      }
   }


public AssignmentsPanel(CmdAssignments cmdAssignments) {
   // The superclass receives the main frame, librarian, printer and the security object's serial
   // value before any field here is set.
   super(cmdAssignments.getPerformance().getMainFrame(),
         cmdAssignments.getCrew().getLibrarian(),
         cmdAssignments.getCrew().getPrinter(),
         cmdAssignments.getCrew().getSecurity().getSN());
   this.cmdAssignments = cmdAssignments;

   this.mainFrame   = cmdAssignments.getPerformance().getMainFrame();
   this.performance = cmdAssignments.getPerformance();
   this.performers = cmdAssignments.getPerformers();
   this.soloist = performance.getPerformers().getSoloist();
   this.secretary = cmdAssignments.getCrew().getSecretary();
   this.clerk = cmdAssignments.getCrew().getClerk();
   this.librarian = cmdAssignments.getCrew().getLibrarian();
   }


void jbInit() throws Exception {
   }


/**
 * Returns the number of whole days since the soloist last downloaded assignments.
 */
private int getDaysSinceAssignmentDownload() {

   Timestamp time = clerk.getAssignmentDownloadTime(soloist.getStudentID());
   // Integer division drops partial days, so a download 36 hours ago gives 1 and one 23 hours ago
   // gives 0.
   return new Long((System.currentTimeMillis() - time.getTime()) / Constants.MILLIS_PER_DAY).intValue();
   }


private boolean isAssignmentDownloadDue() {

   // Due once at least one whole day has passed, so a second check on the same day does not
   // trigger the reminder.
   return getDaysSinceAssignmentDownload() > 0;
   }


private void flashDownloadReminder() {

   String msg = null;
   int days = getDaysSinceAssignmentDownload();

   // Exactly one day uses the "yesterday" wording. Every other count is written as a number of
   // days.
   if (days == 1)
      msg = "Last time to check online for\n" +
            "new assignments was yesterday.\n\n";
   else
      msg = "It has been " + days + " days since you checked\n" +
            "online for new assignments.\n\n";

   msg += "Click the flashing RED button\n" +
          "to do that now";

   flashDownloadButton(msg);
   }


private void showAnnouncements() {

   // With nothing stored, the default of 1 shows announcements. processTaskFinished stores 1 when
   // newer announcements arrive online.
   if (secretary.recallInt("Show Announcements", 1) == 1)
      new Announcements(mainFrame, secretary, librarian, soloist).showIfExists();
   }


public boolean start(String accountDir, PerformerProfile performer) {

   setTitle("Assignments for " + performer.getName());
   // The account directory is set on the librarian before super.start verifies the student, so
   // that step uses this account.
   librarian.setOnlineAccountDir(accountDir);

   if (super.start(performer.getStudentID(), performer.getPassword()) == true) {

      // Only one of the two runs at start. After a due download finishes, processTaskListFinished
      // shows the announcements.
      if (isAssignmentDownloadDue())
         flashDownloadReminder();
      else
         showAnnouncements();

      return true;
      }
   else
      return false;
   }


public void processTaskFinished(IPasLibrarianEvent e) {

   // Matches only an announcements download whose result was that the online copy was newer. Other
   // task results leave the flag as it is.
   if (e.getTask().getTaskType() == IPasLibrarianTask.DOWNLOAD_STUDENT_ANNOUNCEMENTS &&
      e.getTask().getTaskResult() == IPasLibrarianTask.ONLINE_WAS_NEWER)
      secretary.remember("Show Announcements", 1);

   // The superclass handles every finished task, including the one matched above.
   super.processTaskFinished(e);
   }


/**
 * Responds to the completion of a task list. If the send and receive task list just finished,
 * the student's assignment download time is updated and the student's announcements are
 * displayed. Processing is then passed on to the superclass.
 * @param e The <code>IPasLibrarianEvent</code> object that describes the event.
 *
 */
public void processTaskListFinished(IPasLibrarianEvent e) {

   if (e.getTaskListID() == SEND_RECEIVE_TASK_LIST_ID) {
      // The download time is recorded before showing announcements, so the next start measures
      // days from this moment.
      clerk.setAssignmentDownloadTime(soloist.getStudentID());
      showAnnouncements();
      }

   super.processTaskListFinished(e);
   }


public void processTaskListAborted(IPasLibrarianEvent e) {

   // For a missing ID, and for a wrong password below, the user may edit the profile. If the
   // dialog is accepted and the edit reports success, the new credentials are set, verification is
   // retried, and the method returns so the panel stays open.
   if (e.getErrorID() == IPasLibrarianException.STUDENTID_NOT_FOUND_ERROR) {
      if (JOptionPane.showConfirmDialog(mainFrame,
         "The iPAS Student ID in your User Profile was not found in the online class roster.\n" +
         "Do you want to display your User Profile so you can change your Student ID?",
         "iPAS Online Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
         == JOptionPane.YES_OPTION &&
         performers.editPerformer(mainFrame, performance, soloist) == true) {
         setIDandPassword(soloist.getStudentID(), soloist.getPassword());
         verifyStudent();
         return;
         }
      }

   else if (e.getErrorID() == IPasLibrarianException.INVALID_STUDENT_PASSWORD_ERROR) {
      if (JOptionPane.showConfirmDialog(mainFrame,
         "The student password in your User Profile does not match the password in the online class roster.\n" +
         "Do you want to display your User Profile so you can change your password?",
         "iPAS Online Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
         == JOptionPane.YES_OPTION &&
         performers.editPerformer(mainFrame, performance, soloist) == true) {
         setIDandPassword(soloist.getStudentID(), soloist.getPassword());
         verifyStudent();
         return;
         }
      }

   else
      super.processTaskListAborted(e);

   // Reached when the user declines or the edit fails, and after superclass handling of other
   // errors.
   cmdAssignments.stop();  // leave the assignments command
   cmdAssignments.next();
   }


/**
 * Sets the color of the title text to the stage font color.
 * @param decorator The <code>Decorator</code> object that contains the color values.
 */
public void decorate(Decorator decorator) {

   setTitleColor(decorator.stageFontColor);
   }


}
