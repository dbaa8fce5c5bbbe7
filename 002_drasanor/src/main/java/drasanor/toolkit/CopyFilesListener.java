/*
 * No-op callbacks: CopyFiles calls copying for each copied file and copyFilesCompleted once per
 * run.
 */
package drasanor.toolkit;

public class CopyFilesListener {

	public void copying(CopyFilesEvent e) { }
	public void copyFilesCompleted(CopyFilesEvent e) { }

}
