/*
 * Stand-in for a sound card (the machine's Java Sound lines), for machines that have none.
 *
 * A javax.sound.sampled.spi.MixerProvider, registered in
 * stubs/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider, offering one mixer:
 *  - capture lines (TargetDataLine), while the system property soundcard.capture names a WAV
 *    file: from start() on they deliver that file converted to the format they were opened in,
 *    at real-time pace, and silence after its end; what is not read in time is lost, as on a card;
 *  - output lines (SourceDataLine), while the system property soundcard.output names a file:
 *    what they are given, with their MASTER_GAIN applied, is converted to 16 bit signed mono
 *    at 22050 Hz and appended to that file, a WAV file (blocks of pure silence are left out);
 *    write() blocks at real-time pace once the line's buffer is full, drain() waits until it has
 *    played out.
 * No line is offered while its property is unset.
 */
package soundcard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileSoundCard extends MixerProvider {

  /** System property naming the WAV file the capture lines read. */
  public static final String CAPTURE_PROPERTY = "soundcard.capture";
  /** System property naming the WAV file the output lines write. */
  public static final String OUTPUT_PROPERTY = "soundcard.output";

  private static final float OUTPUT_RATE = 22050f;
  private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);
  private static final Mixer.Info INFO = new Mixer.Info("File sound card", "ipas stand-in",
      "Captures from the WAV file named by " + CAPTURE_PROPERTY + ", plays into the file named by "
      + OUTPUT_PROPERTY, "1.0") {};
  private static final AudioFormat[] FORMATS = new AudioFormat[8];
  static {
    int n = 0;
    for (int bits = 8; bits <= 16; bits += 8)
      for (int endian = 0; endian < 2; endian++) {
        FORMATS[n++] = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
            bits, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, endian == 1);
        FORMATS[n++] = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED,
            bits, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, endian == 1);
      }
  }
  private static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, FORMATS,
      AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
  private static final DataLine.Info TARGET_INFO = new DataLine.Info(TargetDataLine.class, FORMATS,
      AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
  private static final Mixer MIXER = new CardMixer();

  public Mixer.Info[] getMixerInfo() {
    boolean offered = System.getProperty(CAPTURE_PROPERTY) != null || System.getProperty(OUTPUT_PROPERTY) != null;
    return offered ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
  }

  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info == INFO)
      return MIXER;
    throw new IllegalArgumentException("Mixer not provided: " + info);
  }

  private static Line.Info[] offered(DataLine.Info ours, String property, Line.Info asked) {
    boolean match = System.getProperty(property) != null && (asked == null || asked.matches(ours));
    return match ? new Line.Info[] {ours} : new Line.Info[0];
  }

  /** The one mixer, holding no state of its own. */
  static class CardMixer implements Mixer {
    private boolean open = false;

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return offered(SOURCE_INFO, OUTPUT_PROPERTY, null); }
    public Line.Info[] getTargetLineInfo() { return offered(TARGET_INFO, CAPTURE_PROPERTY, null); }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return offered(SOURCE_INFO, OUTPUT_PROPERTY, info); }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return offered(TARGET_INFO, CAPTURE_PROPERTY, info); }

    public boolean isLineSupported(Line.Info info) {
      return getSourceLineInfo(info).length + getTargetLineInfo(info).length > 0;
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
      if (getSourceLineInfo(info).length > 0)
        return new OutputLine();
      if (getTargetLineInfo(info).length > 0)
        return new CaptureLine();
      throw new IllegalArgumentException("Line not supported: " + info);
    }

    public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) {
      throw new IllegalArgumentException("Synchronization not supported");
    }
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() { open = true; }
    public void close() { open = false; }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) {
      throw new IllegalArgumentException("Unsupported control type: " + control);
    }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }

  /** What both kinds of line share: format, buffer, and a frame clock that runs while started. */
  abstract static class CardLine implements DataLine {
    protected AudioFormat format = DEFAULT_FORMAT;
    protected int bufferSize;
    protected volatile boolean open = false, running = false;
    private long baseFrames = 0, startNanos;
    private Vector listeners = new Vector();
    protected Control[] controls = new Control[0];

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
      if (open)
        return;
      this.format = format;
      int frameSize = format.getFrameSize();
      if (bufferSize <= 0)
        bufferSize = (int)(format.getFrameRate() / 2) * frameSize;
      this.bufferSize = bufferSize - bufferSize % frameSize;
      baseFrames = 0;
      prepare();
      open = true;
      fire(LineEvent.Type.OPEN);
    }

    public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }
    public void open() throws LineUnavailableException { open(DEFAULT_FORMAT); }

    /** Gets the line's data ready, once it is open in its format. */
    protected abstract void prepare() throws LineUnavailableException;

    public synchronized void close() {
      if (!open)
        return;
      stop();
      open = false;
      fire(LineEvent.Type.CLOSE);
    }

    public synchronized void start() {
      if (!open || running)
        return;
      startNanos = System.nanoTime();
      running = true;
      fire(LineEvent.Type.START);
    }

    public synchronized void stop() {
      if (!running)
        return;
      baseFrames = clockFrames();
      running = false;
      fire(LineEvent.Type.STOP);
    }

    /** Frames the card has played or captured since the line opened. */
    protected synchronized long clockFrames() {
      if (!running)
        return baseFrames;
      return baseFrames + (long)((System.nanoTime() - startNanos) * (double)format.getFrameRate() / 1e9);
    }

    /** Sets the frame clock to the given count from now on. */
    protected synchronized void setClock(long frames) {
      baseFrames = frames;
      startNanos = System.nanoTime();
    }

    protected static void pause() {
      try {
        Thread.sleep(5);
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }

    public boolean isOpen() { return open; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public int getFramePosition() { return (int)getLongFramePosition(); }
    public long getMicrosecondPosition() { return (long)(getLongFramePosition() * 1e6 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Control[] getControls() { return controls; }

    public boolean isControlSupported(Control.Type type) {
      for (int i = 0; i < controls.length; i++)
        if (controls[i].getType() == type)
          return true;
      return false;
    }

    public Control getControl(Control.Type type) {
      for (int i = 0; i < controls.length; i++)
        if (controls[i].getType() == type)
          return controls[i];
      throw new IllegalArgumentException("Unsupported control type: " + type);
    }

    public void addLineListener(LineListener listener) { listeners.addElement(listener); }
    public void removeLineListener(LineListener listener) { listeners.removeElement(listener); }

    private void fire(LineEvent.Type type) {
      LineEvent event = new LineEvent(this, type, open ? getLongFramePosition() : 0);
      Object[] targets = listeners.toArray();
      for (int i = 0; i < targets.length; i++)
        ((LineListener)targets[i]).update(event);
    }
  }

  /** A microphone line that hears the WAV file named by soundcard.capture. */
  static class CaptureLine extends CardLine implements TargetDataLine {
    private AudioInputStream source;
    private long readFrames;

    public Line.Info getLineInfo() { return TARGET_INFO; }

    protected void prepare() throws LineUnavailableException {
      String name = System.getProperty(CAPTURE_PROPERTY);
      try {
        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(name));
        AudioFormat wavFormat = wav.getFormat();
        if (!AudioSystem.isConversionSupported(format, wavFormat)) {
          // Through 16 bit signed first, from which the JDK's converters reach any PCM format.
          wav = AudioSystem.getAudioInputStream(new AudioFormat(wavFormat.getSampleRate(), 16,
              wavFormat.getChannels(), true, false), wav);
        }
        source = AudioSystem.getAudioInputStream(format, wav);
      }
      catch (Exception ex) {
        throw (LineUnavailableException)new LineUnavailableException(
            "Cannot capture from " + name + ": " + ex.getMessage()).initCause(ex);
      }
      readFrames = 0;
    }

    public synchronized void close() {
      if (!open)
        return;
      super.close();
      try {
        source.close();
      }
      catch (IOException ex) {
      }
    }

    /** Frames captured and not yet read, at most a buffer full: older ones are lost. */
    private synchronized long waiting() {
      long frames = clockFrames() - readFrames;
      long lost = frames - bufferSize / format.getFrameSize();
      if (lost > 0) {
        take(null, 0, lost);
        frames -= lost;
      }
      return frames;
    }

    /** Takes frames from the file into the array (or drops them when it is null), silence after its end. */
    private void take(byte[] b, int off, long frames) {
      int frameSize = format.getFrameSize();
      byte[] into = b != null ? b : new byte[(int)Math.min(frames, 4096) * frameSize];
      long left = frames * frameSize;
      while (left > 0) {
        int pos = b != null ? off : 0;
        int len = (int)Math.min(left, b != null ? left : into.length);
        int got = 0;
        try {
          while (got < len) {
            int n = source.read(into, pos + got, len - got);
            if (n < 0)
              break;
            got += n;
          }
        }
        catch (IOException ex) {
        }
        fillSilence(into, pos + got, len - got);
        left -= len;
        off += len;
      }
      readFrames += frames;
    }

    private void fillSilence(byte[] b, int off, int len) {
      boolean unsigned = format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED;
      int bytes = format.getSampleSizeInBits() / 8;
      for (int i = 0; i < len; i++) {
        int inSample = (off + i) % bytes;
        boolean high = format.isBigEndian() ? inSample == 0 : inSample == bytes - 1;
        b[off + i] = (byte)(unsigned && high ? 0x80 : 0);
      }
    }

    /** Blocks until the frames asked for are captured, or returns fewer once the line stops. */
    public int read(byte[] b, int off, int len) {
      int frameSize = format.getFrameSize();
      long wanted = len / frameSize, done = 0;
      while (done < wanted && open) {
        synchronized (this) {
          long frames = Math.min(wanted - done, waiting());
          take(b, off + (int)done * frameSize, frames);
          done += frames;
        }
        if (done < wanted) {
          if (!running)
            break;
          pause();
        }
      }
      return (int)done * frameSize;
    }

    public int available() { return open ? (int)waiting() * format.getFrameSize() : 0; }
    public synchronized void flush() { if (open) take(null, 0, waiting()); }
    public void drain() { while (open && running && waiting() > 0) pause(); }
    public long getLongFramePosition() { return readFrames; }
  }

  /** A loudspeaker line that plays into the WAV file named by soundcard.output. */
  static class OutputLine extends CardLine implements SourceDataLine {
    private FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {};
    private long writtenFrames;
    private double phase;
    private float previous;

    OutputLine() {
      controls = new Control[] {gain};
    }

    public Line.Info getLineInfo() { return SOURCE_INFO; }

    protected void prepare() {
      writtenFrames = 0;
      phase = 0;
      previous = 0;
    }

    /** Frames played so far: the clock, which never passes what was written. */
    private synchronized long played() {
      long clock = clockFrames();
      if (clock > writtenFrames) {
        setClock(writtenFrames);   // ran dry: the card waits for data
        clock = writtenFrames;
      }
      return clock;
    }

    public int write(byte[] b, int off, int len) {
      int frameSize = format.getFrameSize();
      int frames = len / frameSize;
      synchronized (this) {
        if (!open)
          return 0;
        played();
        OutputFile.append(convert(b, off, frames));
        writtenFrames += frames;
      }
      while (open && (writtenFrames - played()) * frameSize > bufferSize)
        pause();
      return frames * frameSize;
    }

    /** The frames as 16 bit signed little-endian mono samples at OUTPUT_RATE, gain applied. */
    private byte[] convert(byte[] b, int off, int frames) {
      int channels = format.getChannels(), bytes = format.getSampleSizeInBits() / 8;
      boolean signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
      float factor = (float)Math.pow(10, gain.getValue() / 20) / channels / (1 << (bytes * 8 - 1));
      float[] mono = new float[frames];
      for (int f = 0; f < frames; f++) {
        float sum = 0;
        for (int c = 0; c < channels; c++) {
          int pos = off + (f * channels + c) * bytes, value = 0;
          for (int i = 0; i < bytes; i++)
            value = (value << 8) | (b[pos + (format.isBigEndian() ? i : bytes - 1 - i)] & 0xFF);
          value = signed ? (value << (32 - bytes * 8)) >> (32 - bytes * 8) : value - (1 << (bytes * 8 - 1));
          sum += value;
        }
        mono[f] = sum * factor;
      }
      // Linear interpolation, carried over from the last frame of the previous block.
      double step = format.getSampleRate() / OUTPUT_RATE;
      byte[] out = new byte[(int)((frames - phase) / step + 2) * 2];
      int n = 0;
      for (; phase <= frames - 1 && frames > 0; phase += step) {
        int i = (int)Math.floor(phase);
        float a = i < 0 ? previous : mono[i], c = i + 1 < frames ? mono[i + 1] : a;
        int sample = Math.round(Math.max(-1f, Math.min(1f, a + (c - a) * (float)(phase - i))) * 32767);
        out[n++] = (byte)sample;
        out[n++] = (byte)(sample >> 8);
      }
      if (frames > 0) {
        phase -= frames;
        previous = mono[frames - 1];
      }
      byte[] result = new byte[n];
      System.arraycopy(out, 0, result, 0, n);
      return result;
    }

    public void drain() { while (open && running && played() < writtenFrames) pause(); }
    public synchronized void flush() { if (open) writtenFrames = played(); }
    public int available() { return open ? bufferSize - (int)(writtenFrames - played()) * format.getFrameSize() : 0; }
    public long getLongFramePosition() { return open ? played() : 0; }
  }

  /** The WAV file all output lines play into, begun anew in each run and whenever the property changes. */
  static class OutputFile {
    private static RandomAccessFile file;
    private static String name;
    private static long dataBytes;

    static synchronized void append(byte[] samples) {
      String wanted = System.getProperty(OUTPUT_PROPERTY);
      boolean silent = true;
      for (int i = 0; i < samples.length && silent; i++)
        silent = samples[i] == 0;
      if (wanted == null || silent)
        return;
      try {
        if (!wanted.equals(name)) {
          if (file != null)
            file.close();
          name = wanted;
          new File(wanted).getAbsoluteFile().getParentFile().mkdirs();
          file = new RandomAccessFile(wanted, "rw");
          file.setLength(0);
          dataBytes = 0;
          file.write(header());
        }
        file.seek(44 + dataBytes);
        file.write(samples);
        dataBytes += samples.length;
        file.seek(0);
        file.write(header());
      }
      catch (IOException ex) {
        name = null;   // tried again with the next block
      }
    }

    private static byte[] header() {
      byte[] h = new byte[44];
      put(h, 0, "RIFF");
      putInt(h, 4, 36 + dataBytes, 4);
      put(h, 8, "WAVEfmt ");
      putInt(h, 16, 16, 4);
      putInt(h, 20, 1, 2);                    // PCM
      putInt(h, 22, 1, 2);                    // mono
      putInt(h, 24, (long)OUTPUT_RATE, 4);
      putInt(h, 28, (long)OUTPUT_RATE * 2, 4);
      putInt(h, 32, 2, 2);
      putInt(h, 34, 16, 2);
      put(h, 36, "data");
      putInt(h, 40, dataBytes, 4);
      return h;
    }

    private static void put(byte[] h, int pos, String text) {
      for (int i = 0; i < text.length(); i++)
        h[pos + i] = (byte)text.charAt(i);
    }

    private static void putInt(byte[] h, int pos, long value, int bytes) {
      for (int i = 0; i < bytes; i++)
        h[pos + i] = (byte)(value >> (8 * i));
    }
  }
}
