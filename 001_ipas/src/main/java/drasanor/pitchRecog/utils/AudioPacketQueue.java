package drasanor.pitchRecog.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import drasanor.toolkit.CircularBuffer;

/**
 * The queue of audio packets waiting for a PitchDetector.
 *
 * While a log is recorded, every packet pushed is also written to the log file.
 * While a log is played back, the queue ignores the packets pushed and pop
 * returns the logged packets in order, then null once the log is used up.
 * A log holds, for each packet, its format, timestamp, clock rate and samples.
 */
public class AudioPacketQueue extends CircularBuffer
{
	private DataOutputStream logOutput = null;
	private DataInputStream logInput = null;

	public AudioPacketQueue(int max)
	{	super(max);
	}

	public synchronized boolean push(Object item)
	{	if (logInput != null)
			return true;	// the log replaces the live packets
		// If writing fails, recording ends, but the packet is still queued.
		if (logOutput != null)
		{	try
			{	writePacket((AudioPacket)item);
			}
			catch (IOException ex)
			{	stopLog();
			}
		}
		return super.push(item);
	}

	public synchronized Object pop()
	{	if (logInput == null)
			return super.pop();
		try
		{	return readPacket();
		}
		catch (IOException ex)
		{	stopLog();	// end of the log
			return null;
		}
	}

	/**
	 * During playback the queue never looks empty, so the consumer keeps popping until the log
	 * runs out.
	 */
	public synchronized boolean isEmpty()
	{	return logInput == null && super.isEmpty();
	}

	/** Starts writing the packets pushed to the given file. */
	public synchronized void recordLog(String fileName)
	{	stopLog();
		// stopLog comes first, so only one log is open at a time. If the file cannot be opened, no
		// log is recorded.
		try
		{	logOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		}
		catch (IOException ex)
		{	logOutput = null;
		}
	}

	/** Starts handing out the packets of the given log file. */
	public synchronized void playLog(String fileName)
	{	stopLog();
		try
		{	logInput = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		}
		catch (IOException ex)
		{	logInput = null;
		}
	}

	public synchronized boolean isReadingLog()
	{	return logInput != null;
	}

	/** Ends recording or playing back a log. */
	public synchronized void stopLog()
	{	try
		{	if (logOutput != null)
				logOutput.close();
			if (logInput != null)
				logInput.close();
		}
		catch (IOException ex)
		{
		}
		// The fields are cleared even if closing throws.
		logOutput = null;
		logInput = null;
	}

	private void writePacket(AudioPacket packet) throws IOException
	{	AudioFormat format = packet.getFormat();
		logOutput.writeFloat(format.getSampleRate());
		logOutput.writeInt(format.getSampleSizeInBits());
		logOutput.writeInt(format.getChannels());
		// Any encoding other than PCM_SIGNED is stored as false, which reads back as PCM_UNSIGNED.
		logOutput.writeBoolean(format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED);
		logOutput.writeBoolean(format.isBigEndian());
		logOutput.writeLong(packet.getTimestamp());
		logOutput.writeDouble(packet.getTicksPerMSec());
		short[] samples = packet.getSample();
		// Both the array's capacity and the number of samples used are written, but only the used
		// samples follow. A packet of 1024 samples takes 38 header bytes and 2048 sample bytes.
		logOutput.writeInt(samples.length);
		logOutput.writeInt(packet.getSampleLength());
		for (int i = 0;  i < packet.getSampleLength();  ++i)
			logOutput.writeShort(samples[i]);
	}

	/**
	 * Java evaluates arguments left to right, so these reads follow the order writePacket wrote
	 * them in.
	 */
	private AudioPacket readPacket() throws IOException
	{	AudioFormat format = new AudioFormat(logInput.readFloat(), logInput.readInt(),
				logInput.readInt(), logInput.readBoolean(), logInput.readBoolean());
		long timestamp = logInput.readLong();
		double ticksPerMSec = logInput.readDouble();
		// The capacity read here must come before the sample count on the next line, as in
		// writePacket.
		AudioPacket packet = new AudioPacket(logInput.readInt(), format, timestamp, ticksPerMSec);
		short[] samples = new short[logInput.readInt()];
		for (int i = 0;  i < samples.length;  ++i)
			samples[i] = logInput.readShort();
		packet.setData(samples);
		return packet;
	}
}
