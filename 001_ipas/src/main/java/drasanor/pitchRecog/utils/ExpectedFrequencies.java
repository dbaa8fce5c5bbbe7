package drasanor.pitchRecog.utils;

import java.util.Vector;

/**
 * Accepts a queue of expected time and frequency range
 * entries for future music content in a song.
 * 
 * At run time, these functions allow the entries
 * to be used to find the expected highest and lowest
 * frequency corresponding to the supplied timestamp.
 */
public class ExpectedFrequencies
{
	/**
	 * Items are kept in order of addition. Lookups assume start times increase, since each new
	 * item closes the previous one's interval.
	 */
	Vector list = new Vector();
	// Last item where a search succeeded, or null if not found
	Item lastExpectation = null;
	// Index in list of the item where the last search succeeded, 0 for beginning
	int searchIndex = 0;
	
	// Represents a frequency range applying over a time interval.
	private class Item
	{
		public Item(long startTime, double high, double low)
		{	this.startTime = startTime;
			stopTime = Long.MAX_VALUE;
			this.high = high;
			this.low = low;
		}
		
		// These values describe the duration over which the highest/lowest values apply
		long startTime;
		long stopTime;		// Set when a new expectation is added, else left as "infinity"
		
		double high;		// Highest expected frequency
		double low;			// Lowest expected frequency
		
		//------------------------------------------------------
		// compareTime tests a timestamp against the item's time interval.
		// If the timestamp is out of range, this result indicates which
		// direction beyond the range the time falls.
		//------------------------------------------------------
		public int compareTime(long timestamp)
		{	if (timestamp < startTime) return -1;
			// Intervals include the start and exclude the stop, e.g. items added at 0 and 500
			// cover [0, 500) and [500, Long.MAX_VALUE).
			if (timestamp >= stopTime) return 1;
			return 0;
		}
	}
	
	// Convenience function for itemAt(index) operations
	private Item itemAt(int index)
	{	return (Item)list.elementAt(index);
	}
	
	//------------------------------------------------------
	// addExpectation adds a new expectation
	//------------------------------------------------------
	public void addExpectation(long startTime, double highFrequency, double lowFrequency)
	{	
		Item lastExpectation = null;
		if (list.size() > 0)
		{	itemAt(list.size() - 1).stopTime = startTime;
		}
		
		list.addElement(new Item(startTime, highFrequency, lowFrequency));
		// Later searches restart from the first item because the list has changed.
		searchIndex = 0;
	}

	//------------------------------------------------------
	// clear removes all expectations.
	//------------------------------------------------------
	public void clear()
	{	list.removeAllElements();
		searchIndex = 0;
		lastExpectation = null;
	}
	
	//------------------------------------------------------
	// setTime sets the current search time, prior
	// to a call to getHighest() or getLowest().
	//
	// If time is before the range of the last found item
	// then the search restarts from the beginning.
	//------------------------------------------------------
	public void setTime(long timestamp)
	{	
		// Fast path: a time still inside the last found item needs no search.
		if (lastExpectation != null)
		{	int rslt = lastExpectation.compareTime(timestamp);
			if (rslt == 0) 
			{	return;
			}
			if (rslt < 0) 
			{	searchIndex = 0;
			}
		}
		
		// Look forwards in the queue for the item covering the time
		for (int i = searchIndex;  i < list.size();  ++i)
		{	Item item = itemAt(i);
			int rslt = item.compareTime(timestamp);
			// An item starting after the time means no item covers it, e.g. a time before the
			// first start. getHighest and getLowest then return -1.
			if (rslt < 0) 
			{	lastExpectation = null;
				return;
			}
			if (rslt == 0) 
			{	lastExpectation = item;
				searchIndex = i;
				return;
			}
		 }
	}

	//------------------------------------------------------
	// getHighest returns the current highest in the interval
	//------------------------------------------------------
	public double getHighest()
	{	if (lastExpectation == null) return -1;
		return lastExpectation.high;
	}
	
	//------------------------------------------------------
	// getLowest returns the current lowest in the interval.
	//------------------------------------------------------
	public double getLowest()
	{	if (lastExpectation == null) return -1;
		return lastExpectation.low;
	}
}
