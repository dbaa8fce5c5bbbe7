/*
 * Builds and prints a thumbnail report of a drill's page tabs on a panel with two cards: a "print"
 * card with info text and buttons, and an "options" card holding a ThumbOptsPanel. The
 * two-argument constructor takes the drill, its settings and the shared printer from the
 * Cmd3DDrill, then setup() reads display settings, so settings must be assigned before setup runs.
 * Pressing Print / Preview builds one ThumbnailChart per printable page tab, with title, count,
 * grid and footer text, groups the charts onto ThumbPage panels, and hands the resulting flow to
 * the printer's preview dialog. Print settings are re-read from the IniFile on each run.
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
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.PageTab;
import drasanor.py3dtools.drill.PageTabList;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridOverlayPainter;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.PyPrinter;

public class ThumbPrinter extends JPanel {
    private Frame parentFrame;

    // Related objects
    private Drill drill = null;
    private IniFile settings;
    private Cmd3DDrill drillInfo;
    private PyPrinter printer;
    /**
     * Shared by every grid painter built in one print run; printThumbs sets its size before any
     * chart is built, and buildGridPanel sizes each chart from it.
     */
    private GridMetrics gridMetrics = null;

    // Panel Settings
    private int secondarySize = 2;
    /**
     * Defaults used when the Display section lacks SecondarySize or SecondaryColor; setup()
     * overwrites both, and buildGridPanel passes them to each chart.
     */
    private Color secondaryColor = Color.black;

    // GUI Components
    private JbcMetallicPushButton printPreviewButton = new JbcMetallicPushButton();
    private JPanel buttonPanel = new JPanel();
    private JPanel cardPanel = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private JbcBevelText titleText = new JbcBevelText();
    private JPanel centerPanel = new JPanel();
    private JTextArea infoArea = new JTextArea();
    private BorderLayout cardBorderLayout = new BorderLayout();
    private JPanel reportPanel = new JPanel();
    private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
    private JPanel textPanel = new JPanel();
    private JbcMetallicPushButton reportOptionsButton = new JbcMetallicPushButton();
    private BorderLayout textPanelLayout = new BorderLayout();
    /**
     * Its listener calls showPrintPanel, so an action fired from the options card switches this
     * panel back to the print card.
     */
    private ThumbOptsPanel optionsPanel = new ThumbOptsPanel(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPrintPanel(e);
            }
        });

    //Construct the panel
    public ThumbPrinter() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ThumbPrinter(Frame frame, Cmd3DDrill drillInfo) {
        // this() builds the components first; the related objects are then taken from drillInfo,
        // and setup() runs last because it reads settings.
        this();
        this.parentFrame = frame;
        this.drillInfo = drillInfo;
        this.drill = drillInfo.getDrill();
        this.settings = drillInfo.getDrillSettings();
        this.printer = drillInfo.getCrew().getPrinter();
        setup();
    }

    //Component initialization
    void jbInit() throws Exception {
        // Uses a card layout with two cards, "print" and "options"; the names passed to add must
        // match those later passed to cardLayout.show.
        setOpaque(false);
        setSize(new Dimension(630, 533));
        setLayout(cardLayout);
        printPreviewButton.setFont(new java.awt.Font("Dialog", 1, 12));
        printPreviewButton.setFocusPainted(false);
        printPreviewButton.setText("Print / Preview");
        printPreviewButton.setPreferredSize(new Dimension(120, 28));
        printPreviewButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onPrintPreviewClicked(e);
                }
            });
        titleText.setText("Print Chart Thumbnails");
        titleText.setFont(new java.awt.Font("Dialog", 0, 26));
        infoArea.setFont(new java.awt.Font("Dialog", 1, 12));
        infoArea.setOpaque(false);
        infoArea.setEditable(false);
        infoArea.setMargin(new Insets(5, 5, 5, 5));
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);
        centerPanel.setLayout(verticalLayout);
        cardPanel.setLayout(cardBorderLayout);
        verticalLayout.setAlignment(1);
        reportOptionsButton.setFont(new java.awt.Font("Dialog", 1, 12));
        reportOptionsButton.setText("Report Options");
        reportOptionsButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onReportOptionsClicked(e);
                }
            });
        reportOptionsButton.setPreferredSize(new Dimension(120, 28));
        textPanel.setLayout(textPanelLayout);
        textPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        textPanel.setPreferredSize(new Dimension(350, 100));
        textPanel.setVerifyInputWhenFocusTarget(false);
        cardPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        reportPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        add(cardPanel, "print");
        buttonPanel.add(reportOptionsButton);
        buttonPanel.add(printPreviewButton);
        cardPanel.add(centerPanel, BorderLayout.CENTER);
        cardPanel.add(titleText, BorderLayout.NORTH);
        centerPanel.add(reportPanel, null);
        reportPanel.add(textPanel);
        centerPanel.add(buttonPanel);
        textPanel.add(infoArea, BorderLayout.CENTER);
        add(optionsPanel, "options");
    }

    //////////////////////////////////////////////////////////////
    // Helper functions
    //////////////////////////////////////////////////////////////

    public void setup() {
        // A fresh metrics object; printThumbs sets its size at the start of each run.
        gridMetrics = new GridMetrics();
        secondarySize = settings.getIntLine("Display", "SecondarySize=",
                secondarySize);
        secondaryColor = settings.getColorLine("Display", "SecondaryColor=",
                secondaryColor);
        // The enabled state set here is replaced by refreshInfo each time start() runs, which goes
        // by the drill's printability instead.
        printPreviewButton.setEnabled(settings != null);
    }

    private void refreshInfo() {
        // The button follows the lock flag, so a locked drill cannot reach printThumbs from this
        // panel; the info text gains a warning line in that case.
        printPreviewButton.setEnabled(drillInfo.isPrintable());
        String info = "This function prints the thumbnail charts of the drill.  \n\n";
        if (!drillInfo.isPrintable()) {
            info += "THIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.";
        }
        infoArea.setText(info);
    }

    /**
     * False for a null or empty authorInfo, so applyChartInfo leaves the chart's author area unset
     * in both cases.
     */
    private boolean hasAuthorInfo() {
        if (drill.authorInfo == null) {
            return false;
        }

        if (drill.authorInfo.length() == 0) {
            return false;
        }

        return true;
    }

    private void applyTitle(ThumbnailChart printChartPanel, PageTab pageTab) {
        String s;

        // Untitled drills are labelled "File:", others "Drill:"; the set title is appended only
        // when the tab has one, e.g. "Drill: Opener   Set: Hit".
        if (drill.isUntitled()) {
            s = "File: " + drill.getDrillTitle();
        } else {
            s = "Drill: " + drill.getDrillTitle();
        }

        if (pageTab.title != null) {
            s += ("   Set: " + pageTab.title);
        }

        printChartPanel.setTitle(s);
    }

    private void applyViewpoint(ThumbnailChart printChartPanel) {
        // Any Viewpoint value other than "director", including an unknown one, selects the
        // performer label; buildGridPanel applies the same test to flip the grid.
        if (!settings.getLine("Printing", "Viewpoint", "director").equals("director")) {
            printChartPanel.setViewpoint("Performer Viewpoint");
        } else {
            printChartPanel.setViewpoint("Director Viewpoint");
        }
    }

    private void applyLicense(ThumbnailChart printChartPanel) {
        printChartPanel.setLicense("Created on 3D Java Interactive.");
    }

    private void applyCountInfo(ThumbnailChart printChartPanel, String setNum,
        PageTab pageTab) {
        // With setNum "3" and count 12 the text is "Set #3  Count: 12" with two spaces; with a
        // null setNum it is " Count: 12", starting with a space.
        String s = "";

        if (setNum != null) {
            s = "Set #" + setNum + " ";
        }

        s += (" Count: " + pageTab.count);

        printChartPanel.setCountInfo(s);
    }

    private void applyTitleAndCount(ThumbnailChart printChartPanel, String setNum,
        PageTab pageTab) {
        applyTitle(printChartPanel, pageTab);
        applyCountInfo(printChartPanel, setNum, pageTab);
    }

    private void applyChartInfo(ThumbnailChart printChartPanel) {
        applyViewpoint(printChartPanel);
        applyLicense(printChartPanel);

        // Viewpoint and license are set on every chart; author text only when hasAuthorInfo is
        // true.
        if (!hasAuthorInfo()) {
            return;
        }

        printChartPanel.setAuthorInfo(drill.authorInfo);
    }

    private GridOverlayPainter createGridPainter() {
        // A new painter is made for each chart, and all of them are built over the same
        // gridMetrics object.
        GridOverlayPainter painter = new GridOverlayPainter(gridMetrics);
        painter.setModel(drill.getGridModel());
        painter.sizeMetricsToFitLargestGrid(1.5f);

        // The floor cover image is created through the toolkit and tracked with a MediaTracker on
        // this panel; without a cover, any earlier one is cleared from the painter.
        if (drill.getGridModel().hasFloorCover()) {
            painter.setFloorCover(getToolkit()
                                      .createImage(drill.getGridModel()
                                                        .getFloorCoverPath()),
                new MediaTracker(this));
        } else {
            painter.clearFloorCover();
        }

        painter.setThickness(1, 1);

        return painter;
    }

    private void buildGridPanel(ThumbnailChart printChartPanel, PageTab pageTab,
        PageTab secondaryTab) {
        int pathMode = pageTab.pathMode;
        int primary = pageTab.count;
        // -1 means no secondary overlay; it stays -1 when no secondary tab was found or that tab
        // has the same count as the primary, e.g. primary 12 and secondary tab count 12.
        int secondary = -1;

        if ((secondaryTab != null) && (secondaryTab.count != pageTab.count)) {
            secondary = secondaryTab.count;
        }

        DrillChart printGridPanel = new DrillChart(drill, primary, secondary,
                pathMode, false);

        // Size the panel for the output.
        Dimension size = gridMetrics.getSize();
        // The chart takes the metrics size as both its size and preferred size, so layouts that go
        // by preferred size keep it at that size.
        printGridPanel.setSize(size.width, size.height);
        printGridPanel.setPreferredSize(new Dimension(size.width, size.height));
        printGridPanel.setVisible(true);

        printGridPanel.setGridOverlayPainter(createGridPainter());

        // Apply latest print settings.
        printGridPanel.setIncludeLabels(settings.getBoolLine("Printing",
                "Labels", true));
        printGridPanel.setAllSymbolsBlack(settings.getBoolLine("Printing",
                "SymbolsBlack", false));
        // Same Viewpoint test as applyViewpoint, so the grid orientation and the footer label
        // agree.
        printGridPanel.setPerformerView(!settings.getLine("Printing", "Viewpoint",
                "director").equals("director"));
        printGridPanel.setIncludeText(settings.getBoolLine("Printing", "Text", true));
        printGridPanel.setSecondaryInfo(secondaryColor, secondarySize);
        printGridPanel.setFontFactor(1.6f);

        printChartPanel.setGridPanel(printGridPanel);
    }

    private PageTab findSecondaryTab(PageTabList pageTabList, int count) {
        PageTab pageTab;

        if (!settings.getBoolLine("Printing", "Overlay", false)) {
            // No secondary overlay was requested.
            return null;
        }

        pageTab = pageTabList.pageTabAt(count);

        // A tab can opt out of the overlay by itself even when Overlay is on.
        if (pageTab.secondaryMode == PageTab.PRINT_NO_SECONDARY) {
            return null;
        }

        int len = pageTabList.size();

        // "next" takes the following tab unless this is the last; "previous" takes the one before
        // unless this is the first; any other value, or a boundary, yields null. E.g. with 5 tabs
        // and "next", index 4 gets no secondary.
        if (settings.getLine("Printing", "Secondary", "next").equalsIgnoreCase("next") &&
                (count < (len - 1))) {
            return pageTabList.pageTabAt(count + 1);
        } else if (settings.getLine("Printing", "Secondary", "next")
                               .equalsIgnoreCase("previous") && (count > 0)) {
            return pageTabList.pageTabAt(count - 1);
        }

        return null;
    }

    private void printThumbs() {
        // Fixed thumbnail metrics size, set before buildGridPanel reads it for any chart.
        gridMetrics.setSize(1500, 855);

        J2FlowPrinter flowPrinter = new J2FlowPrinter();
        PageTabList pageTabList = drill.getPageTabList();
        int len = pageTabList.size();
        ThumbPage th = null;
        int thumbsOnPage = 0;

        for (int i = 0; i < len; i++) {
            PageTab pageTab = pageTabList.pageTabAt(i);

            // Non-printable tabs add nothing but still reach the flush check below, so the final
            // index can flush a partly filled page.
            if (pageTab.printable) {
                ThumbnailChart pc = new ThumbnailChart();
                applyTitleAndCount(pc, pageTabList.getSetNumberStr(i, true), pageTab);
                buildGridPanel(pc, pageTab, findSecondaryTab(pageTabList, i));
                applyChartInfo(pc);

                // A ThumbPage is created only on the first printable tab after a flush, so no
                // empty page is queued.
                if (th == null) {
                    th = new ThumbPage();
                }

                th.addPanel(pc);
                thumbsOnPage++;
            }

            // Flushes when the page reaches ThumbsPerPage (default 4), or at the last index if a
            // page is open. With 6 printable tabs and the default, the first page holds 4 and the
            // second 2, each followed by a PageEject.
            if ((thumbsOnPage >= settings.getIntLine("Printing",
                                "ThumbsPerPage", 4)) |
                    ((i == (len - 1)) && (th != null))) {
                J2PanelPrinter panelPrinter = new J2PanelPrinter();
                panelPrinter.setPanel(th);
                flowPrinter.addFlowable(panelPrinter);
                flowPrinter.addFlowable(new PageEject());
                th = null;
                thumbsOnPage = 0;
            }
        }

        // If no tab was printable, the flow handed to the printer has no pages.
        runPrintJob(flowPrinter, "Thumbs");
    }

    private void runPrintJob(J2Pageable pageablePrinter, String printKey) {
        // Prepares the shared printer in order: clear it, add this flow, set a 1.0 preview scale
        // and same-thread printing, load the page setup stored under printKey, then show the
        // preview.
        printer.clear("3D Java Chart");
        printer.addPageable(pageablePrinter);
        printer.setPrintPreviewScale(1.0);
        printer.setSeparatePrintThread(false);
        printer.loadPageSetup(printKey, 0, true);
        printer.showPrintPreviewDialog(this);

        // The page setup is saved under printKey only when isPrintDialogResponse is true, so the
        // next run with the same key loads it.
        if (printer.isPrintDialogResponse()) {
            printer.savePageSetup(printKey);
        }
    }

    ///////////////////////////////////////////////////////////////
    // Event Handlers
    ///////////////////////////////////////////////////////////////

    private void onPrintPreviewClicked(ActionEvent e) {
        printThumbs();
    }

    private void onReportOptionsClicked(ActionEvent e) {
        // Options are loaded from the current settings each time this card is shown.
        optionsPanel.setValues(settings);
        cardLayout.show(this, "options");
    }

    private void showPrintPanel(ActionEvent e) {
        cardLayout.show(this, "print");
    }

    //////////////////////////////////////////////////////////////
    // Required functionality for app tab
    //////////////////////////////////////////////////////////////
    public void decorate(Decorator decorator) {
        titleText.setForeground(decorator.stageFontColor);
        optionsPanel.decorate(decorator);
    }

    public void start() {
        // Each activation returns to the print card and re-checks printability, which setup does
        // not check.
        cardLayout.show(this, "print");
        refreshInfo();
    }

    public void stop() {
    }
}
