/*
 * Searches a directory tree on a background thread for files whose names match any of a set of
 * names, ignoring case, and reports progress to FindFileListener objects. startSearch resets the
 * results and calls start, which runs run on a new thread; run walks the tree depth-first through
 * searchDirectory and then sends a completion event. The thread field marks the active search:
 * stop clears it and start replaces it. A worker that finds the field no longer equal to itself
 * stops at its next check. Callers read results, progress and the current directory from fields
 * the worker writes, and listeners are called on the worker thread.
 */
package drasanor.toolkit;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

public class FindFile implements Runnable {
	String startingDirectoryPath = "/";
	boolean searchSubDir = true;
	String omitDir = null;
	/**
	 * Set by startSearch; a file matches when its whole name equals one entry, ignoring case.
	 */
	String[] searchFileNames;
	/**
	 * Counts directories entered after the hidden and Mac mount filters, not files.
	 */
	int searchProgress = 0;
	File resultFile = null;
	boolean searching = false;
	Vector findFileListenerList = new Vector();
	File currentSearchDir = null;
	boolean stopAfterFirst = true;
	boolean omitSystemFiles = true;
	boolean omitHiddenDirs = true;
	Vector resultFileList = new Vector();
	/**
	 * The worker that may keep searching; null after stop.
	 */
	Thread thread = null;

	public boolean isMacintosh() {
		return (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1);
	}

	/**
	 * Returns the Desktop child when it exists, else the directory itself.
	 */
	private File resolveDesktop(File aFile) {
		File desktopDirectory = new File(aFile, "Desktop");
		if (desktopDirectory.exists()) return desktopDirectory;
		return aFile;
	}

	private boolean matchesSearchFileName(File aFile) {
		String aFileName = aFile.getName();
		for (int i = 0; i < searchFileNames.length; i++)
			if (aFileName.compareToIgnoreCase(searchFileNames[i]) == 0) return true;
		return false;
	}

	/**
	 * Recursive and depth-first. Returns the first match when stopAfterFirst is set; otherwise
	 * matches go into resultFileList and null is returned after the whole subtree is visited. Also
	 * returns null when stopped, missing, filtered out or unreadable.
	 */
	private File searchDirectory(String directoryPath) {
/* This will cause FindFile to abort mid search when stop() is called. */
		if (thread != Thread.currentThread()) return null;
		
		File directory = new File(directoryPath);

		if (!directory.exists()) return null;

		// check if MacOS Standard directories
		if ((omitHiddenDirs) && isMacintosh()) {
			// Applies only on macOS with omitHiddenDirs set; hidden entries inside a directory are
			// skipped below in every case.
			if (directory.isHidden()) return null;

			// don't search automounted directories
			if (directory.getPath().toLowerCase().indexOf("/automount/") != -1) return null;

			// don't search mounted directories
			if (directory.getPath().toLowerCase().indexOf("/volumes/") != -1) return null;
		}

		// Counted and announced only after the filters above pass.
		currentSearchDir = directory;  // for any listeners
		searchProgress = searchProgress + 1;
		dispatchSearching(currentSearchDir);

		// listFiles() returns null if the directory cannot be read
		File[] fileList = directory.listFiles();
		if (fileList == null) return null;

		for (int i = 0; i < fileList.length; i++) {
			// stop search if thread already stopped
			if (thread != Thread.currentThread()) return null;

			File aFile = fileList[i];

			// Hidden files and directories are skipped here whatever omitHiddenDirs says.
			if (aFile.isHidden()) continue;  // skip

			if (aFile.isFile()) {
				if (matchesSearchFileName(aFile)) {
					dispatchFound(aFile);
					// With stopAfterFirst the match is returned at once and not added to
					// resultFileList; listeners still get found first.
					if (stopAfterFirst) return aFile;
					resultFileList.add(aFile);
				}
			} else if (aFile.isDirectory() && searchSubDir && !Files.isSymbolicLink(aFile.toPath())) {
				// Symbolic links to directories are not followed, so a link cannot lead the walk
				// back into a directory it is already in.
				boolean directorySearchable = true;   // default is always to search
				File foundFile = null;
				String fileName = aFile.getName();
				if (omitSystemFiles) {
					// omit any MacOS system files and folders
					if (isMacintosh() && fileName.compareToIgnoreCase("System Folder") == 0) directorySearchable = false;
					if (isMacintosh() && fileName.compareToIgnoreCase("Applications (Mac OS 9)") == 0) directorySearchable = false;
					if (isMacintosh() && fileName.compareToIgnoreCase("Network") == 0) directorySearchable = false;
					if (isMacintosh() && fileName.compareToIgnoreCase("Private") == 0) directorySearchable = false;
					if (isMacintosh() && fileName.compareToIgnoreCase("Library") == 0) directorySearchable = false;

					// under a "Windows" directory, search only its Desktop if present
					if (!isMacintosh() && fileName.compareToIgnoreCase("Windows") == 0) {
						// aFile becomes its Desktop child when present, but fileName stays
						// "Windows", so the omitDir name test below still sees "Windows" while the
						// path test sees the Desktop path.
						aFile = resolveDesktop(aFile);  // "Windows" or "Desktop"
					}
				}

				// user defined omitted directories, by name or by full path
				if (omitDir != null) {
					// omitDir matches either the entry's name or its full path, ignoring case.
					if (fileName.compareToIgnoreCase(omitDir) == 0 || aFile.getPath().equalsIgnoreCase(omitDir)) directorySearchable = false;
				}

				if (directorySearchable) foundFile = searchDirectory(aFile.getPath());

				// A match in a subdirectory ends this level too, so the first find unwinds the
				// whole recursion.
				if (foundFile != null) return foundFile;
			}
		}
		return null;
	}

