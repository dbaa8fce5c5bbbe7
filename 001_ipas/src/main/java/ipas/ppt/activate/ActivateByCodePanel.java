/*
 * Lets the user type a practice-tools activation code, checks it locally, and then either
 * reactivates an installed copy or runs an online job that opens a home account and applies
 * group-install settings. A click runs onActivateClicked, which builds an EncryptChecker that
 * later steps read through the shared activationChecker field. The online path queues tasks on the
 * shared FTPJobManager. When its pause task starts, jobListener runs applyGroupInstall and then
 * resumes or disconnects the job. Results reach the parent as PanelState property changes. setup
 * must run before start, and start and stop bracket the time the listener and blink timer are
 * active.
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.crew.Security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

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
import drasanor.toolkit.EncryptChecker;

/**
 * Panel to allow user to enter an Activation Code manually.
 *
 */
public class ActivateByCodePanel extends ActivateBasePanel {

	private Frame frame;
	private Crew crew;
	private FTPJobManager jobManager;
	/**
	 * Tags this panel's jobs so jobListener can ignore events from other jobs on the shared
	 * FTPJobManager.
	 */
	private long jobId = this.hashCode();
	/**
	 * Id of the pause task in the most recent job. It stays -1 until startOnlineActivation builds
	 * a job, so no task matches before then.
	 */
	private long pauseTaskId = -1L;
	/**
	 * Set on each Activate click and read by the serial, reactivation and group-install steps that
	 * follow; null until the first click.
	 */
	private EncryptChecker activationChecker;

