package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * J2TreePrinter is used to paginate a JTree.
 * <p>
 * This class supports horizontal and vertical alignment, outside lines and
 * has a knob to control the Maximum Pagination Gap.
 */

public class J2TreePrinter extends J2Pageable {

  /** The tree being printed. * */
  private JTree tree = null;

  /** Horiz alignment. * */
  private int horizontalAlignment; // CENTER

  /** Vert alignment. * */
  private int verticalAlignment; // TOP

  /** Draw lines outside. * */
  private boolean outsideLines; // NO

  /** Color of outside lines. * */
  private Color outsideLineColor; // BLACK

  /** How much of the bottom of a page can we leave blank. * */
  private double maximumPaginationGap;

  /** Off-screen frame used to lay out the tree. * */
  private JFrame printFrame = null;

  /** Set whenever the tree needs to be laid out again. * */
  private boolean layoutPending = true;

  /** Current row being printed. * */
  private int currentRow;

  /** The starting y value for the current object. * */
  private int yOffset;

  /** What was printed... */
  private int usedX = 0;
  private int usedY = 0;

  /** Flow done? */
  private boolean doneX = false;
  private boolean doneY = false;

  /** Property implementation methods. * */
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  private static String[] strings = { decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")) };

  /**
   * Creates a J2TreePrinter with a default JTree. You may call setTree() to
   * change the tree.
   */
  public J2TreePrinter() {
    setTree(new JTree());
    initDefaults();
  }

  /**
   * Creates a J2TreePrinter for the supplied JTree. You may call setTree() to
   * change the tree.
   */
  public J2TreePrinter(JTree tree) {
    setTree(tree);
    initDefaults();
  }

  /**
   * Restores the default J2TreePrinter settings.
   */
  private void initDefaults() {
    setHorizontalAlignment(0); // center
    setVerticalAlignment(-1); // top
    setOutsideLines(false);
    setOutsideLineColor(Color.black);
    setMaximumPaginationGap(.20);
  }

  /**
   * Called when the Pageable is no longer needed. You may override dispose()
   * and null out any internal resources (variables, images, threads, etc.) if
   * desired.
   */
  public void dispose() {
    // Call our parent
    super.dispose();
    // Now, null out "our" resources ...
    tree = null;
    outsideLineColor = null;
    if (printFrame != null) {
      printFrame.setVisible(false);
      printFrame.dispose();
      printFrame = null;
    }

    layoutPending = true;
  }// end dispose()

  /**
   * The code to actually do the printing at the specified location.
   */
  public void printFlowable(Graphics g, int flowableX, int flowableY, int availableX, int availableY) {
    // 1) If not displayable, parent to a frame ...
    if (layoutPending && !isDisplayable(tree)) {
      if (printFrame == null) {
        printFrame = new JFrame(strings[7]);

        try {
          // Try to move it off-screen
          Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
          printFrame.setLocation(dim.width - 1, dim.height - 1);
        } catch (Exception nse) {
          // Keep the default location
        }
      }

      // Add the tree to the frame panel
      printFrame.getContentPane().removeAll();
      printFrame.getContentPane().add(new JScrollPane(tree), strings[6]);
      printFrame.pack();

      // Set its size to "the whole thing"
      tree.setSize(tree.getPreferredSize());

      layoutPending = false;
    }

    // 2) Measure the tree
    Color origFGColor = Color.white;

    // Use the ACTUAL height of all rows, rather than the SCROLLING size
    Rectangle lastRow = tree.getRowBounds(tree.getRowCount() - 1);
    // Use JTree's preferred width, but cannonical height
    int newObjectWidth = tree.getPreferredScrollableViewportSize().width;
    int newObjectHeight = lastRow == null ? 0 : lastRow.y + lastRow.height;

    tree.setSize(newObjectWidth, newObjectHeight);

    if (newObjectWidth == 0 || newObjectHeight == 0) {
      // Nothing to print
      usedX = 0;
      usedY = 0;
      doneX = true;
      doneY = true;
      return;
    }

    // Handle the outside lines, in case they're there ...
    if (outsideLines) {
      newObjectWidth += 2;
      newObjectHeight += 2;
    }

    // 3) Now, calculate the scale
    double scale = computeScale(newObjectWidth, flowableX);
    double tempScale = computeScale(newObjectWidth, availableX);
    if (scale < tempScale) {
      usedX = 0;
      usedY = 0;
      doneX = false;
      doneY = false;
      return;
    }// end if

    // Convert the flowable area to unscaled tree coordinates
    flowableX = (int) (flowableX / scale);
    flowableY = (int) (flowableY / scale);

    // 4) Determine if we are on an acceptable point, and if not, fix!
    int startY = yOffset;
    int firstRow = tree.getClosestRowForLocation(0, startY + flowableY);

    // No row at this location
    if (firstRow == -1) {
      usedX = 0;
      usedY = 0;
      doneX = false;
      doneY = false;
      return;
    }

    int newlFlowableY;
    if (firstRow == currentRow) {
      // No further row fits; take a full page or a gap above the maximum
      if (flowableY == availableY) {
        newlFlowableY = availableY;
      } else if (flowableY > (int) (getMaximumPaginationGap() * availableY)) {
        newlFlowableY = flowableY;
      } else {
        doneY = false;
        doneX = false;
        usedY = 0;
        usedX = 0;
        return;
      }
    } else {
      lastRow = tree.getRowBounds(firstRow);
      newlFlowableY = lastRow.y;

      if ((lastRow.y + lastRow.height) - startY <= flowableY) {
        firstRow++;
        newlFlowableY += lastRow.height;
      }
      newlFlowableY = newlFlowableY - startY;
    }
    // 5) Determine positioning, based on alignment
    double startX = 0; // Left is default;

    if (horizontalAlignment == 0) { // center
      startX = (flowableX - newObjectWidth) / 2.0d;
    } else if (horizontalAlignment == 1) { // right
      startX = (flowableX - newObjectWidth);
    }

    double startYOffset = 0; // Top is default

    if (verticalAlignment == 0) { // center
      startYOffset = (flowableY - newlFlowableY) / 2.0d;
    } else if (verticalAlignment == 1) { // bottom
      startYOffset = (flowableY - newlFlowableY);
    }

    // 6) Draw the object ...
    if (g != null) {

      boolean wasObjectEditable = tree.isEditable();
      tree.setEditable(false);

      Graphics2D g2 = (Graphics2D) g;
      // always save and restore graphics state - NEVER early return ...
      AffineTransform newTransform = g2.getTransform();

      // 1. Scale the current X and current Y, WHICH APPEAR AFTER ALIGNMENT!
      g2.scale(scale, scale);

      // 2. Translate (center, etc.)
      g2.translate(startX, startYOffset);

      if (outsideLines) {
        // The user wants outside lines; bump the pen down one ...
        g2.translate(1, 1);

      } // end if

      // Now, translate to WHERE IN THE OBJECT TO START DRAWING ...
      g2.translate(0, -startY);

      // Do a VERY conservative Clip Rect.
      g2.setClip(0, startY, newObjectWidth - 2, newlFlowableY - 2);

      // Print minus the outer lines.
      try {
        tree.print(g2);
      } catch (Exception ex) {
        System.err.println(strings[5]);
        ex.printStackTrace();
      }// end try/catch

      if (outsideLines) {
        g2.setColor(outsideLineColor);
        g2.translate(-1, -1);
        g2.setClip(0, startY, newObjectWidth, newlFlowableY);
        g2.drawRect(0, 0, newObjectWidth - 1, newObjectHeight - 3);
      }// end if

      g2.setTransform(newTransform);
      tree.setEditable(wasObjectEditable);

    }// end if

    // 7) And record the boundary to start next time with!
    currentRow = firstRow;
    yOffset = startY + newlFlowableY;

    // Record the space used; without alignment only the object itself counts
    usedX = (horizontalAlignment == -1) ? newObjectWidth : flowableX;
    usedY = (verticalAlignment == -1) ? newlFlowableY : flowableY;
    // Now, scale back to page units.
    usedX = (int) (usedX * scale);
    usedY = (int) (usedY * scale);

    doneX = true;
    // Done once the tree's whole height has been printed
    doneY = yOffset >= tree.getHeight();

  }

  /**
   * Computes the scaling ratio or 1.0 if no scaling is needed
   * 
   * @param contentLength
   *          The length, either width or height, of the content being printed
   * @param areaLength
   *          The length, either width or height, of the area being filled
   */
  private double computeScale(int contentLength, int areaLength) {
    return (contentLength < areaLength) ? 1.0d : (double) areaLength / (double) contentLength;
  }

  /**
   * Returns the horizontal space used by the last print.
   */
  public int usedX() {
    return usedX;
  }// end usedX()

  /**
   * Returns the vertical space used by the last print.
   */
  public int usedY() {
    return usedY;
  }// end usedY()

  /**
   * Returns true when the horizontal flow is done.
   */
  public boolean doneX() {
    return doneX;
  }// end doneX()

  /**
   * Returns true when the last row has been printed.
   */
  public boolean doneY() {
    return doneY;
  }// end doneY()

  /**
   * Allows reuse of this J2TreePrinter object.
   */
  public void resetFlowable() {
    currentRow = 0;
    yOffset = 0;
    doneY = false;
    doneX = false;
    usedY = 0;
    usedX = 0;
  }// end resetFlowable()

  /**
   * Sets the maximum number of pages that can be printed, by calling
   * setMaximumPages(1, mp).
   */
  public void setMaximumPages(int mp) {
    setMaximumPages(1, mp);
  }

  /**
   * Returns the verification value for this class.
   */
  final long verifyKey() {
    return KeyCheck.combine(KeyCheck.seed(), getKeyConstant());
  }// end verifyKey()

  private final long getKeyConstant() {
    return 7341607337545417L - 0;
  }// end getKeyConstant()

  final Object lookupValue(int j2PrinterObjectID) {
    return (verifyKey() != KeyCheck.expected())
        ? strings[1]
        : overrides.value(j2PrinterObjectID) != null ? overrides.value(j2PrinterObjectID)
            : KeyCheck.defaults.value(j2PrinterObjectID);
  }// end lookupValue()

  final Object lookupLabel(int j2PrinterObjectID) {
    return (verifyKey() != KeyCheck.expected())
        ? strings[11]
        : overrides.label(j2PrinterObjectID) != null ? overrides.label(j2PrinterObjectID)
            : KeyCheck.defaults.label(j2PrinterObjectID);
  }// end lookupLabel()

  final Object lookupOption(int j2PrinterObjectID) {
    return (verifyKey() != KeyCheck.expected())
        ? strings[3]
        : overrides.option(j2PrinterObjectID) != null ? overrides.option(j2PrinterObjectID)
            : KeyCheck.defaults.option(j2PrinterObjectID);
  }// end lookupOption()

  final java.awt.Font lookupFont(int j2PrinterObjectID) {
    return (verifyKey() != KeyCheck.expected())
        ? new java.awt.Font(strings[10], java.awt.Font.PLAIN, 10) : overrides.font(j2PrinterObjectID) != null ? overrides.font(j2PrinterObjectID)
            : KeyCheck.defaults.font(j2PrinterObjectID);
  }// end lookupFont()

  /*********************** PROPERTY METHODS ********************************************* */
  /** Tree being printed -- exported property. * */
  public void setTree(JTree tree) {
    if (tree == null) {
      this.tree = new JTree();
      if (J2Pageable.mode != 0)
        this.tree = tree;
    } else {
      this.tree = tree;
    }
    layoutPending = true;

    notifyChange(strings[8]);
  }// end setTree()

  public synchronized JTree getTree() {
    return tree;
  }// end getTree()

  /** Horizontal alignment -- exported property. * */
  public void setHorizontalAlignment(int horizontalAlignment) {
    this.horizontalAlignment = horizontalAlignment;
    notifyChange(strings[0]);
  }// end setHorizontalAlignment()

  public synchronized int getHorizontalAlignment() {
    return horizontalAlignment;
  }// end getHorizontalAlignment()

  /** Vertical alignment -- exported property. * */
  public void setVerticalAlignment(int verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
    notifyChange(strings[4]);
  }// end setVerticalAlignment()

  public synchronized int getVerticalAlignment() {
    return verticalAlignment;
  }// end getVerticalAlignment()

  /** When true, outside lines are drawn -- exported property. * */
  public void setOutsideLines(boolean outsideLines) {
    this.outsideLines = outsideLines;
    notifyChange(strings[12]);
  }// end setOutsideLines()

  public synchronized boolean isOutsideLines() {
    return outsideLines;
  }// end isOutsideLines()

  /**
   * Color of outside lines -- exported property.
   */
  public void setOutsideLineColor(Color outsideLineColor) {
    this.outsideLineColor = outsideLineColor;
    notifyChange(strings[2]);
  }// end setOutsideLineColor()

  public synchronized Color getOutsideLineColor() {
    return outsideLineColor;
  }// end getOutsideLineColor()

  /**
   * Maximum pagination gap as a fraction of the page; values of 1 or more are
   * limited to 0.99 -- exported property.
   */
  public synchronized void setMaximumPaginationGap(double maxPageGap) {
    this.maximumPaginationGap = maxPageGap;
    if (maximumPaginationGap >= 1)
      maximumPaginationGap = 0.99;
    notifyChange(strings[9]);
  }// end setMaximumPaginationGap()

  public synchronized double getMaximumPaginationGap() {
    return maximumPaginationGap;
  }// end getMaximumPaginationGap()

  /** **** PROPERTY CHANGE PLUMBING ****** */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }// end addPropertyChangeListener()

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }// end removePropertyChangeListener()

  private void notifyChange(String propertyName) {
    propertyChangeSupport.firePropertyChange(propertyName, null, null);
  }// end notifyChange()

  private static char[] toXorChars(String s) {
    char[] cArray = s.toCharArray();
    if (cArray.length < 2) {
      cArray[0] ^= 114;
    }
    return cArray;
  }// end toXorChars()

  private static String decodeXor(char[] s) {
    char[] cArray = s;
    for (int i = 0, l = s.length; i < l; i++) {
      switch (i % 5) {
      case 0:
        cArray[i] ^= 119;
        break;
      case 1:
        cArray[i] ^= 16;
        break;
      case 2:
        cArray[i] ^= 64;
        break;
      case 3:
        cArray[i] ^= 51;
        break;
      default:
        cArray[i] ^= 114;
        break;
      }
    } // end for/loop: i

    return new String(cArray).intern();
  }// end decodeXor()
}
