package drasanor.ftp.manager;

import java.util.Vector;

import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.FTPParameters;
import drasanor.ftp.utils.Semaphore;
import drasanor.ftp.utils.User;

/**
 * This class is used to manage a sequence of tasks that are required to
 * carry out an activity.  The static factory methods build the jobs for
 * the common activities, such as uploading, downloading or taking a file
 * offline.
 */
public class FTPJob extends Vector 
{
	/**
	 * Every element is expected to be an FTPTask, since taskAt and merge cast each one. A job can
	 * be built without a manager, but start, startAndStayConnected, stop and resume then throw
	 * with error id -1.
	 */
	private long jobID 			= 0;
	private FTPJobManager manager	= null;

	/**
	 * Constructor that takes the id of the job. 
	 * @param aJobID	the id that identifies the job.
	 */
	public FTPJob( long aJobID ) 
	{
		jobID = aJobID;
	}

	/**
	 * Constructor that takes the id of the job and the manager.
	 * @param aJobID	the id that identifies the job.
	 * @param aManager	the job manager that manages this job.
	 */
	public FTPJob( long aJobID, FTPJobManager aManager )
	{
		jobID = aJobID;
		manager = aManager;
	}
	
	/**
	 * Copy constructor that copies the tasks from original.
	 * @param original	the job whose tasks are copied.
	 */
	public FTPJob( FTPJob original )
	{
		// Only the tasks are copied, as shared references. The copy keeps job id 0 and has no
		// manager, so to run them they must be merged into a job that has one.
		addAll( original );
	}
	
	/**
	 * Retrieves the task at the position specified by index.
	 * @param index		The index into the list of tasks
	 * @return			The task at the specified index.
	 */
	public FTPTask taskAt( int index )
	{
		return ( (FTPTask) elementAt( index ) );
	}
	
	/**
	 * Adds the specified task to the job.
	 * @param aTask
	 */
	public long addTask( FTPTask aTask )
	{
		// Appends, so tasks stay in the order they were added. The returned id is the task's own
		// id, not its position.
		add( aTask );
		return aTask.id;
	}

	public long addTaskAtStart( FTPTask aTask )
	{
		// Puts the task ahead of all others and shifts the existing tasks up one position.
		insertElementAt( aTask, 0 );
		return aTask.id;
		
	}
	
	public long getJobID()
	{
		return( jobID );
	}

	public FTPJobManager getManager()
	{
		return( manager );
	}
	
	public void merge( FTPJob anotherJob )
	{
		// Appends the other job's task objects after this job's tasks. They are shared, not
		// copied, so anotherJob still holds them too.
		for( int i = 0; i < anotherJob.size(); ++ i )
			addTask( anotherJob.taskAt(i) );
	}
	
	public void start() throws FTPManagerException
	{
		if ( manager == null )
		{
			throw new FTPManagerException( 
				"Job has no manager.", -1 );
		}
		manager.startJob( this );
	}
	
	public void startAndStayConnected() throws FTPManagerException
	{
		if ( manager == null )
		{
			throw new FTPManagerException( 
				"Job has no manager.", -1 );
		}
		manager.startJob( this, true );
	}
	
	public void stop() throws FTPManagerException
	{
		if ( manager == null )
		{
			throw new FTPManagerException( 
				"Job has no manager.", -1 );
		}
		// No job is passed, so this call is not tied to this particular instance.
		manager.stopJob();
	}
	
	public void resume() throws FTPManagerException
	{
		if ( manager == null )
		{
			throw new FTPManagerException( 
				"Job has no manager.", -1 );
		}
		manager.resumeJob();
	}

