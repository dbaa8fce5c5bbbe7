/*
 * Builds a two-card panel where a logged-in performer can review report settings and print their
 * own coordinates set by set. The two-argument constructor pulls the drill, its settings, the
 * performing cast member and the shared printer from the Cmd3DDrill. It then has applySettings
 * push direction terms and resolution into a CoordFormatter, and has updateSummary describe what
 * will be printed. A print click builds either one J2TextPrinter for the current drill or, for a
 * merged production, a J2FlowPrinter with one text printer per drill file. Each of those is filled
 * by buildReport into a CoordinateTextPane. The options card edits the same settings, which are
 * reread when it is accepted and on start.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2FlowPrinter;
import com.pridarel.j2printerworks.J2TextPrinter;

import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import drasanor.py3dtools.utils.CoordFormatter;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.PyPrinter;

public class CoordPrinter
  extends JPanel
{
  private Frame frame;

  // Local statics, references, and storage

  private Cmd3DDrill cmdDrill;
  /**
   * Drill used by buildTextPrinter and the summary; buildFlowPrinter loads its own drills from the
   * production file names instead.
   */
  private Drill drill;
  /**
   * Member used for the single-drill report and as the pattern for findBestMatch in each
   * production drill; buildReport turns a null here into a no-match notice.
   */
  private CastMember castMember;
  /**
   * Settings read under the "Printing" section for terms, resolution, merging, subset omission and
   * sets per page.
   */
  private IniFile drillSettings;
  private String loginName;

  /**
   * Turns raw performer x and y into worded coordinates; created only by the two-argument
   * constructor.
   */
  private CoordFormatter coordFormatter;
  private PyPrinter printer;

  //
  // -------------- UI Fields --------------
  //

  private JbcBevelText titleText = new JbcBevelText();
  private JPanel centerPanel = new JPanel();
  private JbcMetallicPushButton printButton = new JbcMetallicPushButton();
  private JPanel buttonPanel = new JPanel();
  private VerticalFlowLayout flowLayout = new VerticalFlowLayout();
  private JPanel outerPanel = new JPanel();
  private JTextArea summaryArea = new JTextArea();
  private JPanel summaryPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel printPanel = new JPanel();
  private BorderLayout printPanelLayout = new BorderLayout();
  private CardLayout cardLayout = new CardLayout();
  private JbcMetallicPushButton reportOptionsButton = new JbcMetallicPushButton();
  /**
   * Options card; its listener fires when the panel closes, and onOptionsClosed reads the action
   * command to decide whether to reload settings.
   */
  private CoordOptsPanel optionsPanel = new CoordOptsPanel(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      onOptionsClosed(e);
    }
  });


  //
  // -------------- Standard Construction and Initialization --------------
  //

  public CoordPrinter()
  {
    try
    {
      buildUi();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public CoordPrinter(Cmd3DDrill drillInfo, String loginName)
  {
    // Builds the component tree first, so the fields assigned below can be used right away by
    // applySettings and updateSummary.
    this();

    frame = frame;
    cmdDrill = drillInfo;
    drill = drillInfo.getDrill();
    drillSettings = drillInfo.getDrillSettings();
    castMember = drillInfo.getPerformingCastMember();
    printer = drillInfo.getCrew().getPrinter();
    this.loginName = loginName;

    // The formatter is bound to an overlay painter set to this drill's grid model, and it must
    // exist before applySettings writes terms and resolution into it.
    GridOverlayPainter ov = new GridOverlayPainter(new GridMetrics());
    ov.setModel(drill.getGridModel());
    coordFormatter = new CoordFormatter(ov);

    applySettings();
    updateSummary();
  }

  //
  // -------------- AutoCode things --------------
  //

  // Init UI
  private void buildUi()
    throws Exception
  {
    // Two cards share this panel; because the options card is added first, CardLayout shows it
    // until start or onOptionsClosed switches to "printPanel".
    this.setLayout(cardLayout);
    titleText.setFont(new Font("Dialog", Font.PLAIN, 26));
    titleText.setText("Print My Coordinates");
    printButton.setFont(new Font("Dialog", Font.BOLD, 12));
    printButton.setText("Print / Preview");
    printButton.setPreferredSize(new Dimension(120, 28));
    printButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onPrintClicked(e);
      }
    });
    this.setOpaque(false);
    centerPanel.setBorder(null);
    centerPanel.setOpaque(false);
    centerPanel.setLayout(flowLayout);
    flowLayout.setAlignment(1);
    flowLayout.setVgap(5);
    buttonPanel.setOpaque(false);
    summaryArea.setOpaque(false);
    summaryArea.setEditable(false);
    summaryArea.setMargin(new Insets(5, 5, 5, 5));
    summaryArea.setText("");
    summaryArea.setLineWrap(true);
    summaryArea.setWrapStyleWord(true);
    summaryArea.setFont(new Font("Dialog", Font.BOLD, 12));
    outerPanel.setOpaque(false);
    summaryPanel.setLayout(borderLayout);
    summaryPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    summaryPanel.setPreferredSize(new Dimension(400, 130));
    printPanel.setLayout(printPanelLayout);
    reportOptionsButton.setFont(new Font("Dialog", Font.BOLD, 12));
    reportOptionsButton.setPreferredSize(new Dimension(120, 28));
    reportOptionsButton.setText("Report Options");
    reportOptionsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showOptions(e);
      }
    });
    optionsPanel.setOpaque(false);
    printPanel.setOpaque(false);
    centerPanel.add(outerPanel, null);
    outerPanel.add(summaryPanel, null);
    summaryPanel.add(summaryArea, BorderLayout.CENTER);
    centerPanel.add(buttonPanel, null);
    buttonPanel.add(reportOptionsButton, null);
    buttonPanel.add(printButton, null);
    printPanel.add(titleText, BorderLayout.NORTH);
    printPanel.add(centerPanel, BorderLayout.CENTER);
    // These card names must match the strings passed to cardLayout.show elsewhere.
    this.add(optionsPanel, "optionsPanel");
    this.add(printPanel, "printPanel");
  }

  //
  // -------------- UI Support code --------------
  //

  private void updateSummary()
  {
    // The lock notice further down reads the button's enabled state, so this must run first.
    printButton.setEnabled(cmdDrill.isPrintable());

    StringBuffer s = new StringBuffer();
    s.append("This function prints a performers coordinates at each set"
             + " of this drill.  \n\n");
    s.append("The Report Options are currently set to print ");
    // Report either coordinates from the drill or an entire production
    if (!cmdDrill.isInAProduction())
    {
      s.append(" coordinates from the drill \"" + drill.getDrillTitle() + ".\"  ");
    }
    else
    {
      // In a production, MergeDrills (default true) chooses between describing the whole
      // production and describing just this drill.
      if (drillSettings.getBoolLine("Printing", "MergeDrills", true))
      {
        s.append("all of the coordinates of the production \""
                 + cmdDrill.getProductionTitle() + ".\"  ");
      }
      else
      {
        s.append(" coordinates from the drill \"" + drill.getDrillTitle() + ".\"  ");
      }
    }

    // Update if printing disabled
    if (!printButton.isEnabled())
    {
      s.append("\n\nTHIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.");
    }

    summaryArea.setText(s.toString());
  }

  private void applySettings()
  {
    // Missing keys fall back to Left, Right, Visitor and Home, so the default header columns read
    // "Left-Right" and "Visitor-Home"; resolution falls back to "quarter".
    coordFormatter.setTerms(drillSettings.getLine("Printing", "LeftTerm", "Left"),
                            drillSettings.getLine("Printing", "RightTerm", "Right"),
                            drillSettings.getLine("Printing", "TopTerm", "Visitor"),
                            drillSettings.getLine("Printing", "BottomTerm", "Home"));
    coordFormatter.setResolution(drillSettings.getLine("Printing", "CoordResolution",
      "quarter"));
  }

  /**
   * An empty name or label is replaced by a placeholder; a null member gives only "(unnamed)
   * Label: (unlabeled)" with no symbol or ID.
   */
  private String describeCastMember(CastMember castMember)
  {
    String label = "(unlabeled)";
    String name = "(unnamed)";
    if (castMember != null)
    {
      if (!"".equals(castMember.getName()))
        name = castMember.getName();
      if (!"".equals(castMember.getLabel()))
        label = castMember.getLabel();
    }
    if (castMember == null)
      return name + "  Label: " + label;
    return name + "  Label: " + label + "  Symbol: " + castMember.firstSymbol + "  ID: "
           + castMember.getPerformerID();
  }

  /**
   * Untitled drills get the prefix "File:" and titled ones "Drill:".
   */
  private String describeDrill(Drill drill)
  {
    if (drill.isUntitled())
      return "File: " + drill.getDrillTitle();
    else
      return "Drill: " + drill.getDrillTitle();
  }

  /**
   * Finds the count of the preceding set so formatSetLine can compute the move length. The index
   * is clamped at 0, so for the first tab prevTab is tab itself and its move is 0. With
   * OmitSubSets on (default), it steps back past subsets: counts 0, 16, 24 (subset), 40 give 40 -
   * 16 = 24 for the last set. Recursion ends because each step moves one tab earlier and stops at
   * index 0, where prevTab equals tab.
   */
  private int getPreviousCount(Drill drill, PageTab tab)
  {
    PageTabList list = drill.getPageTabList();
    int index = Math.max(list.indexOf(tab) - 1, 0);
    PageTab prevTab = list.pageTabAt(index);

    if (drillSettings.getBoolLine("Printing", "OmitSubSets", true)
        && prevTab.isSubPage() && prevTab != tab)
    {
      return getPreviousCount(drill, prevTab);
    }
    else
    {
      return prevTab.count;
    }
  }

  /**
   * Sets are one-based here, but getSetNumberStr takes a zero-based index. The row is "#" plus the
   * set label, then move, then cumulative count, each followed by a tab, so the coordinates
   * buildReport appends land in the next tab column. A set labelled 4 at count 40 after 16 gives
   * "#4\t24 \t40 \t".
   */
  private String formatSetLine(Drill drill, int set, PageTab tab)
  {
    String setStr = drill.getPageTabList().getSetNumberStr(set - 1, true);
    String line =
      "#" + setStr + '\t' + (tab.count - getPreviousCount(drill, tab)) + " "
      + ('\t') + tab.count + " " + ('\t');

    return line;
  }

  /**
   * The header's tabs line up with the same tab stops as the data rows.
   */
  private String formatHeader()
  {
    String leftRight =
      coordFormatter.getTerm(CoordFormatter.LEFT_TERM) + '-'
      + coordFormatter.getTerm(CoordFormatter.RIGHT_TERM);
    String topBottom =
      coordFormatter.getTerm(CoordFormatter.TOP_TERM) + '-'
      + coordFormatter.getTerm(CoordFormatter.BOTTOM_TERM);

    return "Set Move Count\t\t" + leftRight + '\t' + topBottom + '\n';
  }

  /**
   * Returns a styled pane for one drill and member. A drill locked by dontPrint, or a null member,
   * yields a one-line notice instead of coordinates, so each drill in a production report still
   * produces output.
   */
  private CoordinateTextPane buildReport(Drill drill, CastMember castMember)
    throws Exception
  {

    CoordinateTextPane doc = new CoordinateTextPane();

    PageTabList pageTabs = drill.getPageTabList();
    DrillPage drillPage = drill.pageAt(0);

    if (drill.dontPrint)
    {
      doc.addLine("This drill is locked from printing by the author.\n",
                  CoordinateTextPane.PERFORMER);
      return doc;
    }
    else if (castMember == null)
    {
      doc.addLine("No matching cast member for " + loginName + " in this drill.\n",
                  CoordinateTextPane.PERFORMER);
      return doc;
    }

    String titleLine = describeDrill(drill) + '\n';
    String nameLine =
      "Performing as cast member: " + describeCastMember(castMember) + '\n';

    // Fill po with performer's name and title of the drill
    doc.addLine(titleLine, CoordinateTextPane.DRILL_TITLE);
    doc.addLine(nameLine, CoordinateTextPane.PERFORMER);
    doc.addLineBreak();

    // Report performer coordinates
    (doc).addLine(formatHeader() + '\n', CoordinateTextPane.COORD_HDR);
    PageTab pageTab;
    boolean gray = false;
    String styleName;
    // Sets run from 1 to numPages. With OmitSubSets on, subset tabs are skipped and the stripe
    // alternates only over printed rows. Because gray starts false, the first row gets
    // COORD_LINE2, the shaded style.
    for (int set = 1; set <= pageTabs.numPages(); set++)
    {
      pageTab = pageTabs.getTabAtSet(set);
      if (drillSettings.getBoolLine("Printing", "OmitSubSets", true)
          && pageTab.isSubPage())
      {
        pageTab = null;
      }
      if (pageTab != null)
      {
        if (gray)
        {
          styleName = CoordinateTextPane.COORD_LINE;
        }
        else
        {
          styleName = CoordinateTextPane.COORD_LINE2;
        }
        gray = !gray;
        (doc).addLine(formatSetLine(drill, set, pageTabs.getTabAtSet(set)), styleName);

        // Get coordinates for cast member in this set
        drillPage = drill.pageAt(pageTab.count);
        if (drillPage != null)
        {
          Performer performer = drillPage.searchByPerformerID(castMember.getPerformerID());
          if (performer != null)
          {
            (doc).addLine(coordFormatter.horizontal(performer.location.x) + '\t',
                          styleName);
            (doc).addLine(coordFormatter.vertical(performer.location.y), styleName);
          }
        }
        (doc).addLine("\n", null);
      }
    }

    return doc;
  }

  //
  // -------------- J2Printer code --------------
  //

  private J2TextPrinter buildTextPrinter()
    throws Exception
  {
    J2TextPrinter textPrinter = new J2TextPrinter();

    // Single-drill header: the center line names the production when the drill belongs to one,
    // otherwise the performer; the left line identifies the cast member.
    textPrinter.setHeaderFont(new Font("Dialog", Font.BOLD, 14));
    textPrinter.setHeaderStyle(1);
    if (cmdDrill.isInAProduction())
    {
      textPrinter.setCenterHeader(1, loginName + " in \""
        + cmdDrill.getProductionTitle() + "\"");
    }
    else
    {
      textPrinter.setCenterHeader(1, "Performer: " + loginName);
    }
    textPrinter.setLeftHeader(0,
                              describeCastMember(castMember));

    textPrinter.setFooterStyle(0);
    textPrinter.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
    textPrinter.setRightFooter("Page ### of @@@");

    textPrinter.setPane(buildReport(drill, castMember));

    return textPrinter;
  }

  /**
   * Used only for merged production printing. Each production drill file is loaded fresh and its
   * cast member matched from the current member and login name. Its report is wrapped in a
   * separate J2TextPrinter, and these are appended in file order; a drill with no match
   * contributes a notice.
   */
  private J2FlowPrinter buildFlowPrinter()
    throws Exception
  {
    J2FlowPrinter flowPrinter = new J2FlowPrinter();

    flowPrinter.setHeaderFont(new Font("Dialog", Font.BOLD, 14));
    flowPrinter.setHeaderStyle(1);
    flowPrinter.setCenterHeader(1, loginName + " in \""
      + cmdDrill.getProductionTitle() + "\"");
    flowPrinter.setLeftHeader(0, "Performer: " + loginName
      + " (continued)");
    flowPrinter.setFooterStyle(0);
    flowPrinter.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
    flowPrinter.setRightFooter("Page ### of @@@");

    int i;
    String[] productionDrills = cmdDrill.getProductionDrillFullFileNames();
    Drill aDrill;
    CastMember aCastMember;
    J2TextPrinter textPrinter;

    for (i = 0; i < productionDrills.length; i++)
    {
      aDrill = new Drill();
      aDrill.readData(productionDrills[i]);
      aDrill.setupCastListSymbols();

      aCastMember = aDrill.getCastList().findBestMatch(castMember, loginName);
      textPrinter = new J2TextPrinter();
      textPrinter.setPane(buildReport(aDrill, aCastMember));

      flowPrinter.addFlowable(textPrinter);
    }

    return flowPrinter;
  }

  //
  // -------------- Standard Component Events --------------
  //

  private void onOptionsClosed(ActionEvent e)
  {
    // Only the accepted command, compared case-insensitively, reloads settings and refreshes the
    // summary; any other close just returns to the print card.
    if (e.getActionCommand().equalsIgnoreCase("COORD_OPTS_PANEL accepted"))
    {
      applySettings();
      updateSummary();
    }

    cardLayout.show(this, "printPanel");
  }

  //
  // -------------- Custom Component Events --------------
  //

  private void showOptions(ActionEvent e)
  {
    // The options are refilled from cmdDrill on every open, before the card is shown.
    optionsPanel.setValues(cmdDrill);
    cardLayout.show(this, "optionsPanel");
  }

  private void onPrintClicked(ActionEvent e)
  {
    try
    {
      // Resets the shared printer under this job title before new pages are added.
      printer.clear("3D Java Performer Coordinates");
      // Preview opens at full scale; the sets-per-page setting below is capped at 4 by Math.min,
      // so a stored 6 still prints 4-up and a missing key gives 4.
      printer.setPrintPreviewScale(1.0);

      // Specify N-Up printing (default is 4-up)
      printer.setNup(Math.min(drillSettings.getIntLine("Printing",
        "StudentCoordSetsPerPage", 4), 4));

      // Add a Pageable component (ie, printablePane)
      if (drillSettings.getBoolLine("Printing", "MergeCoords", true)
          && cmdDrill.isInAProduction())
      {
        // The production merge applies only when MergeCoords (default true) is set and the drill
        // is in a production; otherwise only the current drill is printed.
        printer.addPageable(buildFlowPrinter());
      }
      else
      {
        printer.addPageable(buildTextPrinter());
      }

      // The "Coords" page setup is loaded after the pageable is added, and saved back only when
      // the dialog reports a print response, so a cancelled preview leaves the stored setup
      // unchanged.
      printer.loadPageSetup("Coords", 1, false);

      // Bring up the Java Print Preview dialog
      printer.showPrintPreviewDialog(this);

      if (printer.isPrintDialogResponse())
      {
        printer.savePageSetup("Coords");
      }
    }
    catch (Exception ex)
    {
      // Any failure while building reports or printing is only logged; the panel stays as it was.
      ex.printStackTrace();
    }
  }

  public void decorate(Decorator decorator)
  {
    // Only the title takes the stage font color; the options panel applies the decorator itself.
    Color stageFontColor = decorator.stageFontColor;

    titleText.setForeground(stageFontColor);

    optionsPanel.decorate(decorator);
  }

  public void start()
  {
    // Returns to the print card and rereads settings, so the summary reflects changes made while
    // the panel was hidden.
    cardLayout.show(this, "printPanel");
    applySettings();
    updateSummary();
  }

  public void stop()
  {
  }
}
