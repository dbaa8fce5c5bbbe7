package drasanor.py3dtools.grid;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import drasanor.py3dtools.utils.FloatPoint;
import drasanor.py3dtools.utils.IntervalTable;

/**
 * The coordinate system: World coordinates are in yards. (0,0) is at the
 * center of the View Pane, shifted by the world offsets.
 */

public class GridMetrics {

  public static int WHOLE_STEP = 1;
  public static int HALF_STEP = 2;
  public static int QUARTER_STEP = 4;
  public static int EIGHTH_STEP = 8;
  public static int SIXTEENTH_STEP = 16;
  
  private int rounding = WHOLE_STEP; // default rounding value
  
  private int panelWidth = 100;
  private int panelHeight = 100;

  public int horzYards = 150;
  public float vertYards = horzYards * .525F;

  public float xPixelsPerGridLine;
  public float yPixelsPerGridLine;
  public float xPixelsPerYard;
  public float yPixelsPerYard;
  public float xPixelsPerStep;
  public float yPixelsPerStep;
  public float xStepsPerYard;
  public float yStepsPerYard;
  public int xGridLineOffset = 0;
  public int yGridLineOffset = 0;

  public int lrSteps = 8;
  public int lrPerUnits = 5;
  public int udSteps = 8;
  public int udPerUnits = 5;

  // pixel location of current (0,0) world coordinate
  public int xOriginPixels;
  public int yOriginPixels;
  private int xWorldOffset = 0;
  private int yWorldOffset = 0;

  private int gridResolution = 2;

  private float wholeStepSize = 1.0F;
  private float halfStepSize = 1.0F;
  private float quarterStepSize = 1.0F;
  private float eighthStepSize = 1.0F;
  private float sixteenthStepSize = 1.0F;

  private boolean inverted = false;

  private float borderLeftYds = 0.0F;
  private float borderRightYds = 0.0F;
  private float borderTopYds = 0.0F;
  private float borderBottomYds = 0.0F;
  public float biggestBorderYds = 1.0F;

  private Vector listeners = new Vector();

  public GridMetrics() {
    updateDerivedValues();
  }

  public GridMetrics(GridMetrics source) {
    copyFrom(source);
    updateDerivedValues();
  }

  /**
   * This method contains the value calculations that are "derived" from stored
   * values every time a value is set
   */
  private void updateDerivedValues() {
    // Derived from the panel's aspect ratio, so the initial value of horzYards * .525 is replaced
    // on the first update; a 100x100 panel with 150 yards gives 150 vertical yards.
    vertYards = (float) horzYards * (float) panelHeight / (float) panelWidth;
    // Steps per yard come from lrSteps steps per lrPerUnits yards; the defaults 8 and 5 give 1.6
    // steps per yard. A zero lrPerUnits or udPerUnits yields an infinite or NaN value here.
    xStepsPerYard = (float) lrSteps / (float) lrPerUnits;
    yStepsPerYard = (float) udSteps / (float) udPerUnits;
    float visibleVertSteps = horzYards * xStepsPerYard;
    float visibleHorzSteps = vertYards * yStepsPerYard;
    // With the defaults, 150 yards times 1.6 is 240 visible steps, so a 100 pixel panel gets about
    // 0.417 pixels per step.
    xPixelsPerStep = (float) panelWidth / visibleVertSteps;
    yPixelsPerStep = (float) panelHeight / visibleHorzSteps;
    xPixelsPerYard = (float) panelWidth / (float) horzYards;
    yPixelsPerYard = (float) panelHeight / vertYards;
    // Integer division halves the panel, so an odd width puts the origin half a pixel left of
    // center; the offset term is truncated toward zero.
    xOriginPixels = (panelWidth / 2) + (int) (xWorldOffset * xPixelsPerYard);
    yOriginPixels = (panelHeight / 2) + (int) (yWorldOffset * yPixelsPerYard);
    xPixelsPerGridLine = xPixelsPerStep * gridResolution;
    yPixelsPerGridLine = yPixelsPerStep * gridResolution;
    // yGridLineOffset is half a grid line at resolution 4 and zero otherwise.
    if (gridResolution == 4)
      yGridLineOffset = Math.round(yPixelsPerGridLine / 2);
    else
      yGridLineOffset = 0;
    // All step fractions use the left/right step size only; the up/down step size never affects
    // rounding.
    wholeStepSize = 1.0F / xStepsPerYard;
    halfStepSize = wholeStepSize / 2.0F;
    quarterStepSize = wholeStepSize / 4.0F;
    eighthStepSize = wholeStepSize / 8.0F;
    sixteenthStepSize = wholeStepSize / 16.0F;
    // Every setter that calls this method notifies all listeners synchronously, even when no value
    // actually changed.
    dispatchGridMetricsChanged();
  }

