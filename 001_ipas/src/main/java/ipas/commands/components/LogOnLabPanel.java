/*
 * Builds a log-in form that takes either a student ID with a password or just a name, plus an
 * instrument, and turns the entries into a PerformerProfile. A working panel needs the Performance
 * constructor, which supplies the crew, performer list and instrument model and picks the starting
 * mode from the clerk's school account. Key releases in the two text fields, routed through the
 * adapter classes at the end, re-check whether the log-in button may be enabled, and the mode
 * button flips between ID and name entry. Callers attach a listener to that button and read the
 * entries through the getters or getUser.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Performance;
import ipas.crew.Crew;
import ipas.equipment.InstrumentList;
import ipas.performers.PerformerProfile;
import ipas.performers.PerformerProfileList;
import ipas.performers.Performers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

public class LogOnLabPanel extends JPanel {

	private VerticalFlowLayout mainLayout = new VerticalFlowLayout();
	private JPanel outerPanel = new JPanel();
	private JbcBevelText titleText = new JbcBevelText();
	private Border panelBorder;
	private Frame mainFrame;
	private Border emptyBorder;
	private Border headerBorder;
	private JPanel buttonPanel = new JPanel();
	private BorderLayout headerLayout = new BorderLayout();
	private BorderLayout cardLayout = new BorderLayout();
	private JbcEllipticPushButton logInButton = new JbcEllipticPushButton();
	private JPanel loginPanel = new JPanel();
	private JbcBevelText instructionText = new JbcBevelText();
	private JPanel headerPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private Performers performers;
	private JPanel notePanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private Crew crew;
	private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
	private ListSelectionModel selectionModel;
	JPanel jPanel2 = new JPanel();
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	JPanel jPanel3 = new JPanel();
	JLabel lblStudentID = new JLabel();
	JTextField tbID = new JTextField();
	JPanel passwordPanel = new JPanel();
	JLabel lblPassword = new JLabel();
	JPanel jPanel5 = new JPanel();
	JLabel jLabel3 = new JLabel();
	JComboBox cbInstrument = new JComboBox();
	JPasswordField tbPassword = new JPasswordField();
	BoxLayout2 boxLayout21 = new BoxLayout2();
	BoxLayout2 boxLayout22 = new BoxLayout2();
	BoxLayout2 boxLayout23 = new BoxLayout2();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel7 = new JPanel();
	JButton btnChangeMode = new JButton();
	JLabel jLabel4 = new JLabel();
	JPanel jPanel8 = new JPanel();
	VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
	boolean logInByID = true;

	/**
	 * Single-column table model listing each performer profile as its toString text; its
	 * constructor reads the outer performers field, so it must be created only after the
	 * Performance constructor has set it, or it throws NullPointerException.
	 */
	public class ListModel extends AbstractTableModel {

		PerformerProfileList list;

		public ListModel()
		{
			list = performers.getPerformerList();
		}

		public int getColumnCount() { return 1; }
		public int getRowCount() { return list.size(); }
		public String getColumnName(int col) { return null; }

		public Object getValueAt(int row, int col) {
			return list.elementAt(row).toString();
		}
	}

	/**
	 * Builds only the widgets; crew and performers stay null, so updateLoginMode and getUser throw
	 * NullPointerException on a panel built by this constructor alone.
	 */
	public LogOnLabPanel() {
		try	{
			initComponents();
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public LogOnLabPanel(Performance performance) {
		this();
		mainFrame = performance.getMainFrame();
		crew = performance.getCrew();
		performers = performance.getPerformers();
		crew.getDecorator().setupStageFont(titleText, 24);
		InstrumentList instruments = performance.getInstruments().getInstrumentList();
		cbInstrument.setModel(instruments);

		// With a school account the form starts in ID mode; without one it starts in name mode and
		// updateLoginMode hides the south panel holding the switch button, so the user stays in
		// name mode.
		updateLoginMode(crew.getClerk().hasSchoolAccount());
	}

	private void initComponents() throws Exception {
		panelBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED,
				Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		emptyBorder = BorderFactory.createEmptyBorder();
		headerBorder = BorderFactory.createEmptyBorder(0,0,10,0);
		setLayout(mainLayout);

		mainLayout.setAlignment(FlowLayout.CENTER);
		mainLayout.setVgap(20);
		mainLayout.setHorizontalFill(true);
		mainLayout.setVerticalFill(false);
		outerPanel.setOpaque(false);
		outerPanel.setPreferredSize(new Dimension(475, 245));
		setBackground(Color.gray);
		setOpaque(false);
		titleText.setText("");
		titleText.setFont(new Font("Dialog", Font.PLAIN, 24));
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(115, 53));
		logInButton.setBorderPainted(false);
		// Starts disabled; only updateAcceptButton enables it once the required fields have text.
		logInButton.setEnabled(false);
		logInButton.setPreferredSize(new Dimension(110, 110));
		logInButton.setText("LOG IN");
		logInButton.setFont(new java.awt.Font("Dialog", 1, 14));
		loginPanel.setBackground(Color.lightGray);
		loginPanel.setBorder(panelBorder);
		loginPanel.setMinimumSize(new Dimension(450, 47));
		loginPanel.setPreferredSize(new Dimension(420, 220));
		loginPanel.setLayout(cardLayout);
		instructionText.setRaisedBevel(false);
		instructionText.setText("Enter your log in information.");
		instructionText.setToolTipText("");
		instructionText.setFont(new Font("Dialog", Font.PLAIN, 24));
		headerPanel.setBorder(headerBorder);
		headerPanel.setOpaque(false);
		headerPanel.setLayout(headerLayout);
		southPanel.setBorder(emptyBorder);
		southPanel.setOpaque(false);
		southPanel.setLayout(southLayout);
		notePanel.setOpaque(false);
		notePanel.setPreferredSize(new Dimension(609, 55));
		notePanel.setLayout(verticalFlowLayout4);
		buttonLayout.setAlignment(FlowLayout.CENTER);
		buttonLayout.setHgap(0);
		buttonLayout.setVgap(0);
		jPanel2.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanel2.setLayout(verticalFlowLayout3);
		lblStudentID.setPreferredSize(new Dimension(85, 15));
		lblStudentID.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStudentID.setText("Student ID: ");
		tbID.setMaximumSize(new Dimension(120, 2147483647));
		tbID.setPreferredSize(new Dimension(120, 20));
		tbID.addKeyListener(new LogOnLabPanel_tbID_keyAdapter(this));
		lblPassword.setPreferredSize(new Dimension(85, 15));
		lblPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPassword.setText("Password:  ");
		jLabel3.setPreferredSize(new Dimension(85, 15));
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText("Instrument:  ");
		tbPassword.setMaximumSize(new Dimension(80, 2147483647));
		tbPassword.setPreferredSize(new Dimension(80, 22));
		tbPassword.addKeyListener(new LogOnLabPanel_tbPassword_keyAdapter(this));
		jPanel3.setLayout(boxLayout21);
		passwordPanel.setLayout(boxLayout22);
		jPanel5.setLayout(boxLayout23);
		verticalFlowLayout3.setAlignment(1);
		btnChangeMode.setFocusPainted(false);
		btnChangeMode.setText("Log me in WITHOUT a Student ID");
		btnChangeMode.addActionListener(new LogOnLabPanel_btnChangeMode_actionAdapter(this));
		jLabel4.setFont(new java.awt.Font("Dialog", 0, 9));
		jLabel4.setForeground(Color.red);
		jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel4.setText("Note: Without a Student ID, your grades cannot be sent to the online school account.");
		verticalFlowLayout4.setAlignment(2);
		verticalFlowLayout4.setVgap(0);
		jPanel8.setOpaque(false);
		// Form layout inside loginPanel: button to the east, note and mode switch to the south,
		// instructions to the north, and the ID, password and instrument rows in the centre.
		loginPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(logInButton, null);
		loginPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(notePanel, BorderLayout.CENTER);
		notePanel.add(jLabel4, null);
		notePanel.add(jPanel8, null);
		jPanel8.add(btnChangeMode, null);
		loginPanel.add(headerPanel, BorderLayout.NORTH);
		headerPanel.add(instructionText, BorderLayout.CENTER);
		loginPanel.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel3, null);
		jPanel3.add(lblStudentID, null);
		jPanel3.add(tbID, null);
		jPanel3.add(jPanel7, null);
		jPanel2.add(passwordPanel, null);
		passwordPanel.add(lblPassword, null);
		passwordPanel.add(tbPassword, null);
		passwordPanel.add(jPanel6, null);
		jPanel2.add(jPanel5, null);
		jPanel5.add(jLabel3, null);
		jPanel5.add(cbInstrument, null);
		outerPanel.add(loginPanel, null);
		this.add(titleText, null);
		this.add(outerPanel, null);
		outerPanel.setVisible(true);
	}

	/**
	 * Sets the mode flag read by getID, getName and isLoginIDMode, relabels the first field and
	 * the switch button, shows the password row only in ID mode, and clears both text fields so a
	 * value typed in one mode is not carried into the other.
	 */
	private void updateLoginMode(boolean logInByID) {
		this.logInByID = logInByID;
		if (logInByID) {
			lblStudentID.setText("Student ID: ");
			btnChangeMode.setText("Log me in WITHOUT a Student ID");
			passwordPanel.setVisible(true);
			tbID.setText("");
			tbPassword.setText("");
		} else {
			lblStudentID.setText("Name: ");
			btnChangeMode.setText("I have an iPAS Student ID");
			passwordPanel.setVisible(false);
			tbID.setText("");
			tbPassword.setText("");
		}

		// The switch to the other mode is offered only when the clerk has a school account.
		southPanel.setVisible(crew.getClerk().hasSchoolAccount());
	}

	void btnChangeMode_actionPerformed(ActionEvent e) {
		updateLoginMode(!(logInByID));
	}

	private void updateAcceptButton() {
		// A visible password row means ID mode: then both the ID and the trimmed password must be
		// non-empty, e.g. ID 1234 with a password of three spaces leaves the button disabled; in
		// name mode a non-empty first field suffices.
		if (passwordPanel.isVisible())
			logInButton.setEnabled((tbID.getText().length() > 0) &&
							 				(this.getPassword().length() > 0));
		else
			logInButton.setEnabled(tbID.getText().length() > 0);
	}

	void tbID_keyReleased(KeyEvent e) {
		updateAcceptButton();
	}

	void tbPassword_keyReleased(KeyEvent e) {
		updateAcceptButton();
	}

	public void setTitle(String heading) {
		// An empty heading hides the title instead of showing a blank bevel.
		titleText.setVisible(heading.length() > 0);
		titleText.setText(heading);
	}

	public void addAcceptButtonListener(ActionListener listener) {
		logInButton.addActionListener(listener);
	}

	public void removeAcceptButtonListener(ActionListener listener) {
		logInButton.removeActionListener(listener);
	}

	public String getPassword() {
		// Copies the char array into a String and trims surrounding whitespace, so the value
		// checked in updateAcceptButton and passed to profiles has no leading or trailing spaces.
		return new String(tbPassword.getPassword()).trim();
	}

	/**
	 * The first field holds an ID only in ID mode, so name mode returns an empty string here.
	 */
	public String getID() {
		if (logInByID)
			return tbID.getText().trim();
		else
			return "";
	}

	/**
	 * Overrides Component.getName, so any caller asking this panel for its component name receives
	 * the typed name in name mode and an empty string in ID mode.
	 */
	public String getName() {
		if (!logInByID)
			return tbID.getText().trim();
		else
			return "";
	}

	public String getInstrumentName() {
		return cbInstrument.getSelectedItem().toString();
	}

	public void clearPassword() {
		tbPassword.setText("");
	}

	public boolean isLoginIDMode() {
		return logInByID;
	}

	/**
	 * A non-empty name argument replaces the field's name; otherwise getName is used, which is
	 * empty in ID mode. E.g. in ID mode getUser("") builds a profile with name "", the typed ID,
	 * the password and the instrument.
	 */
	public PerformerProfile getUser(String name) {
		PerformerProfile profile;
		if (name.length() != 0)
			profile = new PerformerProfile(performers.getPerformerList(),
													 name, this.getID(), this.getPassword(), this.getInstrumentName());
		else
			profile = new PerformerProfile(performers.getPerformerList(),
													 this.getName(), this.getID(), this.getPassword(), this.getInstrumentName());
		return profile;
	}
}

/**
 * Forwards the mode button's clicks to btnChangeMode_actionPerformed, which toggles the mode.
 */
class LogOnLabPanel_btnChangeMode_actionAdapter implements java.awt.event.ActionListener {
	LogOnLabPanel adaptee;

	LogOnLabPanel_btnChangeMode_actionAdapter(LogOnLabPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnChangeMode_actionPerformed(e);
	}
}

/**
 * Re-evaluates the log-in button after each key release in the first field.
 */
class LogOnLabPanel_tbID_keyAdapter extends java.awt.event.KeyAdapter {
	LogOnLabPanel adaptee;

	LogOnLabPanel_tbID_keyAdapter(LogOnLabPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void keyReleased(KeyEvent e) {
		adaptee.tbID_keyReleased(e);
	}
}

/**
 * Does the same for the password field.
 */
class LogOnLabPanel_tbPassword_keyAdapter extends java.awt.event.KeyAdapter {
	LogOnLabPanel adaptee;

	LogOnLabPanel_tbPassword_keyAdapter(LogOnLabPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void keyReleased(KeyEvent e) {
		adaptee.tbPassword_keyReleased(e);
	}
}
