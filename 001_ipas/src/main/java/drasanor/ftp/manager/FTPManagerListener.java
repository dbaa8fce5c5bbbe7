/*
 * Callbacks a job manager's listener implements, one for each thing it can hear of: task and job
 * start, finish and abort, transfer progress, operator messages, connection status changes, and
 * installation approval or ban.
 */
package drasanor.ftp.manager;

import java.util.EventListener;

/**
 * The listener interface for receiving FTPManagerEvent objects.
 */
public interface FTPManagerListener extends EventListener {
	
	public abstract void taskStarted( FTPManagerEvent e );
	public abstract void taskFinished( FTPManagerEvent e );
	public abstract void jobStarted( FTPManagerEvent e );
	public abstract void jobFinished( FTPManagerEvent e );
	public abstract void jobAborted( FTPManagerEvent e );
	public abstract void taskProgress( FTPManagerEvent e );
	public abstract void operatorMessageReceived( FTPManagerEvent e );
	public abstract void connectionStatusChanged( FTPManagerEvent e );
	public abstract void installationApproved( FTPManagerEvent e );
	public abstract void installationBanned( FTPManagerEvent e );
}
