package drasanor.ftp.manager.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.FTPSettingsShell;
import drasanor.ftp.utils.User;
import drasanor.ftp.utils.UserList;
import drasanor.toolkit.Utils;

//
//	The SignOnDialog class manages the name/password dialog. It can be
// run either modal or modeless.
//
//	To run modally, create a new SignOnDialog instance. When the user
// selects the Sign On button, the entered user name and password will be
// tested, and if they are found to be correct, the dialog will
// close and the online user will be available through getOnlineUser().
//
//	To run modeless, create a new SignOnDialog instance. Then first set
// a modeless listener with a call to setModelessOperation(), which will
// run whenever the user tries to sign on, and then execute a call to
// isPasswordValid(), to determine if the password is valid or not. If your
// listener returns with isPasswordValid() returning true, the online user
// can be retrieved with this.getOnlineUser(), otherwise you should check
// for a new user name and password, and if they are still not registered,
// call setModelessOperation() with a new listener and request again.
//

public class SignOnDialog extends JDialog {
    private Frame  parentFrame;				// Who spawned us
    private boolean	passwordValid = false;		// True when the last entry was valid
    private int		failedAttempts = 0;			// Number of failed attempts since last call to load operation
    private FTPJobManager jobManager;			// The job manager we're using
    private User	onlineUser = null;			// When the user has signed on, this will be set
    private FTPSettingsShell settings;			// Our settings file
    private Account	account;					// The account we're signing on to
    private ActionListener modelessListener = null;	// Who to notify when sign on attempts are made, if modeless
    private JPanel mainPanel = new JPanel();
    private JButton signOnButton = new JButton();
    private JLabel signOnAsLabel = new JLabel();
    private JLabel passwordLabel = new JLabel();
    private JPasswordField passwordField = new JPasswordField();
    private JLabel locationLabel = new JLabel();
    private JComboBox locationCombo = new JComboBox();
    private JButton saveSettingsButton = new JButton();
    private JRadioButton anonymousRadio = new JRadioButton();
    private JRadioButton registeredRadio = new JRadioButton();
    private JTextField userNameField = new JTextField();
    private JLabel userNameLabel = new JLabel();
    private JButton cancelButton = new JButton();
    private JPanel southPanel = new JPanel();
    private JPanel eastButtonPanel = new JPanel();
    private JPanel westButtonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel formPanel = new JPanel();
    private VerticalFlowLayout formLayout = new VerticalFlowLayout();
    private JPanel locationRow = new JPanel();
    private JPanel passwordRow = new JPanel();
    private JPanel userNameRow = new JPanel();
    private JPanel registeredRow = new JPanel();
    private JPanel anonymousRow = new JPanel();
    private BoxLayout2 locationRowLayout = new BoxLayout2();
    private BoxLayout2 passwordRowLayout = new BoxLayout2();
    private BoxLayout2 userNameRowLayout = new BoxLayout2();
    private BoxLayout2 registeredRowLayout = new BoxLayout2();
    private BoxLayout2 anonymousRowLayout = new BoxLayout2();
    private BorderLayout mainLayout = new BorderLayout();

