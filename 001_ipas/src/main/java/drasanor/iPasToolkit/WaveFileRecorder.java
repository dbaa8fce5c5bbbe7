package drasanor.iPasToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.CircularBuffer;
import drasanor.toolkit.Utils;

/**
 * <p>This class records sound samples and save them to a disk file.</p>
 *
 * The general format for writing a WAV file is:
 *    <p>RIFF File Header<br>
 *    Format Specification<br>
 *    Data Chunk Header<br>
 *    Data Block</p>
 *
 * <p>The RIFF format to be used with WAV files follows this format:</p>
 * <p>
 * Length   Contents<br>
 * 4 bytes  'RIFF'<br>
 * 4 bytes  Total length of package to follow (Binary, little endian)<br>
 * 4 bytes  'WAVE'<br>
 * </p>
 *
 * <p>
 * Length   Contents<br>
 * 4 bytes  'fmt '<br>
 * 4 bytes  Length of above format data.<br>
 * 2 bytes  Format tag (Normally 1 = PCM)<br>
 * 2 bytes  Channels (Mono = 1, Stereo = 2)<br>
 * 4 bytes  Samples per second (i.e. the sampling rate, 11025, 22050 or 44100)<br>
 * 4 bytes  Average Bytes/Sec  (Binary, little endian) (equals to SampleRate  x NumChannels x BitsPerSample/8)<br>
 * 2 bytes  Block Align. This is one complete sample for all channels = NumChannels x (BitsPerSample/8)<br>
 * 2 bytes  Bits Per Sample (8 or 16 bits)<br>
 * </p>
 *
 * <p>
 * Length   Contents<br>
 * 4 bytes  'data'<br>
 * 4 bytes  Length of data following = Number of Samples * NumChannels * (BitsPerSample/8).<br>
 * Data     The actual data (amplitudes from all channels are intermixed within each sample)<br>
 * </p>
 * <p>Signed 8 bit amplitudes are converted to unsigned 8 bit when the WAV file
 * is written.</p>
 */
public class WaveFileRecorder implements Runnable
{
  /**
   * These state codes are passed to listeners in state change events.
   */
  private static int STATE_CANCELLED  = 3;
  private static int STATE_RECORDING  = 4;
  private static int STATE_STOPPING   = 5;
  private static int STATE_STOPPED    = 6;

  private String outputPath = null;
  private File tempFile;
  private DataOutputStream tempOutput = null;
  /**
   * Holds the RIFF size field last written by writeRiffHeader.
   */
  private int dataLength = 0;

  private AudioFormat format;

  // Riff chunk header
  private byte riffTag[] = {'R','I','F','F'};

  // Riff type
  private byte waveTag[] = {'W','A','V','E'};

  // FMT chunk descriptor
  private byte fmtTag[] = {'f','m','t',' '};

  // Header of the data chunk
  private byte dataTag[] = {'d','a','t','a'};

  private int state = STATE_STOPPED;
  /**
   * The queue holds at most 256 sample arrays. When it is full, push fails and collectSample
   * reports an overflow.
   */
  private CircularBuffer sampleQueue = new CircularBuffer(256);
  private Thread thread;
  private Vector listeners = new Vector();

  private void setState(int state)
  {
    this.state = state;
    fireStateChanged(state);
  }

  /*
   * Check whether the recording thread is active and running.
   */
  private boolean isRecording()
  {
    return state == STATE_RECORDING && thread != null;
  }

  /**
   * <p>Coverts a long integer to a byte array with little endian format.  This is
   * the same as Utils.numberToByteArray() but every byte in the result is
   * swapped to accomplish little endian.</p>
   *
   * @param value    The integer to convert
   * @param byteSize Maximum byte size of result
   *
   * @return       byte array
   */
  private byte[] toLittleEndian(long value, int byteSize)
  {
    // Reverses the byte order of the result. For example, 16 with 4 bytes becomes 10 00 00 00 when
    // that array holds 00 00 00 10.
    byte bytes[] = Utils.numberToByteArray(value, byteSize);
    byte[] rslt = new byte[byteSize];

    for (int i = 0; i < bytes.length; i++)
      rslt[bytes.length - 1 - i] = bytes[i];

    return rslt;
  }

  /*
   * Create temporary data file
   */
  private File createTempFile() throws IOException
  {
    File file = File.createTempFile("wav", ".tmp");
    // The temp file is removed only when the JVM exits, not after each recording.
    file.deleteOnExit();

    return file;
  }

  /*
   * Open the producer temporary file for writing.
   */
  private DataOutputStream openTempOutput(File file) throws IOException
  {
    return new DataOutputStream(new FileOutputStream(file));
  }

  /*
   * Open the consumer temporary file for reading.
   */
  private DataInputStream openTempInput(File file) throws IOException
  {
    return new DataInputStream(new FileInputStream(file));
  }

  /*
   * Open the WAV data file for writing.
   */
  private DataOutputStream openOutput(String fileName) throws IOException
  {
    File file = new File(fileName);
    return new DataOutputStream(new FileOutputStream(file));
  }

