package ipas.commands;

import ipas.commands.components.PickGroupPanel;
import ipas.performers.PerformerProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiFileEncryptor;
import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.FileUtils;

// Command Syntax:
// MIDIFILE:MyMidiFile/Benchmark=MyTrack/Layout=PROGRAM/
// The Layout parameter is optional.  Valid values are PROGRAM, PROGRAM2, and LABEL.
// The Benchmark parameter is optional.
// If it is a number, it represents a score track.
// If it is a name, it represents the name to be matched to a score track via AmaSequence.getTrackNum().
public class CmdMidiFile extends CmdBase
{
  public static String ID = "MIDIFILE"; // this is the command code not shown to the user

  private String fileName;
  private int layout;
  private String benchmarkParam;
  private AmaSequence sequence;

  private PickGroupPanel groupPanel;
  private ActionListener acceptListener;

  /**
   * Reads the file name, layout and benchmark from the script line and loads the sequence; a load
   * failure is reported through dispatchError and leaves sequence null.
   */
  public CmdMidiFile(CmdParameters parameters)
  {
    super(parameters, ID);

    fileName = parameters.getValue();
    // startsWith rather than equals, so any value beginning with LABEL or PROGRAM2 matches;
    // anything else, including PROGRAM, falls back to PROGRAM_LAYOUT.
    String value = parameters.getParamStr("Layout", "PROGRAM").toUpperCase();
    // LABEL must be tested before PROGRAM2 and PROGRAM2 before the default, since every other
    // value becomes PROGRAM_LAYOUT.
    if (value.startsWith("LABEL"))
      layout = AmaSequence.LABEL_LAYOUT;
    else if (value.startsWith("PROGRAM2"))
      layout = AmaSequence.PROGRAM2_LAYOUT;
    else layout = AmaSequence.PROGRAM_LAYOUT;

    String path = resolveMidiPath(fileName);

    // resolveMidiPath returns "" when the file is in neither folder, so an empty path means not
    // found.
    if (path.length() == 0) { // If not found, try the encrypted .pmd file.
      // For example "song.mid" becomes "song.pmd" when looking for the encrypted copy.
      String encFileName = FileUtils.removeSuffix(fileName, "mid");
      encFileName = FileUtils.appendSuffix(encFileName, "pmd");
      String encPath = resolveMidiPath(encFileName);
      if (encPath.length() != 0) { // Found encFileName.
        // The decrypted copy always goes to lib/temp.mid, so each encrypted load overwrites the
        // previous one.
        fileName = "temp.mid";
        path = "lib/";
        try {
          MidiFileEncryptor.decrypt(encPath + encFileName, path + fileName);
        }
        catch (Exception decryptEx) { // Do nothing, will pick up fileNotFound error.
        }
      }
    }

    try {
      sequence = getCrew().getMidiPlayer().createAmaSequence(path + fileName, layout);
    }
    catch (Exception ex) {
      getPerformance().dispatchError("Error loading " + path + fileName + "\nReason: " + ex.getMessage());
    }

    benchmarkParam = parameters.getParamStr("Benchmark", "");
    if (sequence == null)
      return; // the load error was already reported above
    int benchmarkTrackNum;
    try {
      // A numeric Benchmark is a track number; anything else, including the default "", is looked
      // up by name.
      benchmarkTrackNum = (new Integer(benchmarkParam)).intValue();
    }
    catch (Exception e) {
      // Loading succeeded above, so sequence is set here.
      benchmarkTrackNum = sequence.getTrackNum(benchmarkParam);
    }
    sequence.setBenchmark(benchmarkTrackNum);
  }

  /**
   * Tries the script's own folder first, then "shared files/midi" beside it; returns the folder
   * with a trailing '/', or "" if neither has the file.
   */
  private String resolveMidiPath(String fileName)
  {
    String scriptPath = (getPerformance()).getScriptFilePath();
    String path = (new File(scriptPath)).getParent() + '/';
    if (!FileUtils.isValid(path + fileName)) {
      // Change the path to point to the "shared files/midi" directory
      path = (new File(path)).getParent() + "/shared files/midi/";
      if (!FileUtils.isValid(path + fileName))
        path = ""; // does not exist or invalid
    }
    return path;
  }

  /**
   * Uses the soloist's instrument as the benchmark track; false means the caller must ask the user
   * instead.
   */
  private boolean trySoloistInstrument()
  {
    PerformerProfile soloist = getPerformers().getSoloist();
    if (soloist == null) {
      return false;
    }
    MusicInstrument instrument = soloist.getInstrument();
    if (instrument == null) {
      return false;
    }

    // Sets the benchmark before the check because getBenchmarkTrack is how a missing track is
    // detected.
    sequence.setBenchmark(sequence.getTrackNum(instrument.getName()));

    if (sequence.getBenchmarkTrack() == null) {
      getPerformance().dispatchError("The instrument ["+instrument+"] can not be used with this lesson.");
      return false;
    }

    getInstruments().setSoloInstrument(instrument);
    next();
    return true;
  }

  private void showInstrumentPicker()
  {
    acceptListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The picker index is zero-based while track numbers here start at 1.
        sequence.setBenchmark(groupPanel.getSelectedIndex()+1);
        getInstruments().setSoloInstrument(groupPanel.getValue());
        next();
        groupPanel = null;
      }
    };

    MusicInstrument instrument = getEquipment().getSoloInstrument();
    String name = null;
    if (instrument != null)
      name = instrument.getName(); // restore what was chosen last time

    groupPanel = new PickGroupPanel(getCrew(), "Pick an Instrument", sequence.getInstrumentNames(), name);
    groupPanel.addAcceptButtonListener(acceptListener);

    getStage().setBorderLayout();
    getStage().addComponent(groupPanel);
    groupPanel.setStartingFocus();
  }

  public void start()
  {
    if (isRunning()) { return; }

    if (sequence == null) { // the load error was reported when the script was read
      next();
      return;
    }

    super.start();

    // Asks for an instrument only when the Benchmark parameter did not resolve to a track.
    if (sequence.getBenchmarkTrack() == null) { // we don't know the benchmark track

      if ( ! trySoloistInstrument()) {

        showInstrumentPicker();

      }

    } else {
      // we know the benchmarkTrack now
      next();
    }
  }

  public void next()
  {
    // Removes the picker only if it is still shown, so next() also works when no picker was
    // opened.
    if (groupPanel != null) {

      getStage().removeComponent(groupPanel);
      getStage().setXYLayout();

      groupPanel = null;
      acceptListener = null;
    }

    super.next();
  }

  public AmaSequence getSequence()
  {
    return sequence;
  }
}