    // Our flash timer
    private Timer flashTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // Toggles the Sign On label between red and white every 500 ms while modeless
            // operation is active. The identity test against Color.red works because only Color
            // constants are ever assigned to this foreground.
            if (signOnButton.getForeground() == Color.red) signOnButton.setForeground(Color.white);
            else signOnButton.setForeground(Color.red);
        }
    });

    //
    //	Construction and Setup
    //

    // Construct and initialize a modal or modeless dialog.
    public SignOnDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            this.initComponents();
            Utils.centerDialog(frame, this);
            Utils.setDefaultButtons(this.getRootPane(), signOnButton, cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Construct and initialize a blank dialog
    public SignOnDialog() {
        // The three-argument constructor already calls initComponents, so here it runs a second
        // time on the same components. Every listener is then registered twice, and each child is
        // re-added to its panel.
        this(null, "", false);
        try {
            this.initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    //	SignOnDialog
    // 	Description:	Constructor for the sign on dialog.
    //	Parameters:		Frame - Our owner
    //					FTPJobManager - The current job manager
    //					Account - The account we're signing on to
    //
    public SignOnDialog(Frame frame, FTPJobManager ftpManager, Account account) {
        // Delegates with modal = true, so in this form setVisible(true) blocks the caller until
        // finishSignOn hides the dialog.
        this(frame, "", true);
        this.parentFrame = frame;
        this.jobManager = ftpManager;
        this.account = account;

        // Setup the title
        setTitle("Signing on to Account: " + account.getAccountName());

        // Load the current settings
        this.loadSettings();

        // All is ready, request focus in the user name field
        this.userNameField.requestFocus();
    }

    //	Description:	Initialize the user interface
    private void initComponents() throws Exception {
        this.setSize(new Dimension(475, 230));
        mainPanel.setLayout(mainLayout);
        locationLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        locationLabel.setPreferredSize(new Dimension(130, 15));
        locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        saveSettingsButton.setEnabled(false);
        saveSettingsButton.setFont(new java.awt.Font("Dialog", 0, 11));
        // This second setFont replaces the 11-point font set on the line above, so the button ends
        // up at 10 points.
        saveSettingsButton.setFont(new java.awt.Font("Dialog", 0, 10));
        saveSettingsButton.setFocusPainted(false);
        saveSettingsButton.setText("Save Settings");
        saveSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSaveSettings(e);
            }
        });
        anonymousRadio.setFont(new java.awt.Font("Dialog", 1, 12));
        anonymousRadio.setOpaque(false);
        anonymousRadio.setActionCommand("Anonymous Guest");
        anonymousRadio.setFocusPainted(false);
        anonymousRadio.setText("Unregistered User or Group (Anonymous Guest)");
        anonymousRadio.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onAnonymousDoubleClick(e);
            }
        });
        anonymousRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAnonymousSelected(e);
            }
        });
        registeredRadio.setFont(new java.awt.Font("Dialog", 1, 12));
        registeredRadio.setOpaque(false);
        registeredRadio.setFocusPainted(false);
        registeredRadio.setText("Registered User or Group:");
        registeredRadio.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onRegisteredDoubleClick(e);
            }
        });
        registeredRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRegisteredSelected(e);
            }
        });
        userNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        userNameLabel.setPreferredSize(new Dimension(130, 15));
        userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        userNameLabel.setText("User or Group Name: ");
        signOnButton.setFont(new java.awt.Font("Dialog", 1, 12));
        signOnButton.setForeground(Color.red);
        signOnButton.setFocusPainted(false);
        signOnButton.setText("Sign On");
        signOnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSignOn(e);
            }
        });
        signOnAsLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        signOnAsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        signOnAsLabel.setText("Sign on as:");
        passwordLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        passwordLabel.setPreferredSize(new Dimension(130, 15));
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordLabel.setText("Password: ");
        locationLabel.setText("Location: ");
        locationCombo.setFont(new java.awt.Font("Dialog", 0, 11));
        locationCombo.setEditable(true);
        locationCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onLocationChanged(e);
            }
        });
        locationCombo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                onLocationKeyTyped(e);
            }
        });
        userNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                onUserNameKeyTyped(e);
            }
        });
        passwordField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                onPasswordKeyTyped(e);
            }
        });
        this.setResizable(false);
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        southPanel.setLayout(southLayout);
        formPanel.setLayout(formLayout);
        locationRow.setLayout(locationRowLayout);
        passwordRow.setLayout(passwordRowLayout);
        userNameRow.setLayout(userNameRowLayout);
        registeredRow.setLayout(registeredRowLayout);
        anonymousRow.setLayout(anonymousRowLayout);
        formPanel.setBorder(null);
        formPanel.setOpaque(false);
        mainPanel.setOpaque(true);
        southPanel.setOpaque(false);
        anonymousRow.setOpaque(false);
        registeredRow.setOpaque(false);
        userNameRow.setOpaque(false);
        passwordRow.setOpaque(false);
        locationRow.setOpaque(false);
        westButtonPanel.setOpaque(false);
        eastButtonPanel.setOpaque(false);
        eastButtonPanel.setRequestFocusEnabled(false);
        userNameField.setFont(new java.awt.Font("Dialog", 0, 12));
        userNameField.setPreferredSize(new Dimension(120, 20));
        passwordField.setFont(new java.awt.Font("Dialog", 0, 12));
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        westButtonPanel.add(saveSettingsButton, null);
        eastButtonPanel.add(signOnButton, null);
        eastButtonPanel.add(cancelButton, null);
        formPanel.add(signOnAsLabel, null);
        formPanel.add(anonymousRow, null);
        formPanel.add(registeredRow, null);
        formPanel.add(userNameRow, null);
        formPanel.add(passwordRow, null);
        formPanel.add(locationRow, null);
        anonymousRow.add(anonymousRadio, null);
        registeredRow.add(registeredRadio, null);
        userNameRow.add(userNameLabel, null);
        userNameRow.add(userNameField, null);
        passwordRow.add(passwordLabel, null);
        passwordRow.add(passwordField, null);
        locationRow.add(locationLabel, null);
        locationRow.add(locationCombo, null);
        southPanel.add(westButtonPanel, BorderLayout.WEST);
        southPanel.add(eastButtonPanel, BorderLayout.EAST);
        mainPanel.add(formPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    //
    //	Private Operation
    //

    //	Description:	Load the user's current settings for this
    //					account.
    private void loadSettings() {
        // Anonymous sign-on needs two things: the parameters must allow guest accounts, and the
        // account's user list must actually contain a guest.
        boolean allowAnonymousGuest = jobManager.getFTPParameters().pAllowGuestAccounts;
        boolean hasAnonymousGuest = jobManager.getOnlineAccountPrefs().getUserList().hasAnonymousGuest();
        settings = jobManager.getFTPSettings();
        // The stored sign-on name must be non-null; the home-account test below calls length() on
        // it.
        userNameField.setText(settings.getSignOnName(account));
        if (settings.isSignOnPwdVisible(account))
            passwordField.setText(settings.getSignOnPwd(account));
        // The saved location always comes first, so it is the initial selection in the combo. If
        // it equals one of the fixed entries, that name appears twice.
        locationCombo.addItem(settings.getUserLocation());
        locationCombo.addItem("Office");
        locationCombo.addItem("Home");
        locationCombo.addItem("Laptop");
        // A home account with a remembered name starts as registered, even when guests are
        // allowed.
        if (account.isHomeAccount() && settings.getSignOnName(account).length() > 0) {
            registeredRadio.setSelected(true);
        } else if (!allowAnonymousGuest | !hasAnonymousGuest) {
            anonymousRadio.setEnabled(false);
            registeredRadio.setSelected(true);
        } else {
            if (!settings.hasUserName() && hasAnonymousGuest) {
                anonymousRadio.setSelected(true);
            } else {
                registeredRadio.setSelected(true);
            }
        }

        // If an install is blocked, force the anonymous radio
        if (settings.isInstallBlocked()) {
            registeredRadio.setEnabled(false);
            registeredRadio.setSelected(false);
            anonymousRadio.setSelected(true);
        }

        // Finalize
        this.updateFieldStates();
        saveSettingsButton.setEnabled(false);

        // Reset our states
        passwordValid = false;
        failedAttempts = 0;

        // If neither option is available, the user cannot sign on
        if (!registeredRadio.isEnabled() && !anonymousRadio.isEnabled()) {
            signOnButton.setEnabled(false);
        }
    }

    //	Description:	Start or stop the flash timer
    private void flash(boolean flash) {
        if (flash) {
            flashTimer.setRepeats(true);
            flashTimer.start();
        } else {
            flashTimer.stop();
            // Leaves the button black rather than at its initial red.
            signOnButton.setForeground(Color.black);
        }
    }

    //	Description:	Finish and close the dialog
    private void finishSignOn(boolean succeeded, String command) {
        // In modal mode, hiding the dialog returns control to the caller of setVisible(true). In
        // modeless mode, the listener is called instead and the dialog stays up. The listener's
        // command string tells a pass, a cancel and a failure apart.
        passwordValid = succeeded;
        flash(false);
        if (modelessListener != null) {
            modelessListener.actionPerformed(new ActionEvent(this, 0, command));
        } else {
            this.setVisible(false);
        }
    }

    //	Description:	Get the password, as a string (there must be a better way,
    //					but...)
    private String getPasswordText() {
        char[] pwd = passwordField.getPassword();
        StringBuffer str = new StringBuffer();
        // Appending the char array copies its contents into the buffer. The returned String is
        // immutable, so it cannot be cleared afterwards.
        str.append(pwd);
        return str.toString();
    }

    //	Description:	Get the user name text
    private String getUserNameText() {
        return userNameField.getText().trim();
    }


    //
    //	Event Handling
    //

    // The cancel button was clicked
    private void onCancel(ActionEvent e) {
        finishSignOn(false, "SignOnDialog Cancelled");
    }

    //
    //	onSignOn
    // 	Description:	User clicked the sign on button
    // 	Parameters:		The action event that occurred
    //
    //					This function works by asking the user list to determine
    //					if the user has logged on, and what our online user will
    //					be, if so.
    //
    private void onSignOn(ActionEvent e) {
        // Create the user we think we are
        User enteredUser;
        if (anonymousRadio.isSelected()) {
            enteredUser = User.createAnonymousUser();
        } else {
            enteredUser = new User();
            // The name is taken untrimmed here, while Save Settings trims it. A name entered with
            // stray spaces may therefore fail to match a saved or registered name.
            enteredUser.setUserName(userNameField.getText());
            enteredUser.setUserPassword(this.getPasswordText());
            // Casting the selected item works because the combo only ever holds Strings: the added
            // items, plus text typed into the editable field.
            enteredUser.setUserLocation((String) locationCombo.getSelectedItem());
        }

        // Load the user list
        UserList users = jobManager.getOnlineAccountPrefs().getUserList();

        // Look for a name match
        User testUser = users.sameNameAs(enteredUser);
        boolean nameMatch = testUser != null;

        // See if the entered user's ok  (Name and Password)
        if (enteredUser.isSameAs(testUser)) {
            // Okay, we've got it, we're done
            onlineUser = testUser;
            finishSignOn(true, "SignOnDialog Passed");
            return;
        }

        // If we get here, the sign on failed, so dialog
        failedAttempts++;
        WrongPasswordDialog dialog = new WrongPasswordDialog(parentFrame, users.getAdministrator(), enteredUser);
        if (nameMatch)
            dialog.setIncorrectPassword();
        else
            dialog.setNotRegistered();
        if (failedAttempts < 3) dialog.setTryAgain();
        // The error dialog is modal, so this call returns only after the user dismisses it.
        dialog.setVisible(true);

        // If we're out of options, tell the world the sign on failed
        if (failedAttempts < 3) return;
        finishSignOn(false, "SignOnDialog Failed");
    }

    // Update the user name, password and location states
    // based on whether anonymous is selected or not
    private void updateFieldStates() {
        if (anonymousRadio.isSelected()) {
            userNameField.setEditable(false);
            passwordField.setEnabled(false);
            passwordLabel.setEnabled(false);
            passwordField.setEditable(false);
            passwordField.setBackground(Color.lightGray);
            locationLabel.setEnabled(false);
            userNameLabel.setEnabled(false);
            locationCombo.setEnabled(false);
            locationCombo.setEditable(false);
        } else {
            userNameField.setEditable(true);
            passwordField.setEnabled(true);
            passwordField.setBackground(Color.white);
            passwordField.setEditable(true);
            userNameLabel.setEnabled(true);
            passwordLabel.setEnabled(true);
            locationLabel.setEnabled(true);
            // The location can only be edited for a registered user, and only when downloads are
            // lockable.
            if (jobManager.getFTPParameters().pDownloadsLockable) {
                locationCombo.setEnabled(true);
                locationCombo.setEditable(true);
            } else {
                locationCombo.setEnabled(false);
                locationCombo.setEditable(false);
            }
        }
    }

    // Anonymous radio selected
    private void onAnonymousSelected(ActionEvent e) {
        // The radios share no ButtonGroup, so the handlers keep them mutually exclusive by hand.
        anonymousRadio.setSelected(true);
        registeredRadio.setSelected(false);
        this.updateFieldStates();
    }

    // Registered radio selected
    private void onRegisteredSelected(ActionEvent e) {
        registeredRadio.setSelected(true);
        anonymousRadio.setSelected(false);
        this.updateFieldStates();
    }

    //	Description:	Save settings button clicked
    private void onSaveSettings(ActionEvent e) {
        int rslt = JOptionPane.showConfirmDialog(this, "Do you want your password remembered?",
                "Save Settings", JOptionPane.YES_NO_OPTION);
        FTPSettingsShell settings = this.jobManager.getFTPSettings();
        settings.addSignOnInfo(this.account, this.getUserNameText(), this.getPasswordText(),
                (rslt == JOptionPane.YES_OPTION));
        settings.setUserLocation((String) locationCombo.getSelectedItem());
        settings.trySave();
    }

    private void onUserNameKeyTyped(KeyEvent e) {
        saveSettingsButton.setEnabled(true);
        // Typing a name implies a registered sign-on. doClick fires onRegisteredSelected, which
        // unlocks the fields. It does this even if the registered radio is disabled.
        if (!registeredRadio.isSelected()) registeredRadio.doClick();
    }

    private void onPasswordKeyTyped(KeyEvent e) {
        saveSettingsButton.setEnabled(true);
    }

    private void onLocationKeyTyped(KeyEvent e) {
        saveSettingsButton.setEnabled(true);
    }

    private void onLocationChanged(ItemEvent e) {
        saveSettingsButton.setEnabled(true);
    }

    private void onAnonymousDoubleClick(MouseEvent e) {
        // The first click of a double click has already selected the radio through its action
        // listener, so Sign On uses that choice.
        if (e.getClickCount() == 2) signOnButton.doClick();
    }

    private void onRegisteredDoubleClick(MouseEvent e) {
        if (e.getClickCount() == 2) signOnButton.doClick();
    }

    //
    //	Public Access
    //

    //	Description:	Return the last online user
    public User getOnlineUser() {
        return onlineUser;
    }

    //	Description:	Return true if the password & user name entered are valid
    public boolean isPasswordValid() {
        return passwordValid;
    }

    //	Description:	Disable anonymous guest accounts
    public void disableAnonymous() {
        anonymousRadio.setEnabled(false);
        // doClick on a disabled button does nothing. When install is blocked, neither radio can be
        // used, so Sign On is disabled below.
        registeredRadio.doClick();   // Switch over
        if (!registeredRadio.isEnabled() && !anonymousRadio.isEnabled()) {
            signOnButton.setEnabled(false);
        }
    }

    //	Description:	Get the modeless panel
    public JPanel getModelessPanel() {
        // Exposes the whole form and button panel so it can be embedded elsewhere for modeless
        // use.
        return mainPanel;
    }

    //	Description:	Set the modeless listener
    public void setModelessOperation(ActionListener listener) {
        modelessListener = listener;
        // Cancel is hidden in modeless mode because the host owns the lifecycle. Failures and
        // successes are reported through the listener.
        cancelButton.setVisible(false);
        this.flash(true);
    }
}
