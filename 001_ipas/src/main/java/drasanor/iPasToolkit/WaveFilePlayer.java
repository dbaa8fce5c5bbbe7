package drasanor.iPasToolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Timer;

import drasanor.toolkit.FileUtils;

public class WaveFilePlayer implements Runnable
{
  /**
   * The number of bytes moved per read and write in the playback loop.
   */
  private static int bufferSize = 512;

  public static int STARTING = 1;
  public static int PLAYING  = 2;
  public static int STOPPED  = 3;

  private int state = STOPPED;
  private Thread thread;
  private String fileName;
  private AudioInputStream audioStream;
  private SourceDataLine line;
  private byte[] buffer;
  private Vector listeners = new Vector();
  /**
   * Reports the line position every 35 ms on the Swing event thread, but only while playing.
   */
  private Timer positionTimer = new Timer(35, new ActionListener()
  {
    public void actionPerformed(ActionEvent evt)
    {
      onPositionTick();
    }
  });

  private void onPositionTick()
  {
    if(isPlaying())
      firePositionChanged(line.getMicrosecondPosition());
  }

  /**
   * Listeners are notified on whichever thread changes the state.
   */
  private void setState(int state)
  {
    this.state = state;
    fireStateChanged(state);
  }

  private boolean isOpen()
  {
    return audioStream != null;
  }

  private void openLine() throws Exception
  {
    // The line is opened once; the open state lasts until closeLine clears audioStream.
    if(isOpen())
      return;

    // Read data from WAV file
    File soundFile = new File(fileName);
    audioStream = AudioSystem.getAudioInputStream(soundFile);

    // Define the required audio format
    AudioFormat audioFormat = audioStream.getFormat();

    // Set up the line from which audio data can be played
    DataLine.Info info = new DataLine.Info(SourceDataLine.class,
                                           audioFormat);

    // The line uses the file's own format, so no conversion takes place.
    line = (SourceDataLine) AudioSystem.getLine(info);
    line.open(audioFormat);
    line.start();

    // Create internal buffer
    buffer = new byte[bufferSize];
  }

  private void closeLine()
  {
    if(!isOpen())
      return;

    // Close the audio stream
    try
    {
      audioStream.close();
    }
    catch(IOException ex)
    {
      fireError(ex.getMessage());
    }

    audioStream = null;

    // Close the line
    if(line != null)
      line.close();
    line = null;
  }

  /**
   * <p>Playback thread</p>
   */
   public void run()
   {
     // Change state
     setState(STARTING);

     // Initialise playback
     int bytesRead = 0;

     try
     {
       // Any failure here, such as a missing file or unsupported format, goes to the catch, which
       // reports the message and ends playback.
       openLine();
       positionTimer.start();
       setState(PLAYING);

       // Main playback loop
       while(thread != null)
       {
         // Read a block of sound from the disk
         bytesRead = audioStream.read(buffer, 0, buffer.length);

         // Output it into the line
         if (bytesRead != -1)
           line.write(buffer, 0, bytesRead);

         // Whenever the end of the stream is reached, exit
         // the loop and close the line
         if (bytesRead == -1)
         {
           // End of stream was reached
           line.drain();
           // Clearing thread ends the loop the same way stop() does. drain() first lets the queued
           // audio finish playing.
           thread = null;
         }
       }
     }
     catch(Exception ex)
     {
       // Stopping the timer first keeps it from polling a line that is about to close.
       positionTimer.stop();
       fireError(ex.getMessage());
     }

     // Disable position timer
     if(positionTimer.isRunning())
       positionTimer.stop();

     // Flush the line and close it
     if (bytesRead != -1 && line != null)
       line.flush();

     // This runs on every exit path, so state always returns to STOPPED.
     closeLine();
     setState(STOPPED);
   }

  /**
   * <p>Returns whether the player is playing or not.</p>
   *
   * @return <CODE>true</CODE> if playing.  Otherwise, <CODE>false</CODE>
   *         is returned.
   */
  public boolean isPlaying()
  {
    // Both checks are needed because stop() clears thread before the state changes.
    return state == PLAYING && thread != null;
  }

  /**
   * <p>Starts playing the current wave file.</p>
   */
  public synchronized void start()
  {
    // stop() only clears the field and does not wait, so the earlier thread is waited for here
    // until it has closed its stream and line.
    if(thread != null)
    {
      Thread old = thread;
      stop();
      if(old != Thread.currentThread())
      {
        try
        {
          old.join();
        }
        catch(InterruptedException ex)
        {
          Thread.currentThread().interrupt();
        }
      }
    }

    thread = new Thread(this);
    thread.setName("WaveFilePlayer");
    thread.start();
  }

  /**
   * <p>Stops playing the current wave file.</p>
   */
  public synchronized void stop()
  {
    // The playback thread sees this after its current write, flushes the line and closes it.
    thread = null;
  }

  /**
   * <p>Sets the name of the wave file to play.</p>
   *
   * @param fileName File name
   */
  public synchronized void setFileName(String fileName) throws Exception
  {
    // A ".wav" suffix is added when it is missing.
    if(!FileUtils.hasSuffix(fileName, "wav"))
      fileName = FileUtils.appendSuffix(fileName, "wav");

    this.fileName = fileName;
  }

  /**
   * <p>Sets volume of the main playback line.</p>
   * @param percent Volume in percent
   */
  public void setVolume(int percent)
  {
    // A local copy is kept because the playback thread may set the field to null at any time.
    SourceDataLine line = this.line;
    if(line == null)
      return;

    FloatControl control;

    if(!line.isControlSupported(FloatControl.Type.MASTER_GAIN))
      return;

    control = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
    if(control == null)
      return;

    float value = percent/100.0f;
    // Percent is converted to decibels as 20*log10(p/100): 100 gives 0 dB and 50 gives about -6.02
    // dB. 0 is replaced by 0.0001, giving -80 dB.
    float dB = (float)(Math.log(value==0.0?0.0001:value)/Math.log(10.0)*20.0);
    control.setValue(dB);
  }

  private void fireError(String msg)
  {
    WavePlayerEvent e;
    e = WavePlayerEvent.createErrorEvent(this, msg);
    for(int i=0; i < listeners.size(); i++)
      ((WavePlayerListener)listeners.elementAt(i)).error(e);
  }

  private void fireStateChanged(int state)
  {
    WavePlayerEvent e;
    e = WavePlayerEvent.createStateChangedEvent(this, state);
    for(int i=0; i < listeners.size(); i++)
      ((WavePlayerListener)listeners.elementAt(i)).stateChanged(e);
  }

  private void firePositionChanged(long mSec)
  {
    WavePlayerEvent e;
    e = WavePlayerEvent.createPositionChangedEvent(this, mSec);
    for(int i=0; i < listeners.size(); i++)
      ((WavePlayerListener)listeners.elementAt(i)).positionChanged(e);
  }

  /**
   * <p>Adds the specified listener to capture wave player events.</p>
   *
   * @param listener Wave player listener
   */
  public synchronized void addListener(WavePlayerListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   * <p>Removes the specified listener.</p>
   *
   * @param listener Wave player listener
   */
  public synchronized void removeListener(WavePlayerListener listener)
  {
    listeners.removeElement(listener);
  }
}
