/*
 * Swing panel that collects a 3D online account name and ID plus a group sign-in name and
 * password, then checks them against a server by running an FTP job. start() takes a snapshot of
 * the clerk's current account values, registers the FTP listener and fills the fields from the
 * clerk. The test button writes the parsed ID into the clerk and starts a four-task job. The
 * listener updates the progress text and, when the job finishes, checks the group credentials
 * against the downloaded account prefs. Success saves through the clerk and fires the success
 * listener; an abort restores the snapshot, and stop() ends the job and detaches the listener.
 */
package ipas.ppt.ftp;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Clerk;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPManagerEvent;
import drasanor.ftp.manager.FTPManagerException;
import drasanor.ftp.manager.FTPManagerListener;
import drasanor.ftp.manager.FTPManagerListenerAdapter;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.manager.OnlineAccountPrefs;
import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.User;
import drasanor.ftp.utils.UserList;

public class Setup3DAccountPanel extends JPanel {
	private Frame ownerFrame;
	private FTPJobManager jobManager;
	private Clerk clerk;
	/**
	 * Captured once at construction and passed to every FTPJob this panel creates.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Snapshot of the clerk's account values taken in start(), written back into the clerk when a
	 * job aborts so a failed test does not leave the typed values in place.
	 */
	private String homeAccountName = "";
	private String schoolAccountID = "";
	private String serverID = "";