  /**
   * Borders are signed: left and top are negative, right and bottom positive. Returns the largest
   * distance from the origin, e.g. left -10, right 8, top -5, bottom 12 gives 12.
   */
  private float computeBiggestBorder() {
    // borders have left = -; top = -; right= +; down =+
    float test = Math.abs(borderLeftYds); // - means to left
    if (test < borderRightYds) // + means to right
      test = borderRightYds;
    if (test < Math.abs(borderTopYds)) // - means top
      test = Math.abs(borderTopYds);
    if (test < borderBottomYds) // + means bottom
      test = borderBottomYds;
    return test;
  }

  /**
   * Borders, inversion, biggestBorderYds, xGridLineOffset and yGridLineOffset are not copied, and
   * neither are listeners, so a copy starts with its own defaults for those.
   */
  private void copyFrom(GridMetrics source) {
    this.panelWidth = source.panelWidth;
    this.panelHeight = source.panelHeight;
    this.horzYards = source.horzYards;
    this.vertYards = source.vertYards;
    this.xPixelsPerGridLine = source.xPixelsPerGridLine;
    this.yPixelsPerGridLine = source.yPixelsPerGridLine;
    this.xPixelsPerYard = source.xPixelsPerYard;
    this.yPixelsPerYard = source.yPixelsPerYard;
    this.xPixelsPerStep = source.xPixelsPerStep;
    this.yPixelsPerStep = source.yPixelsPerStep;
    this.xStepsPerYard = source.xStepsPerYard;
    this.yStepsPerYard = source.yStepsPerYard;
    this.lrSteps = source.lrSteps;
    this.lrPerUnits = source.lrPerUnits;
    this.udSteps = source.udSteps;
    this.udPerUnits = source.udPerUnits;
    this.xOriginPixels = source.xOriginPixels;
    this.yOriginPixels = source.yOriginPixels;
    this.xWorldOffset = source.xWorldOffset;
    this.yWorldOffset = source.yWorldOffset;
    this.gridResolution = source.gridResolution;
    this.rounding = source.rounding;
    this.wholeStepSize = source.wholeStepSize;
    this.halfStepSize = source.halfStepSize;
    this.quarterStepSize = source.quarterStepSize;
    this.eighthStepSize = source.eighthStepSize;
    this.sixteenthStepSize = source.sixteenthStepSize;
  }
  
  public void setInverted(boolean inverted) {
    this.inverted = inverted;
    updateDerivedValues();
  }

  public boolean isInverted() {
    return this.inverted;
  }

  public int getPanelHeight() {
    return panelHeight;
  }

  public int getPanelWidth() {
    return panelWidth;
  }

  public int getHorzMax() {
    return horzYards;
  }

  public void incrementHorzYards(int yards) {
    setHorzYards(horzYards + yards);
  }

  public void setHorzYards(int yards) {
    this.horzYards = yards;
    updateDerivedValues();
  }

  public void setStepSize(int lrSteps, int lrPerUnits, int udSteps,
      int udPerUnits) {
    this.lrSteps = lrSteps;
    this.lrPerUnits = lrPerUnits;
    this.udSteps = udSteps;
    this.udPerUnits = udPerUnits;
    updateDerivedValues();
  }

  public void setLrSteps(int lrSteps) {
    this.lrSteps = lrSteps;
    updateDerivedValues();
  }

  public void setLrPerUnits(int lrPerUnits) {
    this.lrPerUnits = lrPerUnits;
    updateDerivedValues();
  }

  public void setUdSteps(int udSteps) {
    this.udSteps = udSteps;
    updateDerivedValues();
  }

  public void setUdPerUnits(int udPerUnits) {
    this.udPerUnits = udPerUnits;
    updateDerivedValues();
  }

  public void setGridResolution(int gridResolution) {
    this.gridResolution = gridResolution;
    updateDerivedValues();
  }

  public void setYoffset(int yWorldOffset) {
    this.yWorldOffset = yWorldOffset;
    updateDerivedValues();
  }

  public void setXoffset(int xWorldOffset) {
    this.xWorldOffset = xWorldOffset;
    updateDerivedValues();
  }

  public void setXYoffset(int xWorldOffset, int yWorldOffset) {
    this.xWorldOffset = xWorldOffset;
    this.yWorldOffset = yWorldOffset;
    updateDerivedValues();
  }
  
