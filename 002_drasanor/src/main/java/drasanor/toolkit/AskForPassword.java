/*
 * Guards access behind a password kept in an IniFile under section "User": key "p" holds the
 * password, "q" the recovery question and "a" its answer. verify() returns true at once when no
 * password is stored; otherwise it shows the dialog and returns the passed flag once the dialog is
 * hidden. Okay compares the typed text and allows a limited number of misses. Forgot asks the
 * stored question and, on a matching answer, opens NewPassword, passing if the password is then
 * empty. verify needs settings, which only the constructors taking an IniFile set.
 */
package drasanor.toolkit;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import jbc.beans.JbcBevelText;

public class AskForPassword extends JDialog {

	// GUI variables
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPasswordField tbPassword = new JPasswordField();
	JPanel jPanel5 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton btnOkay = new JButton();
	JButton btnCancel = new JButton();
	JbcBevelText jbcBevelText1 = new JbcBevelText();

	int result = -1;
	IniFile settings;
	/**
	 * The outcome verify() returns after the dialog closes; each button handler sets it before
	 * hiding the dialog.
	 */
	boolean passed = false;
	JPanel jPanel6 = new JPanel();
	JButton btnForgot = new JButton();
	Frame frame;
	/**
	 * Number of wrong entries left before the dialog closes with passed false; starting from 3,
	 * the count goes 2, 1, then 0 on the third miss, which closes it.
	 */
	int attemptsAllowed = 3;
	/**
	 * Tracks the value last given to setForgetPasswordEnabled, which also shows or hides the
	 * Forgot button.
	 */
	boolean forgetPasswordEnabled = true;

	////////////////////////////////////////////////////////////////////////////////////////

	// Base constructor that builds the dialog
	public AskForPassword(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// Layout failures are only printed, so construction still finishes and returns a dialog.
		try {
			initComponents();
			
			pack();
			Utils.centerDialog(frame, this);		// center on screen
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public AskForPassword() { this(null, "", false); }

	// Modal dialog that checks against the given settings
	public AskForPassword(Frame frame, IniFile settings) {
		// Modal, so setVisible(true) in verify() blocks until a handler hides the dialog.
		this(frame, "", true);

		this.settings = settings;
		this.frame = frame;

		setTitle("Examplesoft Security");
		// Makes Enter in the password field trigger Okay.
		getRootPane().setDefaultButton(btnOkay);
	}

	// Same as above with an application name for the title and a message
	public AskForPassword(Frame frame, IniFile settings, String applicationName, String msg) {
		this(frame, settings);

		// A null name keeps the title set by the two-argument constructor.
		if (applicationName != null) setTitle(applicationName + " Security");
 		// Replaces the default prompt that initComponents sets.
 		jbcBevelText1.setText(msg);
	}

	////////////////////////////////////////////////////////////////////////////////////////

	// Component initialization
	private void initComponents() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel3.setLayout(verticalFlowLayout1);
		tbPassword.setPreferredSize(new Dimension(125, 22));
		tbPassword.setText("");
		jPanel2.setLayout(borderLayout2);
		btnOkay.setPreferredSize(new Dimension(80, 23));
		btnOkay.setFocusPainted(false);
		btnOkay.setText("Okay");
		btnOkay.addActionListener(new Password_btnOkay_actionAdapter(this));
		btnCancel.setPreferredSize(new Dimension(80, 23));
		btnCancel.setFocusPainted(false);
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new Password_btnCancel_actionAdapter(this));
		jbcBevelText1.setFont(new Font("Dialog", 0, 18));
		jbcBevelText1.setText("Enter your password.");
		btnForgot.setFont(new Font("Dialog", 0, 9));
		btnForgot.setFocusPainted(false);
		btnForgot.setText("Forgot you password?");
		btnForgot.addActionListener(new Password_btnForgot_actionAdapter(this));
		jPanel3.setPreferredSize(new Dimension(400, 100));
		verticalFlowLayout1.setAlignment(1);
		verticalFlowLayout1.setHgap(5);
		verticalFlowLayout1.setHorizontalFill(true);
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.NORTH);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jPanel5, BorderLayout.EAST);
		jPanel5.add(btnOkay, null);
		jPanel5.add(btnCancel, null);
		panel1.add(jPanel3, BorderLayout.CENTER);
		jPanel4.add(tbPassword, null);
		jPanel3.add(jPanel4, null);
		jPanel3.add(jPanel6, null);
		jPanel6.add(btnForgot, null);
		jPanel1.add(jbcBevelText1, null);
	}

	// Verifies that the password is correct
	public boolean verify() {

		if (settings.getEncodedLine("User", "p", "").length() == 0) return true;		// no password set, nothing to check

		// Returns only after Okay, Cancel, running out of attempts or a successful reset hides the
		// dialog.
		setVisible(true);
		return passed;
	}

	void btnCancel_actionPerformed(ActionEvent e) {
		passed = false;
		setVisible(false);
	}

	void btnOkay_actionPerformed(ActionEvent e) {
		// getPassword returns a char array, which is turned into a String for the comparison.
		String test = new String(tbPassword.getPassword());
		// The comparison is case-sensitive, so the password must match exactly.
		passed = test.equals(settings.getEncodedLine("User", "p", ""));

		if (passed) setVisible(false);
		else {
			JOptionPane.showMessageDialog(frame, "Incorrect password.");

			if (--attemptsAllowed <= 0) setVisible(false);		// out of attempts
		}
	}

	void btnForgot_actionPerformed(ActionEvent e) {
		String question = settings.getEncodedLine("User", "q", "");
		String answer;

		// Returns null if the user cancels the input box; the check below then skips the reset.
		answer = JOptionPane.showInputDialog(frame, question, "Password Verification", JOptionPane.QUESTION_MESSAGE);

		String storedAnswer = settings.getEncodedLine("User", "a", "");
		// An empty stored answer never matches, so no reset happens unless an answer is on file;
		// unlike the password, the answer is compared ignoring case.
		if (answer != null && storedAnswer.length() > 0 && answer.equalsIgnoreCase(storedAnswer)) {
			JOptionPane.showMessageDialog(frame, "The password has been reset so you can enter a new password.");

			// Update the password
			NewPassword np = new NewPassword(frame, settings);
			np.setVisible(true);

			if (settings.getLine("User", "p", "").length() == 0) {		// no password set after the reset
				passed = true;
				setVisible(false);
			}
		}
	}

	// Use this to allow the forget password button
	public void setForgetPasswordEnabled(boolean enabled) {
		this.forgetPasswordEnabled = enabled;
		btnForgot.setVisible(enabled);
	}

}
