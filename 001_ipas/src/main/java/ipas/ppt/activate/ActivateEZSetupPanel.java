/*
 * Lets the user enter an EZ setup code, checks it locally, and runs an online job that opens the
 * home account named by the code's serial and copies its group settings into the local clerk.
 * onEzSetupClicked builds the EncryptChecker kept in activationChecker, which the serial and
 * settings steps read later. The job on the shared FTPJobManager ends with a pause task; when it
 * starts, jobListener runs applyAccountSettings and resumes the job. Results go to the parent as
 * PanelState property changes. setup must precede start, and start and stop bracket the listener
 * and blink timer.
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;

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
import javax.swing.JTextArea;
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

public class ActivateEZSetupPanel extends ActivateBasePanel {

	private Frame frame;
	private Crew crew;
	private FTPJobManager jobManager;
	/**
	 * Identifies this panel's jobs; jobListener drops events whose job id differs.
	 */
	private long jobId = this.hashCode();
	/**
	 * Holds -1 until startOnlineActivation records the pause task of the job it builds.
	 */
	private long pauseTaskId = -1L;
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
	private JbcMetallicPushButton ezSetupButton = new JbcMetallicPushButton();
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
	private JPanel descriptionHolder = new JPanel();
	private JTextArea descriptionArea = new JTextArea();
	private BorderLayout descriptionLayout = new BorderLayout();
	private Border descriptionBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createBevelBorder(
			BevelBorder.RAISED,
			Color.white,
			Color.white,
			new Color(109, 109, 110),
			new Color(156, 156, 158)),
		BorderFactory.createEmptyBorder(5, 5, 5, 5));
	private JPanel headerPanel = new JPanel();
	private BorderLayout headerLayout = new BorderLayout();
	private Border headerBorder = BorderFactory.createEmptyBorder(15, 0, 0, 0);
	private JPanel descriptionWrapper = new JPanel();

	/**
	 * Toggles the label and button text between red and black every 500 ms. The reference test
	 * against Color.black means the first tick turns the initially red label black.
	 */
	private Timer blinkTimer =
		new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (statusLabel.getForeground() == Color.black) {
					ezSetupButton.setForeground(Color.red);
					statusLabel.setForeground(Color.red);
				} else {
					ezSetupButton.setForeground(Color.black);
					statusLabel.setForeground(Color.black);
				}
			}
		});

	private FTPManagerListener jobListener = new FTPManagerListenerAdapter() {

		public void taskStarted(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			statusLabel.setText("One moment. " + event.getProgressMessage());

			// applyAccountSettings has only a true return, so the job resumes once the settings
			// are copied.
			if (event.isTaskID(pauseTaskId)) {
				// applyAccountSettings() returns true if the account settings were applied
				boolean isValidInstall = applyAccountSettings();

				// resume the job after the automation sequence.
				if (isValidInstall) jobManager.resumeJob();
				else {
					jobManager.disconnect();
				}
			}
		}

		// Only the field is re-enabled here; the button follows on the next key release or start.
		// Finish and abort both report completed_group_install.
		public void jobFinished(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			codeField.setEnabled(true);

			// clear out status message
			statusLabel.setText(" ");

			// signal parent that we are done
			firePropertyChange("PanelState", "", "completed_group_install");
		}

		public void jobAborted(final FTPManagerEvent event) {
			if (!event.isJobID(jobId)) return;
			codeField.setEnabled(true);
			statusLabel.setText(" ");
			firePropertyChange("PanelState", "", "completed_group_install");
		}
	};

	/**
	 * Errors while laying out are printed and swallowed, so construction still completes.
	 */
	public ActivateEZSetupPanel() {
		try {
			initLayout();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Stacks the description box, title, field, hints, button and status label top to bottom in
	 * the vertical flow layout. The description sits in a bevelled box fixed at 420 by 65 inside a
	 * wrapper panel.
	 */
	private void initLayout() throws Exception {
		setOpaque(false);
		this.setOpaque(false);
		this.setLayout(flowLayout);

		titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Enter your EZ PPT Setup Code");
		codeField.setFont(new Font("Monospaced", Font.BOLD, 14));
		codeField.setPreferredSize(new Dimension(250, 25));
		codeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				updateButtonState();
			}
		});
		ezSetupButton.setFont(new Font("Dialog", Font.BOLD, 14));
		ezSetupButton.setOpaque(true);
		ezSetupButton.setFocusPainted(false);
		ezSetupButton.setText("EZ Setup");
		ezSetupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEzSetupClicked(e);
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
		exampleLabel.setText("EZ00000-000");
		statusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// A single space keeps the label's height, so the layout stays steady when status text
		// appears.
		statusLabel.setText(" ");
		buttonHolder.setBorder(buttonBorder);
		buttonHolder.setPreferredSize(new Dimension(150, 44));
		buttonHolder.setLayout(buttonLayout);
		descriptionArea.setFont(new Font("Dialog", Font.BOLD, 12));
		descriptionArea.setOpaque(false);
		descriptionArea.setEditable(false);
		descriptionArea.setText("Your director or drill designer may provide you with an Easy PPT Setup Code for setting up your program's online account information.  If you don't have this information right now, you can enter it later.");
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionHolder.setLayout(descriptionLayout);
		descriptionHolder.setBorder(descriptionBorder);
		descriptionHolder.setPreferredSize(new Dimension(420, 65));
		headerPanel.setLayout(headerLayout);
		headerPanel.setBorder(headerBorder);
		headerPanel.setOpaque(false);
		descriptionWrapper.setOpaque(false);
		buttonPanel.add(buttonHolder);
		inputPanel.add(codeField);
		buttonHolder.add(ezSetupButton, BorderLayout.CENTER);
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		this.add(descriptionWrapper);
		this.add(headerPanel);
		this.add(inputPanel);
		this.add(hintLabel);
		this.add(exampleLabel);
		this.add(buttonPanel);
		this.add(statusLabel);
		descriptionWrapper.add(descriptionHolder);
		descriptionHolder.add(descriptionArea, BorderLayout.CENTER);
	}

	/**
	 * Uses the untrimmed length, so spaces alone enable EZ Setup; the click handler trims.
	 */
	private void updateButtonState() {
		ezSetupButton.setEnabled(codeField.getText().length() > 0);
	}

	/**
	 * Returns what follows a leading EZ (case-insensitive), in its original case, or null. EZ12345
	 * gives 12345; a bare EZ fails the length test, and other prefixes give null.
	 */
	private String extractEzSerial() {
		// extract serial number
		String sn = activationChecker.extractSN();
		if (sn.length() < 3) return null;

		return (sn.toUpperCase().startsWith("EZ")) ? sn.substring(2) : null;
	}

	/**
	 * Queues these tasks: open root, download system prefs, open the home account named by the
	 * serial plus .noname, download its prefs, and a final pause task. No upload task is queued
	 * after the pause. Serial 12345 opens 12345.noname.
	 */
	private void startOnlineActivation() {
		String sn = extractEzSerial();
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

		// On a failed start, the field and button are restored so the user can retry.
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
	 * Runs during the pause with the prefs just downloaded. It sets the school account from the
	 * opened account, replaces the user name and password with the group's for this code, saves,
	 * and restores the archived lessons. Unlike applyGroupInstall, it makes no status check, keeps
	 * no counter and makes no change to security.
	 */
	private boolean applyAccountSettings() {
		// setup school account and login as usual
		OnlineAccountPrefs prefs = jobManager.getOnlineAccountPrefs();
		Clerk clerk = crew.getClerk();
		clerk.setSchoolAccount(
			jobManager.getOpenedAccount().getAccountID(),
			jobManager.getOpenedAccount().getAccountName(),
			true);

		// overwrite user credentials with the group's
		clerk.setUserName(prefs.getPPTGroupName(activationChecker.getCode()));
		clerk.setUserPassword(prefs.getPPTGroupPwd(activationChecker.getCode()));
		clerk.setUserPasswordVisible(true);
		clerk.saveChanges();

		// unarchive all of the PPT lessons
		clerk.unArchiveLessonSeries(Constants.PPT_ARCHIVED_LSNS_FILENAME);

		return true;
	}

	/**
	 * Input is trimmed and uppercased, and an EZ- prefix loses its dash, so " ez-12345-678"
	 * becomes EZ12345-678. An invalid or expired code shows a dialog and returns with the field
	 * enabled. Otherwise the field and button are disabled and the online job starts.
	 */
	private void onEzSetupClicked(ActionEvent e) {
		// get code from field and allow user to use dashes in the code (converted to EZ)
		String code = codeField.getText().trim().toUpperCase();
		if (code.startsWith("EZ-"))
			code = "EZ" + code.substring(3);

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

		// disable button while we are activating
		codeField.setEnabled(false);
		ezSetupButton.setEnabled(false);

		// prepare to download account information from online account
		startOnlineActivation();
	}

	public void decorate(Decorator decorator) {
	}

	/**
	 * Requires setup first for jobManager. Registers the listener for the time the panel is shown,
	 * and resets the field, status and button.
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
	 * Stops the blink and unregisters the listener, so a job still running no longer updates this
	 * panel.
	 */
	public void stop() {
		blinkTimer.stop();
		jobManager.removeListener(jobListener);
	}

	/**
	 * Stores the frame, crew and the crew's job manager used by start and stop.
	 */
	public void setup(Activator3D activator) throws Exception {
		super.setup(activator);
		frame = activator.getFrame();
		crew = activator.getCrew();
		jobManager = crew.getFTPJobManager();
	}

	/**
	 * Returns the checker from the latest EZ Setup click, or null before one.
	 */
	public EncryptChecker getActivationCode() {
		return activationChecker;
	}
}
