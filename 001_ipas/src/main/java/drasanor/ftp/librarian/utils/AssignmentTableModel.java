package drasanor.ftp.librarian.utils;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.utils.FTPParameters;
import drasanor.ftp.utils.Semaphore;
import drasanor.ftp.utils.User;
import drasanor.toolkit.FlashableButton;

/**
 * Task-list table in which only the TO DO column is editable; choosing an action there builds the
 * FTPJob for that row.
 */
public class AssignmentTableModel extends AbstractTableModel {
	// Column #'s
	private int columnFileName			= 0;
	private int columnOnlineDescription = 1;
	private int columnOnlineVersion		= 2;
	private int columnLocalVersion		= 3;
	private int columnToDo				= 4;
	private int columnCount				= 5;

	private boolean verbose = true;					// true= show extra details.

	// Local data members.
	private Frame frame;
	private FTPJobManager ftpManager;
	private FTPParameters ftpParameters;
	/**
	 * One combo box is shared by all rows and refilled by populateActions before each edit.
	 */
	private JComboBox actionComboBox = new JComboBox();		// Shown when editing the 'TO DO' column
	private User user;
	private String accountName;
	private boolean guest = false;
	private int maxOnlineFiles = 0;

	private AssignmentList assignments;
	private long taskListID;
	private boolean downloadOnly = false;			// true= this class is being used to prepare a download ONLY task list.
	private FlashableButton applyButton;			// Button in parent to apply selected assignments.


	/**
	 * Construct table model for this task list.
	 *@param taskListID  TaskList unique ID
	 *@param assignmentList  Array of Assignment objects, one for every row in the table
	 *@param btnApply  Button in owner screen that we will enable when ready to take action.
	 */
	public AssignmentTableModel (long taskListID, AssignmentList assignmentList, FlashableButton btnApply) {
		assignments = assignmentList;
		applyButton = btnApply;
		this.taskListID = taskListID;

		// Initialize the combo box used when editing the 'TO DO' column.
		Font font = actionComboBox.getFont();
		// Keeps the current font family and style but sets the size to 9 points.
		actionComboBox.setFont(new Font(font.getName(), font.getStyle(), 9));
	}


	/**
	 * Setup work for rest of the class
	 * @param frame  Screen that owns this table, used for modal dialogs onscreen.
	 * @param ftpManager  FTPJobManager subsystem responsible for accomplishing data transfers to FTP host.
	 * @param user  User associated with this task list.
	 * @param accountName  Name of the primary account associated with this task list.
	 */
	public void setup (Frame frame, JTable table, FTPJobManager ftpManager, User user, String accountName) {
		setup(frame, table, ftpManager, user, accountName, false);
	}


	/**
	 * Setup work for rest of the class
	 * @param ancestorFrame  Screen that owns this table, used for modal dialogs onscreen.
	 * @param ftpMan  FTPJobManager subsystem responsible for accomplishing data transfers to FTP host.
	 * @param user  User associated with this task list.
	 * @param account  Name of the primary account associated with this task list.
	 */
	public void setup (Frame ancestorFrame, JTable table, FTPJobManager ftpMan, User user, String account, boolean downloadOnl) {
		// Save local data members
		this.frame = ancestorFrame;
		this.ftpManager = ftpMan;
		this.ftpParameters = ftpMan.getFTPParameters();
		this.user = user;
		this.accountName = account;
		this.maxOnlineFiles = ftpMan.getOnlineAccountPrefs().getMaximumFiles();
		// Download-only mode is treated exactly like a guest user, which gives a checkbox column
		// instead of the action combo box.
		this.guest = (user.getLevel() == User.LEVEL_GUEST | downloadOnl);
		// The model must be set before the column model is read below, or the TO DO column index
		// may not exist yet.
		table.setModel(this);
		fireTableStructureChanged();

		// The column with Download/upload/etc. will display a combo box when the user clicks in there to make a choice.
		// Except for Guest accounts, which put a checkbox in there for download.
		if (!guest) {
			TableColumn  column = table.getColumnModel().getColumn(columnToDo);
			column.setCellEditor(new DefaultCellEditor(actionComboBox));
		}

		// Set each column's preferred width.
		for (int ii = 0; ii < getColumnCount(); ii++) {
			TableColumn  column = table.getColumnModel().getColumn(ii);
			column.setPreferredWidth(columnWidth(ii));
		}
	}


