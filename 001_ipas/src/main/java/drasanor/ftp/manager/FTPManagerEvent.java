/*
 * Holds what a job manager reports to its listeners: an event kind code, and optionally the task
 * involved, an error, a progress message or a completion percentage. Every constructor chains down
 * to the two-argument one, which sets the manager as the event source and copies its connection
 * status, and each longer constructor then adds its own field. The job id is not stored; it is
 * read from the source manager whenever asked.
 */
package drasanor.ftp.manager;

import java.util.EventObject;

public class FTPManagerEvent extends EventObject 
{
	/**
	 * Kind codes 1 to 11, stored in eventType and tested with isEventType; the kind decides which
	 * accessors carry meaningful values.
	 */
	public static int TASK_STARTED_EVENT		= 0x01;
	public static int TASK_FINISHED_EVENT		= 0x02;
	public static int JOB_STARTED_EVENT			= 0x03;
	public static int JOB_FINISHED_EVENT		= 0x04;
	public static int JOB_ABORTED_EVENT			= 0x05;
	public static int CONNECTION_STATUS_EVENT	= 0x06;
	public static int INSTALLATION_STATUS_EVENT	= 0x07;
	public static int FILE_TRANSFER_PROGRESS	= 0x08;
	public static int INSTALLATION_APPROVED		= 0x09;
	public static int INSTALLATION_BANNED		= 0x0A;
	public static int FTP_OPERATOR_MESSAGE		= 0x0B;
	
	private FTPTask task 						= null;
	private int eventType 						= 0;
	private FTPManagerException exception		= null;
	/**
	 * This default is always replaced, because every constructor passes through the one that
	 * copies the manager's status.
	 */
	private int connectionStatus 				= FTPJobManager.CONNECTION_UNKNOWN;
	private String progressMessage 				= null;
	private int percentComplete					= 0;

	public FTPManagerEvent( int aEventType, FTPJobManager aManager )
	{
		super( aManager );
		eventType = aEventType;
		// A snapshot taken when the event is built, so later status changes on the manager do not
		// show up in this event.
		connectionStatus = aManager.getConnectionStatus();
	}

	public FTPManagerEvent( int aEventType, FTPJobManager aManager, FTPTask aTask )
	{
		this( aEventType, aManager );
		task = aTask;
	}

	public FTPManagerEvent( int aEventType, FTPJobManager aManager, 
		FTPTask aTask, String aProgressMessage )
	{
		this( aEventType, aManager, aTask );
		progressMessage = aProgressMessage;
	}
	
	public FTPManagerEvent( int aEventType, FTPJobManager aManager, String aProgressMessage )
	{
		this( aEventType, aManager );
		progressMessage = aProgressMessage;
	}

	public FTPManagerEvent( int aEventType, FTPJobManager aManager, 
		FTPTask aTask, FTPManagerException ex )
		{
			this( aEventType, aManager, aTask );
			exception = ex;
		}

	/**
	 * The only place percentComplete is set; every other event reports 0.
	 */
	public static FTPManagerEvent createProgressMessage( 
		FTPJobManager aManager, FTPTask task, int percComplete )
	{
		FTPManagerEvent e = new FTPManagerEvent( FILE_TRANSFER_PROGRESS, aManager, task );
		e.percentComplete = percComplete;
		return( e );
	}
	public int getEventType()
	{
		return( eventType );
	}

	public boolean isEventType( int aEventType )
	{
		return( aEventType == eventType );
	}
	
	/**
	 * Needs an event built with a task; with a null task this call throws a NullPointerException.
	 */
	public boolean isTaskType( int aTaskType )
	{
		return( task.isType( aTaskType ) );
	}
		
	public FTPJobManager getTaskManager()
	{
		return( (FTPJobManager) getSource() );
	}
	
	public int getConnectionStatus()
	{
		return( connectionStatus );
	}
	
	public long getTaskID()
	{
		// Events without a task report -1, so isTaskID(-1) is true for them.
		if ( task == null )
			return( -1 );
		return( task.id );
	}

	public boolean isTaskID( long aID )
	{
		return( getTaskID() == aID );
	}

	public FTPTask getTask()
	{
		return( task );
	}

	public long getJobID()
	{
		// Asks the manager for its current job at call time, so an event read after the manager
		// has moved on gives the newer job's id.
		return( ( (FTPJobManager) getSource() ).getCurrentJobID() );
	}

	public boolean isJobID( long aID )
	{
		return( getJobID() == aID );
	}

	public int getPercentComplete()
	{
		return( percentComplete );
	}
		
	public String getProgressMessage()
	{
		// Fallback order: the explicit message, then the task's own message, then an empty string;
		// a progress event from createProgressMessage has no explicit message, so it shows its
		// task's text.
		if ( progressMessage != null )
			return( progressMessage );
		
		if ( task != null )
			return( task.message );
			
		return( "" );
	}
	
	public String getErrorMessage()
	{
		// Null and -1 below mean the event was built without an exception.
		if ( exception != null )
			return( exception.getMessage() );
		
		return( null );
	}
	
	public long getErrorID()
	{
		if ( exception != null )
			return( exception.getErrorID() );
		return( -1 );
	}
}