	/**
	 * Checks that the calling user has access to download the file of the
	 * specified semaphore, otherwise throws an exception to describe the problem.
	 * The user must have access to the original (non-sanitized) file, and
	 * the file must not be locked for reading.
	 * @param aSemaphore - the semaphore of the file to check.
	 * @param aUser - the user requesting the download.
	 */
	private static void checkDownloadAccess( Semaphore aSemaphore, User aUser )
		throws Exception
	{
		// Administrators skip every other check, even a read lock. No other access check here has
		// this bypass.
		if ( aUser.isAdministrator() )
			return;

		// The lock holder may download even when the file is marked unreadable.
		if ( aSemaphore.isLockedByUser( aUser ) )
			return;		
		
		if ( !aSemaphore.isReadable() )
			throw new Exception( "This file is locked from reading.");

		// check that user has access to the file.
		if ( aUser.getFileAccess(aSemaphore.getOwnersOriginalFileName()) == User.ACCESS_NONE )
		{
			throw new Exception( 
				"You do not have access privlidges to download this file." );
		}
	}
	
	/**
	 * Unless the caller holds the lock, a write-locked file is refused first and its locker is
	 * named. Otherwise the caller needs read-write access to the original file name.
	 */
	private static void checkDeleteAccess( Semaphore aSemaphore, User aUser )
		throws Exception
	{
		// if the calling user has the file locked, then give permission
		// to delete.
		if ( aSemaphore.isLockedByUser( aUser ) )
			return;		

		// file is unlocked, now check other permissions.
		if ( !aSemaphore.isWritable() )
		{
			throw new Exception( "This file is locked from deleting.  " +
				"The file is locked by " + aSemaphore.getLockingUser() + 
				" at " + aSemaphore.getLockingLocation() + "." );
		}

		// check that user has access to the file.
		if ( aUser.getFileAccess(aSemaphore.getOwnersOriginalFileName()) != User.ACCESS_READ_WRITE )
		{
			throw new Exception( 
				"You do not have access privlidges to take this file offline." );
		}
	}	
	
	/**
	 * Order matters here. The lock holder passes first, then any locked file is refused, then
	 * non-writable files, then anyone without read-write access.
	 */
	private static void checkUploadAccess( Semaphore aSemaphore, User aUser )
		throws Exception
	{
		// if the calling user has the file locked, then give permission
		// to upload.
		if ( aSemaphore.isLockedByUser( aUser ) )
			return;

		// unauthorized users do not have locks and must be told about
		// other participators locks so they can try again later
		if ( aSemaphore.isFileLocked() )
		{
			// The locker's name and location are shown only when the semaphore says that
			// information is valid.
			if (! aSemaphore.isLockingUserInfoValid() )
			{
				throw new Exception( "This file is currently being modified by someone " +
					"else.  Wait a few minutes and try " +
					"again." );
			}
			else
			{
				throw new Exception( "This file currently being modified by " + 
					aSemaphore.getLockingUser() + " at " + 
					aSemaphore.getLockingLocation() + ".  " + 
					"Wait a few minutes and try again." );
			}
		}

		// this would also reject all locked users, so i test override first
		if ( !aSemaphore.isWritable() )
		{
			throw new Exception( "This file is locked from modifying by " +
				aSemaphore.getLockingUser() + " at " + aSemaphore.getLockingLocation() + "." );
		}
		
		// check that user has write access to the file.
		if ( aUser.getFileAccess(aSemaphore.getOwnersOriginalFileName()) != User.ACCESS_READ_WRITE )
		{
			throw new Exception( 
				"You do not have access priviledges to upload this file." );
		}
	}

	/**
	 * Unlike upload, this checks neither a lock nor the writable flag. Only holding the lock or
	 * having read-write access counts.
	 */
	private static void checkPutOnlineAccess( Semaphore aSemaphore, User aUser )
		throws Exception
	{
		// if the calling user has the file locked, then give permission
		// to put online.
		if ( aSemaphore.isLockedByUser( aUser ) )
			return;

		// check that user has write access to the file.
		if ( aUser.getFileAccess(aSemaphore.getOwnersOriginalFileName()) != User.ACCESS_READ_WRITE )
		{
			throw new Exception( 
				"You do not have access to put this file online." );
		}
	}

