package drasanor.pitchRecog.events;

import drasanor.pitchRecog.utils.DetectorPacket;
import drasanor.pyMusicTools.MusicInstrument;

/**
 * PitchDetectorEvent is the object received by an instance of 
 * PitchDetectorListener when an event fires. 
 * 
 * To use PitchDetectorEvent, supply the callback function of your
 * class instance which implements PitchDetectorListener,
 * passing a handle to the event's owning PitchDetector instance.
 * 
 * @see PitchDetector
 * @see PitchDetectorListener
 * @see DetectorPacket
 */
public class PitchDetectorEvent
{
	/**
	 * There is no type field, so a listener must know which constructor made the event. Each
	 * getter casts, and calling the wrong one throws ClassCastException.
	 */
	private Object data;
	
	public PitchDetectorEvent(DetectorPacket rslt)
	{
		data = rslt;
	}
	
	public PitchDetectorEvent(String msg)
	{
		data = msg;
	}
	
	public PitchDetectorEvent(MusicInstrument instrument)
	{
		data = instrument;
	}
	
	public PitchDetectorEvent(int state)
	{
		// Boxed so the state can share the single data field.
		data = new Integer(state);
	}
	
	public int getState()
	{
		return ((Integer)data).intValue();
	}
	
	/**
	 * Accesses the detector result packet.
	 * 
	 * @return the frequency detector result packet, containing the frequency detected, etc.
	 */
	public DetectorPacket getDetectorPacket()
	{	
		return (DetectorPacket)data;
	}
	
	public MusicInstrument getInstrument()
	{
		return (MusicInstrument)data;
	}
	
	public String getErrorMsg()
	{
		return (String)data;
	}
}
