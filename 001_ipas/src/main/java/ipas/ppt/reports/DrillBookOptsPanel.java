/*
 * Shows and edits the drill book print options held in the "Printing" section of a drill's
 * settings file, and reports the user's choice to a caller-supplied listener. The constructor only
 * builds the components and keeps the listener. setValues then binds the panel to one drill's
 * settings and loads the current values into the check boxes and radio buttons. Save writes every
 * option back and persists the file before notifying the listener. Cancel notifies the listener
 * without writing anything. Both outcomes arrive as ActionEvents whose command string says which
 * button was pressed.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.IniFile;

public class DrillBookOptsPanel extends JPanel {
  //-------------------------------------------------------------------
  private IniFile settings;
  /**
   * Taken from setValues; loadSettings uses it to enable the merge option only when the drill
   * belongs to a production.
   */
  private boolean inProduction;

  /**
   * Receives "DRILL_BOOK_OPTS succeeded" or "DRILL_BOOK_OPTS cancelled", each with this panel as
   * source and id 0.
   */
  private ActionListener resultListener;

  private JPanel optionsPanel = new JPanel();
  private JCheckBox chkSymbolsBlack = new JCheckBox();
  private JCheckBox chkLabels = new JCheckBox();
  private JCheckBox chkText = new JCheckBox();
  private JRadioButton rbPrevious = new JRadioButton();
  private JRadioButton rbNext = new JRadioButton();
  private JCheckBox chkOverlay = new JCheckBox();
  private JPanel secondaryPanel = new JPanel();
  private VerticalFlowLayout optionsLayout = new VerticalFlowLayout();
  private BoxLayout2 secondaryLayout = new BoxLayout2();
  private JPanel centerPanel = new JPanel();
  private JPanel titlePanel = new JPanel();
  private JbcBevelText titleText = new JbcBevelText();
  private JPanel contentPanel = new JPanel();
  private VerticalFlowLayout contentLayout = new VerticalFlowLayout();
  private JPanel buttonPanel = new JPanel();
  private JbcMetallicPushButton cancelButton = new JbcMetallicPushButton();
  private JbcMetallicPushButton saveButton = new JbcMetallicPushButton();
  private BorderLayout mainLayout = new BorderLayout();
  /**
   * Makes Previous and Next mutually exclusive, so selecting one clears the other.
   */
  private ButtonGroup secondaryGroup = new ButtonGroup();
  private JCheckBox chkCoverPages = new JCheckBox();
  private JPanel mergePanel = new JPanel();
  private JCheckBox chkMergeDrills = new JCheckBox();
  private JTextArea mergeDescription = new JTextArea();
  private BoxLayout2 mergeLayout = new BoxLayout2();

  //*********************************************************************%
  public DrillBookOptsPanel(ActionListener srcListener) {
    try {
      // settings stays null until setValues runs, so setValues must be called before Save is
      // pressed, because saveSettings writes through it.
      jbInit();
       resultListener = srcListener;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  } // constructor
  //*********************************************************************%
  void jbInit() throws Exception {
    this.setOpaque(false);
    // Sets the panel's current size, not its preferred size, so a layout in the parent may still
    // resize it.
    this.setSize(new Dimension(630, 533));
    this.setLayout(mainLayout);
    optionsPanel.setLayout(optionsLayout);
    // The selections made here are only initial states; loadSettings overwrites every one of them
    // from the settings file.
    chkSymbolsBlack.setSelected(true);
    chkSymbolsBlack.setText("Print all performers black.");
    chkSymbolsBlack.setFocusPainted(false);
    chkSymbolsBlack.setFont(new java.awt.Font("Dialog", 1, 12));
    chkLabels.setSelected(true);
    chkLabels.setText("Print each performers label.");
    chkLabels.setFocusPainted(false);
    chkLabels.setFont(new java.awt.Font("Dialog", 1, 12));
    chkText.setSelected(true);
    chkText.setText("Print text.");
    chkText.setFocusPainted(false);
    chkText.setFont(new java.awt.Font("Dialog", 1, 12));
    rbPrevious.setText("Use Previous");
    rbPrevious.setFocusPainted(false);
    rbPrevious.setFont(new java.awt.Font("Dialog", 1, 12));
    rbNext.setText("Use Next");
    rbNext.setFocusPainted(false);
    rbNext.setFont(new java.awt.Font("Dialog", 1, 12));
    optionsPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    // Caps the bordered options block at 798 by 120 pixels.
    optionsPanel.setMaximumSize(new Dimension(798, 120));
    chkOverlay.setFont(new java.awt.Font("Dialog", 1, 12));
    chkOverlay.setFocusPainted(false);
    chkOverlay.setText("Include Overlay Set: ");
    secondaryPanel.setLayout(secondaryLayout);
    titleText.setFont(new java.awt.Font("Dialog", 0, 26));
    titleText.setText("Drill Book Report Options");
    centerPanel.setLayout(contentLayout);
    contentLayout.setAlignment(1);
    titlePanel.setOpaque(false);
    centerPanel.setOpaque(false);
    contentPanel.setOpaque(false);
    cancelButton.setFont(new java.awt.Font("Dialog", 1, 12));
    cancelButton.setText("Cancel");
    cancelButton.setPreferredSize(new Dimension(120, 28));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    saveButton.setFont(new java.awt.Font("Dialog", 1, 12));
    saveButton.setText("Save");
    saveButton.setPreferredSize(new Dimension(120, 28));
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
    });
    buttonPanel.setOpaque(false);
    chkCoverPages.setFont(new java.awt.Font("Dialog", 1, 12));
    chkCoverPages.setFocusPainted(false);
    chkCoverPages.setText("Print cover pages.");
    chkMergeDrills.setFocusPainted(false);
    // The check box itself has no text. The read-only, word-wrapped text area beside it acts as
    // its label, so the long description can wrap instead of widening the panel.
    chkMergeDrills.setText("");
    mergeDescription.setFont(new java.awt.Font("Dialog", 1, 12));
    mergeDescription.setOpaque(false);
    mergeDescription.setEditable(false);
    mergeDescription.setText("Combine the charts of all drills in this production into one drill book.");
    mergeDescription.setLineWrap(true);
    mergeDescription.setWrapStyleWord(true);
    mergePanel.setLayout(mergeLayout);
    optionsPanel.add(mergePanel);
    mergePanel.add(chkMergeDrills);
    mergePanel.add(mergeDescription);
    optionsPanel.add(chkCoverPages);
    optionsPanel.add(chkSymbolsBlack);
    optionsPanel.add(chkLabels);
    optionsPanel.add(chkText);
    optionsPanel.add(secondaryPanel);
    centerPanel.add(contentPanel);
    contentPanel.add(optionsPanel);
    centerPanel.add(buttonPanel);
    buttonPanel.add(cancelButton);
    buttonPanel.add(saveButton);
    secondaryPanel.add(chkOverlay);
    secondaryPanel.add(rbPrevious);
    secondaryPanel.add(rbNext);
    titlePanel.add(titleText);
    this.add(centerPanel, BorderLayout.CENTER);
    // The radio buttons are placed in secondaryPanel above; grouping them only links their
    // selection and does not change where they are shown.
    secondaryGroup.add(rbPrevious);
    secondaryGroup.add(rbNext);
    this.add(titlePanel, BorderLayout.NORTH);
  } // jbInit
  //*********************************************************************%
  private void loadSettings() {
    // The defaults apply when a key is absent: SymbolsBlack defaults to false here even though
    // jbInit preselects it, and Labels and Text default to true.
    chkSymbolsBlack.setSelected(
      settings.getBoolLine("Printing", "SymbolsBlack", false));
    chkLabels.setSelected(
      settings.getBoolLine("Printing", "Labels", true));
    chkText.setSelected(
      settings.getBoolLine("Printing", "Text",  true));

    // Only "next" or "previous", in any case, selects a button. Setting a grouped button to false
    // does not clear the group's selection, so any other value leaves whatever selection the
    // buttons already had.
    String rslt = settings.getLine("Printing", "Secondary", "next");
    rbNext.setSelected(    rslt.equalsIgnoreCase( "next"));
    rbPrevious.setSelected(rslt.equalsIgnoreCase( "previous"));

    chkOverlay.setSelected(
      settings.getBoolLine("Printing", "Overlay", false));
    chkMergeDrills.setSelected(
      settings.getBoolLine("Printing", "MergeDrills", true));
    chkCoverPages.setSelected(
      settings.getBoolLine("Printing", "DrillBookCover", true));
    // The merge option is greyed out outside a production, but its stored value is still loaded
    // here and written back by saveSettings.
    chkMergeDrills.setEnabled(inProduction);
    mergeDescription.setEnabled(inProduction);

  } // loadSettings
  //*********************************************************************%
  private void saveSettings() {
    // Every option is written under "Printing", mirroring the keys read in loadSettings.
    settings.setBoolLine("Printing", "Overlay",
          chkOverlay.isSelected());

    // The else branch also runs when neither button is selected, so "previous" is stored in that
    // case.
    if (rbNext.isSelected())
      settings.setLine("Printing", "Secondary", "next");
    else
      settings.setLine("Printing", "Secondary", "previous");

    settings.setBoolLine("Printing", "SymbolsBlack",
          chkSymbolsBlack.isSelected());
    settings.setBoolLine("Printing", "Labels",
          chkLabels.isSelected());
    settings.setBoolLine("Printing", "Text",
          chkText.isSelected());
    settings.setBoolLine("Printing", "MergeDrills",
          chkMergeDrills.isSelected());
    settings.setBoolLine("Printing", "DrillBookCover",
          chkCoverPages.isSelected());

    // A failed save is only printed; onSave still notifies the listener that the options
    // succeeded.
    try {
      settings.save();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

  } // saveSettings

//*********************************************************************%
  private void onCancel(ActionEvent e) {
  // Nothing is written here. Edits made in the components stay visible until the next setValues
  // reloads them from the settings.
  resultListener.actionPerformed(new ActionEvent(this, 0,
    "DRILL_BOOK_OPTS cancelled"));
  } // onCancel
  //*********************************************************************%
  private void onSave(ActionEvent e) {
    // Saving happens before the listener is notified, so a listener that reads the settings
    // afterwards sees the new values.
    saveSettings();
    resultListener.actionPerformed(new ActionEvent(this, 0,
      "DRILL_BOOK_OPTS succeeded"));

  } // onSave
  //*********************************************************************%
  public void setValues(Cmd3DDrill drillInfo) {
    // settings and inProduction must both be set before loadSettings, which reads the file through
    // settings and uses inProduction to enable the merge controls.
    this.settings = drillInfo.getDrillSettings();
    inProduction = drillInfo.isInAProduction();
    loadSettings();
  } // setValues
//*********************************************************************%
public void decorate(Decorator d) {
  // Only the title's text color follows the decorator; the rest of the panel keeps its own look.
  titleText.setForeground(d.stageFontColor);
}
//*********************************************************************%
} // class DrillBookOptsPanel
