package ipas.equipment;

/**
 * General class for the numeric keypad available on most keyboards.
 * This class gives convenience methods for translating keypad
 * key presses to cell codes.
 */
public class KeyPad {

  // Constants
  //---------------
  public static int NO_CELL         = 0; // Cell constants used to indicate which cells are selected
  /**
   * Each cell is a distinct bit, so several cells can be combined with bitwise OR.
   */
  public static int CENTER_CELL     = 1;
  public static int DOWN_CELL       = 2;
  public static int DOWN_LEFT_CELL  = 4;
  public static int LEFT_CELL       = 8;
  public static int UP_LEFT_CELL    = 16;
  public static int UP_CELL         = 32;
  public static int UP_RIGHT_CELL   = 64;
  public static int RIGHT_CELL      = 128;
  public static int DOWN_RIGHT_CELL = 256;

  // Members
  //---------------
  private int[] cellMap = new int[10];  // Maps cell numbers to cell constants

  // Construction
  //---------------
  /**
   * Constructor
   */
  public KeyPad() {
    initCellMap();
  }

  // Initialization
  //---------------
  /**
   * Initialize the cell map for cell values
   */
  private void initCellMap() {

    // Indexes follow the numeric keypad layout, 1 bottom left to 9 top right, with 5 at the
    // centre.
    cellMap[2] = DOWN_CELL;
    cellMap[1] = DOWN_LEFT_CELL;
    cellMap[4] = LEFT_CELL;
    cellMap[7] = UP_LEFT_CELL;
    cellMap[8] = UP_CELL;
    cellMap[9] = UP_RIGHT_CELL;
    cellMap[6] = RIGHT_CELL;
    cellMap[3] = DOWN_RIGHT_CELL;
    cellMap[5] = CENTER_CELL;
    cellMap[0] = NO_CELL;
  }

  // Methods
  //---------------
  /**
   * Translate a numeric key press to the right cell code
   *
   * @param keyPress The key press as a string
   * @return The cell code or 0 if invalid
   */
  public int keypressToCell(String keyPress) {

    int keyValue = 0;

    try {
      // Non-numeric input leaves keyValue at 0, which maps to NO_CELL.
      keyValue = Integer.parseInt(keyPress);
    } catch (NumberFormatException ex) {}

    // Keys outside 1 to 9 return NO_CELL; the non-short-circuit OR is harmless since both sides
    // are plain comparisons.
    return ((keyValue < 1) | (keyValue > 9)) ? NO_CELL : cellMap[keyValue];
  }
}