	/**
	 * The check runs before any task is built, so a refused user gets an exception and no job. The
	 * tasks are the same as in createSendFileJob. The file is copied from its upload map directory
	 * into the account directory, uploaded from that copy, and then its semaphore is uploaded.
	 */
	public static FTPJob createPutOnlineJob(
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser )
			throws Exception
	{
		// check whether the user has permission to put the file online;
		// if not then an exception is thrown and no job is created
		checkPutOnlineAccess( aSemaphore, aUser );

		FTPJob j		= new FTPJob( aJobID, aManager );
		FTPParameters p	= aManager.getFTPParameters();
		String unsanFileName = aSemaphore.getOwnersOriginalFileName();
		String sanFileName = aSemaphore.getOwnersSanitizedFileName();
		
		String fullLocUnsanInAppName = p.getUploadMapDir(unsanFileName) + 
			java.io.File.separator + unsanFileName;
		// getLocalPathIntoAccount is joined without a separator, so it must already end with one
		// for the path to fall inside the account directory.
		String fullLocUnsanInAccountName = aManager.getLocalPathIntoAccount() +
			unsanFileName;
			
		j.addTask( FTPTask.createLocalCopyTask( 
			fullLocUnsanInAppName, 
			fullLocUnsanInAccountName,
			false,
			"Preparing to upload file:  " + unsanFileName ) );

		j.addTask( FTPTask.createUploadTask( 
			fullLocUnsanInAccountName, 
			unsanFileName,
			sanFileName,
			true,
			true,
			"Uploading file: " + unsanFileName ) );

			// upload the semaphore
		j.addTask( FTPTask.createUploadSemaphoreTask( aSemaphore, aUser,
			"Uploading file information for " + unsanFileName + "." ) );

		return( j );
	}

	/**
	 * The remote semaphore and remote file are deleted first, under their sanitized names. Then
	 * the local semaphore copy is deleted, and last the local file under its original name.
	 */
	public static FTPJob createTakeOfflineJob(
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser )
			throws Exception
	{
		// check whether the user has permission to take the file offline;
		// if not then an exception is thrown and no job is created
		checkDeleteAccess( aSemaphore, aUser );

		FTPJob j		= new FTPJob( aJobID, aManager );
		String unsanFileName = aSemaphore.getOwnersOriginalFileName();
		String sanFileName = aSemaphore.getOwnersSanitizedFileName();
		String sanSemName = aSemaphore.getSemaphoreFileName();
		
		String fullLocSanSemName = aManager.getLocalPathIntoAccount() + 
			sanSemName;
		String fullLocUnsanFileName = aManager.getLocalPathIntoAccount() +
			unsanFileName;
			
		j.addTask( FTPTask.createRemoteDeleteTask( 
			sanSemName, 
			false, 
			"Taking offline for information for " + unsanFileName + "." ) );

		j.addTask( FTPTask.createRemoteDeleteTask( 
			sanFileName, 
			false, 
			"Taking offline file: " + unsanFileName ) );

		j.addTask( FTPTask.createLocalDeleteTask( 
			fullLocSanSemName, 
			false,
			"Deleting local file information for " + unsanFileName + "." ) );

		j.addTask( FTPTask.createLocalDeleteTask( 
			fullLocUnsanFileName, 
			false,
			"Deleting local file: " + unsanFileName ) );

		return( j );
	}

	public static FTPJob createReceiveFileJob(
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser )
			throws Exception
	{
		// check whether the user has permission to download the file;
		// if not then an exception is thrown and no job is created
		checkDownloadAccess( aSemaphore, aUser );

		FTPJob j		= new FTPJob( aJobID, aManager );
		FTPParameters p	= aManager.getFTPParameters();
		String unsanFileName = aSemaphore.getOwnersOriginalFileName();
		
		String fullLocUnsanFileName = aManager.getLocalPathIntoAccount() +
			unsanFileName;
		
		String fullRemUnsanFileName = p.pLocalDataFilesDefault + 
			p.pFTPPathSeparator + unsanFileName;

		// There is only one task: downloading the semaphore's file into the account directory.
		j.add( FTPTask.createDownloadTask( 
				aSemaphore,
				aManager.getLocalPathIntoAccount(), 
				true,
				"Downloading " + aSemaphore.getDescription() ) );
		return( j );
	}