	/**
	 * Return the desired width (in pixels) of the supplied column.
	 * @param colID  The column we care about
	 */
	private int columnWidth (int colID) {
		if (colID == columnOnlineDescription)
			return 280;

		else if (colID == columnFileName)
			return 170;

		else if (colID == columnOnlineVersion)
			return 60;

		else if (colID == columnToDo)
			return 205;

		else if (colID == columnLocalVersion)
			return 60;

		else
			return 00;
	}


	/**
	 * Add the possible actions (download, upload, etc) to the combobox that will be shown when the user changes this column.
	 */
	private void populateActions (int rowID) {
		// Setup the possible actions based on the user level and whether or not this is an on-line file.
		Assignment assign = assignments.assignmentAt(rowID);
		Semaphore semaphore = assign.semaphore;
		int userLevel = user.getLevel();
		boolean online = !semaphore.isOffline();
		boolean lockable = ftpParameters.pDownloadsLockable;
		// Cleared first so options from the previously edited row do not carry over.
		actionComboBox.removeAllItems();

		// Everyone can 'do nothing' with a file.
		actionComboBox.addItem(Assignment.DESC_DO_NOTHING);

		// Guest can get (i.e. download) on-line files only
		if (userLevel == User.LEVEL_GUEST && online)
			actionComboBox.addItem(Assignment.DESC_DOWNLOAD);

		// Editor level and up can upload or download files
		boolean editOnly = false;		// true= can edit online only
		boolean adminStuff = false;		// true= administrative stuff (e.g. take file offline, etc).
		editOnly = (userLevel == User.LEVEL_EDITOR);
		adminStuff = (userLevel == User.LEVEL_ADMINISTRATOR);
		// The non-short-circuit | gives the same result here as ||, since both operands are plain
		// booleans.
		if (editOnly | adminStuff) {
			// File is on-line.
			if (online) {
				// Offer to download and upload this file.
				actionComboBox.addItem(Assignment.DESC_DOWNLOAD);
				actionComboBox.addItem(Assignment.DESC_UPLOAD);

			// File is currently off-line.
			} else {
				actionComboBox.addItem(Assignment.DESC_PUT_ONLINE);
			}
		}

		// Take offline option for Administrators when file is online.
		if (userLevel == User.LEVEL_ADMINISTRATOR && online) {
			actionComboBox.addItem(Assignment.DESC_TAKE_OFFLINE);
		}
	}


	/**
	 * Count the number of on-line entries in the task list.
	 */
	private int countOnline () {
		int total = 0;
		for (int ii = 0; ii < assignments.size(); ii++) {
			Assignment assignment = assignments.assignmentAt(ii);
			if (!assignment.semaphore.isOffline())
				total++;

		}

		// Return the results.
		return total;
	}


	/**
	 * Count the number of PUT ONLINE entries in the task list.
	 */
	private int countPutOnline () {
		int total = 0;
		for (int ii = 0; ii < assignments.size(); ii++) {
			Assignment assignment = assignments.assignmentAt(ii);
			if (assignment.isType(Assignment.TYPE_PUT_ONLINE))
				total++;
		}

		// Return the results.
		return total;
	}


	/**
	 * Count the number of TAKE OFFLINE entries in the task list.
	 */
	private int countTakeOffline () {
		int total = 0;
		for (int ii = 0; ii < assignments.size(); ii++) {
			Assignment assignment = assignments.assignmentAt(ii);
			if (assignment.isType(Assignment.TYPE_TAKE_OFFLINE))
				total++;
		}

		// Return the results.
		return total;
	}


	/**
	 * Return true if there are one or more assignments that need to be carried out.
	 */
	public boolean hasAssignments () {
		for (int ii = 0; ii < assignments.size(); ii++) {
			Assignment assignment = assignments.assignmentAt(ii);
			if (!assignment.isType(Assignment.TYPE_DO_NOTHING))
				return true;
		}

		// Not found
		return false;
	}


