package drasanor.pitchRecog.utils;

/**
 * DetectorPacket is used to encapsulate information about an event which
 * has occurred within the PitchDetector, such as the
 * result of a frequency calculation.
 * It contains the calculated frequency, a range of expected frequencies,
 * a reliability level, a timestamp, the amplitude, etc.
 *
 * @see AudioCatcherEvent
 */
public class DetectorPacket
{
	// Indicates the result is not reliable.
	public static int RESULT_NOT_RELIABLE		= 0;
	
	// Indicates the result has poor reliability.
	public static int RESULT_POOR_RELIABILITY	= 1;
	
	// Indicates the result has good reliability.
	public static int RESULT_GOOD_RELIABILITY	= 2;
	
	private double frequency = 0.0f;
	private int velocity;
	private long timestamp;
	private int reliability;
	/**
	 * Until setExpectedFrequency is called the expected range is unbounded, from 0 up to
	 * Double.MAX_VALUE.
	 */
	private double expectedHigh = Double.MAX_VALUE;
	private double expectedLow = 0.0f;
	/**
	 * Dividing a timestamp by this gives milliseconds, e.g. 88200 ticks at 44.1 per millisecond is
	 * 2000 ms.
	 */
	private double ticksPerMSec = 0;
	
	/**
	 * Allocates a DetectorPacket with the specified characteristics.
	 * 
	 * @param frequency the frequency detector result
	 * @param velocity the velocity or amplitude of the sound
	 * @param timestamp the timestamp
	 * @param ticksPerMSec the frequency of the timestamp's intervals
	 * @param reliability the reliability from RESULT_NOT_RELIABLE to RESULT_GOOD_RELIABILITY.
	 */
	public DetectorPacket( double frequency, int velocity, 
									long timestamp, double ticksPerMSec,
									int reliability)
	{	
		// No values are checked. Reliability is expected to be one of the RESULT_ constants,
		// ordered from 0 (not reliable) to 2 (good).
		this.frequency = frequency;
		this.velocity = velocity;
		this.timestamp = timestamp;
		this.ticksPerMSec = ticksPerMSec;
		this.reliability = reliability;
	}
	
	/**
	 * Sets the interval of expected frequencies.
	 */
	public void setExpectedFrequency( double expectedHigh, double expectedLow)
	{
		// Arguments come high first, then low, and their order is not checked.
		this.expectedHigh = expectedHigh;
		this.expectedLow = expectedLow;
	}
	
	/**
	 * getFrequency extracts the frequency value detected.
	 * 
	 * @return the detected frequency
	 */
	public double getFrequency()
	{	
		return frequency;
	}
	
	/**
	 * getTimestamp returns the packet's timestamp value.
	 * 
	 * @return the timestamp value
	 */
	public long getTimestamp()
	{	return timestamp;
	}
	
	/**
	 * getReliability returns the result's reliability level.
	 * 
	 * @return the reliability value
	 */
	public int getReliability()
	{	return reliability;
	}
	
	/**
	 * getVelocity returns the signal's calculated velocity
	 * 
	 * @return the velocity value
	 */
	public int getVelocity()
	{	return velocity;
	}
	
	/**
	 * getExpectedHigh returns the highest expected frequency
	 * 
	 * @return the highest expected frequency
	 */
	public double getExpectedHigh()
	{	return expectedHigh;
	}
	
	/**
	 * getExpectedLow returns the lowest expected frequency
	 * 
	 * @return the lowest expected frequency
	 */
	public double getExpectedLow()
	{	return expectedLow;
	}
	
	/**
	 * getTicksPerMSec returns the frequency of the timestamp's intervals.
	 * 
	 * @return the ticks per millisecond
	 */
	public double getTicksPerMSec()
	{	return ticksPerMSec;
	}
	
	/**
	 * Overrides the default toString() method to human-readable output.
	 * 
	 * @return a string representing this object
	 */
	public String toString()
	{
		// Writes one tab-separated line of timestamp, frequency, expectedHigh, expectedLow,
		// velocity and reliability, ending in a newline.
		return new StringBuffer().append(timestamp).append("\t").append(frequency).append
		(	"\t").append(expectedHigh).append("\t").append(expectedLow).append("\t").append
		(	velocity).append("\t").append(reliability).append("\n").toString();
	}
}
