package ipas.equipment;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * General class for the MarchPad control available to gamers.
 * This class gives convenience methods for polling a dance mat
 * controller and translating its buttons into cell codes.
 */
public class MarchPad {

  // Constants
  //---------------
  public static int NO_CELL = KeyPad.NO_CELL;            // Cell constants used to indicate which cells are selected

  public static int DOWN_CELL = KeyPad.DOWN_CELL;
  public static int DOWN_LEFT_CELL = KeyPad.DOWN_LEFT_CELL;
  public static int LEFT_CELL = KeyPad.LEFT_CELL;
  public static int UP_LEFT_CELL = KeyPad.UP_LEFT_CELL;
  public static int UP_CELL = KeyPad.UP_CELL;
  public static int UP_RIGHT_CELL = KeyPad.UP_RIGHT_CELL;
  public static int RIGHT_CELL = KeyPad.RIGHT_CELL;
  public static int DOWN_RIGHT_CELL = KeyPad.DOWN_RIGHT_CELL;
  /**
   * The two centre cells use bits 9 and 10, above all KeyPad bits, so they never collide with
   * them.
   */
  public static int CENTER_LEFT_CELL = 1 << 9;
  public static int CENTER_RIGHT_CELL = 1 << 10;

  // Members
  //---------------
  private Controller controller = null;
  private Component[] components = null;
  private int[] cellMap = new int[10]; // Maps component indexes to cell constants
  private boolean controllerNotFound = false;

  // Construction
  //---------------
  /**
   * Constructor
   */
  public MarchPad() {
    initCellMap();
  }

  // Initialization
  //---------------
  /**
   * Initialize the cell map for cell values
   */
  private void initCellMap() {

    // Indexes are controller component positions, not keypad digits.
    cellMap[0] = LEFT_CELL;

    cellMap[1] = DOWN_CELL;

    cellMap[2] = UP_CELL;

    cellMap[3] = RIGHT_CELL;

    cellMap[4] = DOWN_LEFT_CELL;

    cellMap[5] = DOWN_RIGHT_CELL;

    cellMap[6] = UP_LEFT_CELL;

    cellMap[7] = UP_RIGHT_CELL;

    cellMap[8] = CENTER_RIGHT_CELL;

    cellMap[9] = CENTER_LEFT_CELL;
  }

  // Methods
  //---------------
  /**
   * Does this computer have a march pad available?
   *
   * @return True if a march pad controller is available, false if none
   */
  public boolean hasMarchPad() {

    // Once a search fails, it is not retried until searchForMarchPad clears the flag.
    return ( controllerNotFound ? false : findController() != null);
  }

  /**
   * Translate from the component number to the right cell code.
   * Components go from 0 - 9: 0 means left, 1 down, 2 up, 3 right,
   * 4 down and left, etc.
   *
   * @return The cell code or 0 if invalid
   */
  private int cellForIndex(int mapIndex) {
    // Components beyond index 9 return NO_CELL.
    return ( (mapIndex < 0) | (mapIndex >= cellMap.length)) ? NO_CELL :
        cellMap[mapIndex];
  }

  /**
   * Search through the computer's controller list returning the most
   * likely of choices.
   *
   * @return The controller object if found, or null if none
   */
  private Controller findController() {

    // The first found controller is cached along with its components.
    if (controller != null) { // Already been found?
      return controller;
    }

    ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
    Controller[] controllers = ce.getControllers();

    // Look for a viable match
    for (int i = 0; i < controllers.length; i++) {
      String aName = controllers[i].getName().toLowerCase();
      // Names are matched in lower case; the first controller matching either name is taken.
      if (aName.indexOf("usb deluxe dance mat") != -1) {
        controller = controllers[i];
      }
      if (aName.indexOf("drasanor ddr") != -1) {
        controller = controllers[i];
      }
      if (controller != null) {
        components = controller.getComponents();
        return controller;
      }
    }
    // One failed search fixes the result until searchForMarchPad is called.
    controllerNotFound = true;
    return null;
  }

  /**
   * Dump info about available controllers to a string
   *
   * @return The string describing the controller names and their types
   */
  public String getControllerListStr() {

    StringBuffer sBuf = new StringBuffer();
    ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
    Controller[] controllers = ce.getControllers();
    for (int i = 0; i < controllers.length; i++) {
      sBuf.append(controllers[i].getName());
      String aName = controllers[i].getName().toLowerCase();
      if (aName.indexOf("usb deluxe dance mat") != -1) {
        sBuf.append(" (Drasanor Pad)");
      } else if (aName.indexOf("drasanor ddr") != -1) {
        sBuf.append(" (Drasanor Pad)");
      } else {
        sBuf.append(" (Not Drasanor Pad)");
      }
      sBuf.append("\n");
    }
    return sBuf.toString();
  }

  /**
   * Get the cell choice(s) of currently selected buttons. Note that more than
   * one can be selected at once. This returns cell constants like UP_CELL or
   * DOWN_LEFT_CELL, etc.
   *
   * @return The cell constants for the cells selected, combined. If no
   *   controller is available 0 is returned.
   */
  public int getCellChoices() {

    // If we don't have a controller, return nothing.
    if (!hasMarchPad()) {
      return 0;
    }

    // Poll the controller for changes.
    controller.poll();

    // For each component that is pressed, find its cell and add to the
    // list
    int cells = 0, len = components.length;
    for (int i = 0; i < len; i++) {
      // A poll value of plus or minus 1 counts as pressed; fractional values truncate to 0 and are
      // ignored.
      if (Math.abs(new Float(components[i].getPollData()).intValue()) == 1) {
        cells |= cellForIndex(i);
      }
    }
    return cells;
  }

  /**
   * Attempt to search for a MarchPad again, e.g. when none was found
   * initially.
   *
   * @return True if a controller was found, false if not
   */
  public boolean searchForMarchPad() {

    // Reset our controller information at this point.
    controllerNotFound = false;
    controller = null;

    return hasMarchPad();
  }

  /**
   * Given a single cell, or combination of cell values, return a String
   * representation so humans may read about it.
   *
   * @param cells The cell(s) to convert to a string representation
   * @return The String representation.
   */
  public static String cellsToStr(int cells) {

    StringBuffer buf = new StringBuffer();

    // Tokens come out in a fixed order, each followed by a space; an empty result means no cells.
    if ( (cells & DOWN_CELL) > 0) {
      buf.append("DN ");
    }
    if ( (cells & DOWN_LEFT_CELL) > 0) {
      buf.append("DN_LFT ");
    }
    if ( (cells & LEFT_CELL) > 0) {
      buf.append("LFT ");
    }
    if ( (cells & UP_LEFT_CELL) > 0) {
      buf.append("UP_LFT ");
    }
    if ( (cells & UP_CELL) > 0) {
      buf.append("UP ");
    }
    if ( (cells & UP_RIGHT_CELL) > 0) {
      buf.append("UP_RHT ");
    }
    if ( (cells & RIGHT_CELL) > 0) {
      buf.append("RHT ");
    }
    if ( (cells & DOWN_RIGHT_CELL) > 0) {
      buf.append("DN_RHT ");
    }
    if ( (cells & CENTER_LEFT_CELL) > 0) {
      buf.append("MT_LFT ");
    }
    if ( (cells & CENTER_RIGHT_CELL) > 0) {
      buf.append("MT_RHT ");
    }

    return buf.toString();
  }

}
