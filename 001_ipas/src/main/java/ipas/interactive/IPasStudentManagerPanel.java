/*
 * A Swing panel that lists one student's assignments, lets the student start lessons, print
 * grades, view a lesson's top-10 list and send results to the online school account through an
 * IPasLibrarian. start() stores the ID and password, registers a librarian listener and checks the
 * local roster, assignment file and password. If a check fails, it clicks the transmit button,
 * which builds and runs the send-receive task list. When that list's pause task starts, the panel
 * reloads the table and queues uploads of the student log and attachments, then resumes the
 * librarian. Finishing reloads the table, aborting reports a reason, and stop() removes the
 * listener.
 */
package ipas.interactive;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2FlowPrinter;

import ipas.Constants;
import ipas.commands.CmdParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;
import jbc.beans.JbcMetallicPushButton;

import drasanor.iPasToolkit.interactive.EvaluationDatFile;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.LessonListItem;
import drasanor.iPasToolkit.interactive.StudentReport;
import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.iPasToolkit.interactive.Top10ListViewer;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.PyPrinter;

/**
 *	Shows the assignments of a student, lets the student start lessons
 *	and transmit results to the online school account.
 */
public class IPasStudentManagerPanel extends JPanel 
{

	/**
	 * Equals 60 * 60 * 1000 = 3,600,000; the day value below is 86,400,000, which
	 * deleteOldAttachments uses to turn attachment ages into whole days.
	 */
	public static long MILLIS_PER_HOUR = 60 * 60 * 1000;
	public static long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
	private static Color defaultBackground = new Color(172, 172, 172);

	/**
	 * Passed to createNewTaskList when the transmit button builds its list, and checked in
	 * processTaskStarted so that only this list's pause task triggers the upload step.
	 */
	public static long SEND_RECEIVE_TASK_LIST_ID = 1;

	/**
	 * Set by setIDandPassword; read by verifyStudent and loadAssignments, and passed to the
	 * assignment and announcement download tasks.
	 */
	private String studentID;
	private String studentPassword;

	/**
	 * Null until loadAssignments builds it. uploadStudentData and setSelectedRow return early on
	 * null, but getGradingScheme and the report button need a loaded table.
	 */
	private IPasStudentTable studentTable = null;

	private Frame parentFrame;
	private IPasLibrarian librarian;
	private IPasLibrarianListener librarianListener = null;
	/**
	 * Both are set by table_mouseClicked and cleared there when nothing is selected; the launch
	 * and top-10 handlers return early when selectedRow is null.
	 */
	private String selectedLessonPath = null;
	private IPasStudentTableRow selectedRow = null;
	/**
	 * Receives the launch button's event once the confirmations pass; it is called without a null
	 * check, so it must be set before any lesson is started.
	 */
	private ActionListener launchListener = null;
	private PyPrinter printer;

	// Task IDs used to explain why a send-receive task list was aborted.
	private long noRosterTaskID;
	private long assignmentTaskID;

	/**
	 * Stays true until loadAssignments copies the grading scheme's setting; applyEvaluation and
	 * confirmOverdueStart both read it.
	 */
	private boolean canTurnInPastDue = true;

