/*
 * Shows a log-on panel, sets the chosen performer as the soloist, then moves to the next command.
 * start picks either a lab panel or a plain user list from the clerk's lab-mode setting, and both
 * send their Accept button to onAccept. In lab mode with login IDs, a student missing from the
 * librarian's roster or a wrong password starts an online task list that opens the school account
 * and downloads the roster. The librarian listener then finishes the log-on in
 * processTaskListFinished, or jumps to the Fail label in processTaskListAborted.
 */
package ipas.commands;

import ipas.commands.components.LogOnLabPanel;
import ipas.commands.components.LogOnPanel;
import ipas.performers.PerformerProfile;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.iPasToolkit.interactive.StudentRosterItem;

/**
 *  Displays a Log On panel.
 */
public class CmdLogOn extends CmdBase
{
   public static String ID = "LOGON";

   /**
    * Read from the clock when the command is built, and passed to createNewTaskList as the id of
    * each login task list this instance queues.
    */
   public long LOGIN_TASK_SET_ID = System.currentTimeMillis();
   private LogOnLabPanel labPanel = null;
   private LogOnPanel logOnPanel = null;
   private String title;
   private String failLabel;
   private boolean logOff=false;
   private boolean labMode;
   private boolean skipIfDone = false;
   private IPasLibrarian librarian;
   private IPasLibrarianListener librarianListener;
   private Frame frame;


