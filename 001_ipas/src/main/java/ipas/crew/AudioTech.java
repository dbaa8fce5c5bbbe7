package ipas.crew;

import ipas.Constants;

import java.awt.Frame;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

import drasanor.pitchRecog.AudioCatcher;
import drasanor.toolkit.Utils;

/**
 *  Manages audio input
 *
 */
public class AudioTech {
  private Crew crew;
  private AudioCatcher audioCatcher;
  private Clerk clerk;
  private boolean isMacintosh = false;
  private int currentLineNumber = 0;
  private Frame frame;
int lastVelocity = 0;
  static Class targetDataLineClass;

  /**
   *  Constructs the AudioTech
   *
   *@param  frame  Frame used as parent for dialogs
   *@param  crew   Crew
   */
  public AudioTech(Frame frame, Crew crew) {
    this.crew = crew;
    this.frame = frame;
    audioCatcher = crew.getAudioCatcher();
    clerk = crew.getClerk();
    isMacintosh = Utils.isMacintosh();
  }


  /**
   *  Opens the microphone input audio line
   */
  public void openAudioInputLine() {
    try {
      // The stored preference is an index into findTargetLines, whose order depends on the
      // platform.
      int micLineNum = crew.getClerk().getPreference("Microphone", 0);

      openLine(micLineNum);
    }
    catch (Exception ex) {
      crew.dispatchError("Problem with microphone line.  " + ex.getMessage());
      ex.printStackTrace();
    }
  }


  /**
   *  Launches micLine tester with viewSetupAudio
   *
   *@param  aLine  index of the microphone line to test
   */
  public void launchMicLineTest(int aLine) {
    String fullAppPath = "";
    // Tell the Crew Chief we are launching our self and to experience
    // re-direction
    try {
      clerk.setLaunchTime();
      clerk.setLaunchRedirection("MicTest");
      clerk.setPreference("Microphone", aLine);
      clerk.saveChanges();
      // Start the Application from the appropriate location
      if (Utils.isMacintosh()) {
        // exec only starts the new process, and the exit right after closes this one, so
        // saveChanges must come first for the relaunched copy to see the redirection.
        Runtime.getRuntime().exec(Constants.APPLICATION_LAUNCH_MAC);
      }
      else {
        Runtime.getRuntime().exec(Constants.APPLICATION_LAUNCH_WIN);
      }
      System.exit(0);
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(frame, "Mic Line Test Error: Unable to launch " + fullAppPath);
    }
  }


  /**
   *  Opens the target line with the given index.
   *
   *@param  lineNum             index of the line to open
   *@exception  Exception       if no microphone lines are available
   */
  private void openLine(int lineNum) throws Exception {
    TargetDataLine[] lines = findTargetLines();
    if (lines.length == 0) {
      throw new Exception("There are no available microphone lines on this computer.");
    }
    // An index past the end of the list throws, and the caller reports that as a microphone error.
    audioCatcher.openLine(lines[lineNum]);
    currentLineNumber = lineNum;
  }


  /**
   *  Creates the target line info for the audio catcher's format
   *
   *@return    the line info
   */
  private DataLine.Info createLineInfo() {
    DataLine.Info lineInfo = new DataLine.Info(
        targetDataLineClass == null ? (targetDataLineClass = classForName("javax.sound.sampled.TargetDataLine")) : targetDataLineClass,
        crew.getAudioCatcher().getAudioFormat());

    return lineInfo;
  }


  /**
   *  Gets the totalDataLines attribute of the AudioTech object
   *
   *@return    The totalDataLines value
   */
  public int getTotalDataLines() {
    return this.findTargetLines().length;
  }


  /**
   *  Polls the audio mixers for all target recording lines
   *
   *@return    the available target lines
   */
  private TargetDataLine[] findTargetLines() {
    Vector list = new Vector();

    DataLine.Info lineInfo = createLineInfo();
    Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
    for (int i = 0; i < mixerInfo.length; i++) {
      Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
      Line.Info[] mixerLines = mixer.getTargetLineInfo(lineInfo);
      for (int j = 0; j < mixerLines.length; j++) {
        try {
          if (isMacintosh) {
            // On Macintosh each line is inserted at the front, so the order is reversed and the
            // last line found becomes index 0.
            list.add(0, mixer.getLine(mixerLines[j]));
          }
          else {
            list.add(mixer.getLine(mixerLines[j]));
          }
        }
        catch (LineUnavailableException ex) {
        }
      }
    }

    TargetDataLine[] result = new TargetDataLine[list.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (TargetDataLine)list.elementAt(i);
    }

    return result;
  }


  /**
   *  Gets the currentLineNumber attribute of the AudioTech object
   *
   *@return    The currentLineNumber value
   */
  public int getCurrentLineNumber() {
    return currentLineNumber;
  }


  /**
   *  Smooths the audio velocity: rises instantly, decays gradually.
   *
   *@param  velocity  the current audio velocity
   *@return           the smoothed velocity
   */
  public int smooth(int velocity){
    
    // Rises take effect at once, while each lower reading cuts 1/40 of the held value using
    // integer division; for example 400 becomes 390. Below 40 the cut is 0, so the value stops
    // falling.
    if(velocity > lastVelocity) {
      // climb instantly
      lastVelocity = velocity;
    } else if (velocity < lastVelocity){
      // fall decreases by 2.5%
      lastVelocity -= (lastVelocity / 40);
    }
    return lastVelocity;
  }

  /**
   *  Prints the available mixers and their target lines
   */
  public void dumpMixerInfo() {
    DataLine.Info lineInfo = new DataLine.Info(
        targetDataLineClass == null ? (targetDataLineClass = classForName("javax.sound.sampled.TargetDataLine")) : targetDataLineClass,
        crew.getAudioCatcher().getAudioFormat());
    Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();

    System.out.println("Available Mixer Devices");
    for (int i = 0; i < mixerInfo.length; i++) {
      Mixer.Info info = mixerInfo[i];
      System.out.println("  " + i + ")" + "   Desc: " + info.getDescription() +
          "   Name: " + info.getName() + "   Vendor: " + info.getVendor() +
          "   Vresion: " + info.getVersion());

      Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
      Line.Info[] mixerLines = mixer.getTargetLineInfo(lineInfo);
      for (int j = 0; j < mixerLines.length; j++) {
        System.out.println("        " + mixerLines[j].toString());
      }
    }
  }

  /**
   * Is equivalent to <code>Class.forName(className)</code>, except that a
   * {@link ClassNotFoundException} is rethrown as a
   * {@link NoClassDefFoundError} carrying it as the cause.
   */
  static Class classForName(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
        // A missing class is rethrown as NoClassDefFoundError with the original exception attached
        // as its cause.
        throw (Error)new NoClassDefFoundError().initCause(cnfe);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  
  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      // Because T is erased, this cast does nothing at run time, so any throwable leaves the
      // method unchecked and unchanged.
      throw (T)t;
  }

}