	/**
	 * Prepare the specified row to 'Put Online'.
	 */
	private void doPutOnline (int rowID) throws Exception {
		Assignment assignment = assignments.assignmentAt(rowID);
		Semaphore semaphore = assignment.semaphore;

		// Make sure we don't exceed the maximum number of files in this account.
		int plannedMaximum = countOnline() + countPutOnline() - countTakeOffline() + 1;
		if (plannedMaximum > maxOnlineFiles) {
			JOptionPane.showMessageDialog(frame, "This will exceed the maximum number of files that can be online at the same time.");
			return;
		}

		// Prompt the user for type of prepare
		NewUploadDialog uploadDialog = new NewUploadDialog(frame, semaphore.getOwnersOriginalFileName());

		// Enable or disable Checkout option.
		boolean disable = !ftpParameters.pDownloadsLockable;
		if (disable | user.getLevel() == User.LEVEL_GUEST)
			uploadDialog.setCheckoutNotApplicable();

		// Get approval from user
		boolean stillWant = uploadDialog.edit();
		if (stillWant) {
			semaphore.setDescription(uploadDialog.getDescription());

			// Create a new job for this assignment
			assignments.assignmentAt(rowID).job = FTPJob.createPutOnlineJob(ftpManager, taskListID, semaphore, user);
			assignments.assignmentAt(rowID).setType(Assignment.TYPE_PUT_ONLINE);
		}
	}


	/**
	 * Prepare the specified row to 'Upload', i.e. submit a new version of the file or replace the existing online file.
	 */
	private void doUpload (int rowID) throws Exception {
		Assignment assignment = assignments.assignmentAt(rowID);
		Semaphore semaphore = assignment.semaphore;

		// Prompt the user for type of prepare
		UploadOptionsDialog uploadDialog = new UploadOptionsDialog (frame, semaphore.getOwnersOriginalFileName(), accountName);
		// Out-of-date wording takes priority over the last-upload date message.
		if (semaphore.isLocalDownloadOutOfDate()) {
			uploadDialog.setMessage ("Are you sure you want to replace newer file in the online account with the older version on your computer?");

		} else {
			String date = semaphore.getUploadFormattedDate(0);
			if (date.length() > 0)
				uploadDialog.setMessage ("This file was last uploaded on "+ date +".");
		}

		// Enable or disable Checkout option.
		boolean disable = !ftpParameters.pDownloadsLockable;
		if (disable | user.getLevel() == User.LEVEL_GUEST) {
			uploadDialog.setCheckoutNotApplicable();

		} else {
			// Prevent if currently checked out by someone else, allow if we already have it checked out.
			if (semaphore.isLockedByUser(user)) {			// We already have this file currently checked out.
				uploadDialog.setKeepCheckedOut (true);

			} else if (semaphore.isFileLocked()) {
				uploadDialog.setMessage ("The online copy of this file is temporarily in use by "+  semaphore.getLockingUser() +" (location:"+ semaphore.getLockingLocation() +").  Wait a few minutes and try again.");
				uploadDialog.disableCheckoutOption();

			} else if (!semaphore.isWritable()) {			// This file can't be uploaded when someone has it checked out, even if they're the same user account.
				uploadDialog.setMessage ("Unable to upload a copy of this file because it is currently checked out to"+ semaphore.getLockingUser() +" (location:"+ semaphore.getLockingLocation() +").");
				uploadDialog.disableCheckoutOption();
			}
		}

		// Get approval from user
		boolean stillWant = uploadDialog.edit();
		if (stillWant) {
			// Create a new job for this assignment
			assignments.assignmentAt(rowID).job = FTPJob.createSendFileJob(ftpManager, taskListID, semaphore, user);
			assignments.assignmentAt(rowID).setType(Assignment.TYPE_UPLOAD);
		}
	}


	/**
	 * Prepare the specified row to 'Download', i.e. copy the online file to the HDD.
	 */
	private void doDownload (int rowID) throws Exception {

		Assignment assignment = assignments.assignmentAt(rowID);
		Semaphore semaphore = assignment.semaphore;

		// Prompt the user for type of prepare
		DownloadOptionsDialog downloadOptionsDialog = new DownloadOptionsDialog (frame, semaphore.getOwnersOriginalFileName(), accountName);
		boolean warningPosted = false;
		if (semaphore.isLocalDownloadCurrent()) {
			downloadOptionsDialog.setMessage ("Warning:  You are about to overwrite the file ["+ semaphore.getOwnersOriginalFileName() +"] on your computer.  The file you are downloading is the same version as the file you already have.");
			warningPosted = true;
		}

		// Enable or disable Checkout option.
		boolean disable = !ftpParameters.pDownloadsLockable;
		if (disable | user.getLevel() == User.LEVEL_GUEST) {
			downloadOptionsDialog.setCheckoutNotApplicable();

		} else {
			// Select or deselect shortcut to set lock
			if (semaphore.isLockedByUser(user)) {
				downloadOptionsDialog.setMessage ("Warning: You have already checked out this file.");
				downloadOptionsDialog.setCheckout(true);			// We have it checked out
				warningPosted = true;

			} else {
				// Checked out elsewhere: warn the user and block checkout.
				if (!semaphore.isWritable()) {
					downloadOptionsDialog.setMessage ("This file is currently checked out to "+ semaphore.getLockingUser() +"(location:"+ semaphore.getLockingLocation() +") and must be checked in before you can check it out.");
					downloadOptionsDialog.disableCheckoutOption();
					warningPosted = true;
				}
			}
		}

		// Get approval from user; guests without a warning skip the dialog.
		boolean stillWant = true;
		// Guests with no warning get no dialog at all; once any warning is posted, the dialog is
		// shown.
		if (guest && !warningPosted)
			stillWant = true;
		else
			stillWant = downloadOptionsDialog.edit();
		if (stillWant) {
			// Create a new job for this assignment
			assignments.assignmentAt(rowID).job = FTPJob.createReceiveFileJob(ftpManager, taskListID, semaphore, user);
			assignments.assignmentAt(rowID).setType(Assignment.TYPE_DOWNLOAD);
		}
	}


