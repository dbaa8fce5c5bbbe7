/*
 * Shows a modal dialog for editing the list of performer profiles that are stored in the users
 * file. The Performance constructor takes the shared performers, crew and instruments, then loads
 * the list. The list becomes the model of the JList. New, Edit and Delete change that in-memory
 * list. OK saves it to disk and passes the same list object to the Performers. OK is enabled only
 * after a change, and Edit and Delete only while a row is selected. Callers open the dialog
 * through edit() or showNew().
 */
package ipas.performers;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.Performance;
import ipas.crew.Crew;
import ipas.equipment.Instruments;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.Utils;

public class PerformerListEditor extends JDialog {
// Variables
  private JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel bottomPanel = new JPanel();
  private JPanel sidePanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private JScrollPane listScrollPane = new JScrollPane();
  private BorderLayout centerLayout = new BorderLayout();
  private JList userList = new JList();
  private JButton newButton = new JButton();
  private JButton editButton = new JButton();
  private JButton deleteButton = new JButton();
  private VerticalFlowLayout sideLayout = new VerticalFlowLayout();
  private BorderLayout bottomLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * Model of userList, built by loadProfiles. Edits stay in memory until OK saves them.
   */
  private PerformerProfileList profileList;
  private JLabel titleLabel = new JLabel();
  private Frame mainFrame;
  private Instruments instruments;
  private Performers performers;
  /**
   * Set true by OK and false by Cancel. Callers read it through isOkayPressed after the modal
   * dialog closes.
   */
  private boolean okPressed = false;
  private Border emptyBorder;
  private Crew crew;
  private Performance performance;
// Constructors
  public PerformerListEditor(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      // Components must exist before pack() so it can size the dialog from the 500x300 preferred
      // size. Centering follows pack because it needs the final size. An exception from
      // initComponents is only printed, and the dialog is still built.
      initComponents();
      pack();
      Utils.centerDialog(owner, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public PerformerListEditor() {
    this(null, "", false);
  }

  public PerformerListEditor(Performance performance) {
    // The handlers and broker methods use the objects set here, which the other two constructors
    // leave unset. The dialog titled "User Profile Editor" is modal, so setVisible(true) blocks
    // until it is hidden.
    this(performance.getMainFrame(), "User Profile Editor", true);
    this.performance = performance;
    this.mainFrame = performance.getMainFrame();
    performers = performance.getPerformers();
    crew = performance.getCrew();
    instruments = performance.getInstruments();
    // Must run after instruments is assigned, because the list receives it to resolve each
    // profile's instrument name.
    loadProfiles();
  }

// UI Stuff
  private void initComponents() throws Exception {
    emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    mainPanel.setLayout(mainLayout);
    centerPanel.setLayout(centerLayout);
    newButton.setText("New");
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnNew_actionPerformed(e);
      }
    });
    // Edit and Delete start disabled and are turned on by userList_valueChanged once a row is
    // selected.
    editButton.setEnabled(false);
    editButton.setText("Edit");
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnEdit_actionPerformed(e);
      }
    });
    deleteButton.setEnabled(false);
    deleteButton.setText("Delete");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnDelete_actionPerformed(e);
      }
    });
    sidePanel.setLayout(sideLayout);
    bottomPanel.setLayout(bottomLayout);
    // Disabled until a new, edited or deleted profile makes the list differ from the saved file.
    okButton.setEnabled(false);
    okButton.setPreferredSize(new Dimension(80, 27));
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnSave_actionPerformed(e);
      }
    });
    cancelButton.setPreferredSize(new Dimension(80, 27));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    titleLabel.setText("User Profile");
    userList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        userList_valueChanged(e);
      }
    });
    userList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        userList_mouseClicked(e);
      }
    });
    mainPanel.setBorder(emptyBorder);
    mainPanel.setPreferredSize(new Dimension(500, 300));
    sidePanel.add(titleLabel, null);
    this.getContentPane().add(mainPanel);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    mainPanel.add(sidePanel, BorderLayout.EAST);
    sidePanel.add(newButton, null);
    sidePanel.add(editButton, null);
    sidePanel.add(deleteButton, null);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(listScrollPane, BorderLayout.CENTER);
    // Putting the list in the viewport makes long lists scroll.
    listScrollPane.getViewport().add(userList, null);
  }

