package drasanor.toolkit;

import java.io.File;
import java.util.Vector;

/**
 * Use to copy files from one directory to another with notification of each copy.
 */
public class CopyFiles implements Runnable {

	private String sourcePath;
	private String destinationPath;

	private boolean includeSubDirs = true;
	private int totalFiles = 0;
	private int filesCopied = 0;
	private String omitFile = null;
	private boolean omitFileWildcard = false;
	private String omitDirectory = null;

	private Vector listeners = new Vector();
	private Thread thread = null;

	// Check whether a file name is to be omitted from copying
	private boolean isOmittedFile(String fileName) {
		// The stored name is upper-cased, so matches ignore case.
		if (omitFile == null) return false;

		// Wildcard checking?
		if (omitFileWildcard) {
			if (fileName.toUpperCase().startsWith(omitFile)) return true;
		} else {
			if (fileName.equalsIgnoreCase(omitFile)) return true;
		}

		return false;
	}

	// Check whether a directory is to be omitted from copying
	private boolean isOmittedDirectory(String dirPath) {
		if (dirPath.equalsIgnoreCase("jre")) System.out.println(dirPath);
		
		if (omitDirectory == null) return false;

		// Matches by the end of the full path, so any directory whose path ends with this text is
		// skipped.
		if (dirPath.toLowerCase().endsWith(omitDirectory.toLowerCase())) return true;

		return false;
	}

	// Recursively copy file from one place to another
	private void copyDirectory(String directoryPath, String destinationDirPath) {

		// Cancellation works by stop() nulling or start() replacing the thread field, which is
		// checked before each entry.
		if (thread != Thread.currentThread()) return;			// user cancelled processing

		File file;
		File directory = new File(directoryPath);
		if (!directory.exists()) return;

		// Returns null when the path is not a readable directory, which is then skipped.
		File[] fileList = directory.listFiles();
		if (fileList == null) return;

		for (int i = 0; i < fileList.length; i++) {
			if (thread != Thread.currentThread()) return;					// user cancelled processing

			file = fileList[i];

			// Is this a file?
			if (file.isFile()) {
				if (!isOmittedFile(file.getName())) {					// must get the file name only for the comparison - ie no path
					new File(destinationDirPath).mkdirs();
					// Destination paths must end with a separator, since file names are appended
					// directly.
					FileUtils.copyFile(file.getPath(), destinationDirPath + file.getName());

					++filesCopied;
					dispatchCopying(file);
				}

			} else if (file.isDirectory() && includeSubDirs) {
				// Directory omission is checked only here, so getTotalFiles() still counts files
				// in omitted directories.
				if (!isOmittedDirectory(file.getPath())) copyDirectory(file.getPath(), destinationDirPath + file.getName() + '/');
			}
		}
	}

	// THREADED METHOD
	public void run() {
		totalFiles = getTotalFiles(sourcePath, includeSubDirs);
		filesCopied = 0;

		// Perform copying - all the copying functions are recursive
		copyDirectory(sourcePath, destinationPath);

		// Notify user that copying is done
		dispatchCopyFilesCompleted();
		// Completion is dispatched while the thread is still set, so a normal run reports
		// COPY_COMPLETED.
		if (thread == Thread.currentThread()) thread = null;
	}

	// This method starts executing the run() method
	private void startThread() {
		// Any earlier run is flagged to stop and ends at its next check of the thread field.
		if (thread != null) stop();

		thread = new Thread(this);
		thread.setName("CopyFiles");
		thread.start();
	}

	// Signal the copying loop to stop
	private void stopThread() {
		thread = null;
	}

	// Get total number of files that will be copied
	public int getTotalFiles(String directoryPath, boolean includeSubDirs) {
		int count = 0;

		File file;
		File directory = new File(directoryPath);
		if (!directory.exists()) return count;

		File[] fileList = directory.listFiles();
		if (fileList == null) return count;

		for (int i = 0; i < fileList.length; i++) {
			file = fileList[i];

			if (file.isFile()) {
				if (!isOmittedFile(file.getName())) ++count;		// must get the file name only for the comparison - ie no path of the file or any directories

			} else if (file.isDirectory() && includeSubDirs) {
				count += getTotalFiles(file.getPath(), includeSubDirs);
			}
		}

		return count;
	}

	// Return the total number of files
	public int getTotalFiles() {
		return getTotalFiles(sourcePath, includeSubDirs);
	}

	// INSTANCE SETUP METHODS
	public void setOmitDirectory(String omitDir) {
		this.omitDirectory = omitDir;
	}

	// Set the file name to omit from copying - a trailing * matches by prefix
	public void setOmitFile(String omitFile) {
		if (omitFile.endsWith("*")) {
			omitFileWildcard = true;
			// With the trailing * dropped, for example "TMP*" becomes the prefix "TMP"; a null
			// argument throws.
			omitFile = omitFile.substring(0, omitFile.length() - 1).toUpperCase();
		}

		this.omitFile = omitFile.toUpperCase();
	}

	// Set the source file path
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	// Set the destination file path
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	// Set flag if we need to look within sub-directories
	public void setIncludeSubDirs(boolean include) {
		this.includeSubDirs = include;
	}

	// THREAD METHODS
	public void start(String sourceDirPath, String destDirPath, boolean includeSubDirs) {
		setSourcePath(sourceDirPath );
		setDestinationPath(destDirPath);
		setIncludeSubDirs(includeSubDirs);

		start();
	}

	public void start() {
		startThread();
	}
	
	public void stop() {
		stopThread();
	}

	public boolean isCopying() {
		return (thread != null);
	}

	//----------------------
	// EVENT DISPATCHING
	//----------------------

	// Add a listener to the collection
	public synchronized void addListener(CopyFilesListener copyFilesListener) {
		listeners.addElement(copyFilesListener);
	}

	// Remove a listener from the collection
	public synchronized void removeListener(CopyFilesListener copyFilesListener) {
		listeners.removeElement(copyFilesListener);
	}

	// Notify listener
	public void dispatchCopyFilesCompleted() {
		CopyFilesEvent e = new CopyFilesEvent(filesCopied, totalFiles);
		// A thread field other than this thread means stop() or start() was called during the copy.
		if (thread != Thread.currentThread())
			e.setStatus(CopyFilesEvent.COPY_ABORTED);
		else
			e.setStatus(CopyFilesEvent.COPY_COMPLETED);

		// Listeners are called on the copy thread, not the caller's thread.
		for (int i = 0; i < listeners.size(); i++) {
			((CopyFilesListener)listeners.elementAt(i)).copyFilesCompleted(e);
		}
	}

	// Notify listener
	public void dispatchCopying(File file) {
		CopyFilesEvent e = new CopyFilesEvent(file, filesCopied, totalFiles);
		e.setStatus(CopyFilesEvent.COPY_INPROGRESS);

		for (int i = 0; i < listeners.size(); i++) {
			((CopyFilesListener)listeners.elementAt(i)).copying(e);
		}
	}

}
