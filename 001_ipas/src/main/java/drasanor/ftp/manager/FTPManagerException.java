/*
 * A checked exception for the FTP manager that carries a numeric error code beside its message.
 * The constants 1 to 22 name the codes, and callers test them with isErrorID. The no-argument
 * constructor leaves the code at 0, which matches none of them, while jobs without a manager throw
 * with -1.
 */
package drasanor.ftp.manager;

public class FTPManagerException extends Exception {
	public static int FTP_LOGON_ERROR 			= 0x01;
	public static int FILE_UPLOAD_ERROR			= 0x02;
	public static int FILE_DOWNLOAD_ERROR		= 0x03;
	public static int LOCAL_FILE_RENAME_ERROR	= 0x04;
	public static int LOCAL_FILE_DELETE_ERROR 	= 0x05;
	public static int ACCOUNT_NOT_FOUND_ERROR	= 0x06;
	public static int DELETE_REMOTE_FILE_ERROR	= 0x07;
	public static int RENAME_REMOTE_FILE_ERROR	= 0x08;
	public static int FILE_UNZIP_ERROR			= 0x09;
	public static int FTP_SETUP_ERROR			= 0x0A;
	public static int ACCESS_DENIED_EXPIRED		= 0x0B;
	public static int ACCESS_DENIED_SN			= 0x0C;
	public static int ACCESS_DENIED_CID			= 0x0D;
	public static int ACCESS_DENIED_STATUS		= 0x0E;
	public static int FILE_ZIP_ERROR			= 0x0F;
	public static int FILE_NOT_FOUND			= 0x10;
	public static int TOO_BUSY_TO_START			= 0x11;
	public static int INSTALLATION_APPROVED		= 0x12;
	public static int INSTALLATION_DENIED		= 0x13;
	public static int NO_TASK_LIST				= 0x14;
	public static int ROOTDIR_NOT_FOUND_ERROR	= 0x15;
	public static int HEADQUARTERS_NOT_FOUND_ERROR = 0x16;

	private int errorID = 0;
	
	public FTPManagerException()
	{
		super();
	}
	
	public FTPManagerException( String errorMsg, int errorID )
	{
		super( errorMsg );
		this.errorID = errorID;
	}
	
	public int getErrorID()
	{
		return( errorID );
	}
	
	public boolean isErrorID( int errorID )
	{
		// The parameter shadows the field, so this.errorID is the stored code.
		return( this.errorID == errorID );
	}
}