  /*
   * Write the general format header of a WAV file.
   */
  private void writeRiffHeader(DataOutputStream outStream, int dataFileLength) throws IOException
  {
    // Adds 4 for the WAVE tag, 24 for the fmt chunk and 8 for the data chunk header to the data
    // length. For example, 1000 data bytes give 1036.
    dataLength = 4+24+8+dataFileLength;

    outStream.write(riffTag);
    outStream.write(toLittleEndian(dataLength, 4));
    outStream.write(waveTag);
  }

  /**
   * <p>Writes the format descriptor chunk to the file, taking the channel
   * count and sampling rate from the current audio format.</p>
   *
   * @param outStream    WAV output stream
   */
  private void writeFormatChunk(DataOutputStream outStream) throws IOException
  {
    // Obtain important information from format
    int channels, samplesPerSecond, bitsPerSample, blockAlign, bytesPerSecond;
    channels = format.getChannels();
    samplesPerSecond = new Float(format.getSampleRate()).intValue();
    // The output is always 8-bit, whatever the capture format's sample size. For example, 22050 Hz
    // mono gives blockAlign 1 and 22050 bytes/s; stereo gives 2 and 44100.
    bitsPerSample = 8;
    blockAlign = channels*bitsPerSample/8;
    bytesPerSecond = samplesPerSecond*blockAlign;

    //SubChunkSize = 16(4 bytes)
    outStream.write(fmtTag);
    // 16 is the size of the fmt body and 1 marks PCM.
    outStream.write(toLittleEndian(16, 4));
    outStream.write(toLittleEndian(1, 2));
    outStream.write(toLittleEndian(channels, 2));
    outStream.write(toLittleEndian(samplesPerSecond, 4));
    outStream.write(toLittleEndian(bytesPerSecond, 4));
    outStream.write(toLittleEndian(blockAlign, 2));
    outStream.write(toLittleEndian(bitsPerSample, 2));
  }

  /**
   * <p>Write a series of amplitude values (one for each sample of all channels)
   * to the WAV file. Writes the data as a set of bytes (so only writes 8 bit)
   * </p>
   *
   * @param outStream WAV output stream
   * @param data      byte sample array
   */
  private void writeSamples(DataOutputStream outStream, byte data[]) throws IOException
  {
    if (outStream != null)
      outStream.write(data, 0, data.length);
  }

  private void convertToUnsigned(byte buffer[], int bytesRead)
  {
    int i, val;

    for (i = 0; i < bytesRead; i++)
    {
      val = buffer[i];
      if (val > 127)
        val = 127;
      if (val < -128)
        val = -128;
      // Shifts signed values into the unsigned range: -128 becomes 0, 0 becomes 128 and 127
      // becomes 255. byteValue keeps the low 8 bits.
      val = val + 128;
      buffer[i] = (new Integer(val)).byteValue();
    }
  }

  /*
   * Copy DATA from input to output whilst converting signed 8 bit
   * amplitudes to unsigned 8 bit.
   */
  private void copyDataChunk(DataInputStream inStream, DataOutputStream outStream, int size) throws IOException
  {
    int bufferSize=8192; // 8K.
    byte buffer[] = new byte[bufferSize];
    int bytesRead;

    // Write header for this chunk
    outStream.write(dataTag);
    // size comes from the temp stream's byte count, which matches the bytes copied below.
    outStream.write(toLittleEndian(size, 4));

    bytesRead = inStream.read(buffer, 0, bufferSize);
    while (bytesRead > 0)
    {
      // Modify data buffer prior to output
      convertToUnsigned(buffer, bytesRead);

      // Output buffer
      outStream.write(buffer, 0, bytesRead);
      bytesRead = inStream.read(buffer, 0, bufferSize);
    }
  }

  /*
   * Write a sample from the FIFO queue to the temp data file.
   */
  private void writeNextSample()
  {
    try
    {
      // Each pop removes one sample array in FIFO order.
      byte b[] = (byte[])sampleQueue.pop();
      writeSamples(tempOutput, b);
    }
    catch (IOException e)
    {
      fireError(new StringBuffer().append("WaveFileWriter:")
          .append(e.getMessage()).toString());
      // A write error cancels the recording, so no WAV file is produced.
      flush();
    }
  }

  /**
   * <p>Recording thread</p>
   */
   public void run()
   {
     // The state is set before the temp file opens. If opening fails, tempOutput stays null and
     // writeSamples skips every sample.
     setState(STATE_RECORDING);
     openTempFile();

     // Main recording loop
     while(isRecording())
     {
       // Polls the queue every 100 ms while it is empty.
       if(sampleQueue.isEmpty())
       {
         try{thread.sleep(100);}catch(Exception ex){}
       }
       else
         writeNextSample();
     }

     // Did the user wish to cancel the recording?
     if(state == STATE_CANCELLED)
       finishRecording(false);
     else
     {
       // On a normal stop, the queued samples are written first so the header size includes them.
       while(!sampleQueue.isEmpty())
         writeNextSample();

       finishRecording(true);
     }

     // Nothing can be pushed now because isRecording is false, so clearing removes only leftovers
     // of a cancelled run.
     sampleQueue.clear();
     thread = null;
     setState(STATE_STOPPED);
   }

