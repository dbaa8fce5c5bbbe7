/*
 * Runs a dialog page that prints a performance assessment for the playlist entry most recently
 * chosen. At construction it reads that entry's file base path and title from the crew's
 * Secretary. When Print is pressed it builds an AssessmentReport panel from the evaluation data,
 * the optional graph image and the typed note. It then wraps the report in a landscape page
 * printer with headers and footers and hands that to the crew's shared printer for a preview
 * dialog. Callers add their own listener to both buttons to close or react to the dialog.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2PanelPrinter;

import ipas.articles.AssessmentReport;
import ipas.articles.Evaluation;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

import drasanor.toolkit.PyPrinter;

public class PrintPanel extends JPanel
{
  /**
   * Fields are set after initComponents but before loadPlaylistSettings and decorate, which both
   * read crew. Any exception along the way is printed and construction still completes.
   */
  public PrintPanel(Frame frame, Crew crew)
  {
    try
    {
      initComponents();
      this.crew = crew;
      parentFrame = frame;
      loadPlaylistSettings();
      decorate(crew.getDecorator());
    }
    catch(Exception e)

    {
      e.printStackTrace();
    }
  }
  private void initComponents() throws Exception
  {
    centerBorder = BorderFactory.createEmptyBorder(0,0,0,20);
    notesBorder =
        BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(178, 178, 178)), BorderFactory.createEmptyBorder(4, 4, 4, 4));
    this.setLayout(mainLayout);
    buttonBarPanel.setLayout(buttonBarLayout);
    printButton.setBorderPainted(false);
    printButton.setPreferredSize(new Dimension(100, 50));
    printButton.setText("Print");
    printButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          btnPrint_actionPerformed(e);
        }
      });
    cancelButton.setBorderPainted(false);
    cancelButton.setPreferredSize(new Dimension(100, 50));
    cancelButton.setText("Cancel");
    titleText.setText("Print a Performance Assessment");
    centerPanel.setLayout(centerLayout);
    notesLabel.setPreferredSize(new Dimension(80, 17));
    notesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    notesLabel.setText("Note:  ");
    notesLabel.setVerticalAlignment(SwingConstants.TOP);
    notesArea.setBorder(notesBorder);
    notesArea.setPreferredSize(new Dimension(59, 60));
    notesArea.setToolTipText("");
    notesRowPanel.setLayout(notesLayout);
    optionsLabel.setPreferredSize(new Dimension(80, 17));
    optionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    optionsLabel.setText("Options:  ");
    optionsRowPanel.setLayout(optionsLayout);
    optionsPanel.setBackground(Color.white);
    optionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    optionsPanel.setLayout(optionsPanelLayout);
    includeGraphBox.setOpaque(false);
    includeGraphBox.setFocusPainted(false);
    includeGraphBox.setSelected(true);
    includeGraphBox.setText("Include My Graph");
    // Centers the rows in the vertical layout.
    centerLayout.setAlignment(1);
    centerPanel.setBorder(centerBorder);
    centerPanel.setOpaque(false);
    this.setOpaque(false);
    titlePanel.setOpaque(false);
    buttonBarPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    notesRowPanel.setOpaque(false);
    optionsRowPanel.setOpaque(false);
    performanceLabel.setPreferredSize(new Dimension(80, 17));
    performanceLabel.setText("Performance:  ");
    performanceRowPanel.setLayout(performanceLayout);
    performanceRowPanel.setOpaque(false);
    performanceField.setEditable(false);
    this.add(titlePanel, BorderLayout.NORTH);
    titlePanel.add(titleText, null);
    this.add(buttonBarPanel, BorderLayout.SOUTH);
    buttonBarPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(printButton, null);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(performanceRowPanel, null);
    performanceRowPanel.add(performanceLabel, null);
    performanceRowPanel.add(performanceField, null);
    centerPanel.add(notesRowPanel, null);
    notesRowPanel.add(notesLabel, BorderLayout.WEST);
    notesRowPanel.add(notesArea, BorderLayout.CENTER);
    centerPanel.add(optionsRowPanel, null);
    optionsRowPanel.add(optionsLabel, BorderLayout.WEST);
    optionsRowPanel.add(optionsPanel, BorderLayout.CENTER);
    optionsPanel.add(includeGraphBox, null);

  }
  /**
   * Lets the crew's Decorator apply the stage font to the title at size 28.
   */
  public void decorate(Decorator decorator)
  {
    decorator.setupStageFont(titleText, 28);
  }
  public void setTitle(String title)
  {
    titleText.setText(title);
  }
  /**
   * One listener receives both Print and Cancel events and must tell them apart itself. Print also
   * keeps its own listener, which opens the preview regardless.
   */
  public void addButtonListener(ActionListener listener)
  {
    printButton.addActionListener(listener);
    cancelButton.addActionListener(listener);
    listeners.addElement(listener);
  }
  /**
   * The stored selection file gives the base path for the report data. The stored title is shown
   * read-only in the Performance field.
   */
  private void loadPlaylistSettings()
  {
    reportBasePath = crew.getSecretary().recall("Playlist Selection File");
    performanceField.setText(crew.getSecretary().recall("Playlist Selection Title"));
  }
  /**
   * The extensions are appended to the base path with no separator, so a base of "runs/a." reads
   * "runs/a.dat" and, if the graph box is checked, "runs/a.png". A failure loading the evaluation
   * escapes to printAssessment.
   */
  private J2PanelPrinter buildPagePrinter() throws Exception
  {
    AssessmentReport report = new AssessmentReport();
    report.setEvaluation(
          Evaluation.loadEvaluation(new StringBuffer().append(reportBasePath).append("dat").toString()));
    if(includeGraphBox.isSelected())
    {
      report.setGraph(new ImageIcon(new StringBuffer().append(reportBasePath).append("png").toString()));
    }
    report.setNotes(notesArea.getText());
    J2PanelPrinter pagePrinter = new J2PanelPrinter();
    pagePrinter.setPanel(report);
    pagePrinter.setOrientation(PageFormat.LANDSCAPE);
    pagePrinter.setPageRule(1);
    // Clears any default header and footer text before setting the report's own: lesson title and
    // student name on top, a fixed label and the print time below.
    pagePrinter.clearHeaders();
    pagePrinter.clearFooters();
    pagePrinter.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
    pagePrinter.setLeftHeader(report.getLessonTitle());
    pagePrinter.setRightHeader(report.getName());
    pagePrinter.setFooterFont(new Font("Serif", Font.PLAIN, 10));
    pagePrinter.setLeftFooter("iPAS Report");
    // The footer time shows an abbreviated weekday and month, the day of month, and a 12-hour time
    // with an AM/PM marker, built from the system clock when printing.
    SimpleDateFormat formattedDate = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a");
    String dateStr = formattedDate.format(new Date(System.currentTimeMillis()));
    pagePrinter.setRightFooter(new StringBuffer().append("Printed ").append(dateStr).toString());
    return pagePrinter;
  }
  /**
   * Resets the shared printer's job under a fixed name, adds the one report page set and opens the
   * preview owned by the parent frame. Any exception in these steps becomes a single error message
   * through the crew.
   */
  private void printAssessment()
  {
    try
    {
      PyPrinter printer = crew.getPrinter();
      printer.clear("Performance Assessment");
      J2PanelPrinter report = buildPagePrinter();
      printer.addPageable(report);
      printer.showPrintPreviewDialog(parentFrame);
    }
    catch(Exception ex)
    {
      crew.dispatchError("Unable to print assessment report.");
    }
  }
  private Crew crew;
  private Frame parentFrame;
  /**
   * Set from the Secretary at construction; the data and graph file names are built by appending
   * an extension to it.
   */
  private String reportBasePath;
  private Vector listeners = new Vector();
  private JPanel titlePanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private JbcBevelText titleText = new JbcBevelText();
  private JPanel buttonBarPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout buttonBarLayout = new BorderLayout();
  private JbcEllipticPushButton printButton = new JbcEllipticPushButton();
  private JbcEllipticPushButton cancelButton = new JbcEllipticPushButton();
  private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
  private JPanel notesRowPanel = new JPanel();
  private JLabel notesLabel = new JLabel();
  private JTextArea notesArea = new JTextArea();
  private BorderLayout notesLayout = new BorderLayout();
  private JPanel optionsRowPanel = new JPanel();
  private JLabel optionsLabel = new JLabel();
  private BorderLayout optionsLayout = new BorderLayout();
  private JPanel optionsPanel = new JPanel();
  private JCheckBox includeGraphBox = new JCheckBox();
  private VerticalFlowLayout optionsPanelLayout = new VerticalFlowLayout();
  private Border centerBorder;
  private Border notesBorder;
  private JPanel performanceRowPanel = new JPanel();
  private JLabel performanceLabel = new JLabel();
  private BoxLayout2 performanceLayout = new BoxLayout2();
  private JTextField performanceField = new JTextField();

  /** Tries to run print preview. **/
  void btnPrint_actionPerformed(ActionEvent e)
  {
    printAssessment();
  }
}
