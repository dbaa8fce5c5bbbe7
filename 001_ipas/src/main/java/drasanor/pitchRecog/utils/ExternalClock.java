package drasanor.pitchRecog.utils;

import drasanor.pitchRecog.AudioCatcher;

/**
 * Holds a reference time set from outside plus a fixed offset, e.g. time 1000 with offset -200
 * reads as 800.
 */
public class ExternalClock
{
	private long offset = 0;		// Added to the clock time by getTime
	private long time = 0;		// Last clock time set
	private AudioCatcher owner  = null;
	private double ticksPerMSec = 0;
	
	public ExternalClock()
	{	
	}
	
	public void setOwner(AudioCatcher newOwner)
	{	owner = newOwner;
	}
	
	public AudioCatcher getOwner()
	{	return owner;
	}
	
	/**
	 * Clears only the clock time and keeps the offset, so getTime afterwards returns the offset.
	 */
	public void reset()
	{	time = 0;
	}
	
	//----------------------------------------------------------------------------------
	// setTime specifies what timestamp a reference is currently at.
	//----------------------------------------------------------------------------------
	public void setTime(long clockTime)
	{	time = clockTime;
	}
	
	//----------------------------------------------------------------------------------
	// getTime returns the clock time plus the offset.
	//----------------------------------------------------------------------------------
	public long getTime()
	{	return time + offset;
	}

	//----------------------------------------------------------------------------------
	// setOffset specifies the offset added to the clock time.
	//----------------------------------------------------------------------------------
	public void setOffset(long clockOffset)
	{	offset = clockOffset;
	}
	
	//----------------------------------------------------------------------------------
	// getOffset fetches the last offset which has been specified.
	//----------------------------------------------------------------------------------
	public long getOffset()
	{	return offset;
	}
	
	public double getTicksPerMSec()
	{	return ticksPerMSec;
	}
}