  /*
   * Open the temporary file for producing sample results.
   */
  private void openTempFile()
  {
    try
    {
      tempFile = createTempFile();
      tempOutput = openTempOutput(tempFile);
    }
    catch(IOException ex)
    {
      fireError(new StringBuffer().append("WaveFileWriter:")
            .append(ex.getMessage()).toString());
      ex.printStackTrace();
    }
  }

  /*
   * Calculate the size of the temporary file and write it in header.
   */
  private void finishRecording(boolean save)
  {
    try
    {
      // A cancel leaves size at 0, and so does an empty recording; in both cases no WAV file is
      // written.
      int size = 0;

      // Make sure the temporary file is saved
      if(save && tempOutput != null)
      {
        tempOutput.flush();
        size = tempOutput.size();
      }

      // Close temporary file
      if(tempOutput != null)
        tempOutput.close();
      tempOutput = null;

      if(size > 0)
      {
        DataInputStream inStream = openTempInput(tempFile);
        DataOutputStream waveFile = openOutput(outputPath);

        // The header needs the final data size, so the WAV file is built only after capture ends,
        // from the temp file.
        writeRiffHeader(waveFile, size);
        writeFormatChunk(waveFile);
        copyDataChunk(inStream, waveFile, size);

        // Close file streams
        inStream.close();
        waveFile.close();

        // Cleanup objects
        inStream = null;
        waveFile = null;
      }
    }
    catch(IOException ex)
    {
      fireError(new StringBuffer().append("WaveFileWriter:")
            .append(ex.getMessage()).toString());
      ex.printStackTrace();
    }
  }

  /**
   * <p>Sets the name of the file to record into.</p>
   *
   * @param format   Audio format of the samples
   * @param fileName File name
   */
  public void setRecordFile(AudioFormat format, String fileName)
      throws IOException
  {
    // Changing the target during a recording discards that recording.
    if(isRecording())
      flush();

    if(!FileUtils.hasSuffix(fileName, "wav"))
      fileName = FileUtils.appendSuffix(fileName, "wav");

    outputPath = fileName;
    this.format = format;
  }

  /**
   * <p>Starts recording.</p>
   *
   * <p>A recorder thread will be spawned to write the collected samples
   * to a temporary file.</p>
   */
  public synchronized void record()
  {
    // Starts only from STOPPED; calls while a recording is running or finishing are ignored.
    if(state != STATE_STOPPED || thread != null)
      return;

    thread = new Thread(this);
    thread.setName("WaveFileRecorder");
    thread.start();
  }

  /**
   * <p>Stops recording.</p>
   *
   * <p>The wave file will be written to the disk.</p>
   */
  public synchronized void stop()
  {
    if(!isRecording())
      return;

    // STOPPING ends the main loop; the thread then writes the file and sets STOPPED.
    setState(STATE_STOPPING);
  }

  /**
   * <p>Stops recording.</p>
   *
   * <p>The wave file will be written to the disk if "flush" is false.
   * Otherwise, the temporary capture data is thrown away.</p>
   *
   * @param flush Set to <CODE>true</CODE> to throw away captured data and don't
   *              write to the disk.
   */
  public synchronized void stop(boolean flush)
  {
    if(flush)
      flush();
    else
      stop();
  }

  /**
   * <p>Stops recording and throws away the temporary recording data.</p>
   */
  public synchronized void flush()
  {
    // Has no effect unless recording. CANCELLED makes the thread discard the temp data.
    if(!isRecording())
      return;

    setState(STATE_CANCELLED);
  }

  /**
   * <p>Collects a byte sample and store it into the queue.  A separate thread
   * will then asynchronously write the queue into the wave file.</p>
   *
   * @param sample Byte array to store
   */
  public void collectSample(byte sample[])
  {
    // Samples arriving while not recording are dropped without notice.
    if(isRecording() && !sampleQueue.push(sample))
      fireError("Sample queue overflow in WaveFileWriter.");
  }

  /**
   * <p>Returns the usage of the sample queue.</p>
   *
   * @return Queue usage
   */
  public int getCollectionUsage()
  {
    // The value comes straight from the queue.
    return sampleQueue.getUsage();
  }

  private void fireError(String msg)
  {
    WaveRecorderEvent e;
    e = WaveRecorderEvent.createErrorEvent(this, msg);
    for(int i=0; i < listeners.size(); i++)
      ((WaveRecorderListener)listeners.elementAt(i)).error(e);
  }

  private void fireStateChanged(int state)
  {
    WaveRecorderEvent e;
    e = WaveRecorderEvent.createStateChangedEvent(this, state);
    for(int i=0; i < listeners.size(); i++)
      ((WaveRecorderListener)listeners.elementAt(i)).stateChanged(e);
  }

  /**
   * <p>Adds the specified listener to capture audio recorder events.</p>
   *
   * @param listener Audio recorder listener
   */
  public synchronized void addListener(WaveRecorderListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   * <p>Removes the specified listener.</p>
   *
   * @param listener Audio recorder listener
   */
  public synchronized void removeListener(WaveRecorderListener listener)
  {
    listeners.removeElement(listener);
  }
}