	private JLabel titleLabel = new JLabel();
	private JPanel inputPanel = new JPanel();
	private JTextField codeField = new JTextField();
	private JPanel buttonPanel = new JPanel();
	private VerticalFlowLayout flowLayout = new VerticalFlowLayout();
	private JLabel hintLabel = new JLabel();
	private JLabel exampleLabel = new JLabel();
	private Border outerBorder = BorderFactory.createEmptyBorder(20, 0, 30, 0);
	private JLabel statusLabel = new JLabel();
	private Border inputBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);
	private JbcMetallicPushButton activateButton = new JbcMetallicPushButton();
	private JPanel buttonHolder = new JPanel();
	private BorderLayout buttonLayout = new BorderLayout();
	private Border buttonBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createBevelBorder(
			BevelBorder.RAISED,
			Color.white,
			Color.white,
			new Color(109, 109, 110),
			new Color(156, 156, 158)),
		BorderFactory.createEmptyBorder(5, 5, 5, 5));
	/**
	 * Every 500 ms swaps the status label and button text between red and black. The test compares
	 * with Color.black by reference, and the label starts red, so the first tick turns both black.
	 */
	private Timer blinkTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (statusLabel.getForeground() == Color.black) {
				activateButton.setForeground(Color.red);
				statusLabel.setForeground(Color.red);
			} else {
				activateButton.setForeground(Color.black);
				statusLabel.setForeground(Color.black);
			}
		}
	});

	/**
	 * Receives events for every job on the shared manager and acts only on those carrying this
	 * panel's jobId.
	 */
	private FTPManagerListener jobListener = new FTPManagerListenerAdapter() {

		public void taskStarted(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			statusLabel.setText("One moment. " + event.getProgressMessage());

			// The pause task is queued after the account prefs download, so applyGroupInstall sees
			// the downloaded prefs; resuming lets the final upload task store the incremented
			// counter.
			if (event.isTaskID(pauseTaskId)) {
				// applyGroupInstall() returns true if account is valid group installation
				boolean isValidInstall = applyGroupInstall();

				// resume the job after the automation sequence.
				if (isValidInstall) jobManager.resumeJob();
				else {
					jobManager.disconnect();
				}
			}
		}

		// Only the field is re-enabled here; the button's state is next set by updateButtonState
		// on a key release or by start.
		public void jobFinished(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			codeField.setEnabled(true);

			// clear out status message
			statusLabel.setText(" ");

			// signal parent that we are done
			firePropertyChange("PanelState", "", "completed_group_install");
		}

		// Abort takes the same path as finish, so the parent gets completed_group_install either
		// way.
		public void jobAborted(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			codeField.setEnabled(true);
			statusLabel.setText(" ");
			firePropertyChange("PanelState", "", "completed_group_install");
		}
	};

	/**
	 * Layout errors are printed and swallowed, so the panel is still constructed, possibly with an
	 * incomplete layout.
	 */
	public ActivateByCodePanel() {
		try {
			initLayout();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void initLayout() throws Exception {
		setOpaque(false);
		this.setOpaque(false);
		this.setLayout(flowLayout);

		titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Enter your 3D Java Performer's Practice Tools Activation Code");
		codeField.setFont(new Font("Monospaced", Font.BOLD, 14));
		codeField.setPreferredSize(new Dimension(250, 25));
		// Re-evaluates the button on each key release, so typing or clearing the field enables or
		// disables Activate at once.
		codeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateButtonState();
			}
		});
		activateButton.setFont(new Font("Dialog", Font.BOLD, 14));
		activateButton.setOpaque(true);
		activateButton.setFocusPainted(false);
		activateButton.setText("Activate");
		activateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onActivateClicked(e);
			}
		});
		inputPanel.setBorder(inputBorder);
		inputPanel.setOpaque(false);
		buttonPanel.setBorder(outerBorder);
		buttonPanel.setOpaque(false);
		flowLayout.setAlignment(FlowLayout.CENTER);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		hintLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
		hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hintLabel.setText("Your code should look similar to this:");
		exampleLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
		exampleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		exampleLabel.setText("PPT00000-K0000-000 or PPT-M0000-K0000-000");
		statusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// A single space rather than an empty string keeps the label's row height, so the layout
		// does not jump when messages appear.
		statusLabel.setText(" ");
		buttonHolder.setBorder(buttonBorder);
		buttonHolder.setPreferredSize(new Dimension(150, 44));
		buttonHolder.setLayout(buttonLayout);
		buttonPanel.add(buttonHolder);
		inputPanel.add(codeField);
		this.add(titleLabel);
		this.add(inputPanel);
		this.add(hintLabel);
		this.add(exampleLabel);
		this.add(buttonPanel);
		this.add(statusLabel);
		buttonHolder.add(activateButton, BorderLayout.CENTER);
	}

	/**
	 * Counts untrimmed text, so a field holding only spaces still enables the button;
	 * onActivateClicked trims before checking.
	 */
	private void updateButtonState() {
		activateButton.setEnabled(codeField.getText().length() > 0);
	}

	/**
	 * Returns the serial after a leading PPT (case-insensitive), keeping the rest in its original
	 * case, or null. For example, PPT12345 gives 12345; a bare three-character PPT gives null
	 * because of the length test, and any other prefix gives null.
	 */
	private String extractPptSerial() {
		// extract serial number
		String sn = activationChecker.extractSN();
		if (sn.length() < 4) return null;

		return (sn.toUpperCase().startsWith("PPT")) ? sn.substring(3) : null;
	}

	/**
	 * Local path for codes carrying a computer ID; no server job runs. It restores the archived
	 * lessons, copies the code's expiration and the serial into security, then tells the parent
	 * completed_reinstall. A serial without the PPT prefix ends in cancelled instead.
	 */
	private void reactivateInstalled() {
		String sn = extractPptSerial();
		if (sn == null) {
			firePropertyChange("PanelState", "", "cancelled");
			return;
		}

		Clerk clerk = crew.getClerk();
		clerk.unArchiveLessonSeries(Constants.PPT_ARCHIVED_LSNS_FILENAME);
		Security security = crew.getSecurity();
		security.set3DToolsExpiration(activationChecker.getInstallationExpiration());
		security.setSN(sn);

		JOptionPane.showMessageDialog(
			this,
			"Your software has been successfully re-activated.",
			"iPAS PlugIn Manager",
			JOptionPane.INFORMATION_MESSAGE);

		// signal parent that we are done
		firePropertyChange("PanelState", "", "completed_reinstall");
	}

	/**
	 * Builds and starts a job with tasks in this order: open root, download system prefs, open the
	 * home account named from the serial plus .noname, download its prefs, pause, upload the
	 * prefs. For serial 12345 the account name is 12345.noname. The pause task's id is kept so
	 * jobListener knows when to run applyGroupInstall.
	 */
	private void startOnlineActivation() {
		String sn = extractPptSerial();
		if (sn == null) {
			firePropertyChange("PanelState", "", "cancelled");
			return;
		}

		Account homeAccount = new Account(sn + ".noname", "home");

		FTPJob job = new FTPJob(jobId, jobManager);
		job.addTask(FTPTask.createOpenRootDirectory(jobManager, "Connecting to a Drasanor server...", true));
		job.addTask(FTPTask.createDownloadSystemPrefsTask(jobManager));
		job.addTask(FTPTask.createOpenAccountTask(jobManager, homeAccount, true, false, "Opening account..."));
		job.addTask(FTPTask.createDownloadAccountPrefsTask(jobManager));
		pauseTaskId = job.addTask(FTPTask.createPauseTask("Getting account information..."));
		job.addTask(FTPTask.createUploadAccountPrefs(jobManager));

		// If start fails, the field and button that onActivateClicked disabled are restored so the
		// user can retry.
		try {
			job.start();
		}
		catch (FTPManagerException ex) {
			// currently busy... just tell user and abort
			JOptionPane.showMessageDialog(frame, "Currently busy.... Try again in a few minutes.");
			ex.printStackTrace();
			codeField.setEnabled(true);
			updateButtonState();
		}
	}

	/**
	 * Runs while the job is paused, on the prefs downloaded earlier. If the code's group status is
	 * not OK, it shows an error, tells the parent cancelled and returns false so the caller
	 * disconnects. Otherwise it bumps the group counter in those prefs and points the clerk at the
	 * opened account. It saves, restores the lessons, and records the expiration and the account
	 * ID as the serial.
	 */
	private boolean applyGroupInstall() {
		// ask the online account prefs if group code is still valid
		OnlineAccountPrefs prefs = jobManager.getOnlineAccountPrefs();
		if (!prefs.isGroupInstallStatusOK(activationChecker.getCode())) {
			JOptionPane.showMessageDialog(
				this,
				"The Group Activation Code is no longer valid.",
				"iPAS PlugIn Manager",
				JOptionPane.ERROR_MESSAGE);
			
			// signal parent that we are done
			firePropertyChange("PanelState", "", "cancelled");
			return false;
		}

		// increment the group install counter
		prefs.incrementGroupInstallCounter(activationChecker.getCode());

		// setup school account and login as usual
		Clerk clerk = crew.getClerk();
		clerk.setSchoolAccount(
			jobManager.getOpenedAccount().getAccountID(),
			jobManager.getOpenedAccount().getAccountName(),
			true);

		// overwrite user credentials if group is assigned a new alias
		if (!prefs.getPPTGroupName(activationChecker.getCode()).equalsIgnoreCase(".")) {
			clerk.setUserName(prefs.getPPTGroupName(activationChecker.getCode()));
			clerk.setUserPassword(prefs.getPPTGroupPwd(activationChecker.getCode()));
			clerk.setUserPasswordVisible(true);
		}

		clerk.saveChanges();

		// unarchive all of the PPT lessons
		clerk.unArchiveLessonSeries(Constants.PPT_ARCHIVED_LSNS_FILENAME);

		// change feature set to allow new options
		Security security = crew.getSecurity();
		security.set3DToolsExpiration(activationChecker.getInstallationExpiration());
		security.setSN(jobManager.getOpenedAccount().getAccountID());

		return true;
	}

	/**
	 * Normalizes the input, then checks validity, expiry and code type in that order. Input is
	 * trimmed and uppercased, and a PPT- prefix loses its dash, so " ppt-m1234-k5678-901" becomes
	 * PPTM1234-K5678-901. Each failed check shows a dialog and returns with the field still
	 * enabled. An EZ code also sends the parent to the EZ setup panel.
	 */
	private void onActivateClicked(ActionEvent e) {
		// get code from field and allow user to use dashes in the code (converted to PPT)
		String code = codeField.getText().trim().toUpperCase();
		if (code.startsWith("PPT-"))
			code = "PPT" + code.substring(4);

		// check the code for validity
		activationChecker = new EncryptChecker("", code, "");

		if (!activationChecker.isValid()) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid Code." + "  \n" + "Check your entry and try again.",
				"iPAS PlugIn Manager",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (activationChecker.hasInstallationExpiration() && activationChecker.isPastInstallationExpiration()) {
			JOptionPane.showMessageDialog(
				this,
				"This installation has expired." + "  \n" + "Check your entry and try again.",
				"iPAS PlugIn Manager",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// verify proper code type for this operation
		if (code.startsWith("EZ")) {
			JOptionPane.showMessageDialog(
				this,
				"This is an Easy Setup Code that can be used only after your purchase.",
				"iPAS PlugIn Manager",
				JOptionPane.ERROR_MESSAGE);

			// signal parent to switch to the EZ setup panel
			firePropertyChange("PanelState", "", "goto_ezSetupPanel");
			return;
		}

		// disable button while we are activating
		codeField.setEnabled(false);
		activateButton.setEnabled(false);

		// A code with a computer ID is reactivated locally; otherwise the account must be fetched
		// online.
		if (activationChecker.hasComputerID()) {
			// don't use account mode; simple reactivation for installed program
			reactivateInstalled();
		} else {
			// prepare to download account information from online account
			startOnlineActivation();
		}
	}

	public void decorate(Decorator decorator) {
	}

	/**
	 * Needs setup first, since jobManager is assigned there. Adds the listener so job events reach
	 * this panel while it is shown, and resets the field, status and button.
	 */
	public void start() {
		jobManager.addListener(jobListener);
		codeField.requestFocus();
		codeField.setEnabled(true);
		statusLabel.setText(" ");
		updateButtonState();
		blinkTimer.start();
	}

	/**
	 * Stops the blink and removes the listener, so a job still running no longer updates this
	 * panel.
	 */
	public void stop() {
		blinkTimer.stop();
		jobManager.removeListener(jobListener);
	}

	/**
	 * Takes the frame, crew and the crew's job manager from the activator; start and stop rely on
	 * the job manager.
	 */
	public void setup(Activator3D activator) throws Exception {
		super.setup(activator);
		frame = activator.getFrame();
		crew = activator.getCrew();
		jobManager = crew.getFTPJobManager();
	}

	/**
	 * Returns the checker from the last Activate click, or null if there has been none.
	 */
	public EncryptChecker getActivationCode() {
		return activationChecker;
	}
}
