/*
 * Keeps leader board entries in a hashtable keyed by script ID, where each value is a Vector of
 * LeaderBoardName kept in descending score order after each load. setListData rebuilds the table
 * from a remote FTP listing of ".scr" files, keeps only the higher score when a script and
 * performer pair repeats, records the dropped file names, then sorts and writes everything to the
 * leaders ini file. recallListData reloads that ini file and rejects it when the stored checksum
 * does not balance. Performer names and drill titles come from masterCastList.ini files in
 * subdirectories of simDir whose names start with "+". buildPurgeJob turns expired and duplicate
 * file names into an FTP job of remote deletes.
 */
package drasanor.py3dtools.sim;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import drasanor.ftp.manager.FTPFileInfo;
import drasanor.ftp.manager.FTPFileInfoList;
import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.utils.Account;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

/**
 * Keys are script IDs as decimal strings from Long.toString, so the long and String overloads
 * reach the same entries.
 */
public class LeaderBoardData extends Hashtable
{
	public static String LDR_BRD_FILE_SUFFIX = ".scr";
	/**
	 * Set to the current time by setListData or restored by recallListData, and saved as
	 * Download/Time.
	 */
	private long lastDownloadTime = 0;
	/**
	 * File names of entries discarded as lower-scored duplicates; cleared at the start of each
	 * setListData.
	 */
	private Vector duplicateFileNames = new Vector();
	
	private String simDir, leadersIniFile;
	
	public LeaderBoardData( String pathToSimDir, String fullPathToLeadersIniFile )
	{
		simDir = pathToSimDir;
		leadersIniFile = fullPathToLeadersIniFile;
	}
	
	/**
	 * Returns the name from the first masterCastList.ini, in directory-listing order, whose FILES
	 * section lists the script; the name is read from section ":"+scriptID under the performer ID.
	 * Returns "" when simDir cannot be listed, no list has the script, or the performer is absent.
	 */
	String findNameFromMasterCastLists( String scriptID, short performerID )
	{
		
		String[] list;
		list = new File( simDir ).list();
		if( list == null ) return "";
		for( int i=0 ; i<list.length ; i++ )
		{
			if( list[i].startsWith( "+" ) )
			{
				String path = simDir + "/" + list[i] + "/masterCastList.ini";
				IniFile iniFile = new IniFile( path );
				if( iniFile.getLine( "FILES", scriptID, null ) != null )
				{
					//We found the table.
					return  iniFile.getLine(":"+scriptID,
										   performerID + "", "" );
				}
			}
		}
		return "";
	}
	
	String findNameFromMasterCastLists( long scriptID, short performerID )
	{
		return findNameFromMasterCastLists( Long.toString( scriptID ), performerID );
	}
	
