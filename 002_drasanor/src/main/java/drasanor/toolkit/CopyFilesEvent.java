/*
 * Carries a copy run's progress to listeners: the files copied so far, the total, a status code
 * and, for per-file events, the file just copied.
 */
package drasanor.toolkit;

import java.io.File;

public class CopyFilesEvent {

	// Class varibles
	public static int COPY_ABORTED = 1;
	public static int COPY_COMPLETED = 2;
	public static int COPY_INPROGRESS = 3;

	// Instance varibles
	private int status = 0;
	/**
	 * Null for events built with the two-argument constructor, such as the completion event.
	 */
	private File file;

	/**
	 * For a per-file event this already counts that file, because CopyFiles increments it before
	 * dispatching.
	 */
	private int filesCopied = 0;
	private int totalFiles = 0;

	///////////////////////////////////////////////////////////////////////

	public CopyFilesEvent(int filesCopied, int totalFiles) {
		super();

		this.filesCopied = filesCopied;
		this.totalFiles = totalFiles;
	}

	public CopyFilesEvent(File file, int filesCopied, int totalFiles) {
		super();

		this.file = file;
		this.filesCopied = filesCopied;
		this.totalFiles = totalFiles;
	}

	///////////////////////////////////////////////////////////////////////

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int filesCopied, int totalFiles) {
		this.totalFiles = totalFiles;
		this.filesCopied = filesCopied;
	}

	public int getTotalFiles() {
		return totalFiles;
	}

	public int getFilesCopied() {
		return filesCopied;
	}

	public File getFile() {
		return file;
	}

	public int getStatus() {
		return status;
	}

}