	/**
	 * Fired by saveAndFinish after a verified setup is saved; set through setSuccessListener
	 * before a test can succeed.
	 */
	private ActionListener successListener = null;

	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private JPanel titlePanel = new JPanel();
	private JbcBevelText titleText = new JbcBevelText();
	private JPanel formPanel = new JPanel();
	private JPanel nameRowPanel = new JPanel();
	private JLabel nameLabel = new JLabel();
	private JTextField nameField = new JTextField();
	private BoxLayout2 centerBoxLayout = new BoxLayout2();
	private VerticalFlowLayout formFlowLayout = new VerticalFlowLayout();
	private JPanel idRowPanel = new JPanel();
	private JLabel idLabel = new JLabel();
	private JTextField idField = new JTextField();
	private JPanel groupRowPanel = new JPanel();
	private JLabel groupNameLabel = new JLabel();
	private JTextField groupNameField = new JTextField();
	private JPanel passwordRowPanel = new JPanel();
	private JLabel groupPasswordLabel = new JLabel();
	private JTextField groupPasswordField = new JTextField();
	private BoxLayout2 nameRowLayout = new BoxLayout2();
	private BoxLayout2 idRowLayout = new BoxLayout2();
	private BoxLayout2 groupRowLayout = new BoxLayout2();
	private BoxLayout2 passwordRowLayout = new BoxLayout2();
	private JPanel nameRowFiller = new JPanel();
	private JPanel idRowFiller = new JPanel();
	private JPanel groupRowFiller = new JPanel();
	private JPanel passwordRowFiller = new JPanel();
	private JTextArea instructionsArea = new JTextArea();
	private JPanel buttonPanel = new JPanel();
	private JbcMetallicPushButton testButton = new JbcMetallicPushButton();
	private Border buttonPanelBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
	private JPanel progressPanel = new JPanel();
	private JLabel progressLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private VerticalFlowLayout progressFlowLayout = new VerticalFlowLayout();
	private JPanel instructionsPanel = new JPanel();
	private BorderLayout instructionsLayout = new BorderLayout();
	private Border nameRowBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);

	/**
	 * Default constructor.
	 */
	public Setup3DAccountPanel() {
		try {
			// Exceptions are only printed, so a failure here leaves a partly built panel rather
			// than failing construction.
			initComponents();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public Setup3DAccountPanel(Frame frame, Clerk clerk, FTPJobManager jobManager) {
		// this() runs initComponents first, so the component tree exists before the fields are
		// assigned and the progress panel is hidden.
		this();
		this.ownerFrame = frame;
		this.jobManager = jobManager;
		this.clerk = clerk;
		// Progress stays hidden until the test button starts a job.
		progressPanel.setVisible(false);
	}

	/**
	 * The visual components of the panel are created and configured in this
	 * method.  The actionlisteners are also added in the case of an action component.
	 *
	 * @exception Exception Thrown when a component cannot be initialized.
	 */
	private void initComponents() throws Exception {
		setLayout(mainLayout);
		titleText.setText("3D Online Account Setup");
		formPanel.setLayout(formFlowLayout);

		// Font style 1 is bold and 0 is plain, matching Font.BOLD and Font.PLAIN.
		nameLabel.setFont(new Font("Dialog", 1, 12));
		nameLabel.setPreferredSize(new Dimension(120, 15));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("3D Account Name:  ");
		nameField.setFont(new Font("Dialog", 0, 12));
		// The maximum width stops BoxLayout2 from stretching the field across the row; the filler
		// panel takes the remaining space.
		nameField.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
		nameField.setPreferredSize(new Dimension(300, 20));
		nameField.setText("");
		// Every key release re-evaluates whether the test button may be enabled, so it follows the
		// field contents as the user types.
		nameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateTestButtonState();
			}
		});

		formPanel.setBorder(null);
		formPanel.setMaximumSize(new Dimension(420, 32767));
		formPanel.setMinimumSize(new Dimension(440, 272));
		formPanel.setOpaque(false);
		formPanel.setPreferredSize(new Dimension(440, 10));

		centerPanel.setLayout(centerBoxLayout);
		centerBoxLayout.setAxis(BoxLayout.Y_AXIS);
		idLabel.setFont(new Font("Dialog", 1, 12));
		idLabel.setPreferredSize(new Dimension(120, 15));
		idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		idLabel.setText("3D Account ID:  ");
		idField.setFont(new Font("Dialog", 0, 12));
		idField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
		idField.setPreferredSize(new Dimension(100, 20));
		idField.setText("");
		idField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateTestButtonState();
			}
		});

		groupNameLabel.setFont(new Font("Dialog", 1, 12));
		groupNameLabel.setPreferredSize(new Dimension(120, 15));
		groupNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groupNameLabel.setText("Group Name:  ");
		groupNameField.setFont(new Font("Dialog", 0, 12));
		groupNameField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
		groupNameField.setPreferredSize(new Dimension(150, 20));
		// The same default group name is substituted in saveAndFinish and verifyGroupCredentials
		// when this field is left empty.
		groupNameField.setText("Anonymous Guest");
		groupNameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateTestButtonState();
			}
		});

		groupPasswordLabel.setFont(new Font("Dialog", 1, 12));
		groupPasswordLabel.setPreferredSize(new Dimension(120, 15));
		groupPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groupPasswordLabel.setText("Group Password:  ");
		groupPasswordField.setFont(new Font("Dialog", 0, 12));
		groupPasswordField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
		groupPasswordField.setPreferredSize(new Dimension(75, 20));
		// The password field has no key listener because the password does not affect whether
		// testing is allowed.
		groupPasswordField.setText("");

		formFlowLayout.setAlignment(1);
		formFlowLayout.setVgap(2);

		nameRowPanel.setLayout(nameRowLayout);
		idRowPanel.setLayout(idRowLayout);
		groupRowPanel.setLayout(groupRowLayout);
		passwordRowPanel.setLayout(passwordRowLayout);

		instructionsArea.setFont(new Font("Dialog", Font.BOLD, 12));
		instructionsArea.setForeground(Color.red);
		instructionsArea.setOpaque(false);
		instructionsArea.setMargin(new Insets(10, 10, 10, 10));
		instructionsArea.setText(
				"Your director or drill designer will provide you with a 3D Online Account Name and ID.  " +
						"They may also give you an account sign in Group Name and Password.   " +
						"If you don't have this information right now, you can enter it later.");
		instructionsArea.setLineWrap(true);
		instructionsArea.setWrapStyleWord(true);
		setOpaque(false);

		centerPanel.setMaximumSize(new Dimension(440, 280));
		centerPanel.setMinimumSize(new Dimension(440, 280));
		centerPanel.setOpaque(false);
		centerPanel.setPreferredSize(new Dimension(440, 280));
		// The 20-pixel top gap separates the first input row from the instructions box above it.
		nameRowPanel.setBorder(nameRowBorder);
		nameRowPanel.setOpaque(false);
		nameRowFiller.setOpaque(false);
		idRowPanel.setOpaque(false);
		idRowFiller.setOpaque(false);
		groupRowPanel.setOpaque(false);
		groupRowFiller.setOpaque(false);
		passwordRowPanel.setOpaque(false);
		passwordRowFiller.setOpaque(false);
		titlePanel.setOpaque(false);

		testButton.setFont(new Font("Dialog", Font.BOLD, 14));
		testButton.setText(" Click Here To Test This Setup ");
		testButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnConnect_actionPerformed(e);
			}
		});
		buttonPanel.setBorder(buttonPanelBorder);
		buttonPanel.setOpaque(false);
		progressLabel.setFont(new Font("Dialog", 1, 12));
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setText("Progress");
		statusLabel.setFont(new Font("Dialog", 1, 12));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setText("...");

		progressPanel.setLayout(progressFlowLayout);
		progressPanel.setBorder(BorderFactory.createEtchedBorder());
		instructionsPanel.setLayout(instructionsLayout);
		instructionsPanel.setBorder(BorderFactory.createEtchedBorder());
		add(centerPanel, BorderLayout.CENTER);
		// The order of adds to formPanel sets the vertical order: instructions, the four input
		// rows, the button, then the progress box.
		centerPanel.add(formPanel);
		progressPanel.add(progressLabel);
		progressPanel.add(statusLabel);
		formPanel.add(instructionsPanel);
		formPanel.add(nameRowPanel);
		formPanel.add(idRowPanel);
		formPanel.add(groupRowPanel);
		formPanel.add(passwordRowPanel);
		formPanel.add(buttonPanel);
		buttonPanel.add(testButton);
		// Each row is label, field, then a filler panel that absorbs leftover width.
		passwordRowPanel.add(groupPasswordLabel);
		passwordRowPanel.add(groupPasswordField);
		passwordRowPanel.add(passwordRowFiller);
		groupRowPanel.add(groupNameLabel);
		groupRowPanel.add(groupNameField);
		groupRowPanel.add(groupRowFiller);
		idRowPanel.add(idLabel);
		idRowPanel.add(idField);
		idRowPanel.add(idRowFiller);
		nameRowPanel.add(nameLabel);
		nameRowPanel.add(nameField);
		nameRowPanel.add(nameRowFiller);
		formPanel.add(progressPanel);
		add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleText);
		instructionsPanel.add(instructionsArea, BorderLayout.CENTER);
	}

	/**
	 * This is our listener for FTP manager events.
	 */
	private FTPManagerListener ftpListener = new FTPManagerListenerAdapter() {

		public void jobStarted(FTPManagerEvent event) {
			statusLabel.setText("Accessing the internet...");
		}

		// A finished job means all four tasks ran, including the account prefs download, so the
		// group credentials can now be checked against the server's user list.
		public void jobFinished(FTPManagerEvent event) {
			statusLabel.setText("Online School Account found...");
			verifyGroupCredentials();
		}

		public void jobAborted(FTPManagerEvent event) {

			progressPanel.setVisible(false);
			String msg;

			// The message reads the clerk's current values, which are the ones typed for this
			// test, before the clerk is reset to the snapshot.
			if (event.getErrorID() == FTPManagerException.ACCOUNT_NOT_FOUND_ERROR) {
				msg = "The account [" + clerk.getHomeAccountName() +
						"] with Account ID [" + clerk.getSchoolAccountID() + "] was not found.";
				clerk.setSchoolAccount(schoolAccountID, homeAccountName);
				clerk.setServerID(serverID);
			} else {
				msg = "There was a problem performing this operation.  \n" + event.getErrorMessage();
			}

			JOptionPane.showMessageDialog(ownerFrame, msg, "Online Account Manager", JOptionPane.ERROR_MESSAGE);
			// After any abort, the snapshot account is restored. loadAccountFields then shows
			// those restored values, so the typed entries are replaced by the earlier ones.
			if (schoolAccountID != null) {
				clerk.setSchoolAccount(schoolAccountID, homeAccountName);
			}
			loadAccountFields();
		}

		public void taskStarted(FTPManagerEvent event) {
			statusLabel.setText(event.getProgressMessage());
		}

		public void operatorMessageReceived(FTPManagerEvent event) {
			JOptionPane.showMessageDialog(ownerFrame, event.getProgressMessage());
		}

		public void connectionStatusChanged(FTPManagerEvent event) {
			int connectionStatus = event.getConnectionStatus();
			// Only a change to ONLINE updates the label; other connection states leave the current
			// text.
			if (connectionStatus == jobManager.ONLINE) {
				statusLabel.setText("Searching...");
			}
		}
	};

	/**
	 * Returns the part after the first dash, or the whole trimmed text if there is none, e.g.
	 * "ab-1234" gives "1234" and "1234" gives "1234".
	 */
	private String parseSchoolAccountID() {
		String accountID = idField.getText().trim();
		int pos = accountID.indexOf('-');
		if (pos == -1) {
			return accountID;
		} else {
			return accountID.substring(pos + 1);
		}
	}

	/**
	 * Returns the part before the first dash, or "aa" when there is none, e.g. "ab-1234" gives
	 * "ab"; "-1234" gives an empty string.
	 */
	private String parseServerID() {
		String accountID = idField.getText().trim();
		int pos = accountID.indexOf('-');
		if (pos == -1) {
			return "aa";
		} else {
			return accountID.substring(0, pos);
		}
	}

	/**
	 * An action listener for the connect button.  This verifies that the
	 * account exists.
	 *
	 * @param e ActionEvent
	 */
	void btnConnect_actionPerformed(ActionEvent e) {
		progressPanel.setVisible(true);
		// The button is hidden while the job runs so a second job cannot be started;
		// loadAccountFields shows it again.
		testButton.setVisible(false);

		String accountID = parseSchoolAccountID();
		String sid = parseServerID();

		// The clerk is updated before the job is built because the Account below is created from
		// clerk.getSchoolAccount(). An empty server part such as in "-1234" keeps the clerk's
		// current server ID.
		clerk.setSchoolAccount(accountID, nameField.getText());
		if (sid.length() > 0) clerk.setServerID(sid);

		Account account = new Account(clerk.getSchoolAccount(), "home");

		try {
			// Tasks run in the order added: open root, download system prefs, open the account,
			// then download account prefs. That last task supplies what verifyGroupCredentials
			// reads through getOnlineAccountPrefs.
			FTPJob job = new FTPJob(startTime, jobManager);

			job.addTask(FTPTask.createOpenRootDirectory(jobManager,
					"Connecting to a 3D Java Interactive server..."));
			job.addTask(FTPTask.createDownloadSystemPrefsTask(jobManager));
			job.addTask(FTPTask.createOpenAccountTask(jobManager,
					account,
					false,
					true,
					"Opening 3D Online Account: " + account.getAccountName()));
			job.addTask(FTPTask.createDownloadAccountPrefsTask(
					jobManager));

			job.start();
		} catch (FTPManagerException ex) {
			// A failure while building or starting the job shows an error and restores the idle
			// form without firing any listener events.
			showVerificationError("There was a problem performing this operation.  \n" + ex.getMessage());
		}
	}

	/**
	 * Returns the form to its idle state. The fields come from the clerk, so they reflect whatever
	 * the clerk holds at that moment.
	 */
	private void loadAccountFields() {
		progressPanel.setVisible(false);
		testButton.setVisible(true);
		nameField.setText(clerk.getHomeAccountName());
		idField.setText(clerk.getSchoolAccountID());
		groupNameField.setText(clerk.getUserName());
		groupPasswordField.setText(clerk.getUserPassword());
		updateTestButtonState();
		nameField.requestFocus();
	}

	/**
	 * The button is disabled first and re-enabled only when both name and ID are non-empty. Spaces
	 * count as content here even though the ID is trimmed when parsed.
	 */
	private void updateTestButtonState() {
		testButton.setEnabled(false);
		if (nameField.getText().length() == 0) return;
		if (idField.getText().length() == 0) return;
		testButton.setEnabled(true);
	}

	/**
	 * Hides progress, shows the message with a prompt to check the entries, then reloads the
	 * fields from the clerk for another try.
	 */
	private void showVerificationError(String msg) {
		progressPanel.setVisible(false);
		JOptionPane.showMessageDialog(ownerFrame,
										msg + "  \n\nClick OK and check your information.",
										"3D Online Account Manager",
										JOptionPane.ERROR_MESSAGE);
		loadAccountFields();
	}

	private void saveAndFinish() {
		// An empty group name is stored as "Anonymous Guest", matching the name that was verified.
		String groupName = groupNameField.getText();
		if (groupName.length() == 0) {
			groupName = "Anonymous Guest";
		}
		clerk.setUserName(groupName);
		clerk.setUserPassword(groupPasswordField.getText());
		// The verified school account becomes the home account, and saveChanges runs before the
		// success dialog and listener, so the data is saved when they fire.
		clerk.setHome1Account(clerk.getSchoolAccount());
		clerk.saveChanges();

		progressPanel.setVisible(false);
		JOptionPane.showMessageDialog(ownerFrame,
										"The 3D Online Account information has been verified and saved.",
										"3D Online Account Manager",
										JOptionPane.INFORMATION_MESSAGE);

		// The event carries this panel as its source, ID 0, and the command "Setup3DAccount
		// Passed".
		successListener.actionPerformed(new ActionEvent(this, 0, "Setup3DAccount Passed"));
	}

	/**
	 * This is what our FTP job calls as it's last bit of work.
	 * Here we make sure name and password match the one on the server.
	 */
	private void verifyGroupCredentials() {

		// Reads the prefs downloaded by the job's last task; it is only reached from jobFinished.
		OnlineAccountPrefs prefs = jobManager.getOnlineAccountPrefs();
		UserList users = prefs.getUserList();

		String groupName = groupNameField.getText();
		if (groupName.length() == 0) groupName = "Anonymous Guest";

		User user = users.sameNameAs(groupName);

		if (user == null) {
			showVerificationError("The Group Name [" + groupName + "] was not found.");
		} else if (!user.getUserPassword().equalsIgnoreCase(groupPasswordField.getText())) {
			showVerificationError("The Group Password is incorrect.");
		} else if (user.getLevel() == User.LEVEL_NOACCESS) {
			showVerificationError("The group [" + user.getUserName() + "] does not have access privileges.");
		} else {
			saveAndFinish();
		}
	}

	/*-----------------------------------------------------------------------------
	Listeners
	-----------------------------------------------------------------------------*/

	public void setSuccessListener(ActionListener listener) {
		successListener = listener;
	}

	public void decorate(Decorator decorator) {
		// Only the title colour follows the decorator; the rest of the styling is fixed in
		// initComponents.
		titleText.setForeground(decorator.stageFontColor);
	}

	/**
	 * The calling panel must call this method as it is made visible.
	 */
	public void start() {
		// The snapshot is taken before any test runs so an aborted job can roll the clerk back to
		// these values.
		homeAccountName = clerk.getHomeAccountName();
		schoolAccountID = clerk.getSchoolAccountID();
		serverID = clerk.getServerID();
		// The listener stays registered until stop() removes it, so start and stop are expected to
		// be called in pairs.
		jobManager.addListener(ftpListener);
		// A locked school account keeps the name and ID read-only, while the group fields stay
		// editable.
		nameField.setEnabled(!clerk.isSchoolAccountLocked());
		idField.setEnabled(!clerk.isSchoolAccountLocked());
		loadAccountFields();
	}

	/**
	 * The calling panel calls this method as it goes away.
	 */
	public void stop() {
		// Any running job is stopped before the listener is detached, so the panel gets no more
		// events after it goes away.
		jobManager.stopJob();
		jobManager.removeListener(ftpListener);
	}
}
