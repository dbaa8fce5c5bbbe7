package drasanor.pitchRecog.events;

/**
 * Receives the events of an AudioCatcher. Every method is empty, so subclasses
 * override only the events they need.
 *
 * @see AudioCatcherEvent
 */
public class AudioCatcherListener
{
	/** A new audio packet is available: getAudioPacket() returns it. */
	public void audioPacketAvailable(AudioCatcherEvent e)
	{
	}

	/** The catcher's state changed: getState() returns the new state. */
	public void stateChanged(AudioCatcherEvent e)
	{
	}

	/** The catcher has been reset. */
	public void catcherReset(AudioCatcherEvent e)
	{
	}

	/** The catcher flagged an error: getMessage() returns it. */
	public void error(AudioCatcherEvent e)
	{
	}
}
