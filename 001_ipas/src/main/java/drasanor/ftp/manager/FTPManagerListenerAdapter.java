/*
 * Gives every listener method an empty body, so a subclass overrides only the callbacks it cares
 * about and silently ignores the rest.
 */
package drasanor.ftp.manager;

public class FTPManagerListenerAdapter implements FTPManagerListener {

	public void taskStarted(FTPManagerEvent e) {}
	public void taskFinished(FTPManagerEvent e) {}
	public void jobStarted(FTPManagerEvent e) {}
	public void jobFinished(FTPManagerEvent e) {}
	public void jobAborted(FTPManagerEvent e) {}
	public void taskProgress(FTPManagerEvent e) {}
	public void connectionStatusChanged(FTPManagerEvent e) {}
	public void operatorMessageReceived(FTPManagerEvent e) {}
	public void installationApproved(FTPManagerEvent e) {}
	public void installationBanned(FTPManagerEvent e) {}
}