	/**
	 * Writes one ":"+scriptID section per script, mapping performer ID to score, and stores the
	 * sum of all entry checksums as Download/Key. Names are not stored, so recallListData
	 * re-derives them from the cast lists; a changed cast list or an edited score then breaks the
	 * checksum balance. IO errors are printed, not thrown.
	 */
	private void saveToIniFile()
	{
		try
		{
			IniFile leaderFile = new IniFile( leadersIniFile );
			leaderFile.removeAll();
			
			Enumeration scriptIDs = keys();
			Vector names;
			LeaderBoardName name;
			String section;
			String scriptID;
			long checkSum = 0;
			
			while( scriptIDs.hasMoreElements() )
			{
				scriptID = (String) scriptIDs.nextElement();
				
				//Setup the section
				section = ":" + scriptID;
				
				names = (Vector) get( scriptID );
				
				for( int i=0 ; i<names.size() ; i++ )
				{
					name = (LeaderBoardName) names.elementAt( i );
					
					leaderFile.setIntLine( section,
										  name.getPerformerIDStr(),
										  name.getScore() );
					
					checkSum += name.getCheckSum();
				}
			}
			leaderFile.setLongLine( "Download", "Time", lastDownloadTime );
			leaderFile.setLongLine( "Download", "Key", checkSum );
			
			leaderFile.save();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Exchange sort in place, highest score first: after pass i, position i holds the largest
	 * score of i..n-1. Example: scores [3,7,5] become [7,3,5] and then [7,5,3].
	 */
	private void sortByScore( Vector names )
	{
		
		int n = names.size();
		for( int i=0 ; i<n ; i++ )
		{
			for( int j=i+1 ; j<n ; j++ )
			{
				int iScore = ((LeaderBoardName) names.elementAt( i )).getScore();
				int jScore = ((LeaderBoardName) names.elementAt( j )).getScore();
				
				if( iScore < jScore )
				{ //Sort
					Object a = names.elementAt( i );
					Object b = names.elementAt( j );
					names.setElementAt( b, i );
					names.setElementAt( a, j );
				}
			}
		}
	}
	
	private void sortAllByScore()
	{
		Enumeration scriptIDs = keys();
		while( scriptIDs.hasMoreElements() )
		{
			sortByScore( (Vector) get( (String) scriptIDs.nextElement() ) );
		}
	}
	
	public long getLastDownload()
	{
		return lastDownloadTime;
	}
	
	/**
	 * Creates and stores an empty Vector for an unknown script, so every lookup through here adds
	 * the key and never returns null.
	 */
	public Vector getNamesFor( String scriptID )
	{
		Vector names = (Vector) get( scriptID );
		if( names == null )
		{
			names = new Vector();
			put( scriptID, names );
		}
		return names;
	}
	
	
	public Vector getNamesFor( long scriptID )
	{
		return getNamesFor( Long.toString( scriptID ) );
	}
	
	public String[] getFileNameListFor( String scriptID )
	{
		Vector list = getNamesFor( scriptID );
		String result[] = new String[list.size()];
		for( int i=0 ; i<list.size() ; i++ )
		{
			result[i] = ((LeaderBoardName) list.elementAt( i )).getFileName();
		}
		return result;
	}
	
	public String[] getDuplicateList()
	{
		String[] list = new String[duplicateFileNames.size()];
		duplicateFileNames.copyInto( list );
		return list;
	}
	
	
	/**
	 * Linear search of one script's entries by performer ID; null if none matches.
	 */
	public LeaderBoardName getName( long scriptID, short performerID )
	{
		Vector names = getNamesFor( scriptID );
		LeaderBoardName aName;
		for( int i=0 ; i<names.size() ; i++ )
		{
			aName = (LeaderBoardName) names.elementAt( i );
			if( aName.getID() == performerID )
			{
				return aName;
			}
		}
		return null;
	}
	
	
	/**
	 * Rebuilds the whole table from the listing; the duplicate list, download time and previous
	 * entries are all reset first.
	 */
	public void setListData( FTPFileInfoList ftpFileList )
	{
		FTPFileInfo fileInfo;
		
		LeaderBoardName newName, oldName;
		String fileName;
		
		duplicateFileNames.removeAllElements();
		
		lastDownloadTime = System.currentTimeMillis();
		
		clear();
		
		for( int i=0 ; i<ftpFileList.size() ; i++ )
		{
			fileInfo = ftpFileList.infoAt( i );
			fileName = fileInfo.getSanitizedFileName();
			// Files without the .scr suffix are ignored.
			if( FileUtils.hasSuffix( fileName, LDR_BRD_FILE_SUFFIX ) )
			{
				newName = new LeaderBoardName( this, fileInfo );
				
				oldName = getName( newName.getScriptID(), newName.getID() );
				// Example: an existing score of 40 and a new one of 55 put the new entry at the
				// old one's index and queue the old file for deletion; equal scores keep the old
				// entry and queue the new file.
				if( oldName != null )
				{
					//Check to see which is better.
					//Either way, one of them gets thrown out.
					if( oldName.getScore() < newName.getScore() )
					{
						//Make the old score the new score--and we'll throw the old one out.
						Vector names = getNamesFor( newName.getScriptID() );
						names.setElementAt( newName, names.indexOf( oldName ) );
						duplicateFileNames.add( oldName.getFileName() );
					}
					else
					{
						duplicateFileNames.add( newName.getFileName() );
					}
					
				}
				else
				{
					getNamesFor( newName.getScriptID() ).add( newName );
				}
			}
		}
		
		// Sort before saving so the table is in score order once this method returns.
		sortAllByScore();
		
		saveToIniFile();
	}
	
	public boolean recallListData()
	{
		clear();
		IniFile leaderFile = new IniFile( leadersIniFile );
		lastDownloadTime = leaderFile.getLongLine( "Download", "Time", 0 );
		String[] sections = leaderFile.getListOfSections();
		// Starts from the saved total; each restored entry's checksum is subtracted, so an
		// unchanged file ends at zero.
		long checkSum = leaderFile.getLongLine( "Download", "Key", 0 );
		
		String performerIDStrs[];
		String scriptIDStr, section;
		String performerName;
		short performerID;
		long scriptID;
		int performerScore;
		LeaderBoardName name;
		
		for( int i=0 ; i<sections.length ; i++ )
		{
			section = sections[i];
			if( section.startsWith( ":" ) )
			{
				scriptIDStr = section.substring( 1 );
				// A section name after ":" that is not a decimal long throws NumberFormatException
				// out of this method.
				scriptID = Long.parseLong( scriptIDStr );
				
				performerIDStrs = leaderFile.getSectionList( section );
				for( int j=0 ; j<performerIDStrs.length ; j++ )
				{
					performerID = Short.parseShort( performerIDStrs[j] );
					performerName = findNameFromMasterCastLists(
							scriptIDStr, performerID );
					performerScore = leaderFile.getIntLine(
							section, performerIDStrs[j], 0 );
					
					name = new LeaderBoardName( this, performerName, performerID,
												scriptID, performerScore );
					getNamesFor( scriptIDStr ).add( name );
					
					checkSum -= name.getCheckSum();
				}
			}
		}
		
		// On a mismatch the table is emptied and false returned; lastDownloadTime keeps the value
		// read from the file.
		if( checkSum != 0 )
		{
			clear();
			return false;
		}
		else
		{
			sortAllByScore();
			return true;
		}
	}
	
	/**
	 * Case-insensitive match on the performer name, first in score order; -1 when no entry
	 * matches.
	 */
	public int getScoreFor( String scriptID, String name )
	{
		Vector names;
		LeaderBoardName aName;
		names = getNamesFor( scriptID );
		for( int i=0 ; i<names.size() ; i++ )
		{
			aName = (LeaderBoardName) names.elementAt( i );
			if( aName.getName().equalsIgnoreCase( name ) )
			{
				return aName.getScore();
			}
		}
		return -1;
	}
	
	public int getScoreFor( long scriptID, String name )
	{
		return getScoreFor( Long.toString( scriptID ), name );
	}
	
	/**
	 * maxScore starts at 0, so only a strictly positive score can win; an empty list or all scores
	 * at or below 0 gives null. Ties go to the earliest entry.
	 */
	public LeaderBoardName getLeader( String scriptID )
	{
		int maxScore = 0;
		LeaderBoardName winner = null;
		LeaderBoardName name;
		Vector names = getNamesFor( scriptID );
		
		for( int i=0 ; i<names.size() ; i++ )
		{
			name = (LeaderBoardName) names.elementAt( i );
			if( name.getScore() > maxScore )
			{
				maxScore = name.getScore();
				winner = name;
			}
		}
		
		return winner;
	}
	
	/**
	 * Reads TITLES only from the first "+" directory in listing order; null if that file lacks the
	 * script, "" if simDir cannot be listed.
	 */
	public String getDrillTitleFor( String scriptID )
	{
		String[] list;
		list = new File( simDir ).list();
		if( list == null ) return "";
		for( int i=0 ; i<list.length ; i++ )
		{
			if( list[i].startsWith( "+" ) )
			{
				String path = simDir + "/" + list[i] + "/masterCastList.ini";
				IniFile iniFile = new IniFile( path );
				return iniFile.getLine( "TITLES", scriptID, null );
			}
		}
		return null;
	}
	
	public int totalParticipantsFor( String scriptID )
	{
		Vector names = getNamesFor( scriptID );
		return names == null ? 0 : names.size();
	}
	
	public boolean isLeader( String scriptID, String name )
	{
		LeaderBoardName winner = getLeader( scriptID );
		return winner == null ? false : winner.getName().equalsIgnoreCase( name );
	}
	
	/**
	 * Collects file names of entries whose remote file is at least olderThanDays whole days old,
	 * across all scripts.
	 */
	public String[] getPurgeList( int olderThanDays )
	{
		Vector purgeList = new Vector();
		LeaderBoardName name;
		String scriptID;
		Vector names;
		
		Enumeration scriptIDs = keys();
		while( scriptIDs.hasMoreElements() )
		{
			scriptID = (String) scriptIDs.nextElement();
			names = getNamesFor( scriptID );
			for( int i=0 ; i<names.size() ; i++ )
			{
				name = (LeaderBoardName) names.elementAt( i );
				if( name.isExpired( olderThanDays ) )
				{
					purgeList.add( name.getFileName() );
				}
			}
		}
		String result[] = new String[purgeList.size()];
		purgeList.copyInto( result );
		return result;
	}
	
	/**
	 * Entries restored by recallListData carry no file, so only entries from an FTP listing
	 * contribute names.
	 */
	public String[] toStringList()
	{
		Vector list = new Vector();
		Enumeration scriptIDs;
		String scriptID;
		Vector names;
		LeaderBoardName name;
		
		scriptIDs = keys();
		while( scriptIDs.hasMoreElements() )
		{
			scriptID = (String) scriptIDs.nextElement();
			names = getNamesFor( scriptID );
			for( int i=0 ; i<names.size() ; i++ )
			{
				name = (LeaderBoardName) names.elementAt( i );
				if( name.getFileName() != null )
					list.add( name.getFileName() );
			}
		}
		
		String result[] = new String[list.size()];
		list.copyInto( result );
		return result;
	}
	
	/**
	 * Returns null when nothing needs deleting; otherwise tasks run in order: open root, open
	 * account, delete expired files, then delete duplicates, each delete with a numbered progress
	 * message.
	 */
	public FTPJob buildPurgeJob( FTPJobManager ftpManager,
								 long jobID,
								 Account account,
								 int days )
	{
		String[] expiredFileNames = getPurgeList( days );
		String[] duplicateFileNames = getDuplicateList();
		
		if( expiredFileNames.length == 0 && duplicateFileNames.length == 0 )
			return null;
		
		
		FTPJob job = new FTPJob( jobID, ftpManager );
		
		job.addTask( FTPTask.createOpenRootDirectory( ftpManager,
													  "Connecting to a 3D Java Interactive server..." ) );
		
		
		job.addTask( FTPTask.createOpenAccountTask( ftpManager,
													account,
													false,
													false,
													"Opening account: " +
													account.getAccountName() ) );
		
		for( int i=0 ; i<expiredFileNames.length ; i++ )
		{
			job.addTask( FTPTask.createRemoteDeleteTask(
					expiredFileNames[i],
					false,
					"Removing expired leader board names. " +
					(i+1) + " of " + expiredFileNames.length ) );
		}
		for( int i=0 ; i<duplicateFileNames.length ; i++ )
		{
			job.addTask( FTPTask.createRemoteDeleteTask(
					duplicateFileNames[i],
					false,
					"Removing duplicated leader board names. " +
					(i+1) + " of " + duplicateFileNames.length ) );
		}
		return job;
	}
}
