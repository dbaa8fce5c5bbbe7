/*
 * Holds a styled document that builds one coordinate report by appending text runs in named
 * styles. Five styles are registered under the public name constants. A tab set on the logical
 * style aligns the move, count and coordinate columns that CoordPrinter separates with tabs. Text
 * is only ever appended at the end of the document.
 */
package ipas.ppt.reports;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

// -------------- Class Definition --------------
public class CoordinateTextPane
  extends JTextPane
{
  /**
   * Style names serve both as keys for addStyle and for lookups in addLine, so callers should pass
   * these constants.
   */
  public static String PERFORMER = "PERFORMER";
  public static String DRILL_TITLE = "DRILL_TITLE";
  public static String COORD_HDR = "COORD_HDR";
  public static String COORD_LINE = "COORD_LINE";
  public static String COORD_LINE2 = "COORD_LINE2";

  private StyledDocument document = new DefaultStyledDocument();
  /**
   * Light gray background for COORD_LINE2, which gives alternating shaded rows.
   */
  private Color stripeColor = new Color(232, 232, 232);

  public CoordinateTextPane()
  {
    setDocument(document);
    defineStyles();
  }

  // -------------- Style Specification and Configuration --------------

  private void defineStyles()
  {
    Style style; //Individual

    // Performer label
    style = document.addStyle(PERFORMER, null);
    StyleConstants.setBold(style, true);
    StyleConstants.setFontFamily(style, "Dialog");
    StyleConstants.setFontSize(style, 13);

    // Title of the drill
    style = document.addStyle(DRILL_TITLE, null);
    StyleConstants.setBold(style, true);
    StyleConstants.setFontFamily(style, "Dialog");
    StyleConstants.setFontSize(style, 13);

    // Coord Header
    style = document.addStyle(COORD_HDR, null);
    StyleConstants.setBold(style, true);
    StyleConstants.setFontFamily(style, "Dialog");
    StyleConstants.setFontSize(style, 12);

    // Coord Line
    style = document.addStyle(COORD_LINE, null);
    StyleConstants.setBold(style, false);
    StyleConstants.setFontFamily(style, "Dialog");
    StyleConstants.setFontSize(style, 12);
    // Coord Line2 (colored bg)
    style = document.addStyle(COORD_LINE2, null);
    StyleConstants.setBold(style, false);
    StyleConstants.setFontFamily(style, "Dialog");
    StyleConstants.setFontSize(style, 12);
    StyleConstants.setBackground(style, stripeColor);

    // Stops
    List list = new ArrayList();
    TabStop tstop;
    float pos;
    int align;
    int leader;
    // Four stops: move right-aligned at 65, count right-aligned at 95, the horizontal coordinate
    // starting at 100 and the vertical coordinate starting at 325.
    pos = 65;
    align = TabStop.ALIGN_RIGHT;
    leader = TabStop.LEAD_NONE;
    tstop = new TabStop(pos, align, leader);
    list.add(tstop);

    pos = 95;
    align = TabStop.ALIGN_RIGHT;
    leader = TabStop.LEAD_NONE;
    tstop = new TabStop(pos, align, leader);
    list.add(tstop);

    pos = 100;
    align = TabStop.ALIGN_LEFT;
    leader = TabStop.LEAD_NONE;
    tstop = new TabStop(pos, align, leader);
    list.add(tstop);

    pos = 325;
    align = TabStop.ALIGN_LEFT;
    leader = TabStop.LEAD_NONE;
    tstop = new TabStop(pos, align, leader);
    list.add(tstop);

    TabStop[] tstops = (TabStop[]) list.toArray(new TabStop[0]);
    TabSet tabs = new TabSet(tstops);
    // Assign tab set
    style = getLogicalStyle();
    StyleConstants.setTabSet(style, tabs);
    setLogicalStyle(style);
  }

  // -------------- Addition of line position-sensitive elements --------------

  public void addLine(String line, String styleName)
  {
    try
    {
      // A null or unregistered style name inserts plain text. Insertion is always at the current
      // length, a valid offset, so the ignored BadLocationException is not expected here.
      if (styleName == null)
      {
        document.insertString(document.getLength(), line, null);
      }
      else
      {
        document.insertString(document.getLength(), line, document.getStyle(styleName));
      }
    }
    catch (BadLocationException ex)
    {
    }
  }

  public void addLineBreak()
  {
    addLine("\n", null);
  }

  private String[] emptyStringArray()
  {
    Vector list = new Vector();
    return (String[]) list.toArray(new String[0]);
  }
}
