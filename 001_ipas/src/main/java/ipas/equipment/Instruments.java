package ipas.equipment;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.PerformanceListener;
import ipas.fingering.Fingering;
import ipas.fingering.FingeringChart;
import ipas.notation.NotationSymbolTable;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.util.Vector;

import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.FileUtils;

/**
 * Class for encapsulating equipment such as musical instruments.
 * For example, this class is used to see which instruments are available,
 * and setup the current interactive instrument.
 */
public class Instruments {

  // Members
  //---------------
  private InstrumentList instrumentList;
  private FingeringChart fingeringChart = null;
  private NotationSymbolTable symbols =
      new NotationSymbolTable(Constants.NOTATION_PATH,
                              Constants.NOTATION_SYMBOL_TABLE_PATH);
  /**
   * Starts at 0 without loading a fingering chart; the chart is loaded only through
   * applySoloIndex.
   */
  private int    soloIndex     = 0;
  private Vector listeners     = new Vector();
  private Frame  frame; // Frame for the dialogs to parent themselves with

  // Construction
  //---------------
  /**
   * Constructor
   *
   * @param frame The Frame for the equipment dialogs to parent themselves
   *              with
   */
  public Instruments(Frame frame) {

    this.frame = frame;

    // Load up the list of musical instruments
    instrumentList = new InstrumentList(Constants.INSTRUMENTS_FILE_PATH);

    // Load all of the fonts we have
    loadFonts();
  }

  // Properties
  //---------------
  /**
   * Get the notation symbol table
   *
   * @return The NotationSymbolTable object
   */
  public NotationSymbolTable getSymbols() {
    return symbols;
  }

  // Methods
  //---------------
  /**
   * Load the custom fonts found in the fonts directory
   */
  private void loadFonts() {

    String[] list = FileUtils.getFileList(Constants.FONTS_PATH);
    for (int i = 0; i < list.length; i++) {
      try {
        FileInputStream input =
            new FileInputStream(Constants.FONTS_PATH +
                                list[i]);
        // The created font is registered with the local graphics environment, and any file that fails is silently skipped.
        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(Font.createFont(Font.TRUETYPE_FONT, input));
        // If createFont throws, the stream is left open.
        input.close();
      } catch (Exception ex) {}
    }
  }

  /**
   * Get a Fingering from the FingeringChart for this instrument
   *
   * @param midiNote The MIDI number of this note
   * @return The Fingering object for the note, or null if none available
   */
  public Fingering getFingering(int midiNote) {
    return fingeringChart == null ? null : fingeringChart.getFingering(midiNote);
  }

  /**
   * Get the current solo instrument
   *
   * @return The MusicInstrument object
   */
  public MusicInstrument getSoloInstrument() {
    if (soloIndex == -1) {
      // With no solo instrument, a blank-named placeholder is returned instead of null.
      return new MusicInstrument("");
    }
    return instrumentList.getInstrumentAt(soloIndex);
  }

  /**
   * Set the solo instrument by its index and load its fingering chart.
   *
   * @param index The index of the instrument to make the solo instrument
   */
  private void applySoloIndex(int index) {

    // -1 is allowed and means no solo instrument; listeners are notified in every case.
    soloIndex = index;

    MusicInstrument instrument = getSoloInstrument();
    String fingerFilePath =
        Constants.FINGERINGS_PATH +
        instrument.getName() +
        ".txt";
    // The fingering file is looked up by the instrument name, for example a name Flute gives
    // FINGERINGS_PATH + "Flute.txt".
    if (FileUtils.isValid(fingerFilePath)) {
      fingeringChart = new FingeringChart(this, fingerFilePath);
    } else {
      fingeringChart = null;
    }

    // Any interested event listeners?
    dispatchSoloInstrumentChanged();
  }

  /**
   * Set the solo instrument by name.
   *
   * @param name The name of the instrument
   */
  public void setSoloInstrument(String name) {
    applySoloIndex(instrumentList.indexOfInstrument(name));
  }

  /**
   * Set the solo instrument.
   *
   * @param instrument The solo instrument this is now
   */
  public void setSoloInstrument(MusicInstrument instrument) {
    if (instrument == null) {
      // Null clears the solo instrument through the -1 index.
      applySoloIndex( -1);
    } else {
      // getIndexOf returns -1 for an instrument not in the list, which also clears the solo.
      applySoloIndex(instrumentList.getIndexOf(instrument));
    }
  }

  /**
   * Get the instrument with the specified name.
   *
   * @param name The name of the instrument to return
   * @return The instrument object, or null if none
   */
  public MusicInstrument getInstrument(String name) {
    return instrumentList.getInstrument(name);
  }

  /**
   * Get the list of available instruments
   *
   * @return The InstrumentList object for this list
   */
  public InstrumentList getInstrumentList() {
    return instrumentList;
  }

  /**
   * Let our listeners know that our solo instrument has changed
   */
  public void dispatchSoloInstrumentChanged() {

    PerformanceEvent e;

    // Create and dispatch the event
    e = PerformanceEvent.createSoloInstrumentChanged(this);
    // Dispatch iterates without the listener lock, so adding or removing listeners during dispatch
    // can shift or skip entries.
    for (int i = 0; i < listeners.size(); i++) {
      ( (PerformanceListener) listeners.elementAt(i)).soloInstrumentChanged(e);
    }
  }

  /**
   * Add a listener to this object
   *
   * @param listener The PerformanceListener implementor to add
   */
  synchronized public void addListener(PerformanceListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Remove a listener from this object
   *
   * @param listener The PerformanceListener implementor to remove
   */
  synchronized public void removeListener(PerformanceListener listener) {
    listeners.removeElement(listener);
  }

}