	/**
	 * Fires every 333 ms, about three colour toggles a second, on the Swing event thread.
	 * flashDownloadButton starts it and stopFlashing stops it when the task list finishes or
	 * aborts.
	 */
	private Timer flashTimer = new Timer
	(
		333,
		new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				toggleFlashColor();
			}
		}
	);

	/**
	 * Captured in the four-argument constructor after initComponents. With the no-argument
	 * constructor it stays null. toggleFlashColor compares colours by reference, so flashing
	 * depends on getBackground returning this same object.
	 */
	private Color normalButtonColor;

	// 
	// ID of the pause task in the send-receive task list; when it starts,
	// the student data is queued for upload.
	//
	private long updateTaskID = -1;

	/**
	 * Layout and widget fields, all wired together in initComponents.
	 */
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel centerPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel bottomPanel = new JPanel();
	Border border1;

	JScrollPane scrollPane = new JScrollPane();
	JTable table = new JTable();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel topPanel = new JPanel();
	BorderLayout borderLayout4 = new BorderLayout();
	JPanel notesPanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JbcBevelText lblTitle = new JbcBevelText();
	/**
	 * Student-log suffix given to the constructor; used by buildCurrentStudentLog and in the
	 * uploaded log file name.
	 */
	String sn;
	Border border2;
	JPanel bottomContentPanel = new JPanel();
	BorderLayout borderLayout7 = new BorderLayout();
	JbcMetallicPushButton btnTop10 = new JbcMetallicPushButton();
	JPanel bottomLeftPanel = new JPanel();
	JbcMetallicPushButton btnGoOnline = new JbcMetallicPushButton();
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	Border border3;
	Border border4;
	JTextArea txtDescription = new JTextArea();
	Border border5;
	JbcEllipticPushButton btnLaunch = new JbcEllipticPushButton();
	JbcMetallicPushButton btnReport = new JbcMetallicPushButton();
	JLabel jLabel3 = new JLabel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	BorderLayout borderLayout5 = new BorderLayout();
	BorderLayout borderLayout6 = new BorderLayout();
	JLabel lblAverage = new JLabel();

	/**
	 * Builds only the widgets. The librarian, printer and parent frame stay null, so every method
	 * that uses the librarian needs the four-argument constructor.
	 */
	public IPasStudentManagerPanel()
	{
		try
		{
			initComponents();
			this.setBackground(defaultBackground);
		}
		catch (Exception ex)
		{
			// A failure during layout is only printed, so the panel may be returned partly built.
			ex.printStackTrace();
		}
	}

	public IPasStudentManagerPanel
	(
		Frame frame, 
		IPasLibrarian l,
		PyPrinter printer,
		String sn
	)
	{
	 	try 
		{
	      	// Widgets are built first so that the colour read from btnGoOnline below is the one
	      	// left after setup.
	      	initComponents();
			this.setBackground(defaultBackground);
	  	}
		catch (Exception ex) 
		{
  	    	ex.printStackTrace();
		}
		parentFrame = frame;
		librarian = l;
		this.sn = sn;

		// Reference colour that toggleFlashColor and stopFlashing use to restore the button.
		normalButtonColor = btnGoOnline.getBackground();
		this.printer = printer;
	}




	/**
	 *	Build the container. 
	 */
	private void initComponents() throws Exception 
	{
		border1 = BorderFactory.createEmptyBorder(4,10,4,10);
		border2 = BorderFactory.createEmptyBorder(5,0,5,5);
		border3 = BorderFactory.createEmptyBorder(20,20,20,20);
		border4 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(10,10,10,10));
		border5 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(new Color(3, 3, 3), Color.black), BorderFactory.createEmptyBorder(10,10,10,10));
		btnGoOnline.setText("Transmit Assignments");
		// Each adapter class at the end of the document forwards the event to a package-private
		// handler of this panel.
		btnGoOnline.addActionListener(new IPasStudentManagerPanel_btnGoOnline_actionAdapter(this));
		btnGoOnline.setFocusPainted(false);
		btnGoOnline.setPreferredSize(new Dimension(150, 30));
		btnGoOnline.setActionCommand("");
		bottomLeftPanel.setLayout(verticalFlowLayout3);
		bottomLeftPanel.setOpaque(false);
		this.setLayout(borderLayout1);
		centerPanel.setLayout(borderLayout2);
		centerPanel.setBorder(border1);
		centerPanel.setOpaque(false);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBorder(BorderFactory.createRaisedBevelBorder());
		scrollPane.setPreferredSize(new Dimension(700, 400));
		bottomPanel.setLayout(borderLayout3);
		topPanel.setLayout(borderLayout4);
		topPanel.setOpaque(false);
		bottomPanel.setBorder(border3);
		bottomPanel.setOpaque(false);
		bottomPanel.setPreferredSize(new Dimension(179, 170));
		// A single handler both refreshes selection-based state and turns a double-click into a
		// launch.
		table.addMouseListener(new IPasStudentManagerPanel_table_mouseAdapter(this));
		jLabel1.setFont(new java.awt.Font("Dialog", 1, 11));
		jLabel1.setForeground(Color.yellow);
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setText("Assignments in orange have not been sent in.");
		notesPanel.setOpaque(false);
		notesPanel.setLayout(verticalFlowLayout1);
		jLabel2.setFont(new java.awt.Font("Dialog", 1, 11));
		jLabel2.setForeground(Color.red);
		jLabel2.setText("Dates in red are overdue.");
		this.setBackground(new Color(172, 172, 172));
		lblTitle.setFont(new java.awt.Font("Dialog", 0, 24));
		lblTitle.setText("Assignments");
		bottomContentPanel.setLayout(borderLayout7);
		// Disabled until a row whose lesson has a non-empty top-10 list is selected.
		btnTop10.setEnabled(false);
		btnTop10.setText("Top 10 List");
		btnTop10.addActionListener(new IPasStudentManagerPanel_btnTop10_actionAdapter(this));
		bottomContentPanel.setBorder(border4);
		bottomContentPanel.setPreferredSize(new Dimension(155, 130));
		txtDescription.setBackground(Color.darkGray);
		txtDescription.setForeground(Color.green);
		txtDescription.setBorder(border5);
		txtDescription.setPreferredSize(new Dimension(21, 21));
		btnLaunch.setBorder(BorderFactory.createEtchedBorder());
		btnLaunch.setBorderPainted(true);
		// Disabled until a table row is selected.
		btnLaunch.setEnabled(false);
		btnLaunch.setFont(new java.awt.Font("Dialog", 1, 12));
		btnLaunch.setMaximumSize(new Dimension(111, 19));
		btnLaunch.setPreferredSize(new Dimension(110, 110));
		btnLaunch.setText("Start >");
		btnLaunch.addActionListener(new IPasStudentManagerPanel_btnLaunch_actionAdapter(this));
		verticalFlowLayout3.setAlignment(FlowLayout.CENTER);
		table.setFont(new java.awt.Font("Dialog", 0, 12));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		btnReport.setActionCommand("Print My Grades");
		btnReport.setText("Print My Grades");
		btnReport.addActionListener(new IPasStudentManagerPanel_btnReport_actionAdapter(this));
		jLabel3.setFont(new java.awt.Font("Dialog", 1, 11));
		jLabel3.setForeground(Color.blue);
		jLabel3.setText("Grades in blue can be redone until the due date.");
		verticalFlowLayout1.setHgap(0);
		verticalFlowLayout1.setVgap(0);
		jPanel1.setLayout(borderLayout5);
		jPanel2.setLayout(borderLayout6);
		jPanel2.setOpaque(false);
		jPanel1.setOpaque(false);
		lblAverage.setFont(new java.awt.Font("Dialog", 1, 11));
		lblAverage.setText("...");
		topPanel.add(lblTitle, BorderLayout.NORTH);
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		centerPanel.add(notesPanel, BorderLayout.SOUTH);
		// The table sits in the scroll pane's viewport; with horizontal scrolling turned off,
		// AUTO_RESIZE_ALL_COLUMNS fits the columns to the viewport width.
		scrollPane.getViewport().add(table, null);
		this.add(topPanel, BorderLayout.NORTH);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);
		// The notes area holds two rows: the orange-row note with the average on the right, then
		// the red and blue notes.
		notesPanel.add(jPanel2, null);
		jPanel2.add(jLabel1, BorderLayout.WEST);
		jPanel2.add(lblAverage, BorderLayout.EAST);
		notesPanel.add(jPanel1, null);
		jPanel1.add(jLabel3, BorderLayout.EAST);
		jPanel1.add(jLabel2, BorderLayout.WEST);
		bottomPanel.add(bottomContentPanel, BorderLayout.NORTH);
		bottomContentPanel.add(bottomLeftPanel, BorderLayout.WEST);
		bottomLeftPanel.add(btnGoOnline, null);
		bottomLeftPanel.add(btnTop10, null);
		bottomLeftPanel.add(btnReport, null);
		bottomContentPanel.add(txtDescription, BorderLayout.CENTER);
		bottomContentPanel.add(btnLaunch, BorderLayout.EAST);
	}


	/**
	 *	Add a listener that will trap commands from the librarian.
	 */
	private void addLibrarianListener()
	{
		// Every callback delegates to a public process method. Only taskStarted, taskListFinished
		// and taskListAborted do any work.
		librarianListener = new IPasLibrarianListener()
		{
			public void taskStarted(IPasLibrarianEvent event)
			{
				processTaskStarted(event);
			}

			public void taskFinished(IPasLibrarianEvent event)
			{
				processTaskFinished(event);
			}


			public void taskListFinished(IPasLibrarianEvent event)
			{
				processTaskListFinished(event);
			}


			public void taskListAborted(IPasLibrarianEvent event)
			{
				processTaskListAborted(event);
			}
		};

		// Only the most recently created listener is kept in the field, so removeLibrarianListener
		// removes just that one.
		librarian.addListener(librarianListener);
	}

 	/**
 	* Getter for property librarian.
 	* @return Value of librarian.
 	*/
    public IPasLibrarian getLibrarian() {
            return this.librarian;
    }	


	/**	
	 *	Sets the student ID and password, registers the librarian listener
	 *	and verifies the student.
	 *
	 *	@return false if the student could not be verified.
	 */
	public boolean start(String studentIPasID, String studentPassword)
	{
		// Credentials and the listener must be in place before verifyStudent runs, because a
		// failed check clicks the transmit button at once and the listener must catch that list's
		// pause task.
		setIDandPassword(studentIPasID, studentPassword);
		addLibrarianListener();
		if (!verifyStudent())
		{
			// After a failed check, only transmitting stays available; launching and top-10 stay
			// off until a later reload and row selection.
			btnGoOnline.setEnabled(true);
			btnLaunch.setEnabled(false);
			btnTop10.setEnabled(false);
			return false;
		}
		return true;
	}

	public void stop()
	{
		// Stops the panel from reacting to later librarian tasks; the librarian itself is left
		// running.
		removeLibrarianListener();
	}

	public void setIDandPassword(String studentID, String password)
	{
		this.studentID = studentID;
		this.studentPassword = password;
	}

	public void setTitle(String title)
	{
		lblTitle.setText(title);
	}

	/**
	 *	When the send-receive task list has completed, the student assignment log
	 *	is loaded and verified.
	 */
	public void processTaskListFinished(IPasLibrarianEvent e)
	{
		// The button flashing is stopped first, so it does not keep blinking behind the dialog.
		this.stopFlashing();
		JOptionPane.showMessageDialog(parentFrame, "Your assignment list has been successfully updated.");
		btnGoOnline.setEnabled(false);
		// quietly is true, so a failed reload shows no error after the success message; the table
		// simply keeps its earlier contents.
		this.loadAssignments(true);
	}

	/**
	 *	This method is called by the librarian when there is a problem
	 *	downloading data from the online server.
	 *
	 *	@param e the event that contains information about the problem, 
	 *			including the task that was being processed when the tasklist
	 *			failed and what was being done when the error occurred.
	 */
	public void processTaskListAborted(IPasLibrarianEvent e)
	{
		this.stopFlashing();
		String msgA = "Your assignments were not updated.\nReason:  ";
		String msgB;
		// The IDs were recorded when btnGoOnline_actionPerformed queued the roster and assignment
		// downloads. For example, if the roster download fails, the event's task ID equals
		// noRosterTaskID and the "no class rosters" text is shown; any other task falls back to
		// the event's own error message.
		if (e.getTaskID() == noRosterTaskID)
		{
			msgB = "There are currently no class rosters in the online school account.";
		}
		else if (e.getTaskID() == assignmentTaskID)
		{
			msgB = "There are currently no assignments in the online school account for your class.";
		}
		else
		{
			msgB = e.getErrorMessage();
		}
		JOptionPane.showMessageDialog(parentFrame, msgA + msgB, "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 *	When the pause task of the task list with the ID = SEND_RECEIVE_TASK_LIST_ID
	 *	starts, the assignments are reloaded, the student data is queued for
	 *	upload and the librarian resumes its tasks.
	 */
	public void processTaskStarted(IPasLibrarianEvent event)
	{
		// updateTaskID is -1 until a task list has been built, so earlier events from this list do
		// not match.
		if ((event.getTaskListID() == SEND_RECEIVE_TASK_LIST_ID) 
				&& (event.getTaskID() == updateTaskID))
		{
			// Reloading first applies pending evaluations to the table, so the log written by
			// uploadStudentData includes them. Resuming comes last, so the upload tasks are
			// already queued when the librarian continues.
			loadAssignments(true);
			this.uploadStudentData();
			librarian.resumeTasks();
		}
	}

	/**
	 *	Called when a task is completed; nothing is done here.
	 *
	 *	@param event The librarian event describing the task that was just
	 *		completed.
	 */
	public void processTaskFinished(IPasLibrarianEvent event)
	{
	}

	/**
	 *	Removes the librarian listener in this class, if one was added.
	 */
	private void removeLibrarianListener()
	{
		if (librarianListener == null)
		{
			return;
		}
		librarian.removeListener(librarianListener);
		librarianListener = null;
	}



	/**
	 * Runs three checks in order: student on the local roster, local .asn file present, stored
	 * password matching. The first failure explains itself, then enables and clicks the transmit
	 * button and returns false. The button is enabled first because doClick on a disabled Swing
	 * button does nothing. If all three pass, the result is that of a non-quiet loadAssignments.
	 */
	public boolean verifyStudent()
	{
		StudentRosterItem student = librarian.findStudent(studentID);
		if (student == null)
		{
			JOptionPane.showMessageDialog
			(
				parentFrame, 
				"iPAS will need to connect to the online school account to verify your ID and password.", 
				"iPAS Online Manager",
				JOptionPane.INFORMATION_MESSAGE
			);	
			btnGoOnline.setEnabled(true);
			btnGoOnline.doClick();
			return false;
		}

		// The local path is concatenated without a separator, so it must end with one. For
		// example, "data/" and database ID 42 give "data/42.asn".
		File f = new File(librarian.getLocalPath() + student.getDataBaseID() + ".asn");
		if (!f.exists())
		{
			JOptionPane.showMessageDialog
			(
				parentFrame, 
				"iPAS will need to connect to the online school account to look for assignments.", 
				"iPAS Online Manager",
				JOptionPane.INFORMATION_MESSAGE
			);	
			btnGoOnline.setEnabled(true);
			btnGoOnline.doClick();
			return false;
		}

		if (!student.verifyPassword(studentPassword))
		{
			JOptionPane.showMessageDialog
			(
				parentFrame, 
				"Could not match your password on this computer.\niPAS will need to connect to the online school account to verify.", 
				"iPAS Online Manager",
				JOptionPane.ERROR_MESSAGE
			);	
			// The local roster is deleted before going online, so the student is checked against a
			// freshly downloaded roster.
			librarian.deleteLocalRoster();
			btnGoOnline.setEnabled(true);
			btnGoOnline.doClick();
			return false;
		}
		return loadAssignments(false);
	}



	/**
	 * Checks the student and password again, then builds the table from the local log, binds it to
	 * the JTable, applies pending evaluations and sorts. Any failure, including these checks, is
	 * caught and returns false. It shows a dialog only when quietly is false.
	 */
	private boolean loadAssignments(boolean quietly)
	{
		try
		{
			StudentRosterItem student = librarian.findStudent(studentID);
			if (student == null)
			{
				throw new Exception("Did not find  a student with the iPAS Student ID " + studentID + " on the class roster.");
			}
			if (!student.verifyPassword(studentPassword))
			{
				throw new Exception("Incorrect password for " + student.getFullName()
								+ " (ID#" + student.getIPasID() + ")");
			}

			// Reloaded before the table is built, so the merged lesson descriptions match the
			// lessons now on disk.
			librarian.getLessonList().reload();

			studentTable = IPasStudentTable.buildCurrentStudentLog
			(librarian.getLocalPath(), student, sn);
			studentTable.mergeLessonDescriptions(librarian.getLessonList());
			// STUDENT_EDIT is the edit mode given to the table before setTable binds it to the
			// JTable and the librarian.
			studentTable.setEditMode(IPasStudentTable.STUDENT_EDIT);
			studentTable.setTable(table, librarian, null);
			btnTop10.setVisible(studentTable.isTop10Enabled());
			// Must be copied before applyEvaluations, which reads it through applyEvaluation.
			this.canTurnInPastDue = studentTable.getGradingScheme().canTurnInPastDue;

			// True when at least one evaluation changed a row. Those results exist only locally
			// until transmitted, hence the prompt and the flashing button.
			if (applyEvaluations())
			{
				txtDescription.setText("There are grades in your assignment\nsheet that have not been turned in.\n\nClick the flashing RED button\nto turn in your grades.");
				flashDownloadButton();
			}
			lblAverage.setText("Your " + studentTable.getGradingScheme().getResultStr());
			// Sorted after evaluations are applied and the average is shown.
			studentTable.sort();
			return true;
		}	
		catch (Exception ex)
		{
			if (!quietly)
			{
				JOptionPane.showMessageDialog(parentFrame, "There was a problem displaying assignments.\n" 
					+ ex.getMessage(), "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
	}



	/**
	 *	Apply the effects of an evaluation to the current student assignment
	 *	log if it is to be applied.
	 *
	 *	@param evaluation the evaluation to be considered for this table.
	 *	@return true if the evaluation was applied.
	 */
	private boolean applyEvaluation(EvaluationDatFile evaluation)
	{
		IPasStudentTableRow assignment = studentTable.find(evaluation.getLessonID());
		if (assignment == null)
		{
			return false;
		}

		// Do not apply if the assignment is locked.
		if (assignment.isLocked())
		{
			return false;
		}

		// Do not apply if the evaluation was made before the assigned date
		if (assignment.getAssignedDate() > evaluation.getCreationDate())
		{
			return false;
		}

		// Do not apply if the evaluation dat is not valid
		if (!evaluation.isValid())
		{
			return false;
		}

		// Lateness is judged by when the evaluation was created, measured against the extended due
		// date, not by the current time.
		boolean overdue = evaluation.getCreationDate() > assignment.getExtendedDueDate();
		boolean complete = assignment.isCompleted();
		boolean redoable = assignment.isRedoable();
		boolean extended = assignment.isExtended();
		// True for any incomplete row whatever the grades, but it is read only in the two branches
		// for completed rows.
		boolean improvedGrade = (evaluation.getGrade() > assignment.getGrade()) | (!complete);
		boolean useEvaluation = false;

		// In English, this is what the "fat" if statement does:

		// If the assignment is not complete and not a redo,
		// apply the evaluation if it is not overdue.
		if (!complete && !redoable && !overdue)
		{
			useEvaluation = true;
		}

		// If the assignment is overdue, not complete and not a redo,
		// apply it if past due assignments can be turned in.
		if (!complete && !redoable && overdue && canTurnInPastDue)
		{
			useEvaluation = true;
		}

		// If the student was asked to redo an assignment and it
		// is not yet due to be turned in, apply the assignment
		// as a redo.
		if (!complete && redoable && !overdue)
		{
			useEvaluation = true;
		}

		// If a redo is not complete and is past due, and the grading
		// scheme allows past due assignments, apply the redo as a past
		// due assignment.
		if (!complete && redoable && overdue && canTurnInPastDue)
		{
			useEvaluation = true;
		}

		// If the assignment is complete, not a redo, not overdue and its
		// due date was extended, apply if the student has improved the grade.
		if (complete && !redoable && !overdue && extended && improvedGrade)
		{
			useEvaluation = true;
		}

		// Finally, if the assignment is a redo, is not overdue, and the
		// grade has improved, then apply the evaluation.
		if (complete && redoable && !overdue && improvedGrade)
		{
			useEvaluation = true;
		}

		if (useEvaluation)
		{
			// The row takes its values from the evaluation; the caller fires a single table-change
			// event for all rows.
			assignment.setValues(evaluation);
		}

		return useEvaluation;
	}


		/**
		 * A null name is ignored. The attachments folder is created if needed. If the plain-named
		 * copy fails, the "$"-prefixed source is tried, and the result of that second copy is not
		 * checked.
		 */
		private void copyAttachment(String fileName)
		{
			if (fileName == null)
			{
				return;
			}

			File f = new File(librarian.getLocalPath() + "attachments/");
			f.mkdirs();
			String source1 = Constants.ASSESSMENTS_PATH + fileName;
			String source2 = Constants.ASSESSMENTS_PATH + "$" + fileName;
			String dest = librarian.getLocalPath() + "attachments/" + fileName;
			if (!FileUtils.copyFile(source1, dest))
			{
				FileUtils.copyFile(source2, dest);
			}
		}

		/**
		 * Copies the sound and image attachments of each row whose values came from an evaluation,
		 * then prunes old files from the same folder.
		 */
		private void copyRowAttachments()
		{
			for (int i = 0; i < studentTable.getRowCount(); i++)
			{
				IPasStudentTableRow assignment = studentTable.getRowAt(i);
				if (assignment.isSetByEvaluation())
				{
					copyAttachment(assignment.makeWavAttachmentName(studentTable.getIPasID()));
					copyAttachment(assignment.makePngAttachmentName(studentTable.getIPasID()));
				}
			}
			deleteOldAttachments();
		}


		/**
		 * Parses the text before the first '.' as hexadecimal. For example, "ff.wav" gives 255. A
		 * name with no dot, an empty or non-hex prefix, or a value too large for a long gives 0.
		 */
		public static long extractAttachmentID(String fileName)
		{
			int pos = fileName.indexOf('.');
			long aID = 0;
			if (pos != -1)
			{
				String sub = fileName.substring(0, pos);
				try
				{
					aID = Long.parseLong(sub, 16);
				}
				catch(NumberFormatException ex)
				{
				}
			}
			return aID;
		}


		/**
		 *	Deletes attachments whose hex ID, read as a time in milliseconds,
		 *	is more than 10 days old.
		 */
		private void deleteOldAttachments()
		{
			File f = new File(librarian.getLocalPath() + "attachments/");
			File[] list = f.listFiles();
			// listFiles returns null when the path is not a readable directory.
			if (list == null)
			{
				return;
			}
			if (list.length == 0)
			{
				return;
			}

			for (int i = 0; i < list.length; i++)
			{
				String fileName = list[i].getName();
				long id = extractAttachmentID(fileName);
				long msec = System.currentTimeMillis() - id;
				int days = new Long(msec / MILLIS_PER_DAY).intValue();
				if (days > 10)
				{
					list[i].delete();
				}
			}
		}



	/**
	 *	Apply the changes for every evaluation assuming each evaluation is
	 *	judged to be valid.
	 */
	private boolean applyEvaluations()
	{
		boolean change = false;
		try
		{
			SortedAssessmentList list = new SortedAssessmentList(studentTable);
			for (int i = 0, len = list.size(); i < len; ++i)
			{
				if (applyEvaluation(list.getItem(i).getEvaluationDatFile()))
				{
					change = true;
				}
			}

			if (change)
			{
				studentTable.fireTableDataChanged();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return change;
	}

	private void uploadStudentData()
	{
		if (studentTable == null)
		{
			return;
		}
		// Lower-cased "<iPAS ID>.<sn>.log"; for example, ID "AB12" and sn "X9" give "ab12.x9.log".
		String fileName = 
				new String(studentTable.getIPasID() + "." + sn + ".log").toLowerCase();
		String oldFilePath = librarian.getLocalPath() + fileName;
		String newTempFilePath = oldFilePath + ".tmp";
		try
		{
			// The log is written to a .tmp file first, so the saved copy is replaced only by the
			// queued rename below.
			studentTable.writeStudentLog(newTempFilePath);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, "Problem creating student log.");
			ex.printStackTrace();
			return;
		}
		// When compareFiles returns false, the new temp file is uploaded and then renamed over the
		// old copy. The rename is queued after the upload, so the temp file still exists when it
		// is sent. Otherwise the existing file is uploaded and the temp file is deleted at once.
		if (!FileUtils.compareFiles(newTempFilePath, oldFilePath))
		{
			librarian.addTask(IPasLibrarianTask.createUploadTask
				(newTempFilePath, fileName, true, true, "Uploading student log."));
			librarian.addTask(IPasLibrarianTask.createLocalRenameTask
				(newTempFilePath, oldFilePath, "Saving a copy."));
		}
		else
		{
			librarian.addTask(IPasLibrarianTask.createUploadTask
				(oldFilePath, fileName, true, false, "Uploading student log."));
			File f = new File(newTempFilePath);
			f.delete();
		}

		// These are queued librarian tasks, not immediate transfers: each file left in the
		// attachments folder after copying and pruning gets its own upload task, labelled "i of
		// n".
		String attachmentPath = librarian.getLocalPath() + "attachments/";
		copyRowAttachments();
		String[] attachmentList = FileUtils.getFileList(attachmentPath);
		for (int i = 0; i < attachmentList.length; ++i)
		{
			librarian.addTask(IPasLibrarianTask.createUploadTask
			(
				attachmentPath + attachmentList[i], 
				attachmentList[i], 
				false, 
				true, 
				"Uploading recordings and graphs. " + (i + 1) + " of " + attachmentList.length)
			);
		}
	}


	void btnGoOnline_actionPerformed(ActionEvent e) {

		// Build and run the send-receive task list.
		librarian.setUserInstallationVerification(false); 
		// Each click starts a new list under the same ID. In offline mode, the root-directory and
		// preference downloads are left out, and the remaining tasks are always queued.
		librarian.createNewTaskList(SEND_RECEIVE_TASK_LIST_ID);
		if (!librarian.isWorkingOffline())
		{
			librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."));
			librarian.addTask(IPasLibrarianTask.createDownloadSystemPrefsTask(librarian.getLocalPath()));
		}
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("Opening the online school account."));
		if (!librarian.isWorkingOffline())
		{
			librarian.addTask(IPasLibrarianTask.createDownloadAccountPrefsTask(librarian.getLocalPath()));
		}
		librarian.addTask(IPasLibrarianTask.createCheckFileExists
				(true, true, "students.lst", "There is currently nothing in the online school account."));
		// Returned task IDs are kept so that processTaskListAborted can name which download
		// failed.
		noRosterTaskID = librarian.addTask(IPasLibrarianTask.createDownloadRosterTask(librarian.getLocalPath()));
		assignmentTaskID = librarian.addTask(IPasLibrarianTask.createDownloadAssignmentTask
																				(librarian.getLocalPath(), studentID, studentPassword));
		librarian.addTask(IPasLibrarianTask.createDownloadAnnouncementsTask
												(librarian.getLocalPath(), studentID, studentPassword));
		librarian.addTask(IPasLibrarianTask.createDownloadCustomLessonsTask(librarian.getLocalPath()));

		this.updateTaskID = librarian.addTask(IPasLibrarianTask.createPauseTask("Updating teacher databases."));
			// The librarian listener queues the student data for upload
			// when this pause task starts.

		librarian.executeTaskList();
	}

	/**
	 * Enables the button first because doClick on a disabled Swing button fires no action.
	 */
	public void startDownloadAssignments()
	{
		btnGoOnline.setEnabled(true);
		btnGoOnline.doClick();
	}
	
	
	
	/**
	 * Returns a fixed "not found" text for a null or missing file. Otherwise it joins the values
	 * of the first run of consecutive CONT lines, each followed by a newline. For example, lines
	 * "X", "CONT a", "CONT b", "Y" give "a\nb\n". A file with no CONT line, or a read error,
	 * returns null.
	 */
	private String readLessonDescription(String fileName)
	{
		if (fileName == null)
		{
			return "This lesson was not found\nin your installation of iPAS.";
		}
		
		if (!(new File(fileName)).exists())
		{
			return "This lesson was not found\nin your installation of iPAS.";
		}
		
		try
		{
			BufferedReader reader = new BufferedReader
				(new InputStreamReader(new FileInputStream(fileName)));
			CmdParameters p;
			StringBuffer strBuf = new StringBuffer();
			String str;
			while ((str = reader.readLine()) != null)
			{			
				p = new CmdParameters(null, str);
				if (p.isCommand("CONT"))
				{
					strBuf.append(p.getValue());
					strBuf.append('\n');
				}	
				else if (strBuf.length() > 0)
				{		
					reader.close();
					return strBuf.toString();
				}
			}
			reader.close();
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	void table_mouseClicked(MouseEvent e)
	{
		// A double-click launches before the selection is read, using the row stored by the first
		// click. A null event, as sent by setSelectedRow, skips this step.
		if ((e != null) && (e.getClickCount() == 2) && btnLaunch.isEnabled())
		{
			btnLaunch.doClick();
		}

		// -1 means no row is selected, so all selection state is cleared and both buttons are
		// turned off.
		int row = table.getSelectedRow();
		if (row == -1)
		{
			btnLaunch.setEnabled(false);
			btnTop10.setEnabled(false);
			selectedLessonPath = null;
			selectedRow = null;
			return;
		}

		// The JTable row index is used directly as the row index into studentTable.
		IPasStudentTableRow rowData = studentTable.getRowAt(row);
		long lessonID = rowData.getLessonID();
		LessonListItem lessonDesc = librarian.getLessonList().findLesson(lessonID);
		String path = null;
		if (lessonDesc != null)
		{
			path = lessonDesc.filePath;
		}
		selectedLessonPath = path;
		selectedRow = rowData;
		txtDescription.setText(this.readLessonDescription(path));
		// Launch is enabled even when the lesson was not found; btnLaunch_actionPerformed then
		// reports the missing lesson.
		btnLaunch.setEnabled(true);
		if (lessonDesc == null)
		{
			btnTop10.setEnabled(false);
		}
		else
		{
			if (lessonDesc.isTop10Empty())
			{
				btnTop10.setEnabled(false);
			}
			else
			{
				btnTop10.setEnabled(true);
			}
		}
	}

	public String getSelectedLessonPath() { return selectedLessonPath; }
	public IPasStudentTableRow getSelectedRow() { return selectedRow; }

	public void setTitleColor(Color color)
	{
		lblTitle.setForeground(color);
	}

	public void setLaunchListener(ActionListener listener)
	{
		launchListener = listener;
	}


	/**
	 * Shows the message in the description area and then starts flashing the transmit button.
	 */
	public void flashDownloadButton(String msg)
	{
		txtDescription.setText(msg);
		flashDownloadButton();
	}

	public void flashDownloadButton()
	{
		// The button is enabled so the student can act on the flashing prompt.
		btnGoOnline.setEnabled(true);
		flashTimer.start();
	}

	private void stopFlashing()
	{
		flashTimer.stop();
		btnGoOnline.setBackground(normalButtonColor);
	}

	/**
	 * Swaps between red and the captured normal colour on each timer tick.
	 */
	private void toggleFlashColor()
	{
		if (btnGoOnline.getBackground() == normalButtonColor)
		{
			btnGoOnline.setBackground(Color.red);
		}
		else
		{
			btnGoOnline.setBackground(normalButtonColor);
		}
	}

	void btnTop10_actionPerformed(ActionEvent e) 
	{
		// The button is enabled only for a row whose lesson was found with a non-empty top-10
		// list, so the lesson lookup normally succeeds.
		if (selectedRow == null)
		{
			return;
		}
		long lessonID = selectedRow.getLessonID();
		LessonListItem lesson = librarian.getLessonList().findLesson(lessonID);
		Top10ListViewer viewer = new Top10ListViewer(parentFrame, lesson);
		viewer.setVisible(true);
	}


	/**
	 * When past-due work may be turned in, it only warns and returns YES_OPTION. Otherwise the
	 * student chooses whether to practise.
	 */
	private int confirmOverdueStart(String lessonName)
	{
		if (this.canTurnInPastDue)
		{
			JOptionPane.showMessageDialog
			(
				parentFrame, 
				lessonName + '\n' + '\n' 
				+ "This assignment is past due.\nThe lesson can be done, but it will be marked overdue.\n",
				"iPAS Online Manager",
				JOptionPane.ERROR_MESSAGE
			);
			return JOptionPane.YES_OPTION;
		}
		else
		{
			return JOptionPane.showConfirmDialog
			(
				parentFrame, 
				lessonName + '\n' + '\n' 
				+ "This assignment past due.\n"
				+ "The lesson can be practiced, but can not be turned in again for a better grade.\n"
				+"Do you want to start the lesson?",
				"iPAS Online Manager", 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
		}
	}
	
	
	private int confirmAlreadyTurnedIn(String lessonName)
	{
		return JOptionPane.showConfirmDialog
		(
			parentFrame, 
			lessonName + '\n' + '\n' 
			+ "This assignment grade has already been turned in and can not be redone.\n"
			+ "The lesson can be practiced, but can not be turned in again for a better a grade.\n"
			+"Do you want to start the lesson?",
			"iPAS Online Manager", 
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE
		);
	}

	private int confirmTooLateToRedo(String lessonName)
	{
		return JOptionPane.showConfirmDialog
			(
				parentFrame, 
				lessonName + '\n' + '\n' 
				+ "This assignment grade has already been turned in and it is too late to redo.\n"
				+ "The lesson can be practiced, but can not be turned in again for a better grade.\n"
				+"Do you want to start the lesson?",
				"iPAS Online Manager", 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
	}


	/**
	 * A locked row always asks. A row whose assignment date is in the future is refused.
	 * Otherwise, an incomplete overdue row gets the overdue prompt; a completed non-redoable row
	 * that is overdue or not extended gets the already-turned-in prompt; a completed redoable
	 * overdue row gets the too-late prompt. Every other case starts without a question. For
	 * example, a completed, extended, non-redoable row that is not overdue starts at once,
	 * matching the improvement case in applyEvaluation.
	 */
	void btnLaunch_actionPerformed(ActionEvent e)
	{
		if (selectedRow == null)
		{
			return;
		}

		long lessonID = selectedRow.getLessonID();
		LessonListItem lesson = librarian.getLessonList().findLesson(lessonID);
		if (lesson == null)
		{
			JOptionPane.showMessageDialog
			(
				parentFrame, 
				"This assignment cannot be started" 
						+ " because the lesson was not found on your computer.", 
				"iPAS Online Manager",
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		String lessonName = lesson.lessonDesc;
		int rslt = JOptionPane.YES_OPTION;
		if (selectedRow.isLocked())
		{
			rslt = JOptionPane.showConfirmDialog
			(
				parentFrame,
				lessonName + '\n' + '\n'
				+ "This assignment grade has been locked by the teacher.\n"
				+ "The lesson can be practiced, but can not be turned in for a grade.\n"
				+"Do you want to start the lesson?",
				"iPAS Online Manager", 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
		}
		else
		{
			if (selectedRow.hasFutureAssignmentDate())
			{
				JOptionPane.showMessageDialog
				(
					parentFrame,
					"It is not time to do this assignment.\nIt will be assigned on "
							+ selectedRow.getAssignedDateStr() + ".",
					"iPAS Online Manager",
					JOptionPane.ERROR_MESSAGE
				);
				return;
			}

			boolean complete = selectedRow.isCompleted();
			// Here lateness comes from the row itself, while applyEvaluation judges it by the
			// evaluation's creation date.
			boolean overdue = selectedRow.isOverdue();
			boolean redoable = selectedRow.isRedoable();
			boolean extended = selectedRow.isExtended();

			if (!complete && !redoable && overdue)
				{ rslt = confirmOverdueStart(lessonName); }

			if (!complete && redoable && overdue)
				{ rslt = confirmOverdueStart(lessonName); }
				
			if (complete && !redoable && !overdue && !extended)
				{ rslt = confirmAlreadyTurnedIn(lessonName); }
					
						
			if (complete && !redoable && overdue)
				{ rslt = confirmAlreadyTurnedIn(lessonName); }
						
			if (complete && redoable && overdue)
				{ rslt = confirmTooLateToRedo(lessonName); }
		}

		if (rslt == JOptionPane.YES_OPTION)
		{
			// Only a YES result reaches the launch listener; NO or a closed dialog does nothing.
			launchListener.actionPerformed(e);
		}
	}

	void btnReport_actionPerformed(ActionEvent e) 
	{
		// Builds a print preview from the current table, headed with the student's name and
		// today's date in the default locale's medium format. Any exception during printing is
		// caught and ignored.
		StudentRosterItem student = librarian.findStudent(studentID);
		if (student == null)
		{
			JOptionPane.showMessageDialog(parentFrame, "Your Student ID is not found " +
				"in the Student Roster.", "IPas Librarian", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		try
		{
			printer.clear("iPAS Student Report");
			printer.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
			printer.setLeftHeader(" iPAS Student Report");
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
			printer.setRightHeader(formatter.format(new Date(System.currentTimeMillis())));

			J2FlowPrinter flowPrinter = StudentReport.generateReport
			(
				studentTable, 
				student.getFullName(), 
				null
			);

			printer.setPrintPreviewScale(1.0);
			printer.addPageable(flowPrinter);
			printer.showPrintPreviewDialog(parentFrame);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Requires a table already loaded by loadAssignments.
	 */
	public GradingScheme getGradingScheme()
	{
		return studentTable.getGradingScheme();
	}


	public void setSelectedRow(long lessonID)
	{
		if (studentTable == null)
		{
			return;
		}
		int index = studentTable.indexOf(lessonID);
		if (index == -1)
		{
			return;
		}
		// changeSelection selects the row and scrolls it into view. Calling the click handler with
		// null then refreshes the description and buttons without a double-click launch.
		table.changeSelection(index, 0, false, false);
		table_mouseClicked(null);
	}
	

}


/**
 * Forwards table clicks to the panel; each adapter class below does the same for one button.
 */
class IPasStudentManagerPanel_table_mouseAdapter extends java.awt.event.MouseAdapter {
	IPasStudentManagerPanel adaptee;

	IPasStudentManagerPanel_table_mouseAdapter(IPasStudentManagerPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void mouseClicked(MouseEvent e) {
		adaptee.table_mouseClicked(e);
	}
}

class IPasStudentManagerPanel_btnGoOnline_actionAdapter implements java.awt.event.ActionListener {
	IPasStudentManagerPanel adaptee;

	IPasStudentManagerPanel_btnGoOnline_actionAdapter(IPasStudentManagerPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnGoOnline_actionPerformed(e);
	}
}

class IPasStudentManagerPanel_btnTop10_actionAdapter implements java.awt.event.ActionListener {
	IPasStudentManagerPanel adaptee;

	IPasStudentManagerPanel_btnTop10_actionAdapter(IPasStudentManagerPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnTop10_actionPerformed(e);
	}
}

class IPasStudentManagerPanel_btnLaunch_actionAdapter implements java.awt.event.ActionListener {
	IPasStudentManagerPanel adaptee;

	IPasStudentManagerPanel_btnLaunch_actionAdapter(IPasStudentManagerPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnLaunch_actionPerformed(e);
	}
}

class IPasStudentManagerPanel_btnReport_actionAdapter implements java.awt.event.ActionListener {
	IPasStudentManagerPanel adaptee;

	IPasStudentManagerPanel_btnReport_actionAdapter(IPasStudentManagerPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnReport_actionPerformed(e);
	}
}
