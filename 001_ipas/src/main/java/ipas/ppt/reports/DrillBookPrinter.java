/*
 * Builds and prints a personalized drill book for the logged-in performer from a card panel that
 * switches between a summary view and a report-options view. Pressing Print / Preview either
 * merges every drill of the production or prints the current drill, depending on the "MergeDrills"
 * setting. Each printable page tab becomes one book page holding a full-field chart and a zoomed
 * chart around the spotlit performer. Pages are packed two to a sheet, and each sheet is queued on
 * a flow printer followed by a page eject. The queued document then goes to the shared printer's
 * preview dialog.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2FlowPrinter;
import com.pridarel.j2printerworks.J2Pageable;
import com.pridarel.j2printerworks.J2PanelPrinter;
import com.pridarel.j2printerworks.PageEject;

import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.PageTab;
import drasanor.py3dtools.drill.PageTabList;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridOverlayPainter;
import drasanor.py3dtools.utils.FloatPoint;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.PyPrinter;

public class DrillBookPrinter extends JPanel {
  //GENERAL.  
  private Frame       frame;
  /**
   * Defaults only; setup replaces both from the "Display" section, and every chart built here
   * receives them through setSecondaryInfo.
   */
  private int         secondarySize = 2;
  private Color       secondaryColor = Color.black;
  private IniFile     settings;
  /**
   * The command's current drill. The printing helpers take their own Drill argument, which in
   * production mode is a freshly read drill rather than this one.
   */
  private Drill       drill = null;
  private Cmd3DDrill  drillCommand;
  private String      loginName;
  private PyPrinter   printer;
  //GUI...
  private JbcMetallicPushButton printButton = new JbcMetallicPushButton();
  private JPanel buttonPanel = new JPanel();
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private JbcBevelText titleText = new JbcBevelText();
  private JPanel contentPanel = new JPanel();
  private JTextArea summaryArea = new JTextArea();
  private BorderLayout cardBorderLayout = new BorderLayout();
  private JPanel wrapPanel = new JPanel();
  private VerticalFlowLayout contentLayout = new VerticalFlowLayout();
  private JPanel summaryPanel = new JPanel();
  private JbcMetallicPushButton optionsButton = new JbcMetallicPushButton();
  private BorderLayout summaryLayout = new BorderLayout();
  /**
   * Shown as the "options" card; its callback returns to the "print" card and refreshes the
   * summary.
   */
  private DrillBookOptsPanel optionsPanel = new DrillBookOptsPanel(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      onOptionsDone(e);
    }
  });

  //Construct the panel
  public DrillBookPrinter() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Use this constructor for a working panel. The no-arg constructor leaves settings, drill,
   * drillCommand and printer null, and setup, start and printing all dereference them.
   */
  public DrillBookPrinter(Frame frame, Cmd3DDrill cmdDrill, String loginName) {
    this();
    this.frame = frame;
    this.drillCommand = cmdDrill;
    this.drill = cmdDrill.getDrill();
    this.loginName = loginName;
    this.settings = cmdDrill.getDrillSettings();
    this.printer = cmdDrill.getCrew().getPrinter();
    setup();
  }
  
  //Component initialization
  void jbInit() throws Exception {
    setOpaque(false);
    setSize(new Dimension(630, 533));
    // Two cards share this panel: "print" (title, summary, buttons) and "options" (optionsPanel);
    // only one is visible at a time.
    this.setLayout(cardLayout);
    printButton.setFont(new Font("Dialog", 1, 12));
    printButton.setFocusPainted(false);
    printButton.setText("Print / Preview");
    printButton.setPreferredSize(new Dimension(120, 28));
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPrintClicked(e);
      }
    });
    titleText.setText("Print My Personalized Drill Book");
    titleText.setFont(new Font("Dialog", 0, 26));
    summaryArea.setFont(new Font("Dialog", 1, 12));
    summaryArea.setOpaque(false);
    summaryArea.setEditable(false);
    summaryArea.setMargin(new Insets(5, 5, 5, 5));
    summaryArea.setLineWrap(true);
    summaryArea.setWrapStyleWord(true);
    contentPanel.setLayout(contentLayout);
    cardPanel.setLayout(cardBorderLayout);
    contentLayout.setAlignment(1);
    optionsButton.setFont(new Font("Dialog", 1, 12));
    optionsButton.setText("Report Options");
    optionsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOptionsClicked(e);
      }
    });
    optionsButton.setPreferredSize(new Dimension(120, 28));
    summaryPanel.setLayout(summaryLayout);
    summaryPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    summaryPanel.setPreferredSize(new Dimension(420, 120));
    summaryPanel.setVerifyInputWhenFocusTarget(false);
    cardPanel.setOpaque(false);
    contentPanel.setOpaque(false);
    wrapPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    this.add(cardPanel, "print");
    buttonPanel.add(optionsButton, null);
    buttonPanel.add(printButton, null);
    cardPanel.add(contentPanel, BorderLayout.CENTER);
    cardPanel.add(titleText,  BorderLayout.NORTH);
    contentPanel.add(wrapPanel, null);
    wrapPanel.add(summaryPanel, null);
    contentPanel.add(buttonPanel, null);
    summaryPanel.add(summaryArea, BorderLayout.CENTER);
    this.add(optionsPanel, "options");
  }
  
  public void setup() {
    // The current field values serve as fallbacks, so a missing key keeps 2 and black.
    secondarySize  = settings.getIntLine("Display", "SecondarySize=", secondarySize);
    secondaryColor = settings.getColorLine("Display", "SecondaryColor=", secondaryColor);
    printButton.setEnabled(!drillCommand.getDrill().dontPrint);
  }
  
  private void updateSummary() {
    // Enablement here comes from isPrintable and overrides the dontPrint-based value set by setup
    // and start, because start calls this last; the locked notice below follows whatever this line
    // set.
    printButton.setEnabled(drillCommand.isPrintable());
    StringBuffer s = new StringBuffer("This prints a personalized drill book for "+loginName+".  \n\n");
    s.append("The Report Options are currently set to print ");
    // Production text appears only when the drill belongs to a production and MergeDrills is on
    // (default true), which matches the branch printSelectedBook takes.
    if (!drillCommand.isInAProduction())
      s.append(" charts from the drill \""+drill.getDrillTitle()+".\"  ");
    else
    if (settings.getBoolLine("Printing", "MergeDrills", true))
      s.append("all of the drills of the production \""+drillCommand.getProductionTitle()+".\"  ");
    else
      s.append(" charts from the drill \""+drill.getDrillTitle()+".\"  ");
    if (!printButton.isEnabled())
      s.append("\n\nTHIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.");
    summaryArea.setText(s.toString());
  }
    
  private PageTab findPreviousPrintableTab(PageTabList pageTabList, int tabIndex) {
    // Pre-decrement, then recurse past non-printable tabs. Example: tabs 0 and 1 not printable,
    // from index 2 → checks 1, then 0, then returns null.
    if (--tabIndex<0) return null;
    if (!pageTabList.pageTabAt(tabIndex).printable)
      return findPreviousPrintableTab(pageTabList, tabIndex);
    else
      return pageTabList.pageTabAt(tabIndex);
  }
  
  private PageTab findNextPrintableTab(PageTabList pageTabList, int tabIndex) {
    // Mirror of the previous search: step forward, return null past the end, and skip tabs whose
    // printable flag is false.
    tabIndex++;
    if (tabIndex>=pageTabList.size()) return null;
    if (!pageTabList.pageTabAt(tabIndex).printable)
      return findNextPrintableTab(pageTabList, tabIndex);
    else
      return pageTabList.pageTabAt(tabIndex);
  }

  private void applyZoomMetrics(Drill drill, GridMetrics metrics, float pctg, int count) {
    // Scales the field width in yards. Example: horzYards 100 with pctg 0.25 gives 25, a
    // four-times zoom.
    metrics.setHorzYards(Math.round(metrics.horzYards*pctg));
    DrillPage drillPage = drill.pageAt(count);
    Performer spotlitPerformer = drillPage.searchByPerformerID(drill.getSpotlitPerformer());
    FloatPoint spotlitWorldPt = (spotlitPerformer==null) ? null : spotlitPerformer.location;
    // Offsets come from the spotlit performer's location on page count, rounded. If that performer
    // is absent from the page they fall back to 0,0.
    int xOffset = (spotlitWorldPt==null) ? 0 : Math.round(spotlitWorldPt.x);
    int yOffset = (spotlitWorldPt==null) ? 0 : Math.round(spotlitWorldPt.y);
    // A zero percentage forces a zero offset; the only caller here passes 0.25, so the performer
    // offset is used.
    if (pctg==0.0f)
      metrics.setXYoffset(0, 0);
    else
      metrics.setXYoffset(xOffset, yOffset);
  }

  private FloatPoint[] collectSpotlitPath(Drill drill,
                                PageTab previousTab, PageTab thisTab, PageTab nextTab)
  {
    // Gathers the spotlit performer's locations over the page range from the previous tab through
    // this tab, then from this tab through the next tab, both inclusive. Example: previous count
    // 3, this 5, next 8 → pages 3,4,5 then 5,6,7,8, so page 5 is added twice. Pages without the
    // performer are skipped, and with no neighbours the path is empty.
    Vector pointList = new Vector();
    if (previousTab != null) {
      // Add all the spotlit locations from the previous tab to here...
      for (int pgNum = previousTab.count; pgNum <= thisTab.count; ++pgNum) {
        Performer performer = drill.pageAt(pgNum).
		searchByPerformerID(drill.getSpotlitPerformer());
        if (performer != null) pointList.add(performer.location);
      }
    }
    if (nextTab != null) {
      // Add all the spotlit locations from here to the next tab...
      for (int pgNum = thisTab.count; pgNum <= nextTab.count; ++pgNum) {
        Performer performer = drill.pageAt(pgNum).
		searchByPerformerID(drill.getSpotlitPerformer());
        if (performer!=null) pointList.add(performer.location);
      }
    }
    FloatPoint[] result = new FloatPoint[pointList.size()];
    pointList.copyInto(result);
    return result;
  }
  
  private void printDocument(J2Pageable pageablePrinter, String printKey) {
    // The printer is shared through the crew, so it is cleared before this document's pageable is
    // added.
    printer.clear("3D Java Drill Book");
    printer.addPageable(pageablePrinter);
    printer.setPrintPreviewScale(1.0);
    printer.setSeparatePrintThread(false);
    // Restores the page setup saved under printKey ("DrillBook" here) before previewing, so
    // settings carry over between runs.
    printer.loadPageSetup(printKey, 0, true);
    printer.showPrintPreviewDialog(this);
    // Page setup is saved only when the printer reports a print-dialog response, so a preview that
    // is only closed leaves the stored setup unchanged.
    if (printer.isPrintDialogResponse())
      printer.savePageSetup(printKey);
  }
  
  private DrillChart createZoomedChart(Drill drill,
	PageTab previousPageTab, PageTab thisPageTab, PageTab nextPageTab)
  {
    int primary = thisPageTab.count;
    // Both chart kinds render at a fixed 900x513 size, which is also given to the metrics so
    // painter and chart agree.
    Dimension size = new Dimension(900,513);
    GridMetrics metrics = new GridMetrics();
    metrics.setSize(size.width, size.height);
    GridOverlayPainter painter = new GridOverlayPainter(metrics);
    painter.setModel(drill.getGridModel());
    // Zooms to a quarter of the field width, offset to the spotlit performer on this tab's page.
    applyZoomMetrics(drill, metrics, 0.25f, primary);
    if (drill.getGridModel().hasFloorCover())
      painter.setFloorCover(getToolkit().createImage(drill.getGridModel().
		getFloorCoverPath()), new MediaTracker(this));
    else
      painter.clearFloorCover();
    painter.setThickness(1,1);
    // No secondary page (-1) and path mode 0: the zoomed chart draws only the primary positions
    // plus the path set below.
    DrillChart chart = new DrillChart(drill, primary, -1, 0, false);
    chart.setSize(size.width, size.height);
    chart.setPreferredSize(new Dimension(size.width, size.height));
    chart.setVisible(true);
    chart.setGridOverlayPainter(painter);
    chart.setIncludeLabels(settings.getBoolLine("Printing", "Labels", true));
    chart.setPerformerView(true);
    chart.setAllSymbolsBlack(settings.getBoolLine("Printing", "SymbolsBlack", false));
    chart.setIncludeText(false);
    chart.setSecondaryInfo(secondaryColor, secondarySize);
    chart.setFontFactor(2.0f);
    // One Drill feeds each chart built, so its screen points are cleared and recomputed from this
    // painter's metrics before the chart is used.
    drill.clearScreenPoints();
    painter.recalcScreenPoints();
    chart.setPath(
	collectSpotlitPath(drill, previousPageTab, thisPageTab, nextPageTab));
    return chart;
  }
  
  private DrillChart createPrimaryChart(Drill drill,
		PageTab pageTab, PageTab secondaryTab)
  {
    int pathMode = pageTab.pathMode;
    int primary = pageTab.count;
    // -1 means no secondary page: used when there is no secondary tab or it points at the same
    // page count as this one.
    int secondary = 
	(secondaryTab==null || secondaryTab.count==pageTab.count) ?
		-1 : secondaryTab.count;
    Dimension size = new Dimension(900,513);
    GridMetrics metrics = new GridMetrics();
    metrics.setSize(size.width, size.height);
    GridOverlayPainter painter = new GridOverlayPainter(metrics);
    painter.setModel(drill.getGridModel());
    // Fits the whole grid rather than zooming, unlike the zoomed chart's applyZoomMetrics.
    painter.sizeMetricsToFitLargestGrid(1.5f);
    if (drill.getGridModel().hasFloorCover())
      painter.setFloorCover(getToolkit().createImage(drill.getGridModel().
		getFloorCoverPath()), new MediaTracker(this));
    else
      painter.clearFloorCover();
    painter.setThickness(1,1);
    // Path mode comes from the page tab itself, while labels are always off and the text setting
    // decides text.
    DrillChart chart = new DrillChart(drill, primary, secondary, pathMode, false);
    chart.setSize(size.width, size.height);
    chart.setPreferredSize(new Dimension(size.width, size.height));
    chart.setVisible(true);
    chart.setGridOverlayPainter(painter);
    chart.setIncludeLabels(false);
    chart.setPerformerView(true);
    chart.setAllSymbolsBlack(settings.getBoolLine("Printing", "SymbolsBlack", false));
    chart.setIncludeText(settings.getBoolLine("Printing", "Text", true));
    chart.setSecondaryInfo(secondaryColor, secondarySize);
    chart.setFontFactor(1.0f);
    drill.clearScreenPoints();
    painter.recalcScreenPoints();
    return chart;
  }
  
  private void printMessagePage(Drill drill, String msg, J2FlowPrinter flowPrinter) {
    DrillBookSheet drillBookSheet = new DrillBookSheet();
    drillBookSheet.addDrillBookPage( new DrillBookTitlePage(drill, msg) );
    // A message sheet holds one real page; the empty filler keeps it at half-sheet width like a
    // normal two-page sheet.
    drillBookSheet.addEmptyPage();
    J2PanelPrinter pagePrinter = new J2PanelPrinter();
    pagePrinter.setPanel(drillBookSheet);
    flowPrinter.addFlowable(pagePrinter);
    flowPrinter.addFlowable(new PageEject());
  }
  
  private PageTab findSecondaryTab(PageTabList pageTabList, int tabIndex) {
    //Returns null if Overlay is on, if the tab prints no secondary, or if
    //the Secondary setting is neither "next" nor "previous"; otherwise it
    //returns the next or previous printable tab (null if there is none).
    if (settings.getBoolLine("Printing", "Overlay", false)) return null;
    PageTab pageTab = pageTabList.pageTabAt(tabIndex);
    if (pageTab.secondaryMode==PageTab.PRINT_NO_SECONDARY) return null;
    // Any value other than "next" or "previous" (case-insensitive) yields no secondary; a missing
    // key defaults to "next".
    String overlayMode = settings.getLine("Printing", "Secondary", "next");
    if (overlayMode.equalsIgnoreCase("next"))
      return findNextPrintableTab(pageTabList, tabIndex);
    else
    if (overlayMode.equalsIgnoreCase("previous"))
      return findPreviousPrintableTab(pageTabList, tabIndex);
    else
      return null;
  }
  
  private void printDrillBook(Drill drill, CastMember castMember, J2FlowPrinter flowPrinter) {
    PageTabList pageTabList = drill.getPageTabList();
    DrillBookSheet drillBookSheet = new DrillBookSheet();
    // The cover counts as a page, so with the cover on, the first sheet holds the cover and the
    // first printable tab.
    if (settings.getBoolLine("Printing", "DrillBookCover", true))
      drillBookSheet.addDrillBookPage( new DrillBookTitlePage(drill, castMember) );
    for (int tabIndex=0, len=pageTabList.size(); tabIndex<len; ++tabIndex) {
      PageTab pageTab = pageTabList.pageTabAt(tabIndex);
      // Neighbours are looked up for every tab but only used when this tab is printable; they feed
      // the zoomed chart's path.
      PageTab previousPageTab = findPreviousPrintableTab(pageTabList, tabIndex);
      PageTab nextPageTab = findNextPrintableTab(pageTabList, tabIndex);
      if (pageTab.printable) {
        DrillBookPage drillBookPage = new DrillBookPage(drill, settings, castMember, tabIndex);
        DrillChart primaryChart = createPrimaryChart(drill, pageTab,
		findSecondaryTab(pageTabList, tabIndex));
        drillBookPage.setChart(0, primaryChart);
        DrillChart zoomedChart = createZoomedChart(drill, previousPageTab,
		pageTab, nextPageTab);
        drillBookPage.setChart(1, zoomedChart);
        drillBookPage.setupCoords(zoomedChart.getGridOverlayPainter());
        // After a sheet is flushed the reference is null; a new sheet starts only when a printable
        // page needs it.
        if (drillBookSheet==null) drillBookSheet = new DrillBookSheet();
        drillBookSheet.addDrillBookPage(drillBookPage);
      }
      // A sheet is flushed once it holds two pages or at the last tab. Example with the cover off
      // and three printable tabs: tabs 0 and 1 fill sheet one; tab 2 alone is flushed at the last
      // index and padded.
      if (drillBookSheet!=null && (drillBookSheet.numPagesDone()==2 | tabIndex==len-1)) {
        // The empty filler is not counted by numPagesDone, so a lone page still occupies half the
        // sheet.
        if (drillBookSheet.numPagesDone()==1) drillBookSheet.addEmptyPage();
        J2PanelPrinter pagePrinter = new J2PanelPrinter();
        pagePrinter.setPanel(drillBookSheet);
        flowPrinter.addFlowable(pagePrinter);
        flowPrinter.addFlowable(new PageEject());
        drillBookSheet = null;
      }
    }
  }
  
  private void printProductionBook(J2FlowPrinter flowPrinter) throws Exception
  {
    if (settings.getBoolLine("Printing", "DrillBookCover", true)) {
      J2PanelPrinter pagePrinter = new J2PanelPrinter();
      pagePrinter.setPageRule(3);
      pagePrinter.setPanel(new DrillBookCoverSheet(settings, loginName));
      flowPrinter.addFlowable(pagePrinter);
      flowPrinter.addFlowable(new PageEject());
    }
    // Each production file is read into a new Drill, so the command's current drill is not altered
    // by this loop.
    String[] files = drillCommand.getProductionDrillFullFileNames();
    for (int i=0; i<files.length; ++i) {
      Drill drill = new Drill();
      drill.readData(files[i]);
      // The cast member is matched per drill, using the performing cast member and login name.
      CastMember castMember = drill.getCastList().findBestMatch(
		drillCommand.getPerformingCastMember(), loginName);
      if (drill.dontPrint)
        printMessagePage(drill, "This drill is locked from printing.",
		flowPrinter);
      else {
        if (castMember==null)
          printMessagePage(drill, "You are not found in this drill's cast.",
		flowPrinter);
        else {
          // Spotlighting must happen before printDrillBook, because the zoom offset and the path
          // both look up the drill's spotlit performer.
          drill.spotlightPerformer(castMember.getPerformerID(),0);
          drill.setupCastListSymbols();
          printDrillBook(drill, castMember, flowPrinter);
        }
      }
    }
  }
  
  private void printSelectedBook() {
    try {
      J2FlowPrinter flowPrinter = new J2FlowPrinter();
      // Same condition as the summary text: merge only when MergeDrills (default true) is on and
      // the drill is in a production.
      if (settings.getBoolLine("Printing", "MergeDrills", true) &&
	drillCommand.isInAProduction())
      {
        printProductionBook(flowPrinter);
      }
      else
        printDrillBook(drill, drillCommand.getPerformingCastMember(), flowPrinter);
      // Reached only if building the book threw nothing; an exception skips the preview and is
      // only printed to the console.
      printDocument(flowPrinter, "DrillBook");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void onPrintClicked(ActionEvent e) {
    printSelectedBook();
  }
  
  private void onOptionsClicked(ActionEvent e) {
    // The options panel is loaded from the command each time it is opened, so it reflects the
    // current state.
    optionsPanel.setValues(drillCommand);
    cardLayout.show(this, "options");
  }
  
  private void onOptionsDone(ActionEvent e) {
    cardLayout.show(this, "print");
    updateSummary();
  }
  
  public void decorate(Decorator decorator) {
    titleText.setForeground(decorator.stageFontColor);
    optionsPanel.decorate(decorator);
  }
  
  public void start() {
    cardLayout.show(this, "print");
    // The summary update that follows resets this from isPrintable, so that value is the one left
    // on screen.
    printButton.setEnabled(!drill.dontPrint);
    updateSummary();
  }
  
  public void stop() {
  }
  
}
