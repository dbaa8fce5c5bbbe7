/*
 * Builds and runs a Swing preferences page, and writes its choices back through the crew's Clerk.
 * The two-argument constructor first lays out the widgets with the no-argument one, then stores
 * the frame and crew and fills every control from the Clerk's stored preferences. Listeners on the
 * update checkbox and the interval spinner set settingsChanged, but only once loading has
 * finished. The school-account fields stay read-only until the unlock button is confirmed. save()
 * writes the lesson-timer and sound choices every time. It writes the update settings only if they
 * were touched, writes the mirror choice only if that box was enabled, and always rewrites the
 * school account, splitting a server prefix off the account ID.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcLongSpinButton;

import drasanor.iPasToolkit.interactive.Firewall;

public class PreferencesPanel extends JPanel
{
/**
  Creates a new preference panel.
 */
  public PreferencesPanel()
  {
    try
    {
      initComponents();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Needs a non-null crew: loadPreferences and save both read the Clerk through it, and only this
   * constructor sets it.
   */
  public PreferencesPanel(Frame frame, Crew crew)
  {
    this();
    parentFrame = frame;
    this.crew = crew;
    loadPreferences();
  }
  /**
   * Builds the whole widget tree; all behavior lives in the listeners wired here, which forward to
   * the on… handlers below.
   */
  private void initComponents() throws Exception
  {
    contentBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    // A red etched border marks the account section as locked; onUnlockClicked swaps it for a
    // green one.
    activeBorder = BorderFactory.createEtchedBorder(Color.red, new Color(156, 156, 158));
    schoolPanelBorder = BorderFactory.createEmptyBorder(0,0,20,0);
    firewallBorder = BorderFactory.createEmptyBorder(10,0,0,0);
    titleText.setText("Preferences");
    contentPanel.setBorder(contentBorder);
    contentPanel.setOpaque(false);
    contentPanel.setLayout(verticalLayout);
    lessonTimersBox.setFont(new java.awt.Font("Dialog", 0, 11));
    lessonTimersBox.setOpaque(false);
    lessonTimersBox.setFocusPainted(false);
    lessonTimersBox.setText("Use assignment timers (when in an assignment).");
    soundEffectsBox.setFont(new java.awt.Font("Dialog", 0, 11));
    soundEffectsBox.setOpaque(false);
    soundEffectsBox.setFocusPainted(false);
    // Selected by default so that, with no stored SoundEffects value, loadPreferences falls back
    // to sound on, since it passes the current state as the default.
    soundEffectsBox.setSelected(true);
    soundEffectsBox.setText("Use sound effects.");
    daysLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    daysLabel.setForeground(Color.black);
    daysLabel.setText(" days.");
    updateIntervalSpinner.setPreferredSize(new Dimension(55, 21));
    // The interval is held to 0–365 days; save reads the spinner's long value and narrows it to an
    // int, which this range keeps from overflowing.
    updateIntervalSpinner.setMinimum(0L);
    updateIntervalSpinner.setMaximum(365L);
    updateIntervalSpinner.setFont(new java.awt.Font("Dialog", 1, 12));
    updateIntervalSpinner.addChangeListener(new javax.swing.event.ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          onIntervalChanged(e);
        }
      });
    updatePanel.setOpaque(false);
    updatePanel.setToolTipText("");
    updatePanel.setLayout(updatePanelLayout);
    checkUpdatesBox.setFont(new java.awt.Font("Dialog", 0, 11));
    checkUpdatesBox.setOpaque(false);
    checkUpdatesBox.setFocusPainted(false);
    checkUpdatesBox.setText("Check online for iPAS updates every");
    checkUpdatesBox.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onUpdateCheckToggled(e);
        }
      });
    schoolPanel.setLayout(schoolLayout);
    schoolPanel.setBorder(schoolPanelBorder);
    schoolPanel.setOpaque(false);
    schoolAccountLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    schoolAccountLabel.setOpaque(false);
    schoolAccountLabel.setHorizontalAlignment(SwingConstants.LEFT);
    schoolAccountLabel.setText(" iPAS School Account");
    accountPanel.setLayout(accountLayout);
    accountNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    accountNameLabel.setPreferredSize(new Dimension(100, 15));
    accountNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    accountNameLabel.setText("Account Name:  ");
    accountNameField.setFont(new java.awt.Font("Dialog", 0, 11));
    accountNameField.setMaximumSize(new Dimension(300, 2147483647));
    accountNameField.setPreferredSize(new Dimension(300, 20));
    // The account fields start read-only and only become editable after a confirmed unlock.
    accountNameField.setEditable(false);
    accountNameField.setText("");
    accountIdLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    accountIdLabel.setPreferredSize(new Dimension(100, 15));
    accountIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    accountIdLabel.setText("Account ID:  ");
    accountIdField.setFont(new java.awt.Font("Dialog", 0, 11));
    accountIdField.setMaximumSize(new Dimension(100, 2147483647));
    accountIdField.setPreferredSize(new Dimension(100, 20));
    accountIdField.setEditable(false);
    accountIdField.setText("");
    accountNamePanel.setLayout(accountNameLayout);
    accountIdPanel.setLayout(accountIdLayout);
    accountPanel.setBorder(activeBorder);
    accountPanel.setMaximumSize(new Dimension(250, 32767));
    accountPanel.setMinimumSize(new Dimension(250, 98));
    accountPanel.setOpaque(false);
    accountNamePanel.setOpaque(false);
    accountIdPanel.setOpaque(false);
    serverIdPanel.setOpaque(false);
    serverIdPanel.setLayout(serverIdLayout);
    accountHelpLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    accountHelpLabel.setText("      If your school is using an online school account, your teacher will provide this information.");
    spacerPanel.setBorder(null);
    spacerPanel.setOpaque(false);
    spacerPanel.setLayout(spacerLayout);
    // Starts disabled; onUnlockClicked enables it only when the Clerk reported an offline mirror.
    // save looks at this enabled state to decide whether to store the mirror choice.
    offlineMirrorBox.setEnabled(false);
    offlineMirrorBox.setFont(new java.awt.Font("Dialog", 0, 11));
    offlineMirrorBox.setOpaque(false);
    offlineMirrorBox.setFocusPainted(false);
    offlineMirrorBox.setText("Use faster direct connection to Student Manager located on this computer.");
    unlockPanel.setLayout(unlockLayout);
    unlockButton.setFont(new java.awt.Font("Dialog", 0, 9));
    unlockButton.setForeground(Color.red);
    unlockButton.setFocusPainted(false);
    unlockButton.setText("Unlock This Section");
    unlockButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onUnlockClicked(e);
        }
      });
    mirrorPanel.setLayout(mirrorLayout);
    mirrorIndentPanel.setOpaque(false);
    mirrorIndentPanel.setPreferredSize(new Dimension(15, 10));
    unlockPanel.setOpaque(false);
    mirrorPanel.setOpaque(false);
    serverIdLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    serverIdLabel.setText("   (Server ID: --)");
    firewallButton.setFont(new java.awt.Font("Dialog", 0, 11));
    firewallButton.setPreferredSize(new Dimension(150, 23));
    firewallButton.setFocusPainted(false);
    firewallButton.setText("Firewall Setup");
    firewallButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onFirewallClicked(e);
        }
      });
    firewallPanel.setLayout(firewallLayout);
    firewallPanel.setBorder(firewallBorder);
    firewallPanel.setOpaque(false);
    restartNoteLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    restartNoteLabel.setHorizontalAlignment(SwingConstants.CENTER);
    restartNoteLabel.setText("iPAS School Account changes do not take effect until you restart the program.");
    updatePanel.add(checkUpdatesBox, null);
    updatePanel.add(updateIntervalSpinner, null);
    updatePanel.add(daysLabel, null);
    accountPanel.add(unlockPanel, null);
    unlockPanel.add(schoolAccountLabel, BorderLayout.WEST);
    unlockPanel.add(unlockButton, BorderLayout.EAST);
    accountPanel.add(accountHelpLabel, null);
    accountPanel.add(accountNamePanel, null);
    accountNamePanel.add(accountNameLabel, null);
    accountNamePanel.add(accountNameField, null);
    accountNamePanel.add(spacerPanel, null);
    accountPanel.add(accountIdPanel, null);
    accountIdPanel.add(accountIdLabel, null);
    accountIdPanel.add(accountIdField, null);
    accountIdPanel.add(serverIdPanel, null);
    serverIdPanel.add(serverIdLabel, BorderLayout.CENTER);
    accountPanel.add(mirrorPanel, null);
    accountPanel.add(restartNoteLabel);
    mirrorPanel.add(mirrorIndentPanel, BorderLayout.WEST);
    mirrorPanel.add(offlineMirrorBox, BorderLayout.CENTER);
    firewallPanel.add(firewallButton, BorderLayout.WEST);
    schoolPanel.add(updatePanel, BorderLayout.WEST);
    contentPanel.add(lessonTimersBox, null);
    contentPanel.add(soundEffectsBox, null);
    contentPanel.add(schoolPanel, null);
    contentPanel.add(accountPanel, null);
    contentPanel.add(firewallPanel, null);
    this.setLayout(mainLayout);
    this.setOpaque(false);
    this.add(titleText,  BorderLayout.NORTH);
    this.add(contentPanel, BorderLayout.CENTER);
  }
  /**
   * Copies the stored preferences into the controls and marks the panel as initialized last. Any
   * change events raised while it sets values therefore don't count as user edits.
   */
  private void loadPreferences()
  {
    Clerk clerk = crew.getClerk();
    // The checkboxes' current states serve as fallbacks when no preference is stored: unchecked
    // for timers, checked for sound.
    lessonTimersBox.setSelected(clerk.getPreference("LessonTimers", lessonTimersBox.isSelected()));
    soundEffectsBox.setSelected(clerk.getPreference("SoundEffects", soundEffectsBox.isSelected()));
    checkUpdatesBox.setSelected(clerk.getPreference("CheckUpdates", true));
    updateIntervalSpinner.setValue(
          clerk.getPreference("CheckUpdateInterval", Constants.DAYS_BETWEEN_UPDATE_CHECK));
    // Keeps the spinner's enabled state in step with the checkbox, the same rule
    // onUpdateCheckToggled applies on each click.
    updateIntervalSpinner.setEnabled(checkUpdatesBox.isSelected());
    offlineMirrorBox.setSelected(clerk.getPreference("UseOfflineMirror", true));
    // Cached here because onUnlockClicked needs it later to decide whether the mirror box may be
    // enabled.
    canUseOfflineMirror = clerk.hasOfflineMirror();
    accountNameField.setText(clerk.getHomeAccountName());
    accountIdField.setText(clerk.getSchoolAccountID());
    serverIdLabel.setText(new StringBuffer()
          .append("  (Server ID: ")
          .append(crew.getClerk().getServerID())
          .append(')')
          .toString());
    // When the Clerk reports the school account as locked, the button stays disabled, so the
    // account fields can never be made editable.
    unlockButton.setEnabled(! clerk.isSchoolAccountLocked());
    // Must stay the last step: the change listeners test this flag to tell loading apart from user
    // edits.
    initialized = true;
  }