	public static FTPJob createSendFileJob(
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser )
			throws Exception
	{
		// check whether the uploading user has permissions on the file;
		// if not then an exception is thrown and no job is created
		checkUploadAccess( aSemaphore, aUser );

		FTPJob j		= new FTPJob( aJobID, aManager );
		FTPParameters p	= aManager.getFTPParameters();
		String unsanFileName = aSemaphore.getOwnersOriginalFileName();
		String sanFileName = aSemaphore.getOwnersSanitizedFileName();
		
		String fullLocUnsanInAppName = p.getUploadMapDir(unsanFileName) + 
			java.io.File.separator + unsanFileName;
		String fullLocUnsanAccountName = aManager.getLocalPathIntoAccount() +
			unsanFileName;
			
		j.addTask( FTPTask.createLocalCopyTask( 
			fullLocUnsanInAppName, 
			fullLocUnsanAccountName,
			false,
			"Preparing to upload file:  " + unsanFileName ) );

		j.addTask( FTPTask.createUploadTask( 
			fullLocUnsanAccountName, 
			unsanFileName,
			sanFileName,
			true,
			true,
			"Uploading file: " + unsanFileName ) );

			// upload the semaphore
		j.addTask( FTPTask.createUploadSemaphoreTask( aSemaphore, aUser,
			"Uploading file information for " + unsanFileName + "." ) );

		return( j );
	}

	/**
	 * Headquarters is opened before the messages file is downloaded. The file lands in the
	 * temporary download path, not the account directory.
	 */
	public static FTPJob createCheckMessagesJob(
		FTPJobManager aManager, 
		long aJobID )
	{
		FTPParameters p		= aManager.getFTPParameters();
		FTPJob j 			= new FTPJob( aJobID, aManager );

		j.addTask( FTPTask.createOpenHeadquarters( aManager,
			"Connecting to Drasanor Headquarters." ) );
		j.addTask( 
			FTPTask.createDownloadTask( 
				p.pMessagesFileName, aManager.getLocalDownloadTempPath(), 
					true, 
					"Checking for messages.",
					false ) );

		return( j );
	}
	
	/**
	 * The order is: connect to the root, fetch system preferences, open the account, fetch its
	 * preferences, then report completion. useIDOnly is passed to both the root open and the
	 * account open.
	 */
	public static FTPJob createValidateOnlineJob(
		FTPJobManager aManager, 
		long aJobID,
		Account aAccount,
		boolean useIDOnly )
	{
		FTPJob j 				= new FTPJob( aJobID, aManager );

		j.addTask( FTPTask.createOpenRootDirectory( aManager, 
			"Connecting to a Drasanor server...", useIDOnly ) );

		j.addTask( FTPTask.createDownloadSystemPrefsTask( aManager ) );
		
		j.addTask( FTPTask.createOpenAccountTask( aManager, 
			  aAccount, useIDOnly, false,
			  " Checking account: " + aAccount.getAccountID() ) );

		j.addTask( FTPTask.createDownloadAccountPrefsTask( aManager ) );

		j.addTask( FTPTask.createMessageTask( "Online verification check completed." ) );

		return( j );
	}

