/*
 * Holds one leader board entry: performer ID, script ID, score and the performer name looked up
 * through its owner. An entry is built either from a remote ".scr" file whose name encodes the
 * script ID, performer ID and score in base 35, or from values restored from the leaders ini file.
 * It also provides a fixed-width display line, the checksum LeaderBoardData balances, and an
 * expiry test based on the remote file time.
 */
package drasanor.py3dtools.sim;

import drasanor.ftp.manager.FTPFileInfo;

public class LeaderBoardName
{
	public static long MILLIS_PER_DAY = 86400000L;
	
	private LeaderBoardData owner;
	/**
	 * Null for entries built from plain values; getFileName then returns null.
	 */
	private FTPFileInfo fileInfo = null;
	
	private String name = "?";
	private int score;
	private short performerID;
	private long scriptID;
	
	private String displayText;
	
	public int getScore()
	{
		return score;
	}
	
	public short getID()
	{
		return performerID;
	}
	
	public String getName()
	{
		return name;
	}
	
	
	public long getScriptID()
	{
		return scriptID;
	}
	
	public String getFileName()
	{
		return fileInfo == null ? null : fileInfo.getSanitizedFileName();
	}
	
	public LeaderBoardName( LeaderBoardData ownerList )
	{
		owner = ownerList;
	}
	
	public LeaderBoardName( LeaderBoardData ownerList, FTPFileInfo fileInfo )
	{
		this( ownerList );
		initFromFileInfo( fileInfo );
	}
	
	public LeaderBoardName( LeaderBoardData ownerList,
							String name,
							short performerID,
							long scriptID,
							int score )
	{
		this( ownerList );
		setValues( name, performerID, scriptID, score );
	}
	
	/**
	 * Splits the name at its first three dots. Example: "a.1.2s.scr" gives script 10, performer 1
	 * and score 2*35+28=98. A name with fewer dots makes substring throw.
	 */
	private void initFromFileInfo( FTPFileInfo fileInfo )
	{
		this.fileInfo = fileInfo;
		String fileName = fileInfo.getSanitizedFileName();
		int pos1, pos2, pos3;
		pos1 = fileName.indexOf( '.' );
		pos2 = fileName.indexOf( '.', pos1 + 1 );
		pos3 = fileName.indexOf( '.', pos2 + 1 );
		
		String scriptID35 = fileName.substring( 0, pos1 );
		String performerIDStr35 = fileName.substring( pos1 + 1, pos2 );
		String scoreStr35 = fileName.substring( pos2 + 1, pos3 );
		
		long aScriptID = Long.parseLong( scriptID35, 35 );
		short aPerformerID = (short) Integer.parseInt(
				performerIDStr35, 35 );
		String aName = owner.findNameFromMasterCastLists( aScriptID, aPerformerID );
		
		int aScore = Integer.parseInt( scoreStr35, 35 );
		setValues( aName, aPerformerID, aScriptID, aScore );
	}
	
	/**
	 * Display line is six spaces, the name cut or padded to 15 characters, then the score
	 * right-aligned in four columns; longer scores are not cut.
	 */
	public void setValues( String name, short performerID, long scriptID, int score )
	{
		this.name = name;
		this.scriptID = scriptID;
		this.performerID = performerID;
		this.score = score;
		StringBuffer s = new StringBuffer( "      " );
		String sc;
		for( int i=0 ; i<15 ; i++ )
		{
			if( i < name.length() )
			{
				s.append( name.charAt( i ) );
			}
			else
			{
				s.append( " " );
			}
		}
		sc = score + "";
		for( int i=0 ; i<4 ; i++ )
		{
			if( sc.length() < 4 )
				sc = " " + sc;
		}
		s.append( sc );
		displayText = s.toString();
	}
	
	public String getPerformerIDStr()
	{
		return Short.toString( performerID );
	}
	
	/**
	 * Each character is weighted by its index, and the score by the name length. Example: "Ab"
	 * with score 5 gives 0+98*1+5*2=108.
	 */
	public int getCheckSum()
	{
		//This could be fooled by being "anagramized" but that's okay.
		//It still detects errors in the file.
		int sum = 0;
		int modifier = 0;
		for( int i=0 ; i<name.length() ; i++ )
		{
			sum += name.charAt( i ) * modifier++;
		}
		return sum + score * modifier;
	}
	
	public boolean isExpired( int olderThanDays )
	{
		long deltaTime = System.currentTimeMillis()
			- fileInfo.getFileTimeInMSec(); //Milliseconds.
		// Whole days, truncated: an age of 47 hours counts as 1 day.
		long days = deltaTime / MILLIS_PER_DAY;
		return days >= olderThanDays;
	}
	
	public String toString()
	{
		return displayText;
	}
}