// Methods
  private void loadProfiles() {
    // Reads the profiles again from Constants.USERS_FILE_PATH. The JList shows each entry through
    // PerformerProfile.toString.
    profileList = new PerformerProfileList(Constants.USERS_FILE_PATH, instruments);
    userList.setModel(profileList);
  }

  private void saveProfiles() {
    try {
      profileList.save();
      // Disabled only after a successful save. On IOException the error message is shown and OK
      // stays enabled.
      okButton.setEnabled(false);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(mainFrame, e.getMessage(), "Unable to save changes", JOptionPane.ERROR_MESSAGE);
    }
  }

  private PerformerProfile getSelectedProfile() {
    int selectedIndex = userList.getSelectedIndex();
    // An index of -1 means nothing is selected, so the result is null.
    return selectedIndex == -1 ? null : (PerformerProfile)profileList.elementAt(selectedIndex);
  }

// Events
  void userList_valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events fired while a selection is still changing, so the buttons
    // update once per final selection.
    if (e.getValueIsAdjusting())
      return;
    boolean hasSelection = userList.getSelectedIndex() != -1;
    editButton.setEnabled(hasSelection);
    deleteButton.setEnabled(hasSelection);
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    okPressed = false;
    setVisible(false);
  }

  void btnSave_actionPerformed(ActionEvent e) {
    okPressed = true;
    saveProfiles();
    // Performers receives this same list object after the save attempt, then the dialog hides.
    performers.setList(profileList);
    setVisible(false);
  }

  void btnDelete_actionPerformed(ActionEvent e) {
    // Delete is enabled only when a row is selected, so getSelectedProfile is non-null here. OK is
    // enabled only if the user confirms, so answering No does not mark the list changed.
    if (JOptionPane.showConfirmDialog(this, "Okay to delete " + getSelectedProfile().getName() + "?", "Delete Profile", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      profileList.removeElement(getSelectedProfile());
      okButton.setEnabled(true);
    }
  }

  void btnNew_actionPerformed(ActionEvent e) {
    PerformerProfile newUser = new PerformerProfile(profileList);
    // Checked before the new profile is added, because afterwards the list is never empty.
    boolean firstUser = profileList.isEmpty();
// Set profile to clerk's details if this is the first user set up.
    if (firstUser) {
      newUser.setName(crew.getClerk().getRegistrationField("Name", ""));
      newUser.setEMail(crew.getClerk().getRegistrationField("EMail", ""));
    }
// Default to the current solo instrument.
    MusicInstrument instrument = instruments.getSoloInstrument();
    newUser.setInstrumentName(instrument.getName());
    PerformerProfileEditor dialog = new PerformerProfileEditor(performance, newUser);
    dialog.setVisible(true);
    // The profile is added only when the editor closes with OK. On cancel, newUser is discarded.
    if (dialog.isOkayPressed()) {
      dialog.updateUser(newUser);
      profileList.addElement(newUser);
      // Redraws the list so the new or changed entry text appears.
      repaint();
      okButton.setEnabled(true);
      // In PPT mode the first profile is saved straight away.
      if (firstUser && crew.getClerk().isOperatingAsPPT()) {
          // doClick runs btnSave_actionPerformed: it saves, hands the list to Performers and hides
          // this dialog.
          okButton.doClick();
      }
    }
  }

  void btnEdit_actionPerformed(ActionEvent e) {
    // Returns without opening the editor when the password check fails. The check passes at once
    // when local passwords are off or the profile has no password.
    if (!getSelectedProfile().askForPerformerPassword(mainFrame, crew))
      return;
    PerformerProfileEditor dialog = new PerformerProfileEditor(performance, getSelectedProfile());
    dialog.setVisible(true);
    if (dialog.isOkayPressed()) {
      // The editor writes its fields back into the selected profile in place, so the list position
      // is unchanged.
      dialog.updateUser(getSelectedProfile());
      repaint();
      okButton.setEnabled(true);
    }
  }

  void userList_mouseClicked(MouseEvent e) {
    // A double-click acts as Edit only when Edit is enabled, which means a row is selected.
    if (e.getClickCount() == 2 && editButton.isEnabled())
      editButton.doClick();
  }

  public boolean isOkayPressed() {
    return okPressed;
  }

// Broker Methods
  public void edit() {
    // With no performers yet, the dialog goes straight to creating one instead of showing an empty
    // list.
    if (performers.getTotalPerformers() == 0)
      showNew();
    else
      setVisible(true);
  }

  public void showNew() {
    // Captured before the click, because the click may add the first profile.
    boolean firstUser = profileList.isEmpty();
    newButton.doClick();
    // In PPT mode the list isn't shown after the first profile is created.
    if (firstUser && crew.getClerk().isOperatingAsPPT()) return;
    setVisible(true);
  }

} // End of Class
