/*
 * Builds one printable drill-book page for a single cast member at a given tab: a header with
 * drill title, performer, set and count, a grid of charts, and a boxed list of three coordinate
 * lines. The constructor lays out the widgets with jbInit, then picks the nearest printable tab
 * before the chosen one, the chosen tab itself and the nearest printable tab after it, and fills
 * the header labels from them. Callers then call setupCoords with a painter to fill the coordinate
 * lines, and setChart or addPanel to place charts. The tabs, coordLines and coordLineIcons arrays
 * share one index: 0 is previous, 1 is current and 2 is next.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.PageTab;
import drasanor.py3dtools.drill.PageTabList;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridOverlayPainter;
import drasanor.py3dtools.utils.CoordFormatter;
import drasanor.toolkit.IniFile;

public class DrillBookPage extends JPanel {
  private ImageIcon squareIconImage = new ImageIcon(Constants.IMAGES_PATH + "DrillBookSquare.gif");
  private ImageIcon circleIconImage = new ImageIcon(Constants.IMAGES_PATH + "DrillBookCircle.gif");
  private ImageIcon dotIconImage = new ImageIcon(Constants.IMAGES_PATH + "DrillBookDot.gif");

  private Drill            drill;
  private CastMember       castMember;
  private PageTabList      pageTabList;
  private IniFile          settings;

  private DrillBookCoordLine coordLine1 = new DrillBookCoordLine();
  private DrillBookCoordLine coordLine2 = new DrillBookCoordLine();
  private DrillBookCoordLine coordLine3 = new DrillBookCoordLine();
  /**
   * Filled from the three coordLine fields in the constructor, after jbInit has already added
   * those same components to coordPanel.
   */
  private DrillBookCoordLine[] coordLines = new DrillBookCoordLine[3];
  private ImageIcon[] coordLineIcons = new ImageIcon[] { squareIconImage, circleIconImage, dotIconImage };
  /**
   * Slots 0 and 2 may stay null when no printable tab exists in that direction, and
   * updateCoordLine then hides that line.
   */
  private PageTab[] tabs = new PageTab[3];

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel chartPanel = new JPanel();
  private GridLayout chartGridLayout = new GridLayout();
  private JPanel rightChartPanel = new JPanel();
  private JPanel leftChartPanel = new JPanel();
  private JPanel coordPanel = new JPanel();
  private JLabel coordHeaderLabel = new JLabel();
  private VerticalFlowLayout coordLayout = new VerticalFlowLayout();
  private JPanel headerPanel = new JPanel();
  private JLabel countLabel = new JLabel();
  private BorderLayout leftChartLayout = new BorderLayout();
  private BorderLayout rightChartLayout = new BorderLayout();
  private JLabel setLabel = new JLabel();
  private VerticalFlowLayout headerLayout = new VerticalFlowLayout();

  private Border coordBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(SystemColor.controlText, 2),
      BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private Border chartBorder = BorderFactory.createEmptyBorder(0, 0, 60, 0);
  private JPanel coordTitlePanel = new JPanel();
  private BorderLayout coordTitleLayout = new BorderLayout();
  private JPanel countPanel = new JPanel();
  private JPanel setPanel = new JPanel();
  private JLabel drillNameLabel = new JLabel();
  private JLabel performerLabel = new JLabel();
  private BorderLayout countPanelLayout = new BorderLayout();
  private BorderLayout setPanelLayout = new BorderLayout();

  public DrillBookPage(Drill drill, IniFile settings, CastMember castMember, int tabIndex) {
    // jbInit runs first so the labels exist before they are filled. Any exception, such as a
    // tabIndex outside the list, is only printed, and the page keeps its placeholder texts.
    try {
      jbInit();

      this.drill = drill;
      this.settings = settings;
      this.castMember = castMember;

      pageTabList = drill.getPageTabList();

      tabs[0] = findPreviousPrintableTab(pageTabList, tabIndex);
      // The chosen tab is used even when it is not printable itself.
      tabs[1] = pageTabList.pageTabAt(tabIndex);
      tabs[2] = findNextPrintableTab(pageTabList, tabIndex);

      coordLines[0] = coordLine1;
      coordLines[1] = coordLine2;
      coordLines[2] = coordLine3;

      // Must follow the assignment of tabs and pageTabList, because the set and count labels read
      // tabs[1].
      updateHeaderLabels();
      updateCoordHeader();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    setLayout(mainLayout);
    chartPanel.setLayout(chartGridLayout);
    // The layout has two rows and one column, holding the left chart panel above the right one.
    // Because the row count is nonzero, Swing's GridLayout adds columns if addPanel puts in more
    // cells.
    chartGridLayout.setColumns(1);
    chartGridLayout.setRows(2);
    chartGridLayout.setVgap(60);
    chartPanel.setBackground(Color.white);
    chartPanel.setBorder(chartBorder);
    chartPanel.setOpaque(false);
    coordHeaderLabel.setFont(new Font("Dialog", 1, 18));
    coordHeaderLabel.setHorizontalAlignment(SwingConstants.LEFT);
    coordHeaderLabel.setText("COORDINATES");
    coordPanel.setLayout(coordLayout);
    coordLayout.setAlignment(1);
    coordLayout.setHgap(0);
    headerPanel.setLayout(headerLayout);
    leftChartPanel.setLayout(leftChartLayout);
    rightChartPanel.setLayout(rightChartLayout);
    headerLayout.setHgap(0);
    headerLayout.setVgap(5);
    coordPanel.setBorder(coordBorder);
    coordPanel.setOpaque(false);
    leftChartPanel.setBorder(null);
    leftChartPanel.setOpaque(false);
    rightChartPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    rightChartPanel.setOpaque(false);
    headerPanel.setOpaque(false);
    headerPanel.setPreferredSize(new Dimension(10, 100));
    coordTitlePanel.setLayout(coordTitleLayout);
    coordTitlePanel.setOpaque(false);
    setPanel.setLayout(setPanelLayout);
    countPanel.setLayout(countPanelLayout);
    setPanel.setOpaque(false);
    countPanel.setOpaque(false);

    chartPanel.add(leftChartPanel);
    chartPanel.add(rightChartPanel);
    coordPanel.add(coordTitlePanel);
    coordPanel.add(coordLine1);
    coordPanel.add(coordLine2);
    coordPanel.add(coordLine3);
    headerPanel.add(setPanel);
    headerPanel.add(countPanel);
    coordTitlePanel.add(coordHeaderLabel, BorderLayout.CENTER);
    drillNameLabel.setFont(new Font("Dialog", 1, 22));
    drillNameLabel.setText("Drill Name");
    performerLabel.setFont(new Font("Dialog", 1, 22));
    performerLabel.setText("Performer");
    setLabel.setFont(new Font("Dialog", 1, 22));
    setLabel.setPreferredSize(new Dimension(200, 26));
    setLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    setLabel.setText("Set");
    countLabel.setFont(new Font("Dialog", 1, 22));
    countLabel.setPreferredSize(new Dimension(200, 26));
    countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    countLabel.setText("Count");
    setPanel.add(drillNameLabel, BorderLayout.CENTER);
    setPanel.add(setLabel, BorderLayout.EAST);
    countPanel.add(performerLabel, BorderLayout.CENTER);
    countPanel.add(countLabel, BorderLayout.EAST);

    setBackground(Color.white);
    add(chartPanel, BorderLayout.CENTER);
    add(coordPanel, BorderLayout.SOUTH);
    add(headerPanel, BorderLayout.NORTH);
  }

  /**
   * Steps back one index per call and skips non-printable tabs. For example, with tabIndex 3, tab
   * 2 not printable and tab 1 printable, it returns tab 1. With tabIndex 0 it returns null.
   */
  private PageTab findPreviousPrintableTab(PageTabList pageTabList, int tabIndex) {
    if (--tabIndex < 0)
      return null;

    if (!pageTabList.pageTabAt(tabIndex).printable)
      return findPreviousPrintableTab(pageTabList, tabIndex);
    else
      return pageTabList.pageTabAt(tabIndex);
  }

  /**
   * Mirrors findPreviousPrintableTab going forward, and returns null once the index passes the
   * last tab.
   */
  private PageTab findNextPrintableTab(PageTabList pageTabList, int tabIndex) {
    tabIndex++;

    if (tabIndex >= pageTabList.size())
      return null;

    if (!pageTabList.pageTabAt(tabIndex).printable)
      return findNextPrintableTab(pageTabList, tabIndex);
    else
      return pageTabList.pageTabAt(tabIndex);
  }

  private void updateHeaderLabels() {
    StringBuffer s = new StringBuffer();

    // Untitled drills get a "File: " prefix in front of whatever getDrillTitle returns.
    if (drill.isUntitled())
      s.append("File: ");
    s.append(drill.getDrillTitle());
    drillNameLabel.setText(s.toString());

    s = new StringBuffer("Performer: ");
    s.append(castMember.getName());
    performerLabel.setText(s.toString());

    s = new StringBuffer("Set #");
    // The set number is looked up by the position of the current tab in the list.
    String setNum = pageTabList.getSetNumberStr(pageTabList.indexOf(tabs[1]), true);
    s.append(setNum);
    PageTab pageTab = tabs[1];
    setLabel.setText(s.toString());

    s = new StringBuffer("Count: ");
    s.append(pageTab.count);
    countLabel.setText(s.toString());
  }

  private void updateCoordHeader() {
    // These keys and defaults match configureCoordFormatter, so the column headings agree with the
    // terms used in the coordinate values.
    String leftTerm = settings.getLine("Printing", "LeftTerm", "Left");
    String rightTerm = settings.getLine("Printing", "RightTerm", "Right");
    String topTerm = settings.getLine("Printing", "TopTerm", "Visitor");
    String bottomTerm = settings.getLine("Printing", "BottomTerm", "Home");
    String leftRight = new StringBuffer().append(leftTerm).append('-').append(rightTerm).toString();
    String topBottom = new StringBuffer().append(topTerm).append('-').append(bottomTerm).toString();

    // Pad leftRight field
    for (int i = leftRight.length(); i < 66; i++)
      leftRight = new StringBuffer().append(leftRight).append(' ').toString();

    // The padding loop makes the top-bottom heading start at character 66 of the left-right field.
    // For example, "Left-Right" has 10 characters and gets 56 spaces. A longer field is neither
    // padded nor cut.
    coordHeaderLabel.setText(new StringBuffer().append("   Set Move Count   ").append(leftRight).append(topBottom).toString());
  }

  /**
   * Each coordinate line gets its own formatter, configured from the "Printing" settings. The
   * resolution defaults to "quarter".
   */
  private void configureCoordFormatter(CoordFormatter coords) {
    coords.setTerms(
      settings.getLine("Printing", "LeftTerm", "Left"),
      settings.getLine("Printing", "RightTerm", "Right"),
      settings.getLine("Printing", "TopTerm", "Visitor"),
      settings.getLine("Printing", "BottomTerm", "Home"));
    coords.setResolution(settings.getLine("Printing", "CoordResolution", "quarter"));
  }

  /**
   * Returns the count of the nearest printable tab before the given one, walking back one tab per
   * call, so a move spans any skipped tabs. For example, with counts 0, 16 and 32 and the middle
   * tab not printable, the tab at 32 recurses past 16 to 0, giving a move of 32.
   */
  private int findPreviousCount(Drill drill, PageTab tab) {
    PageTabList list = drill.getPageTabList();
    // Clamping to 0 means the first tab resolves to itself, so its move is its own count minus
    // itself, which is 0. If tab 0 is not printable, its own count is used.
    int index = Math.max(list.indexOf(tab) - 1, 0);
    PageTab prevTab = list.pageTabAt(index);

    // The prevTab != tab test stops the recursion at index 0, where the clamped index returns the
    // tab itself.
    if (!prevTab.printable && prevTab != tab)
      return findPreviousCount(drill, prevTab);
    else
      return prevTab.count;
  }

  private void updateCoordLine(GridOverlayPainter painter, int coordLineNum) {
    PageTab pageTab = tabs[coordLineNum];

    // Previous or next slots with no printable tab are hidden rather than shown empty.
    if(pageTab == null) {
      coordLines[coordLineNum].setVisible(false);
    }
    else {
      CoordFormatter coordFormatter = new CoordFormatter(painter);
      configureCoordFormatter(coordFormatter);
  
      // The position is found for the drill's spotlit performer at the tab's count. A null result
      // keeps the "not performing" text.
      Performer performer = drill.findPerformerAt(drill.getSpotlitPerformer(), pageTab.count);
      String setStr = new StringBuffer().append(" ").append(pageTabList.getSetNumberStr(pageTabList.indexOf(pageTab), true)).toString();
      // The move is the number of counts since the previous printable tab, so the first tab shows
      // 0.
      String moveStr = Integer.toString(pageTab.count - findPreviousCount(drill, pageTab));
      String countStr = Integer.toString(pageTab.count);
      String horz = "Not performing on this set.";
      String vert = "";
  
      if (performer != null) {
        horz = coordFormatter.horizontal(performer.location.x);
        vert = coordFormatter.vertical(performer.location.y);
      }
  
      // The icon is chosen by slot: the square for previous, the circle for current and the dot
      // for next.
      coordLines[coordLineNum].setValues(coordLineIcons[coordLineNum], setStr, moveStr, countStr, horz, vert);
    }
  }

  /**
   * Must be called after construction, since it reads the tabs resolved there. Each slot is
   * handled on its own, so hiding one line does not affect the others.
   */
  public void setupCoords(GridOverlayPainter painter) {
    updateCoordLine(painter, 0);
    updateCoordLine(painter, 1);
    updateCoordLine(painter, 2);
  }

  /**
   * Appends after the left and right chart panels, so with two fixed rows the grid grows by
   * columns.
   */
  public void addPanel(ThumbnailChart panel) {
    chartPanel.add(panel);
  }

  /**
   * Index 0 goes to the left panel, in the top cell. Every other index goes to the bordered right
   * panel, in the bottom cell.
   */
  public void setChart(int index, DrillChart panel) {
    if (index == 0)
      leftChartPanel.add(panel, BorderLayout.CENTER);
    else
      rightChartPanel.add(panel, BorderLayout.CENTER);
  }

}
