package drasanor.iPasToolkit;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import drasanor.toolkit.FileUtils;

/**
 * A special class for playing (and decoding) WaveSync encoded WAV video 
 * files.
 */
public class WaveSyncPlayer implements Runnable {

	/**
	 * Latency time is the amount of time it takes for audio to travel from the
	 * sourceLine to the speakers.
	 */
	public static int LATENCY = 280;
	/**
	 * Bytes read per pass. Frames here are two bytes, so an even size keeps each pass on whole
	 * frames.
	 */
	private static int BUFFER_SIZE = 1028; //byte buffer for audio
	//states
	public static int STARTING = 1;
	public static int PLAYING = 2;
	public static int STOPPED = 3;
	public static int FINISHED = 4;

	private int state = STOPPED;
	private Thread thread;
	private Thread lastThread; // the thread started last, waited for before another starts
	private String fileName = null;

	//input stream for handling the wave file
	private AudioInputStream inputStream;
	//output stream for handling audio output
	private SourceDataLine sourceLine;

	private byte[] buffer;
	private Vector listeners = new Vector();
	private BitSet beats = null;
	private double samplesPerMs;
	private long startTime = 0; // The start time
	private int beatCount = 0; // Keeps track of the number of beats output so far
	private int lastBeatIndex = 0; // Last frame index checked for beats

	private int queIndex = 0; //keeps track of queues that have already been used
	private int queValueIndex = 0; //keeps track of the number of que events fired 
	private BitSet queBits = null;
	private byte[] queValues; //stores values of the various queues encountered in the wave file

	private void setState(int state) {
		this.state = state;
		fireStateChanged(state);
	}

	/**
	 * Returns true if the file is currently open (busy) or else false.
	 */
	private boolean isOpen() {
		return inputStream != null;
	}

	/**
	 * Scans the second channel of every frame. A value of 1 marks a beat, and any value above 1
	 * marks a queue whose byte is kept in order in queValues. Negative bytes match neither case.
	 */
	private void analyzeStream() throws Exception {
		long size = inputStream.getFrameLength();
		// Both sets are indexed by frame number. openAudioFile rejects lengths above
		// Integer.MAX_VALUE, so the int conversion here cannot overflow.
		beats = new BitSet(new Long(size).intValue());
		queBits = new BitSet(new Long(size).intValue());
		Vector queValueList = new Vector();

		int bytesRead = 0;
		int frameCount = 0; // 8-bit stereo audio; two bytes per frame;
		// Frames are counted across all reads. A single read that returned an odd byte count would
		// shift every later frame index.
		while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
			// Look at the byte of the second channel.
			for (int i = 1; i < bytesRead; i += 2) {
				if (buffer[i] == 1) {
					beats.set(frameCount, true);
				}
				if (buffer[i] > 1) {
					queBits.set(frameCount, true);
					queValueList.add(new Byte(buffer[i]));
				}

				frameCount++;
			}
		}