	/**
	 * Rewrites the semaphore under a lock. The current name is renamed to the next version's
	 * locked name, the changed semaphore is uploaded there, and it is then renamed to the unlocked
	 * next-version name. Version n therefore ends up as n+1.
	 */
	public static FTPJob createUploadSecureSemaphoreJob( 
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser,
		boolean aReadable,
		boolean aWritable )
			throws Exception
	{
		// check whether the the uploading user has permissions on the file;
		// if not then an exception is thrown and no job is created
		checkUploadAccess( aSemaphore, aUser );

		String name = aSemaphore.getSemaphoreFileName();
		String namePlus1 = aSemaphore.incrementFileNameVersion( 1 );
		String namePlus1Locked = Semaphore.setFileLocked( namePlus1, true );
		// The locking user and read/write flags are set on this derived semaphore, and this is the
		// one that gets uploaded.
		Semaphore semOfNamePlus1Locked = new Semaphore( aSemaphore, namePlus1Locked );
		// The lock records the new version taken from namePlus1.
		semOfNamePlus1Locked.setLockingUserInfo( aUser, 
			Semaphore.extractFileNameVersion( namePlus1 ) );
		semOfNamePlus1Locked.setReadWriteProperty( aReadable, aWritable );
		
		FTPJob j = new FTPJob( aJobID, aManager );
		
		j.addTask( FTPTask.createRemoteRenameTask( name, namePlus1Locked, true,
			"locking semaphore x(n+1) to update it" ) );
		j.addTask( FTPTask.createUploadSemaphoreTask( semOfNamePlus1Locked, aUser,
			"uploading modified semaphore" ) );
		j.addTask( FTPTask.createRemoteRenameTask( namePlus1Locked, namePlus1, true,
			"unlock modified semaphore" ) );

		return( j );
	}
	
	/**
	 * Follows the same lock, upload, unlock pattern as createUploadSecureSemaphoreJob. The file
	 * upload comes before the unlock, so the semaphore keeps its locked name until the file upload
	 * task has run.
	 */
	public static FTPJob createSendSecureFileJob( 
		FTPJobManager aManager, 
		long aJobID,
		Semaphore aSemaphore, 
		User aUser,
		boolean aReadable,
		boolean aWritable )
			throws Exception
	{
		// check whether the the uploading user has permissions on the file
		checkUploadAccess( aSemaphore, aUser );

		// this section of tasks is smart and is able to update a locked
		// version.  tasks to upload a semaphore on this version will be 
		// able to because it knows who locked it is the user
		
		// Create the pattern of the locked+changed semaphore
		String name = aSemaphore.getSemaphoreFileName();
		String namePlus1 = aSemaphore.incrementFileNameVersion( 1 );
		String namePlus1Locked = Semaphore.setFileLocked( namePlus1, true );
		Semaphore semOfNamePlus1Locked = new Semaphore( aSemaphore, namePlus1Locked );
		
		semOfNamePlus1Locked.setLockingUserInfo( aUser, 
			Semaphore.extractFileNameVersion( namePlus1 ) );
		
		semOfNamePlus1Locked.setReadWriteProperty( aReadable, aWritable );
		
		// Create the tasks ...
		FTPJob j = new FTPJob( aJobID, aManager );
		j.addTask( FTPTask.createRemoteRenameTask( name, namePlus1Locked, true,
			"locking semaphore x(n+1) to update it" ) );
		j.addTask( FTPTask.createUploadSemaphoreTask( semOfNamePlus1Locked, aUser,
			"uploading modified semaphore" ) );
		
		String unsanFileName = aSemaphore.getOwnersOriginalFileName();
		String sanFileName = aSemaphore.getOwnersSanitizedFileName();

		String fullLocUnsanAccountName = aManager.getLocalPathIntoAccount() + java.io.File.separator + unsanFileName;
			
		j.addTask( FTPTask.createUploadTask( 
			fullLocUnsanAccountName, 
			unsanFileName,
			sanFileName,
			true,
			true,
			"Uploading file: " + unsanFileName ) );

		// unlock the modified semaphore
		j.addTask( FTPTask.createRemoteRenameTask( namePlus1Locked, namePlus1, 
				true,
			"unlock modified semaphore" ) );
		
		return( j );
	}
}
