/*
 * Shows a Swing registration form (name, address, city, state, ZIP, phone, email and an
 * email-permission checkbox), fills it from the Clerk obtained from the Crew and saves it back
 * there. The two-argument constructor builds the widgets with initUi, loads the stored values and
 * then checks whether the register button can be enabled. Key releases in any text field repeat
 * that check. Each of the three buttons saves the form and records which button was pressed;
 * outside code hooks in through setRegistrationListener and reads the choice with
 * getButtonPressed. asMail turns the current form and licence details from Security into a
 * registration Mail.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.articles.Mail;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.crew.Security;
import ipas.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.Utils;


public class RegistrationPanel extends JPanel
{
	public static int REGISTER_CLICKED	= 1;
	public static int POSTPONE_CLICKED	= 2;
	public static int SKIP_CLICKED		= 3;

	private Crew crew;

	private Frame frame;
	/**
	 * Stays 0 until one of the three button handlers runs, so 0 means no button has been pressed
	 * and matches none of the click constants.
	 */
	private int buttonPressed = 0;
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel titlePanel = new JPanel();
	private JbcBevelText titleText = new JbcBevelText();
	private JPanel buttonPanel = new JPanel();
	private JbcMetallicPushButton registerButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton neverButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton laterButton = new JbcMetallicPushButton();
	private Border emptyBorder;
	private JPanel centerPanel = new JPanel();
	private JTextField phoneField = new JTextField();
	private BoxLayout2 emailLayout = new BoxLayout2();
	private JCheckBox permissionCheckBox = new JCheckBox();
	private BoxLayout2 permissionLayout = new BoxLayout2();
	private BoxLayout2 phoneLayout = new BoxLayout2();
	private JPanel addressPanel = new JPanel();
	private JTextField zipField = new JTextField();
	private BoxLayout2 stateZipLayout = new BoxLayout2();
	private BoxLayout2 cityLayout = new BoxLayout2();
	private JPanel formPanel = new JPanel();
	private BoxLayout2 addressLayout = new BoxLayout2();
	private BoxLayout2 nameLayout = new BoxLayout2();
	private JPanel cityPanel = new JPanel();
	private JPanel emailPanel = new JPanel();
	private JPanel stateZipPanel = new JPanel();
	private JPanel namePanel = new JPanel();
	private JPanel permissionPanel = new JPanel();
	private JTextField addressField = new JTextField();
	private JTextField emailField = new JTextField();
	private JTextField cityField = new JTextField();
	private JPanel phonePanel = new JPanel();
	private JLabel emailLabel = new JLabel();
	private JLabel phoneLabel = new JLabel();
	private JLabel zipLabel = new JLabel();
	private JLabel stateLabel = new JLabel();
	private JLabel cityLabel = new JLabel();
	private JLabel addressLabel = new JLabel();
	private JLabel nameLabel = new JLabel();
	private JTextField stateField = new JTextField();
	private JTextField nameField = new JTextField();
	private VerticalFlowLayout formLayout = new VerticalFlowLayout();
	private Border formBorder;
	private JLabel registeredLabel = new JLabel();
	private BorderLayout titleLayout = new BorderLayout();
	private JPanel innerPanel = new JPanel();
	private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
	private BorderLayout rootLayout = new BorderLayout();


	/**
	 * Builds only the widgets: crew stays null and nothing is loaded, so asMail and the button
	 * handlers need the two-argument constructor. An exception from initUi is printed and
	 * swallowed, which can leave a partly built panel.
	 */
	public RegistrationPanel() 
	{
		try { initUi(); }
		catch(Exception ex) { ex.printStackTrace(); }
	}


	public RegistrationPanel(Frame frame, Crew crew) 
	{
		// Must run first so the widgets exist before loadRegistration writes into them.
		this();

		this.frame = frame;
		this.crew = crew;

		loadRegistration();
		// The null event is harmless because updateRegisterButton never reads it. If all seven
		// stored values are non-empty the button starts enabled; otherwise it keeps the disabled
		// state set in initUi.
		updateRegisterButton(null);
	}

  	/**
  	 * Layout order: the title sits on top, then the form inside innerPanel, then the button row,
  	 * stacked by a vertical flow. The permission box starts checked here, but loadRegistration
  	 * overrides it. Key listeners go only on the seven text fields, so toggling the checkbox never
  	 * changes the register button.
  	 */
  	private void initUi() throws Exception
	{
		emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
		formBorder = (BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),
            BorderFactory.createEmptyBorder(10,10,10,10)));
		contentPanel.setLayout(contentLayout);
		titleText.setText("iPAS Registration");
		titleText.setFont(new Font("Dialog", 0, 28));
		// Stays disabled until updateRegisterButton finds every text field non-empty.
		registerButton.setEnabled(false);
		registerButton.setActionCommand("register");
		registerButton.setFocusPainted(false);
		registerButton.setPreferredSize(new Dimension(130, 30));
		registerButton.setText("eMail My Registration");
		// This listener and the other two below are added before any listener passed to
		// setRegistrationListener.
		registerButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onRegisterClicked(e);
			}
		});
		neverButton.setActionCommand("never");
		neverButton.setFocusPainted(false);
		neverButton.setPreferredSize(new Dimension(130, 30));
		neverButton.setText("Never Register");
		neverButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onNeverClicked(e);
			}
		});
		laterButton.setActionCommand("later");
		laterButton.setFocusPainted(false);
		laterButton.setPreferredSize(new Dimension(130, 30));
		laterButton.setText("Register Later");
		laterButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onLaterClicked(e);
			}
		});
		buttonPanel.setBorder(emptyBorder);
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(549, 60));
		setLayout(rootLayout);
		contentPanel.setOpaque(false);
		titlePanel.setOpaque(false);
		titlePanel.setLayout(titleLayout);
		permissionCheckBox.setFont(new Font("Dialog", 0, 12));
		permissionCheckBox.setOpaque(false);
		permissionCheckBox.setSelected(true);
		permissionCheckBox.setText("It is okay to email update information and special offers.");
		addressPanel.setLayout(addressLayout);
		addressPanel.setOpaque(false);
		formPanel.setLayout(formLayout);
		formPanel.setBorder(formBorder);
		formPanel.setPreferredSize(new Dimension(400, 225));
		cityPanel.setLayout(cityLayout);
		cityPanel.setOpaque(false);
		emailPanel.setLayout(emailLayout);
		emailPanel.setOpaque(false);
		stateZipPanel.setLayout(stateZipLayout);
		stateZipPanel.setOpaque(false);
		namePanel.setLayout(nameLayout);
		namePanel.setOpaque(false);
		permissionPanel.setLayout(permissionLayout);
		permissionPanel.setOpaque(false);
		phonePanel.setLayout(phoneLayout);
		phonePanel.setOpaque(false);
		emailLabel.setFont(new Font("Dialog", 1, 12));
		emailLabel.setPreferredSize(new Dimension(100, 17));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setText("eMail Address: ");
		phoneLabel.setFont(new Font("Dialog", 1, 12));
		phoneLabel.setPreferredSize(new Dimension(100, 17));
		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Phone: ");
		zipLabel.setFont(new Font("Dialog", 1, 12));
		zipLabel.setText("   ZIP: ");
		stateLabel.setFont(new Font("Dialog", 1, 12));
		stateLabel.setPreferredSize(new Dimension(100, 17));
		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("State: ");
		cityLabel.setFont(new Font("Dialog", 1, 12));
		cityLabel.setPreferredSize(new Dimension(100, 17));
		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("City: ");
		addressLabel.setFont(new Font("Dialog", 1, 12));
		addressLabel.setPreferredSize(new Dimension(100, 17));
		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("Address: ");
		nameLabel.setFont(new Font("Dialog", 1, 12));
		nameLabel.setPreferredSize(new Dimension(100, 17));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("Name: ");
		formLayout.setAlignment(1);
		formLayout.setVgap(1);
		centerPanel.setOpaque(false);
		centerPanel.setLayout(centerLayout);
		setOpaque(false);
		registeredLabel.setFont(new Font("Dialog", 1, 12));
		registeredLabel.setForeground(new Color(0,201,0));
		registeredLabel.setHorizontalAlignment(SwingConstants.CENTER);
		registeredLabel.setText("A registration has already been sent.");
		cityField.setFont(new Font("Dialog", 0, 12));
		stateField.setFont(new Font("Dialog", 0, 12));
		zipField.setFont(new Font("Dialog", 0, 12));
		phoneField.setFont(new Font("Dialog", 0, 12));
		emailField.setFont(new Font("Dialog", 0, 12));
		nameField.setFont(new Font("Dialog", 0, 12));
		addressField.setFont(new Font("Dialog", 0, 12));
		centerLayout.setAlignment(1);
		innerPanel.setOpaque(false);
		contentPanel.add(titlePanel,BorderLayout.NORTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		buttonPanel.add(registerButton, null);
		buttonPanel.add(laterButton, null);
		buttonPanel.add(neverButton, null);
		centerPanel.add(innerPanel);
		centerPanel.add(buttonPanel);
		innerPanel.add(formPanel);
		namePanel.add(nameLabel, null);
		namePanel.add(nameField, null);
		formPanel.add(namePanel, null);
		addressPanel.add(addressLabel, null);
		addressPanel.add(addressField, null);
		formPanel.add(addressPanel, null);
		formPanel.add(cityPanel, null);
		cityPanel.add(cityLabel, null);
		cityPanel.add(cityField, null);
		formPanel.add(stateZipPanel, null);
		stateZipPanel.add(stateLabel, null);
		stateZipPanel.add(stateField, null);
		stateZipPanel.add(zipLabel, null);
		stateZipPanel.add(zipField, null);
		formPanel.add(phonePanel, null);
		phonePanel.add(phoneLabel, null);
		phonePanel.add(phoneField, null);
		formPanel.add(emailPanel, null);
		emailPanel.add(emailLabel, null);
		emailPanel.add(emailField, null);
		formPanel.add(permissionPanel, null);
		permissionPanel.add(permissionCheckBox, null);
		// Sits under the checkbox inside the form; loadRegistration makes it visible only when the
		// clerk reports that a registration was already sent.
		formPanel.add(registeredLabel);
		titlePanel.add(titleText, BorderLayout.CENTER);
		add(contentPanel, BorderLayout.CENTER);
		// Only key releases trigger the check. Text set in code, as loadRegistration does, fires
		// nothing, which is why the constructor calls updateRegisterButton itself.
		phoneField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		zipField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		addressField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		emailField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		cityField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		stateField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
		nameField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				updateRegisterButton(e);
			}
		});
	}



	/**
	 * A field with nothing stored falls back to an empty string, and the checkbox falls back to
	 * checked. The keys here are the same ones saveRegistration writes.
	 */
	private void loadRegistration()
	{
		Clerk clerk = crew.getClerk();
		nameField.setText(clerk.getRegistrationField("Name", ""));
		addressField.setText(clerk.getRegistrationField("Address", ""));
		cityField.setText(clerk.getRegistrationField("City", ""));
		stateField.setText(clerk.getRegistrationField("State", ""));
		zipField.setText(clerk.getRegistrationField("ZIP", ""));
		phoneField.setText(clerk.getRegistrationField("Phone", ""));
		emailField.setText(clerk.getRegistrationField("EMail", ""));
		permissionCheckBox.setSelected(clerk.getRegistrationField("Permission", true));

		registeredLabel.setVisible(clerk.isRegistered());
	}



	/**
	 * Writes every field whichever button was pressed, then calls saveChanges. So even "Never
	 * Register" keeps what the user typed for the next time the panel is loaded.
	 */
	private void saveRegistration()
	{
		Clerk clerk = crew.getClerk();

		clerk.setRegistrationField("Name", nameField.getText());
		clerk.setRegistrationField("Address", addressField.getText());
		clerk.setRegistrationField("City", cityField.getText());
		clerk.setRegistrationField("State", stateField.getText());
		clerk.setRegistrationField("ZIP", zipField.getText());
		clerk.setRegistrationField("Phone", phoneField.getText());
		clerk.setRegistrationField("EMail", emailField.getText());
		clerk.setRegistrationField("Permission", permissionCheckBox.isSelected());
		clerk.saveChanges();
	}



	/**
	 * Tests the fields in order and skips the rest after the first empty one. Only the length is
	 * tested, so a field holding a single space counts as filled.
	 */
	private boolean allFieldsFilled()
	{
		boolean okay = true;
		if (okay) okay = nameField.getText().length() != 0;
		if (okay) okay = addressField.getText().length() != 0;
		if (okay) okay = cityField.getText().length() != 0;
		if (okay) okay = stateField.getText().length() != 0;
		if (okay) okay = zipField.getText().length() != 0;
		if (okay) okay = phoneField.getText().length() != 0;
		if (okay) okay = emailField.getText().length() != 0;

		return okay;
	}



	/**
	 * For example, formatLine("ZIP", "12345") gives "ZIP: 12345" followed by Constants.LINEFEED.
	 * The title "***" with an empty value gives "***: " and a line break, which buildMessageBody
	 * uses as a divider.
	 */
	private String formatLine(String title, String value)
	{
		return new StringBuffer()
			.append(title)
			.append(": ")
			.append(value)
			.append(Constants.LINEFEED)
			.toString();
	}



	/**
	 * Three "***" lines frame the body: the first opens the user-entered block, the second
	 * separates it from the product, licence and platform block, and the third closes the message.
	 * Values are read from the widgets at call time, not from the clerk's stored registration.
	 */
	private String buildMessageBody()
	{
		Clerk clerk = crew.getClerk();
		Security security = crew.getSecurity();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(formatLine("***",			""));
		strBuf.append(formatLine("Name",		nameField.getText()));
		strBuf.append(formatLine("Address", 	addressField.getText()));
		strBuf.append(formatLine("City",		cityField.getText()));
		strBuf.append(formatLine("State",		stateField.getText()));
		strBuf.append(formatLine("ZIP",			zipField.getText()));
		strBuf.append(formatLine("Phone",		phoneField.getText()));
		strBuf.append(formatLine("Email",		emailField.getText()));

		// The checkbox is sent as "Reply: YES" or "Reply: NO".
		if (permissionCheckBox.isSelected())
			strBuf.append(formatLine("Reply",	"YES"));
		else
			strBuf.append(formatLine("Reply",	"NO"));

		strBuf.append(formatLine("***",			""));
		strBuf.append(formatLine("Application",	clerk.getApplicationName()));
		strBuf.append(formatLine("Product Code",	security.getProdCode()));
		strBuf.append(formatLine("VAR",				security.getVAR()));
		strBuf.append(formatLine("SN",				security.getSerialNumber()));
		strBuf.append(formatLine("Installed",		crew.getSecurity().getInstallDate()));
		strBuf.append(formatLine("Expires",			crew.getSecurity().getExpirationDate()));
		strBuf.append(formatLine("Version",			Constants.APPLICATION_PADDED_VERSION));

		// Any platform not detected as Macintosh is reported as Windows; the real OS name follows
		// on the next line.
		if (Utils.isMacintosh())
			strBuf.append(formatLine("Platform", "Macintosh"));
		else
			strBuf.append(formatLine("Platform", "Windows"));

		strBuf.append(formatLine("OS", System.getProperty("os.name")));

		// "CD: YES" is sent only when Security has the REQUIRED_CD_TO_RUN setting.
		if (security.isSecuritySet(Settings.REQUIRED_CD_TO_RUN))
			strBuf.append(formatLine("CD", "YES"));
		else
			strBuf.append(formatLine("CD", "NO"));

		strBuf.append(formatLine("***", ""));

		return strBuf.toString();
	}



	/**
	 * Only ever enables the button. Once all seven fields are filled it stays enabled even if a
	 * field is emptied later.
	 */
	private void updateRegisterButton(KeyEvent e)
	{
		if (allFieldsFilled())
			registerButton.setEnabled(true);
	}



	/**
	 * These handlers are added in initUi, before any listener from setRegistrationListener. A
	 * button calls its last-added listener first, so the outside listener runs before these; it
	 * reads getButtonPressed once the event is over, as CmdRegister does with invokeLater.
	 */
	private void onRegisterClicked(ActionEvent e)
	{
		// The form is saved before the choice is recorded; getButtonPressed then returns
		// REGISTER_CLICKED.
		saveRegistration();
		buttonPressed = REGISTER_CLICKED;
	}



	private void onLaterClicked(ActionEvent e)
	{
		// "Register Later" saves too; the choice is recorded as POSTPONE_CLICKED.
		saveRegistration();
		buttonPressed = POSTPONE_CLICKED;
	}



	private void onNeverClicked(ActionEvent e)
	{
		// "Never Register" also saves the form; the choice is recorded as SKIP_CLICKED.
		saveRegistration();
		buttonPressed = SKIP_CLICKED;
	}



	/**
	 * Uses the current widget contents: it neither saves the form nor checks that the fields are
	 * filled. The sender is the typed email address. The recipient is the demo registration
	 * address when Security reports any restriction, and the regular address otherwise.
	 */
	public Mail asMail()
	{
		Mail mail = new Mail(Mail.REGISTRATION);
		mail.setFrom(emailField.getText());
		if (crew.getSecurity().isAnyRestrictionSet())
			mail.setSendTo(Constants.PYGRAPHICS_DEMO_REG_EMAIL);
		else
			mail.setSendTo(Constants.PYGRAPHICS_REG_EMAIL);

		// Builds a subject such as "iPAS Registration (SN:" plus the serial number plus ")".
		mail.setSubject(new StringBuffer()
			.append("iPAS Registration")
			.append(" (SN:")
			.append(crew.getSecurity().getSerialNumber())
			.append(')').toString());
		mail.setMessage(buildMessageBody());

		return mail;
	}



	/**
	 * Returns REGISTER_CLICKED, POSTPONE_CLICKED or SKIP_CLICKED for the last button handled, or 0
	 * if no button has been pressed.
	 */
	public int getButtonPressed()
	{
		return buttonPressed;
	}



	/**
	 * The same listener goes on all three buttons; it can tell them apart by the action commands
	 * "register", "later" and "never". Calling this twice adds the listener twice, so it would
	 * then run twice per click.
	 */
	public void setRegistrationListener(ActionListener listener)
	{
		registerButton.addActionListener(listener);
		laterButton.addActionListener(listener);
		neverButton.addActionListener(listener);
	}



	/**
	 * true disables Later and Never, leaving register as the only choice, and register itself
	 * needs every field filled. false enables both. The register button is not touched here.
	 */
	public void setRequired(boolean required)
	{
		laterButton.setEnabled(!required);
		neverButton.setEnabled(!required);
	}



	/**
	 * Only the title colour follows the decorator, taken from its colorScheme.
	 */
	public void decorate(Decorator decorator)
	{
		titleText.setForeground(decorator.colorScheme);
	}
}
