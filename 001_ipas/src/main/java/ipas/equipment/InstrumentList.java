package ipas.equipment;

import ipas.Constants;

import java.net.URL;

import javax.swing.DefaultComboBoxModel;

import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.FileUtils;

/**
 * Class for encapsulating the list of musical instruments available.
 */
public class InstrumentList extends DefaultComboBoxModel {

  // Construction
  //---------------
  /**
   * Constructor
   */
  public InstrumentList() {
  }

  /**
   * Constructor
   *
   * @param instrumentsFilePath The directory to find the instrument files in
   */
  public InstrumentList(String instrumentsFilePath) {
    // Load the instruments and sort them
    loadInstruments(instrumentsFilePath);
    // Sorting follows loading so the combo model order reflects each instrument's list order.
    sortInstruments();
  }

  // Initialization
  //---------------
  /**
   * Load the list of musical instruments available
   *
   * @param instrumentsFilePath The directory to search for instruments in
   */
  private void loadInstruments(String instrumentsFilePath) {
    try {
      // Grab the instrument files in this directory
      String[] list = FileUtils.getFileList(instrumentsFilePath);
      for (int i = 0; i < list.length; i++) {
        // Only files with the instrument suffix are loaded; the path must end with a separator
        // because names are appended directly.
        if (FileUtils.hasSuffix(list[i], Constants.INSTRUMENT_FILE_SUFFIX))
          addElement(new MusicInstrument(new URL("file:" +
                                                 instrumentsFilePath +
                                                 list[i])));
      }
    } catch (Exception ex) {
      // Any failure stops loading; instruments already added stay in the list.
      ex.printStackTrace();
    }
  }

  /**
   * Sort the instruments by their list order
   */
  private void sortInstruments() {
    int len = getSize();
    // Selection sort by list order that swaps by remove and insert, firing model events for each
    // swap.
    for (int i = 0; i < len; i++) {
      int min = getInstrumentAt(i).getListOrder();
      for (int j = (i + 1); j < len; j++) {
        int value = getInstrumentAt(j).getListOrder();
        if (value < min) {
          MusicInstrument holdI = getInstrumentAt(i);
          MusicInstrument holdJ = getInstrumentAt(j);
          removeElementAt(i);
          // Removing at i first leaves j unchanged, since j is greater than i.
          insertElementAt(holdJ, i);
          removeElementAt(j);
          insertElementAt(holdI, j);
          min = value;
        }
      }
    }
  }

  /**
   * Get the instrument at this index
   *
   * @param index The index to retrieve the instrument from
   * @return The MusicInstrument object or null if none
   */
  public MusicInstrument getInstrumentAt(int index) {
    if (index < 0) {
      // Lets a -1 from indexOfInstrument map to null instead of throwing.
      return null;
    }
    return (MusicInstrument) getElementAt(index);
  }

  /**
   * Given an instrument name, what is its index?
   *
   * @param name The name of the instrument to query the index for
   * @return The index, or -1 if instrument not found
   */
  public int indexOfInstrument(String name) {

    int len = getSize();
    for (int i = 0; i < len; i++) {
      // Matching ignores case, and the first match wins when names repeat.
      if (getInstrumentAt(i).getName().compareToIgnoreCase(name) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Get a MusicInstrument from this list with the specified name
   *
   * @param name The name of the instrument to return
   * @return The found instrument or null if none found
   */
  public MusicInstrument getInstrument(String name) {
    return getInstrumentAt(indexOfInstrument(name));
  }

}