/**
  Saves the current changes.
 */
  public void save()
  {
    Clerk clerk = crew.getClerk();
    clerk.setPreference("LessonTimers", lessonTimersBox.isSelected());
    clerk.setPreference("SoundEffects", soundEffectsBox.isSelected());
    // The box is enabled only after a confirmed unlock on a machine with an offline mirror.
    // Otherwise neither the stored preference nor the librarian's offline mode is touched.
    if(offlineMirrorBox.isEnabled())
    {
      clerk.setPreference("UseOfflineMirror", offlineMirrorBox.isSelected());
      crew.getLibrarian().setWorkingOffline(offlineMirrorBox.isSelected());
    }
    // Update settings are written only if the user touched the checkbox or spinner after loading.
    // Otherwise the stored values stay as they are.
    if(settingsChanged)
    {
      // A beta build ignores what the user chose and forces checks on, with a 1-day interval. It
      // shows a notice first.
      if(crew.getClerk().isBeta())
      {
        JOptionPane.showMessageDialog(parentFrame,
            "Beta versions require daily update checks.", "iPAS Updater", JOptionPane.INFORMATION_MESSAGE);
        clerk.setPreference("CheckUpdates", true);
        clerk.setPreference("CheckUpdateInterval", 1);
        // Resetting NextUpdate to 0 in both branches makes the new schedule count from scratch
        // rather than from the old due time.
        clerk.setPreference("NextUpdate", 0);
      }
      else
      {
        clerk.setPreference("CheckUpdates", checkUpdatesBox.isSelected());
        clerk.setPreference("CheckUpdateInterval",
              new Long(updateIntervalSpinner.getValue()).intValue());
        clerk.setPreference("NextUpdate", 0);
      }
    }
    // The ID may carry a server prefix before the first dash. For example, "AB7-1234" stores
    // server "AB7" and account "1234", and "A-B-C" gives server "A" and account "B-C".
    String accountID = accountIdField.getText().trim();
    String serverID = null;
    int dash = accountID.indexOf("-");
    if(dash != -1)
    {
      serverID = accountID.substring(0,dash);
      accountID = accountID.substring(dash+1);
    }
    clerk.setSchoolAccount(accountID, accountNameField.getText());
    // With no dash in the ID, the stored server ID is left unchanged.
    if(serverID != null) clerk.setServerID(serverID);
    clerk.saveChanges();
  }
  /**
   * Enables the spinner only while update checks are on, and flags the change unless the panel is
   * still loading.
   */
  private void onUpdateCheckToggled(ActionEvent e)
  {
    updateIntervalSpinner.setEnabled(checkUpdatesBox.isSelected());
    if(initialized) settingsChanged = true;
  }
  /**
   * Flags the change unless the panel is still loading, then fixes the unit's grammar: " day." for
   * exactly 1 and " days." for any other value, including 0.
   */
  private void onIntervalChanged(ChangeEvent e)
  {
    if(initialized) settingsChanged = true;
    if(updateIntervalSpinner.getValue() == 1)
    {
      daysLabel.setText(" day.");
    }
    else
    {
      daysLabel.setText(" days.");
    }
  }
  /**
   * Refuses to unlock when the FTP restriction is set. Otherwise it asks for confirmation, and
   * only a Yes answer unlocks the account section.
   */
  private void onUnlockClicked(ActionEvent e)
  {
    if(crew.getSecurity().isRestrictionSet(Settings.FTP_RESTRICTION))
    {
      JOptionPane.showMessageDialog(parentFrame,
         "This is a restricted version and does not connect to online accounts.",
         "iPAS Security",
         JOptionPane.ERROR_MESSAGE);
      return;
    }
    int rslt = JOptionPane.showConfirmDialog(parentFrame,
           "Warning: Do not change information in this section\n" +
           "unless instructed by your teacher.\n\n" +
           "Did your teacher give you the changes for this section?\n",
           "iPAS Online Manager",
           JOptionPane.YES_NO_OPTION,
           JOptionPane.ERROR_MESSAGE);
    // 0 is the option index of the dialog's Yes button. No, or closing the dialog, leaves the
    // section locked.
    if(rslt == 0)
    {
      Border borderGreen = BorderFactory.createEtchedBorder(Color.green, new Color(156, 156, 158));
      accountPanel.setBorder(borderGreen);
      // The unlock is one-way for the life of the panel: the button stays disabled and there is no
      // path back to read-only.
      unlockButton.setEnabled(false);
      accountIdField.setEditable(true);
      accountNameField.setEditable(true);
      offlineMirrorBox.setEnabled(canUseOfflineMirror);
      accountNameField.requestFocus();
    }
  }
  /**
   * Opens the firewall dialog on the Clerk's settings object, with the panel's frame as its owner.
   */
  private void onFirewallClicked(ActionEvent e)
  {
    new Firewall(parentFrame, crew.getClerk().getSettings()).setVisible(true);
  }
  private Crew crew;
  private Frame parentFrame;
  /**
   * False until loadPreferences finishes; it gates the settingsChanged updates in both change
   * listeners.
   */
  private boolean initialized = false;
  /**
   * Set only by user edits to the update checkbox or interval after loading, and read by save.
   */
  private boolean settingsChanged = false;
  private JbcBevelText titleText = new JbcBevelText();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private JCheckBox lessonTimersBox = new JCheckBox();
  private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  private Border contentBorder;
  private JCheckBox soundEffectsBox = new JCheckBox();
  private JPanel updatePanel = new JPanel();
  private JbcLongSpinButton updateIntervalSpinner = new JbcLongSpinButton();
  private JLabel daysLabel = new JLabel();
  private JCheckBox checkUpdatesBox = new JCheckBox();
  private JPanel schoolPanel = new JPanel();
  private BorderLayout schoolLayout = new BorderLayout();
  private BoxLayout2 updatePanelLayout = new BoxLayout2();
  private JPanel accountPanel = new JPanel();
  private JLabel schoolAccountLabel = new JLabel();
  private VerticalFlowLayout accountLayout = new VerticalFlowLayout();
  private JPanel accountNamePanel = new JPanel();
  private JLabel accountNameLabel = new JLabel();
  private JTextField accountNameField = new JTextField();
  private JPanel accountIdPanel = new JPanel();
  private JLabel accountIdLabel = new JLabel();
  private JTextField accountIdField = new JTextField();
  private BoxLayout2 accountNameLayout = new BoxLayout2();
  private BoxLayout2 accountIdLayout = new BoxLayout2();
  private JPanel serverIdPanel = new JPanel();
  private JLabel accountHelpLabel = new JLabel();
  private JPanel spacerPanel = new JPanel();
  private JCheckBox offlineMirrorBox = new JCheckBox();
  private BorderLayout spacerLayout = new BorderLayout();
  private JPanel unlockPanel = new JPanel();
  private BorderLayout unlockLayout = new BorderLayout();
  private JButton unlockButton = new JButton();
  /**
   * Set by loadPreferences from the Clerk's report of an offline mirror; read only when the
   * section is unlocked.
   */
  boolean canUseOfflineMirror = false;
  private JPanel mirrorPanel = new JPanel();
  private JPanel mirrorIndentPanel = new JPanel();
  private BorderLayout mirrorLayout = new BorderLayout();
  private Border activeBorder;
  private Border schoolPanelBorder;
  private JLabel serverIdLabel = new JLabel();
  private BorderLayout serverIdLayout = new BorderLayout();
  private JPanel firewallPanel = new JPanel();
  private JButton firewallButton = new JButton();
  private BorderLayout firewallLayout = new BorderLayout();
  private Border firewallBorder;
  private JLabel restartNoteLabel = new JLabel();

}
