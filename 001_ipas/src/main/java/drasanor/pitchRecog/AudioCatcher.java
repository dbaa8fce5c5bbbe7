package drasanor.pitchRecog;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import drasanor.pitchRecog.events.AudioCatcherEvent;
import drasanor.pitchRecog.events.AudioCatcherListener;
import drasanor.pitchRecog.utils.AudioPacket;
import drasanor.pitchRecog.utils.ExternalClock;

/**
 * Reads the microphone line on its own thread and hands each packet of
 * PACKET_SAMPLES samples to its listeners as an AudioPacket, stamped with the
 * time of its ExternalClock.
 *
 * The line delivers mono 16 bit signed big-endian samples, the layout
 * AudioPacket.setData reads.
 *
 * @see AudioCatcherListener
 */
public class AudioCatcher implements Runnable
{
	/**
	 * The state moves STOPPED to RUNNING in start, RUNNING to STOPPING in stop, and back to
	 * STOPPED when run ends; only these three values are used.
	 */
	public static int STATE_STOPPED = 0, STATE_RUNNING = 2, STATE_STOPPING = 4;

	/** Samples in one packet. */
	private static int PACKET_SAMPLES = 1024;
	/** Packets the line can hold while the catcher is busy. */
	private static int LINE_BUFFER_PACKETS = 8;

	/**
	 * Each frame is 2 bytes, so a packet of 1024 samples is 2048 bytes and lasts 1024 * 1000 /
	 * 22050, about 46.4 ms.
	 */
	private AudioFormat format = new AudioFormat(22050.0f, 16, 1, true, true);
	private TargetDataLine line = null;
	private ExternalClock clock;
	private Thread thread = null;
	private int state = STATE_STOPPED;
	private Vector listeners = new Vector();

	public AudioCatcher()
	{	setExternalClock(new ExternalClock());
	}

	/** The format in which the catcher opens its line. */
	public AudioFormat getAudioFormat()
	{	return format;
	}

	/** Milliseconds of sound in one packet. */
	public double getMSecPerSample()
	{	return PACKET_SAMPLES * 1000.0 / format.getSampleRate();
	}

	/** Sets the clock whose time stamps the packets. */
	public void setExternalClock(ExternalClock newClock)
	{	clock = newClock;
		// A null clock throws here.
		clock.setOwner(this);
	}

	/**
	 * Opens the given line in the catcher's format and catches from it from
	 * now on. The line caught from before is stopped and closed.
	 */
	public synchronized void openLine(TargetDataLine newLine) throws LineUnavailableException
	{	Thread running = thread;
		// stop only asks the thread to end, so it gets up to two seconds to leave the old line
		// before that line is closed. The catcher's own thread never waits for itself, as when a
		// listener calls this.
		stop();
		if (running != null && running != Thread.currentThread())
		{	try
			{	running.join(2000);
			}
			catch (InterruptedException ex)
			{
			}
		}
		if (line != null)
			line.close();
		// If open throws, no line is kept, and a later start reports an error instead of using a
		// closed line.
		line = null;
		// With these values the line buffer is 8 * 1024 * 2 = 16384 bytes.
		newLine.open(format, LINE_BUFFER_PACKETS * PACKET_SAMPLES * format.getFrameSize());
		line = newLine;
	}

	public synchronized void start()
	{	if (state != STATE_STOPPED)
			return;
		if (line == null)
		{	fireError("No microphone line is open.");
			return;
		}
		// The clock and the reset event come before the first read, so packet times count from
		// this start.
		clock.reset();
		fireCatcherReset();

		// Sound left in the line from an earlier run is dropped.
		line.flush();
		line.start();
		// RUNNING must be set before the thread starts, or run's loop would end at once.
		setState(STATE_RUNNING);
		thread = new Thread(this);
		thread.setName("AudioCatcher");
		thread.start();
	}

	public synchronized void stop()
	{	if (state != STATE_RUNNING)
			return;
		setState(STATE_STOPPING);
		line.stop();	// a read under way returns
	}

	public boolean isRunning()
	{	return state == STATE_RUNNING;
	}

	public void run()
	{	TargetDataLine source = line;
		byte[] buffer = new byte[PACKET_SAMPLES * format.getFrameSize()];
		try
		{	while (state == STATE_RUNNING)
			{	int count = 0;
				// read may return fewer bytes than asked, so the loop fills a whole packet. A
				// packet cut short by stop is dropped.
				while (count < buffer.length && state == STATE_RUNNING)
					count += source.read(buffer, count, buffer.length - count);
				if (count < buffer.length)
					break;	// stopped during the read

				// The stamp is the clock's time once the packet's last bytes have been read. The
				// buffer is filled again for the next packet.
				AudioPacket packet = new AudioPacket(PACKET_SAMPLES, format,
						clock.getTime(), clock.getTicksPerMSec());
				packet.setData(buffer);
				fireAudioPacketAvailable(packet);
			}
		}
		catch (Exception ex)
		{	fireError("Problem reading the microphone line. " + ex.getMessage());
		}
		// Reached after a stop, a short read or a read error, so the line is always stopped and
		// the state always ends STOPPED.
		source.stop();
		source.flush();
		// Cleared before the STOPPED event, so a listener that calls start from it keeps the
		// thread it made.
		thread = null;
		setState(STATE_STOPPED);
	}

	private void setState(int newState)
	{	state = newState;
		fire(AudioCatcherEvent.createStateChangedEvent(this, newState));
	}

	private void fireError(String msg)
	{	fire(AudioCatcherEvent.createErrorEvent(this, msg));
	}

	private void fireCatcherReset()
	{	fire(AudioCatcherEvent.createCatcherResetEvent(this));
	}

	private void fireAudioPacketAvailable(AudioPacket packet)
	{	fire(AudioCatcherEvent.createAudioPacketAvailableEvent(this, packet));
	}

	private void fire(AudioCatcherEvent e)
	{	// Listeners may come and go while the thread runs, so a copy is walked.
		Object[] targets = listeners.toArray();
		for (int i = 0;  i < targets.length;  ++i)
		{	AudioCatcherListener listener = (AudioCatcherListener)targets[i];
			// Packet events reach listeners on the catcher's thread, and the other events on
			// whichever thread caused them.
			int type = e.getEventType();
			if (type == AudioCatcherEvent.AUDIO_PACKET_AVAILABLE)
				listener.audioPacketAvailable(e);
			else if (type == AudioCatcherEvent.STATE_CHANGED)
				listener.stateChanged(e);
			else if (type == AudioCatcherEvent.CATCHER_RESET)
				listener.catcherReset(e);
			else
				listener.error(e);
		}
	}

	/**
	 * A listener added twice is called twice; removeListener takes away one entry.
	 */
	public void addListener(AudioCatcherListener listener)
	{	listeners.addElement(listener);
	}

	public void removeListener(AudioCatcherListener listener)
	{	listeners.removeElement(listener);
	}
}