  /**
   * Does not call updateDerivedValues, so changing rounding sends no change event.
   */
  public void setRounding(int rounding) {
    this.rounding = rounding;
  }
  
  public FloatPoint roundLocation(FloatPoint location) {
    return roundLocation(location, this.rounding);
  }
  
  /**
   * This method rounds a yard location specified by (LOR, UD)
   * 
   * @param location -
   *            the (LOR, UD) location to round; it is modified in place and
   *            returned
   * @param rounding -
   *            one of WHOLE_STEP, HALF_STEP, QUARTER_STEP, EIGHTH_STEP or
   *            SIXTEENTH_STEP; any other value rounds to whole steps
   */

  public FloatPoint roundLocation(FloatPoint location, int rounding) {
    // rounds a pair of (LOR,UD) coordinates to a multiple of the chosen step fraction
    float roundFactor = wholeStepSize;
    if (rounding == HALF_STEP)
      roundFactor = halfStepSize;
    if (rounding == QUARTER_STEP)
      roundFactor = quarterStepSize;
    if (rounding == EIGHTH_STEP)
      roundFactor = eighthStepSize;
    if (rounding == SIXTEENTH_STEP)
      roundFactor = sixteenthStepSize;
    // Adds half a step away from zero before truncating, so values round half away from zero
    // symmetrically; with a 0.625 yard step, 0.4 becomes 0.625 and -0.4 becomes -0.625.
    if (location.x < 0)
      location.x -= roundFactor / 2;
    if (location.x > 0)
      location.x += roundFactor / 2;
    if (location.y < 0)
      location.y -= roundFactor / 2;
    if (location.y > 0)
      location.y += roundFactor / 2;
    // intValue truncates toward zero, which together with the half-step bias above gives rounding
    // to the nearest multiple.
    location.x = new Float(location.x / roundFactor).intValue() * roundFactor;
    location.y = new Float(location.y / roundFactor).intValue() * roundFactor;
    return location;
  }

  public void incrementXYoffset(int xWorldDiff, int yWorldDiff) {
    this.xWorldOffset += xWorldDiff;
    this.yWorldOffset += yWorldDiff;
    updateDerivedValues();
  }

  public void setSize(int width, int height) {
    // Zero or negative sizes are ignored silently so the pixel-per-yard ratios never divide by
    // zero.
    if (width > 0 && height > 0) {
      panelWidth = width;
      panelHeight = height;
      updateDerivedValues();
    }
  }

  public Dimension getSize() {
    return new Dimension(panelWidth, panelHeight);
  }

  /**
   * Only horzYards is changed; the height adjustments below feed into width but the resulting
   * height is not used further.
   */
  public void sizeToFit(float left, float top, float right, float bottom,
      float inset) {
    // left, top are negative; right, bottom are positive
    float width = right - left + inset;
    float height = bottom - top + inset;
    Dimension size = getSize();
    // Height that the current width would show at the panel's aspect ratio; if the content is
    // taller, width is widened to keep the whole height visible.
    float maxHeight = (size.height * width) / size.width;
    if (maxHeight < height) {
      maxHeight = height;
      float newWidth = (maxHeight * size.width) / size.height;
      if (newWidth < width) {
        newWidth = width;
        height = (width * size.height) / size.width;
      } else {
        width = newWidth;
      }
    }
    // Rounded to whole yards, so the fit can cut up to half a yard.
    setHorzYards(Math.round(width));
  }

  /**
   * Converts a point in screen coordinates to (LOR,UD) world coordinates
   * 
   * @param sPoint -
   *            the screen coordinates to be converted
   * @returns a new point in (LOR,UD) world coordinates
   */

  public FloatPoint screenToWorld(Point sPoint) {
    // Honours the inverted flag, so it is the inverse of worldToScreen in both modes.
    if (inverted)
      return new FloatPoint(-(sPoint.x - xOriginPixels) / xPixelsPerYard,
          -(sPoint.y - yOriginPixels) / yPixelsPerYard);
    return new FloatPoint((sPoint.x - xOriginPixels) / xPixelsPerYard,
        (sPoint.y - yOriginPixels) / yPixelsPerYard);
  }

  /**
   * Converts a point in (LOR,UD) world coordinates to screen coordinates
   * 
   * @param wPoint -
   *            the (LOR,UD) world coordinates to be converted
   * @returns a new point in screen coordinates
   */