	/**
	 * Take online file offline.
	 */
	private void doTakeOffline (int rowID) throws Exception {

		Assignment assignment = assignments.assignmentAt(rowID);
		Semaphore semaphore = assignment.semaphore;

		// Prompt the user for type of prepare
		GoOfflineOptionsDialog offlineDialog = new GoOfflineOptionsDialog (frame, semaphore.getOwnersOriginalFileName(), accountName);

		// Get approval from user
		boolean stillWant = offlineDialog.edit();
		if (stillWant) {
			// Create a new job for this assignment
			assignments.assignmentAt(rowID).job = FTPJob.createTakeOfflineJob(ftpManager, taskListID, semaphore, user);
			assignments.assignmentAt(rowID).setType(Assignment.TYPE_TAKE_OFFLINE);
		}
	}


	/**
	 * This is the value the user selected in the combo box on the task list indicating the file job to perform.
	 * @param assignmentDescription  One of the Assignment.DESC_ texts.
	 */
	private void applyAssignment (int rowID, String assignmentDescription) {
		try {
			// Prepare this file for PUT ONLINE job
			if (assignmentDescription.startsWith(Assignment.DESC_PUT_ONLINE))
				doPutOnline(rowID);

			// Prepare this file for UPLOAD job
			else if (assignmentDescription.startsWith(Assignment.DESC_UPLOAD))
				doUpload(rowID);

			// Prepare this file for Download job
			else if (assignmentDescription.startsWith(Assignment.DESC_DOWNLOAD))
				doDownload(rowID);

			// Prepare this file for Take Offline job
			else if (assignmentDescription.startsWith(Assignment.DESC_TAKE_OFFLINE))
				doTakeOffline(rowID);

			// Do nothing
			else {
				assignments.assignmentAt(rowID).setType(Assignment.TYPE_DO_NOTHING);

				// Replace the job with an empty one
				assignments.assignmentAt(rowID).job = new FTPJob(taskListID, ftpManager);
			}

		} catch (Exception x) {
			// Failures are only printed; the row keeps its earlier type and job.
			x.printStackTrace();
		}

		// Enabled even when the user cancelled or the action failed.
		applyButton.setEnabled(true);

		// Update the screen
		fireTableRowsUpdated(rowID, rowID);
	}


	/**************************************************************************
	*************  Start of methods overridden from AbstractTableModel  *******
	*******************************************************************************/


	public int getRowCount() {
		return assignments.size();
	}


	public int getColumnCount() {
		return columnCount;
	}


	public String getColumnName(int columnID) {
		if (columnID == columnOnlineDescription)
			return "Online Description";

		else if (columnID == columnFileName)
			return "File Name";

		else if (columnID == columnOnlineVersion)
			return "Online Ver";

		else if (columnID == columnToDo) {
			if (guest)
				return "CHECK BOX TO PICK THE FILE";
			else
				return "TO DO";

		// Version # of the local downloaded file
		} else if (columnID == columnLocalVersion) {
			return "Local Ver";

		// Undefined column.  Should never happen.
		} else {
			return "";
		}
	}


	static Class booleanClass;
	static Class stringClass;

