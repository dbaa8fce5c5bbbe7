package drasanor.toolkit;

import java.io.File;
import java.util.Vector;

/** FindFileEvent is used to communicate progress and results from
 * a FindFile search thread to a FindFileListener.
 */
public class FindFileEvent {
	/**
	 * Status codes returned by getStatus().
	 */
	public static int FILE_NOT_FOUND = 0;
	public static int FILE_FOUND = 1;
	public static int MANY_FILES_FOUND = 2;
	public static int SEARCH_ABORTED = 3;
  
	File foundFile = null;
	int status = FILE_NOT_FOUND;
	Vector fileList = new Vector();

	public FindFileEvent() {}

/** Creates an event for the given file or directory. */
	public FindFileEvent(File file) {
		// Used for searching and found events. Status stays FILE_NOT_FOUND for these.
		foundFile = file;
	}

/** Used by a file search work thread to supply the found file. */
	public void setFileFound(File file) {
		// A null file leaves the status FILE_NOT_FOUND.
		if (file != null) {
			status = FILE_FOUND;
			foundFile = file;
		}
	}

	public File getFile() {
		return foundFile;
	}

	public void setStatus(int status) {
		this.status = status;
	}

/** Status will be one of the following: FILE_NOT_FOUND, FILE_FOUND, MANY_FILES_FOUND,
 * or SEARCH_ABORTED.
 */
	public int getStatus() {
		return status;
	}

/** Sets the list of found files. A non-empty list sets the status to FILE_FOUND for one
 * file or MANY_FILES_FOUND for more, and makes the first file available through getFile().
 */
	public void setFileList(Vector fileList) {
		// The list is kept as given. An empty list leaves the status and file unchanged.
		this.fileList = fileList;
		if (fileList.size() > 0) {
			if (fileList.size() == 1) {  // if only one file found, it is taken as the result
				status = FILE_FOUND;
			} else {
				status = MANY_FILES_FOUND;
			}
			foundFile = (File)fileList.elementAt(0);  // sets foundFile variable as primary result
		}
	}

/** The files found when the search does not stop after the first find.
 */
	public Vector getFileList() {
		return fileList;
	}

	public boolean isAborted() {
		return (status == SEARCH_ABORTED);
	}
}
