package drasanor.pitchRecog.events;

/**
 * Receives the events of a PitchDetector. Every method is empty, so subclasses
 * override only the events they need.
 *
 * @see PitchDetectorEvent
 */
public class PitchDetectorListener
{
	/**
	 * Empty by default, like every method here; a subclass overrides the ones it needs.
	 */
	public void error(PitchDetectorEvent e)
	{
	}

	public void frequencyFound(PitchDetectorEvent e)
	{
	}

	public void instrumentChanged(PitchDetectorEvent e)
	{
	}

	public void stateChanged(PitchDetectorEvent e)
	{
	}

	/** The packets of a recorded log have all been played back. */
	public void logPlaybackFinished()
	{
	}
}
