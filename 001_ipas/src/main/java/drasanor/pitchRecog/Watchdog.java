package drasanor.pitchRecog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Diagnostic record of a PitchDetector: the settings in use, how often each
 * case was met, and when named moments happened. toString lists it all, one
 * entry a line, in the order the names first appeared.
 */
public class Watchdog
{
	private Hashtable entries = new Hashtable();
	private Vector names = new Vector();

	private void put(String name, Object value)
	{	if (!entries.containsKey(name))
			names.addElement(name);
		entries.put(name, value);
	}

	public synchronized void set(String name, int value)
	{	put(name, new Integer(value));
	}

	public synchronized void set(String name, boolean value)
	{	put(name, Boolean.valueOf(value));
	}

	/** Adds one to the named counter, which starts at zero. */
	public synchronized void count(String name)
	{	Object value = entries.get(name);
		// A name that holds something other than a Long, such as a value from set, starts again at
		// 1.
		put(name, new Long(value instanceof Long ? ((Long)value).longValue() + 1 : 1));
	}

	/** Records the current time under the name. */
	public synchronized void timestamp(String name)
	{	put(name, new java.util.Date());
	}

	public synchronized String toString()
	{	StringBuffer buffer = new StringBuffer();
		for (Enumeration e = names.elements();  e.hasMoreElements(); )
		{	String name = (String)e.nextElement();
			buffer.append(name).append(": ").append(entries.get(name)).append("\n");
		}
		return buffer.toString();
	}
}