	public Class getColumnClass(int columnID) {
		// Guests get a Boolean column, so JTable draws the TO DO cell as a checkbox.
		if (guest && columnID == columnToDo)
			return (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
		else
			return (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
	}


	public boolean isCellEditable(int rowID, int colID) {
		if (colID == columnToDo) {
			// Called for its side effect: the combo box is filled for this row just before the
			// editor opens.
			if (!guest)
				populateActions(rowID);
			return true;

		} else
			return false;
	}


	public Object getValueAt(int rowID, int colID) {
		// Prepare the data
		Assignment assignment = assignments.assignmentAt(rowID);
		Semaphore semaphore = assignment.semaphore;

		// Return the requested data, formatted for readability.

		// Return field data that may have been updated from external source (e.g. FTPJob thread)
		if (colID == columnOnlineDescription) {
			return semaphore.getDescription();
		} else if (colID == columnFileName) {
			return semaphore.getOwnersOriginalFileName();
		} else if (colID == columnOnlineVersion) {
			if (semaphore.isOffline())
				return "";
			
			// Add extra explanation points if the on-line file is newer or older
			// that the copy on the local hard drive.
			String verStr = "v."+ Long.toString(semaphore.getUploadVersion());
			// Version hints appear only when a local copy exists.
			if (assignment.hasCopyInAppsDataDir) {
				// Online file is older than local copy.
				if (semaphore.getLocalDownloadVersion() > semaphore.getUploadVersion()) {
					if (verbose)
						verStr += " (older)";
					
				// Online file is newer than local copy.
				} else if (semaphore.getLocalDownloadVersion() < semaphore.getUploadVersion()) {
					// A local version of 0 means unknown, so no newer hint is shown in that case.
					if (semaphore.getLocalDownloadVersion() > 0) {
						if (verbose)
							verStr += " (newer)";
					}
					
				// Online file is the same as the local copy.
				} else if (semaphore.getLocalDownloadVersion() == semaphore.getUploadVersion()) {
					;					// Intentionally blank
				}
			}				
			
			return verStr;

		// Version # of the local downloaded file
		} else if (colID == columnLocalVersion) {
			if (semaphore.isOffline())
				return "";
			
			// No local copy
			if (!assignment.hasCopyInAppsDataDir)
				return "none";
				
			// Unknown local version
			long ver = semaphore.getLocalDownloadVersion();
			// 0 marks an unknown local version.
			if (ver == 0)
				return "unknown";

			// Known local version
			String verStr = "v."+ Long.toString(ver);
			if (!verbose)
				return verStr;
			
			// Add extra explanation points if the on-line file is newer or older
			// that the copy on the local hard drive.
			if (semaphore.getLocalDownloadVersion() < semaphore.getUploadVersion())
				return verStr +" (local)";
			
			else if (semaphore.getLocalDownloadVersion() > semaphore.getUploadVersion())
				return verStr +" (local)";
				
			else if (semaphore.getLocalDownloadVersion() == semaphore.getUploadVersion())
				return verStr +" (local)";
		}

		//  Return data that can be edited by the user.
		//	Guest account or used in download-only mode
		if (guest) {
			String desc = assignments.assignmentAt(rowID).getDescription();
			// The checkbox is ticked for any action other than Do Nothing.
			if (desc.startsWith(Assignment.DESC_DO_NOTHING))
				return new Boolean(false);
			else
				return new Boolean(true);

		// No action chosen yet for this file.
		} else if (assignments.assignmentAt(rowID).isType(Assignment.TYPE_DO_NOTHING)) {
			return "(click here to do something with this file)";

		// User can ask to take action on this file.
		} else {
			return assignments.assignmentAt(rowID).getDescription();
		}
	}


	public void setValueAt(Object newObj, int rowID, int colID) {
		// User has elected to type of work to do for this file.
		if (colID == columnToDo) {
			if (guest) {
				// A guest checkbox maps only to Download or Do Nothing.
				if (((Boolean) newObj).booleanValue())
					applyAssignment(rowID, Assignment.DESC_DOWNLOAD);
				else
					applyAssignment(rowID, Assignment.DESC_DO_NOTHING);

			} else {
				applyAssignment(rowID, (String) newObj);
			}
		}
	}


	/**
	 * true shows extra details about the version #'s of the online and local files, which may confuse newbies.
	 */
	public void setVerbose (boolean value) {
		verbose = value;
	}


	/**
	 * Record whether this table prepares a download-only task list.
	 */
	public void setDownloadOnly (boolean value) {
		downloadOnly = value;
	}


	/**************************************************************************
	****************  Loads a class by name for getColumnClass  ***************
	*******************************************************************************/

	static Class loadClass(String name) {
		try {
			return Class.forName(name);

		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