	public void run() {
		Thread current = Thread.currentThread();
		searching = true;
		File found = searchDirectory(startingDirectoryPath);
		Thread active = thread;
		// If start has installed a newer worker, this one returns without touching results or
		// listeners. If stop cleared the field, active is null, so the partial result is still
		// stored and listeners get an aborted event.
		if (active != null && active != current) return;  // superseded by a newer search
		resultFile = found;
		searching = false;
		dispatchFindFileCompleted();
		// Cleared only if unchanged, so a search started meanwhile is not cancelled.
		if (thread == current) thread = null;
	}

	public void start() {
		// The older worker is not joined; it notices the change at its next check, which is why
		// run compares threads before publishing.
		if (thread != null) stop();
		thread = new Thread(this);
		thread.setName("FindFile");
		thread.start();
	}

	public void stop() {
		// Only clears the field; the worker sees this before its next directory or entry.
		thread = null;
	}

	public void setStopAfterFirstFind(boolean stopAfterFirst) {
		this.stopAfterFirst = stopAfterFirst;
	}

	public void setSubDirSearch(boolean searchSubDir) {
		this.searchSubDir = searchSubDir;
	}

	public void setOmitDirectory(String omitDir) {
		this.omitDir = omitDir;
	}

	public void setOmitSystemFiles(boolean omitSystemFiles) {
		this.omitSystemFiles = omitSystemFiles;
	}

	public void setOmitHiddenDirs(boolean omitHiddenDirs) {
		this.omitHiddenDirs = omitHiddenDirs;
	}

	public void setStartingDirectory(String directoryPath) {
		startingDirectoryPath = directoryPath;
	}

	public void startSearch(String fileName) {
		String[] fileNames = new String[1];
		fileNames[0] = fileName;
		startSearch(fileNames);
	}

	/**
	 * Fields are reset before the thread starts, e.g. searchProgress goes back to 0.
	 */
	public void startSearch(String[] fileNames) {
		searchFileNames = fileNames;
		searchProgress = 0;
		resultFile = null;  // always initialize results
		resultFileList = new Vector();
		start();  // FindFile begins its search
	}

	public void stopSearch() {
		stop();
	}

	public File getResultFile() {
		return resultFile;
	}
  
	public boolean isSearching() {
		return searching;
	}

	public int getSearchProgress() {
		return searchProgress;
	}

	public File getCurrentSearchDir() {
		// Returns null once a search is done, even though currentSearchDir still holds the last
		// directory.
		if (isSearching()) {
			return currentSearchDir;
		} else {
			return null;
		}
	}

	public synchronized void addFindFileListener(FindFileListener findFileListener) {
		findFileListenerList.addElement(findFileListener);
	}

	public synchronized void removeFindFileListener(FindFileListener findFileListener) {
		findFileListenerList.removeElement(findFileListener);
	}

	/**
	 * With stopAfterFirst the event carries resultFile, otherwise the list; e.g. two matches give
	 * MANY_FILES_FOUND with the first as getFile, and no match leaves FILE_NOT_FOUND. A stopped
	 * search overrides the status with SEARCH_ABORTED.
	 */
	public void dispatchFindFileCompleted() {
		FindFileListener listener;
		FindFileEvent e = new FindFileEvent();
		if (stopAfterFirst) {
			e.setFileFound(resultFile);
		} else {
			e.setFileList(resultFileList);
		}
		if (thread == null) e.setStatus(FindFileEvent.SEARCH_ABORTED);
		// The index advances inside the elementAt call.
		for(int i = 0; i < findFileListenerList.size(); ) {
			listener = (FindFileListener)findFileListenerList.elementAt(i ++);
			listener.findFileCompleted(e);
		}
	}

/** The current directory being searched is sent to any listeners. */
	public void dispatchSearching(File directory) {
		FindFileListener listener;
		FindFileEvent e = new FindFileEvent(directory);
		for(int i = 0; i < findFileListenerList.size(); ) {
			listener = (FindFileListener)findFileListenerList.elementAt(i ++);
			listener.searching(e);
		}
	}

/** Each discovered file is sent to any listeners. */
	public void dispatchFound(File file) {
		FindFileListener listener;
		FindFileEvent e = new FindFileEvent(file);
		for(int i = 0; i < findFileListenerList.size(); ) {
			listener = (FindFileListener)findFileListenerList.elementAt(i ++);
			listener.found(e);
		}
	}
}