   private ActionListener acceptListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
	 onAccept();
      }
   };

   public CmdLogOn(CmdParameters params)
   {
      super(params, ID);

      title = params.getValue();
      failLabel = params.getParamStr("Fail", "");
      logOff = params.hasParam("LogOff");
      skipIfDone = params.hasParam("SkipIfDone");
      frame = getPerformance().getMainFrame();
      librarian = getCrew().getLibrarian();
   }

   private void registerListener()
   {
      // Removing the previous listener first stops repeated Accept presses from leaving several
      // listeners, each of which would handle the same task-list result.
      if (librarianListener != null)
	 librarian.removeListener(librarianListener);

      librarianListener = new IPasLibrarianListener()
      {
	 public void taskStarted(IPasLibrarianEvent e)
	 {
	 }

	 public void taskFinished(IPasLibrarianEvent e)
	 {
	 }

	 public void taskListFinished(IPasLibrarianEvent e)
	 {
	    processTaskListFinished(e);
	 }

	 public void taskListAborted(IPasLibrarianEvent e)
	 {
	    processTaskListAborted(e);
	 }
      };

      librarian.addListener(librarianListener);
   }

   public void processTaskListFinished(IPasLibrarianEvent e)
   {
      // Unregistered first so that this command does not hear later task lists the librarian runs.
      librarian.removeListener(librarianListener);

      // The roster is searched again after the download. A still-missing ID or a wrong password
      // shows an error and returns without stop, which leaves the panel up for another try.
      StudentRosterItem student =
	 librarian.findStudent(labPanel.getID());

      if (student == null)
      {
	 JOptionPane.showMessageDialog(frame, "The Student ID ["
	  + labPanel.getID()
	  + "] was not found in the online class roster.",
	 "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
	 return;
      }

      if (!student.verifyPassword(labPanel.getPassword()))
      {
	 JOptionPane.showMessageDialog(frame, "Incorrect Password.",
	  "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
	 return;
      }

      getPerformers().setSoloist(new PerformerProfile(getPerformers().getPerformerList(), student,
	 labPanel.getInstrumentName()));
      stop();
      next();
   }

   public void processTaskListAborted(IPasLibrarianEvent e)
   {
      librarian.removeListener(librarianListener);

      stop();

      String msg = "Invalid log in.\n"
      + "Reason:  " + e.getErrorMessage();

      JOptionPane.showMessageDialog(frame, msg,
	 "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);

      // failLabel is an empty string when the script gives no Fail parameter.
      getDirector().gotoCommand(failLabel);
   }

   private void queueLoginTasks()
   {
      JOptionPane.showMessageDialog(frame,
	 "iPAS will need to connect to the online school account to verify your ID and password.",
	 "iPAS Online Manager", JOptionPane.INFORMATION_MESSAGE);

      librarian.setOnlineAccountDir(getCrew().getClerk().getSchoolAccount());
      // The tasks run in the order they are added: open the account, require students.lst to
      // exist, then download the roster into the librarian's local path.
      librarian.createNewTaskList(LOGIN_TASK_SET_ID);
      librarian.addTask(IPasLibrarianTask.createOpenAccountTask("Opening the online school account."));
      librarian.addTask(IPasLibrarianTask.createCheckFileExists(true, true, "students.lst",
	 "There is currently nothing in the school account."));
      librarian.addTask(IPasLibrarianTask.createDownloadRosterTask(
	 librarian.getLocalPath()));
      registerListener();
      librarian.executeTaskList();
   }

   private StudentRosterItem authenticateStudent()
   {
      // 1) Is the student in the roster?
      // 2) Does the password match?
      // If either fail, queue up the follow on commands, and return null.
      // DO NOT STOP OURSELVES.
      StudentRosterItem student =
	 librarian.findStudent(labPanel.getID());

      // Returns null while the online check runs, so onAccept does nothing. The panel must stay up
      // because processTaskListFinished reads the ID and password from labPanel, and stop sets
      // labPanel to null.
      if (student == null)
      {
	 queueLoginTasks();
	 return null;
      }

      if (!student.verifyPassword(labPanel.getPassword()))
      {
	 queueLoginTasks();
	 return null;
      }

      return student;
   }

   private void onAccept()
   {
      getCrew().playEffect("MOUSE_CLICK");

      if (labMode)
      {
	 if (labPanel.isLoginIDMode())
	 {
	    StudentRosterItem student = authenticateStudent();
	    if (student != null)
	    {
	       getPerformers().setSoloist(labPanel.getUser(student.getFullName()));
	       stop();
	       next();
	    }
	 } else
	 {
	    // Without login IDs, the lab panel builds the user with an empty name and no roster check.
	    getPerformers().setSoloist(labPanel.getUser(""));
	    stop();
	    next();
	 }
      } else
      {
	 PerformerProfile user = logOnPanel.getSelectedUser();
	 getPerformers().setSoloist(user);
	 stop();
	 next();
      }
   }

   public void start()
   {
      if (isRunning())
	 return;

      // Skip the log on if there is already a current user.
      if (skipIfDone &&
	 getPerformers().getSoloist() != null)
      {
	 stop();
	 next();
	 return;
      }

      if (logOff)
	 getPerformers().clearSoloist();

      getStage().setBorderLayout();

      // Lab mode is read again on each start, and stop uses it to know which panel to remove.
      labMode = getCrew().getClerk().isLabModeEnabled();
      if (labMode)
      {
	 labPanel = new LogOnLabPanel(getPerformance());
	 labPanel.setTitle(title);
	 labPanel.addAcceptButtonListener(acceptListener);
	 getStage().addComponent(labPanel);
      } else
      {
	 logOnPanel = new LogOnPanel(getPerformance());
	 logOnPanel.setTitle(title);
	 logOnPanel.addAcceptButtonListener(acceptListener);
	 logOnPanel.invalidate();
	 getStage().addComponent(logOnPanel);
	 getStage().invalidate();

	 logOnPanel.start();
      }

      super.start();
   }

   public void stop()
   {
      super.stop();

      // The panel can be null if it was never constructed.
      if (labMode ? labPanel != null : logOnPanel != null)
      {
	 if (labMode)
	 {
	    labPanel.removeAcceptButtonListener(acceptListener);
	    getStage().removeComponent(labPanel);
	 } else
	 {
	    logOnPanel.removeAcceptButtonListener(acceptListener);
	    getStage().removeComponent(logOnPanel);
	 }
      }

      // Both panels are set to null so the next start builds a fresh one. stop also runs from the
      // SkipIfDone path in start, where no panel was built, and the null test above then skips
      // removal.
      getStage().setXYLayout();
      logOnPanel = null;
      labPanel = null;
   }
}
