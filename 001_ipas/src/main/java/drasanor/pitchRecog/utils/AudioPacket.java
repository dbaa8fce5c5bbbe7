package drasanor.pitchRecog.utils;

import javax.sound.sampled.AudioFormat;

/**
 * AudioPacket is a wrapper object used to transport an arbitrarily-sized
 * discrete audio buffer. It contains the audio sample itself,
 * a timestamp.
 * 
 * @see AudioCatcherEvent
 */
public class AudioPacket
{
	/**
	 * Capacity is fixed at construction. Only the first sampleCount entries hold current data.
	 */
	private short samples[];
	private long timestamp;
	private int sampleCount = 0;
	private AudioFormat format;
	private int bytesPerSample;
	private double ticksPerMSec = 0;
	
	/**
	 * Allocates an AudioPacket with the specified characteristics.
	 * 
	 * @param sampleBufferSize size of the sample buffer
	 * @param format the data format
	 * @param timestamp the timestamp
	 * @param ticksPerMSec the frequency of the timestamp's intervals
	 */
	public AudioPacket(int sampleBufferSize, AudioFormat format, long timestamp, double ticksPerMSec)
	{
		samples = new short[sampleBufferSize];
		this.timestamp = timestamp;
		this.ticksPerMSec = ticksPerMSec;
		this.format = format;
		// Whole bytes per sample by integer division: 16 bits gives 2 and 8 bits gives 1.
		this.bytesPerSample = format.getSampleSizeInBits() / 8;
	}
	
	/**
	 * Overrides the default toString() method, returning
	 * a description with this audio packet's timestamp and size.
	 */
	public String toString()
	{	return new StringBuffer().append("AudioPacket: Time=").append(timestamp).append(" Size=").append(sampleCount).toString();
	}
	
	/**
	 * <P>SetData sets the sample buffer to the supplied data sample.
	 * If the supplied sample is bigger than the buffer, the sample will
	 * be truncated.</P>
	 *
	 * <P>Assumption: the audio data stream has already been checked to make sure
	 * it has the same format as what was already set for this audio packet.</P>
	 * 
	 * @param newData the new audio data buffer, either 8 or 16 bits, signed or unsigned.
	 */
	public void setData(byte[] newData)
	{	// Select the minimum of the supplied buffer's size or the sample buffer's size
		int len = Math.min(newData.length, samples.length);

		// 8 bit mono data is copied, with unsigned values shifted to signed; otherwise each sample is assembled
		// from a high and a low byte, skipping the other channels.
		if (bytesPerSample == 1 && format.getChannels() == 1)
		{	boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding());
			// Unsigned 8-bit values are centred on zero, e.g. 0x80 becomes 0 and 0xFF becomes 127.
			for (int i = 0;  i < len;  ++i)
			{	samples[i] = unsigned ? (short)((newData[i] & 0xFF) - 128) : newData[i];
			}
		}
		else
		{	int posn = 0;
			// Bytes taken by the other channels in each frame. For 16-bit stereo skip is 2, so a
			// frame is 4 bytes and 1000 bytes give 250 samples.
			int skip = (format.getChannels() - 1) * bytesPerSample;
			int high, low;
			len = Math.min(newData.length / (2 + skip), samples.length);
		
			for (int i = 0;  i < len;  ++i)
			{	high = newData[posn++];
				low = newData[posn++];
				// The high byte comes first and keeps its sign, while the low byte is masked, e.g.
				// 0xFF then 0x80 gives -128.
				int value = (high << 8) | (low & 0x00FF);
				 
				samples[i] = (short)value;
				
				posn += skip;
			}
		}
		
		// Entries past len keep their values from earlier calls.
		sampleCount = len;
	}
	
	//--------------------------------------------------------------
	// setData assigns a new set of audio data to the audio packet.
	//--------------------------------------------------------------
	public void setData(short[] newData)
	{	int len = Math.min(newData.length, samples.length);
		System.arraycopy(newData, 0, samples, 0, len);
		sampleCount = len;
	}
	
	//--------------------------------------------------------------
	// getLowResSample gets a copy of the audio data as bytes.
	// 
	// In the case of samples stored as 8 bits: samples are just copied.
	// In the case of samples stored as 16 bits: high order byte is extracted
	//    before performing copy operation.
	//--------------------------------------------------------------
	public byte[] getLowResSample()
	{	if (bytesPerSample == 1)
		{	byte bytes[] = new byte[sampleCount];
			// 8-bit samples are already in -128..127, so the cast loses nothing.
			for (int i = 0;  i < sampleCount;  ++i)
			{	bytes[i] = (byte)samples[i];
			}
			return bytes;
		}
		// 16-bit samples keep only their high byte, with sign, e.g. 0x1234 gives 0x12 and -128
		// gives -1.
		byte bytes[] = new byte[sampleCount];
		int index = 0;
		
		for (int i = 0;  i < sampleCount;  ++i)
		{	int sample = samples[i];
			bytes[index++] = (byte)(sample >> 8);
		}
		
		return bytes;
	}
	
	/**
	 * getSample returns the audio buffer.
	 * 
	 * @return the audio buffer of signed samples
	 */
	public short[] getSample() 
	{	
		// Returns the internal array at full capacity. Writes by the caller change this packet,
		// and only the first getSampleLength() entries are current.
		return samples; 
	}
	
	/**
	 * getTimestamp returns the audio packet's timestamp value.
	 * 
	 * @return the timestamp value
	 */
	public long getTimestamp() 
	{	return timestamp; 
	}
	
	/**
	 * setTimestamp sets the audio packet's timestamp value plus its frequency.
	 * 
	 * @param newTimestamp the new timestamp value
	 * @param newTicksPerMSec the frequency of the timestamp's intervals
	 */
	public void setTimestamp(long newTimestamp, double newTicksPerMSec)
	{	
		timestamp = newTimestamp;
		ticksPerMSec = newTicksPerMSec;
	}
	
	/**
	 * getFormat returns the audio data's format.
	 * 
	 * @return an AudioFormat object
	 */
	public AudioFormat getFormat()
	{	return format;
	}
	
	/**
	 * A packet of capacity 0 is always full.
	 */
	public boolean isFull()
	{	return sampleCount == samples.length;
	}
	
	public int getSampleLength()
	{	return sampleCount;
	}
	
	public double getTicksPerMSec()
	{	return ticksPerMSec;
	}
}