		queValues = new byte[queValueList.size()];
		for (int i = 0; i < queValues.length; i++) {
			queValues[i] = ((Byte) queValueList.elementAt(i)).byteValue();
		}
	}

	/**
	 * Opens the audio file for reading. This method is called from the thread
	 * just after it's been created.
	 */
	private AudioFormat openAudioFile(String fileName) throws Exception {

		// Open file. Initialize input/output streams. 
		File soundFile = new File(fileName);
		inputStream = AudioSystem.getAudioInputStream(soundFile);

		long size = inputStream.getFrameLength();

		// BitSet indexes are ints, so a longer file could not be mapped frame by frame.
		if (size > Integer.MAX_VALUE) {
			throw new Exception(
				"The Wave Sync file is too big for the WaveSyncPlayer to handle.");
		}

		AudioFormat audioFormat = inputStream.getFormat();

		boolean incompatible =
			(audioFormat.getChannels() != 2) | (audioFormat.getSampleSizeInBits() != 8);

		if (incompatible) {
			throw new Exception(
				"The Wave Sync file is not in the correct format (8 bit, 2 channel).");
		}

		// This converts milliseconds to frame indexes. For example, at 22050 Hz it gives 22.05
		// frames per ms.
		samplesPerMs = audioFormat.getSampleRate() / 1000d;

		// Look for beats.
		analyzeStream();
		inputStream.close();

		// Reopen the file.
		inputStream = AudioSystem.getAudioInputStream(soundFile);

		return audioFormat;
	}

	/**
	 * Prepare the file for playback
	 */
	private void openPlayback() throws Exception {
		// While a stream is open, any repeated call keeps the current line and stream.
		if (isOpen()) {
			return;
		}
		buffer = new byte[BUFFER_SIZE]; // Allocate memory for reading
		AudioFormat audioFormat = openAudioFile(fileName);
		// The line class is looked up once and cached in sourceDataLineClass for later calls.
		DataLine.Info info = new DataLine.Info(sourceDataLineClass == null
			? (sourceDataLineClass = class$("javax.sound.sampled.SourceDataLine"))
			:  sourceDataLineClass, audioFormat);
		sourceLine = (SourceDataLine) AudioSystem.getLine(info);
		sourceLine.open(audioFormat);
		sourceLine.start();
	}

	/**
	 * Closes the file (opened by openPlayback) and the playback line. It is safe
	 * to call closePlayback() more than once, even if the WaveSyncPlayer is playing.
	 */
	private void closePlayback() {
		// The null input stream marks the closed state. That makes a second call a no-op.
		if (!isOpen()) {
			return;
		}

		try {
			inputStream.close();
		} catch (IOException ex) {
			fireError(ex.getMessage());
		}
		inputStream = null;

		if (sourceLine != null) {
			sourceLine.close();
		}
		sourceLine = null;
	}

	private int timeToIndex(double time) {
		// This truncates toward zero. For example, 10 ms at 22.05 frames per ms gives index 220.
		return new Double(time * samplesPerMs).intValue();
	}

	private long indexToTime(int index) {
		return new Double(index / samplesPerMs).longValue();
	}

	/**
	 * Streams audio to sourceLine for playing back.
	 */
	public void run() {
		setState(STARTING);

		int bytesRead = 0;

		try {
			openPlayback();
			// These counters must reset before startTime is taken, because every later index is
			// derived from the time elapsed since then.
			beatCount = 0; // Reset the beat counter
			lastBeatIndex = 0; // Reset last beat index
			queIndex = 0;
			queValueIndex = 0;
			startTime = System.currentTimeMillis();
			setState(PLAYING);

			// The main read/write loop.
			while (thread == Thread.currentThread()) {
				if ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
					//copy the first channel's audio to both channels
					byte[] audioBuf = new byte[bytesRead];
					// Only the first channel is audible. The second channel holds beat and queue
					// markers, so it is overwritten with the first channel's audio rather than
					// played.
					for (int i = 0; i < bytesRead; i += 2) {
						audioBuf[i] = buffer[i];
						audioBuf[i + 1] = buffer[i];
					}
					sourceLine.write(audioBuf, 0, audioBuf.length);
					fireQueEvents();
				}

				// At the end of the file, the line is drained so that queued audio finishes before
				// the state becomes FINISHED.
				if (bytesRead == -1) {
					sourceLine.drain(); //blocks until empty
					thread = null;

				}
			}

		}
		catch (Exception ex) {
			fireError(ex.getMessage());
		}

		// Flush and clean up.
		if (bytesRead != -1 && sourceLine != null) {
			sourceLine.flush(); //clears the audio cache
		}

		closePlayback();

		// A bytesRead of -1 means the end of the file was reached. Any other value, including a
		// failed open, is reported as STOPPED.
		if (bytesRead == -1) {
			setState(FINISHED); //Reached natural end of file
		} else {
			setState(STOPPED); //Playing was stopped manually
		}
	}

	/**
	 * Fires events for any queues that have occured since this method was
	 * last called.
	 */
	private void fireQueEvents() {
		if (queValues.length == 0) {
			return;
		}
		long time = System.currentTimeMillis() - startTime;
		// This is capped at queBits.length(), which is the highest set bit plus one, so the scan
		// never passes the last queue.
		int index = Math.min(timeToIndex(time) + 1, queBits.length());

		for (int i = queIndex; i < index; i++) {
			if (queBits.get(i)) {
				fireQue(indexToTime(i), queValues[queValueIndex++]);
			}
		}

		queIndex = index;
	}

	/**
	 * Beat counting is cumulative. Only the frames between lastBeatIndex and the given time are
	 * added to beatCount, so the time should not go backwards.
	 */
	private int countBeatsUntil(double time) {
		int index = Math.min(timeToIndex(time) + 1, beats.length());

		for (int i = lastBeatIndex; i < index; i++) {
			if (beats.get(i)) {
				beatCount++;
			}
		}

		lastBeatIndex = index;
		return beatCount;

	}

	/**
	 * Returns the current melody tick position. This begins at zero and 
	 * increments by one every time the melody passes a beat.
	 */
	public long getTickPosition() {
		return countBeatsUntil(System.currentTimeMillis() - startTime);
	}

	/**
	 * Returns true if the player is currently attempting to play,
	 * or false if it is not.
	 */
	public boolean isPlaying() {
		return state == PLAYING && thread != null;
	}

	/**
	 * Starts the playback thread. If the thread is already running, it
	 * is stopped first.
	 */
	public synchronized void start() {
		// stop() only clears the field, so the thread started last is waited for here until it
		// has closed the stream and line that the new thread opens afresh.
		if (thread != null) {
			stop();
		}
		if (lastThread != null && lastThread != Thread.currentThread()) {
			try {
				lastThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		thread = new Thread(this);
		lastThread = thread;
		thread.setName("WaveSyncPlayer");
		thread.start(); //will call run() method
	}

	/**
	 * Stops the playback thread.
	 */
	public synchronized void stop() {
		thread = null;
	}

	/**
	 * Sets the name of the file to play. The "wvs" suffix is appended if it
	 * is missing. A null file name clears the current one.
	 */
	public synchronized void setFileName(String fileName) throws Exception {
		if (fileName == null) {
			this.fileName = null;
			return;
		}

		if (!FileUtils.hasSuffix(fileName, "wvs")) {
			fileName = FileUtils.appendSuffix(fileName, "wvs");
		}

		this.fileName = fileName;
	}

	/**
	 * Returns the name of the file that is currently loaded for playing.
	 * Returns null if no file has been loaded.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the total number of beats in the file, or zero 
	 * if no file is loaded.
	 */
	public int getTotalBeats() {
		if (beats == null)
			return 0;

		int len = beats.length();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (beats.get(i))
				count++;

		}
		return count;
	}

	/**
	 * Sets the volume of this player for playback mode only. It has no effect
	 * if the player is stopped.
	 * @param volume a number between 0 and 100, inclusive.
	 */
	public void setVolume(int volume) {
		SourceDataLine line = sourceLine;
		if (line == null || !line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			return;
		}
		FloatControl gainControl =
			(FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
		if (gainControl != null) {
			// Maps 0 to 100 onto decibels with 20 times log10 of the fraction. For example, 50
			// gives about -6 dB and 100 gives 0 dB. Zero is replaced by 0.0001, which gives -80
			// dB, so log(0) is avoided.
			float percent = volume / (float) 100;

			float dB =
				(float) (Math.log(percent == 0.0 ? 0.0001 : percent) / Math.log(10) * 20.0);

			gainControl.setValue(dB);
		}
	}

	private void fireError(String msg) {
		WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createErrorEvent(this, msg);
		for (int i = 0; i < listeners.size(); i++) {
			((WaveSyncPlayerListener) listeners.elementAt(i)).error(e);
		}
	}

	private void fireStateChanged(int state) {
		WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createStateChangedEvent(this, state);
		for (int i = 0; i < listeners.size(); i++) {
			((WaveSyncPlayerListener) listeners.elementAt(i)).stateChanged(e);
		}
	}

	private void fireQue(long time, byte value) {
		WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createQueEvent(this, time, value);
		for (int i = 0; i < listeners.size(); i++) {
			((WaveSyncPlayerListener) listeners.elementAt(i)).que(e);
		}
	}

	public synchronized void addListener(WaveSyncPlayerListener listener) {
		listeners.addElement(listener);
	}

	public synchronized void removeListener(WaveSyncPlayerListener listener) {
		listeners.removeElement(listener);
	}

      static Class sourceDataLineClass; /* synthetic field */

           /**
            * Loads a class by name. A ClassNotFoundException is rethrown as a NoClassDefFoundError
            * with the original cause attached.
            */
           static Class class$(String x0) {
                  try {
                       return Class.forName(x0);
                     }
                 catch (ClassNotFoundException x1) {
                       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
                     }
            }
}
