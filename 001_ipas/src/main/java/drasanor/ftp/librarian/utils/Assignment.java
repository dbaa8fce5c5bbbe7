package drasanor.ftp.librarian.utils;

import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.utils.Semaphore;

/**
 * One task-list row: a Semaphore, the FTPJob to run for it, and the chosen action type with its
 * matching description text.
 */
public class Assignment {
	/**
	 * The type codes are public and not final, so callers must compare through isType rather than
	 * rely on fixed values.
	 */
	public static int TYPE_DO_NOTHING	= 0;
	public static int TYPE_UPLOAD		= 1;
	public static int TYPE_DOWNLOAD		= 2;
	public static int TYPE_PUT_ONLINE	= 3;
	public static int TYPE_TAKE_OFFLINE	= 4;

	// Lock status
	public static int LEAVE_LOCK_ALONE = 0;
	public static int UNLOCK = 1;
	public static int LOCK   = 2;

	// Human readable text shown on task lists.
	public static String DESC_DO_NOTHING	= " Do Nothing";								// Nothing (i.e. do nothing)
	public static String DESC_DOWNLOAD		= " Get the online internet copy of the file.";	// Download file
	public static String DESC_UPLOAD		= " Send a file copy to the internet account.";	// Upload file
	public static String DESC_PUT_ONLINE	= " Add a file copy to the internet account.";	// Put file online
	public static String DESC_TAKE_OFFLINE	= " Remove the file from the internet account.";	// Take file offline

	// Working data
	public Semaphore semaphore;						// Semaphore (parameters) used to process this assignment.
	public boolean hasCopyInAppsDataDir = false;	// true= There is a copy of this file in the ApplicationsData directory.
	public FTPJob job = null;

	// Fields
	private int type;				// Type used to process this assignment.
	private String description;		// Description of the task list row
	public String progress;			// Text description of progress.

	/**
	 * Construct a new Assignment object with an operation type of No Action.
	 *@param taskListID  TaskList unique ID.
	 *@param semaphoreObj  Semaphore to be used to process this assignment.
	 *@param ftpManager  Job manager used by the initial job.
	 */
	public Assignment (long taskListID, Semaphore semaphoreObj, FTPJobManager ftpManager) {
		type = TYPE_DO_NOTHING;
		description = DESC_DO_NOTHING;
		semaphore = semaphoreObj;
		progress = "Waiting";
		// Every new assignment gets a job at once, so job starts non-null even when nothing is to
		// be done.
		job = new FTPJob(taskListID, ftpManager);
	}

	/**
	 * Change the type of this assignment (TYPE_DOWNLOAD, TYPE_DO_NOTHING, etc).
	 */
	public void setType (int newType) {
		// A type outside the five codes is stored but leaves the previous description in place.
		type = newType;
		
		// Change the description of this assignment.
		if (newType == TYPE_DO_NOTHING)
			description = DESC_DO_NOTHING;
		if (newType == TYPE_UPLOAD)
			description = DESC_UPLOAD;
		if (newType == TYPE_DOWNLOAD)
			description = DESC_DOWNLOAD;
		if (newType == TYPE_PUT_ONLINE)
			description = DESC_PUT_ONLINE;
		if (newType == TYPE_TAKE_OFFLINE)
			description = DESC_TAKE_OFFLINE;
	}
	
	/**
	 * Retrieve human-friendly description of this assignment, i.e. one of the DESC_ texts.
	 */
	public String getDescription () {
		return description;
	}
	
	/**
	 * Check type of this assignment object.
	 * @return  true if supplied type matches this assignment.
	 */
	public boolean isType (int aType) {
		return (type == aType);
	}
}
