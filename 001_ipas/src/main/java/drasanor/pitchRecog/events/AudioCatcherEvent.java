package drasanor.pitchRecog.events;

import drasanor.pitchRecog.AudioCatcher;
import drasanor.pitchRecog.utils.AudioPacket;

/**
 * AudioCatcherEvent is the object received by an instance of 
 * AudioCatcherListener when an event fires. 
 * 
 * You may think of the event as having several dimensions.
 * One of the dimensions is the type of event: {AUDIO_PACKET_AVAILABLE | STATE_CHANGED | CATCHER_RESET | ERROR}.
 * Another dimension branches according to which instance generated the event.
 * Another is by the data of which the event is comprised.
 * 
 * To use AudioCatcherEvent, supply the callback function of your
 * class instance which implements an AudioCatcherListener interface,
 * passing a handle to the event's owning AudioCatcher instance.
 * 
 * @see AudioCatcher
 * @see AudioCatcherListener
 */
public class AudioCatcherEvent
{
	/** This value indicates a new data packet is available */
	static public int AUDIO_PACKET_AVAILABLE	= 1;
	
	/** This value indicates that the internal state of the AudioCatcher has changed.
	The value of this parameter may be retrieved with the getState() method. */
	static public int STATE_CHANGED				= 2;
	
	/** This value indicates that the internal state of the AudioCatcher has been reset. */
	static public int CATCHER_RESET				= 3;
	
	/** This value indicates that the data catcher has flagged an error. An error
	message may be retrieved via getMessage() method */
	static public int ERROR						= 4;
	
	/**
	 * Always replaced by the constructor, so listeners never see -1.
	 */
	private int eventType = -1;
	private AudioCatcher owner;
	/**
	 * Holds an Integer for STATE_CHANGED, a String for ERROR, an AudioPacket for
	 * AUDIO_PACKET_AVAILABLE and null for CATCHER_RESET. The getters cast without checking the
	 * event type.
	 */
	private Object data;
	
	/**
	 * The type is stored as given and is not checked against the kind of data.
	 */
	public AudioCatcherEvent(int type, AudioCatcher cause, Object dat)
	{
		eventType = type;
		data = dat;
		owner = cause;
	}
	
	//-------------------------------------------------------------
	// Creates an event carrying the catcher's new state.
	//-------------------------------------------------------------
	static public AudioCatcherEvent createStateChangedEvent(AudioCatcher host, int newState)
	{	return new AudioCatcherEvent(STATE_CHANGED, host, new Integer(newState));
	}
	
	//-------------------------------------------------------------
	// Creates an event carrying an error message.
	//-------------------------------------------------------------
	static public AudioCatcherEvent createErrorEvent(AudioCatcher host, String msg)
	{			return new AudioCatcherEvent(ERROR, host, msg);
	}
	
	//-------------------------------------------------------------
	// Creates an event signalling that the catcher has been reset.
	//-------------------------------------------------------------
	static public AudioCatcherEvent createCatcherResetEvent(AudioCatcher host)
	{			return new AudioCatcherEvent(CATCHER_RESET, host, null);
	}
	
	//-------------------------------------------------------------
	// Creates an event carrying a new audio packet.
	//-------------------------------------------------------------
	static public AudioCatcherEvent createAudioPacketAvailableEvent(AudioCatcher host, AudioPacket packet)
	{			return new AudioCatcherEvent(AUDIO_PACKET_AVAILABLE, host, packet);
	}
	
	/**
	 * getMessage accesses the string associated with an error message.
	 * @return the string
	 */
	public String getMessage()
	{	return (String)data;
	}

	/**
	 * getState extracts the audio catcher's state.
	 *
	 * @return an integer representing the state
	 * @see AudioCatcher
	 */
	public int getState()
	{	
		// Valid only on STATE_CHANGED events. A String or AudioPacket throws ClassCastException,
		// and the null of a reset event throws NullPointerException.
		return ((Integer)data).intValue();
	}
	
	/**
	 * getAudioPacket extracts a new audio packet from the event.
	 *
	 * @return the new audio packet
	 * @see AudioPacket
	 */
	public AudioPacket getAudioPacket()
	{	return (AudioPacket)data;
	}
	
	/**
	 * Accesses the event type.
	 *
	 * @return An integer value which specifies the event type.  
	 * The result is one of {AUDIO_PACKET_AVAILABLE | STATE_CHANGED | CATCHER_RESET | ERROR}.
	 */
	public int getEventType()
	{	return eventType;
	}
	
	/**
	 * Gets a handle to the AudioCatcher which fired this event.
	 *
	 * @return the AudioCatcher which fired this event.
	 */
	public AudioCatcher getAudioCatcher()
	{	return owner;
	}
}