  public Point worldToScreen(FloatPoint wPoint) {
    if (inverted)
      return new Point(-Math.round(wPoint.x * xPixelsPerYard) + xOriginPixels,
          -Math.round(wPoint.y * yPixelsPerYard) + yOriginPixels);
    else
      return new Point(Math.round(wPoint.x * xPixelsPerYard) + xOriginPixels,
        Math.round(wPoint.y * yPixelsPerYard) + yOriginPixels);
  }

  /**
   * Converts a displacement in steps to a displacement in yards, using the
   * left/right step size. The sign is kept.
   * 
   * @param steps
   *            the displacement in steps
   */

  public float stepsToYards(float steps) {
    return steps / xStepsPerYard;
  }

  /**
   * Converts every interval of the table from steps to yards, in place.
   * 
   * @param it
   *            the table whose intervals are in steps
   */

  public IntervalTable stepsToYards(IntervalTable it) {
    // Modifies the passed table and returns the same instance.
    for (int i = 0; i < it.size(); i++)
      it.setIntervalAt(stepsToYards(it.intervalAt(i)), i);
    return it;
  }

  public float yardsToSteps(float yards) {
    return yards * xStepsPerYard;
  }

  /**
   * Only the first GRID line's field 5 is skipped; field 6 is the grid resolution. When there are
   * several GRID or BORD lines, the last one wins. A non-numeric field throws
   * NumberFormatException partway through, leaving earlier fields changed.
   */
  public void setModel(GridModel gridModel) {
    boolean changeMade = false;
    for (int i = 0; i < gridModel.size(); i++) {
      String s = (String) gridModel.elementAt(i);
      if (s.startsWith("GRID")) {
        lrSteps = GridModel.extractInt(s, 1);
        lrPerUnits = GridModel.extractInt(s, 2);
        udSteps = GridModel.extractInt(s, 3);
        udPerUnits = GridModel.extractInt(s, 4);
        gridResolution = GridModel.extractInt(s, 6);
        changeMade = true;
      }
      if (s.startsWith("BORD")) {
        borderLeftYds = GridModel.extractFloat(s, 1);
        borderTopYds = GridModel.extractFloat(s, 2);
        borderRightYds = GridModel.extractFloat(s, 3);
        borderBottomYds = GridModel.extractFloat(s, 4);
        // BORD alone does not trigger updateDerivedValues, so listeners are not told about a
        // border change.
        biggestBorderYds = computeBiggestBorder();
      }
    }
    if (changeMade)
      updateDerivedValues();
  }

  public float getHorzMidYds() {
    return (borderLeftYds + borderRightYds) / 2.0F;
  }

  public float getVertMidYds() {
    return (borderTopYds + borderBottomYds) / 2.0F;
  }

  public Font adjustFontSize(Graphics g, Font font, float fontHeight) {
    // Searches upward from size 8 for the first font whose ascent reaches the wanted height in
    // pixels; gives up after 100 tries and returns the original font.
    if (getPanelHeight() == 0)
      return font;
    int bailOut = 100;
    int pixelHeight = Math.round(fontHeight * yPixelsPerYard);
    int fontSize = 7;
    int height = 0;
    do {
      if (--bailOut < 0)
        return font;
      Font tryFont = new Font(font.getFontName(), font.getStyle(), ++fontSize);
      height = g.getFontMetrics(tryFont).getAscent();
      if (height >= pixelHeight)
        return tryFont;
    } while (true);
  }

  public int calcFontSize(Graphics g, Font font, float fontHeight) {
    // A null Graphics, which happens before a component is displayed, falls back to a 12 point
    // size.
    if (g == null)
      return 12;
    Font font2 = adjustFontSize(g, font, fontHeight);
    if (font2 == null)
      return 12;
    return font2.getSize();
  }

  /**
   * Adds a listener that is notified whenever the metrics change
   * 
   * @param gridMetricsListener
   */
  public synchronized void addGridMetricsListener(
      GridMetricsListener gridMetricsListener) {
    listeners.addElement(gridMetricsListener);
  }

  /**
   * Removes a listener previously added
   * 
   * @param gridMetricsListener
   */
  public synchronized void removeGridMetricsListener(
      GridMetricsListener gridMetricsListener) {
    listeners.removeElement(gridMetricsListener);
  }

  public void dispatchGridMetricsChanged() {
    GridMetricsEvent e = new GridMetricsEvent(this);
    for (int i = 0; i < listeners.size(); i++)
      ((GridMetricsListener) listeners.elementAt(i)).gridMetricsChanged(e);
  }

}
