/*
 * Shows a survey panel in the activation flow that asks for a group's name, city, country and
 * size, then e-mails the answers together with licence and online-account details. setup must run
 * first, because it stores the crew and pre-fills the city. start must run next, because it loads
 * the activation code that the install-limit checks use. Typing in either text field or picking a
 * size re-checks whether Continue may be enabled. Continue sends the mail, marks the registration
 * as skipped and fires a "PanelState" change to "completed" for whoever hosts the panel.
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.articles.Mail;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.crew.Mailer;
import ipas.crew.Security;
import ipas.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import jbc.beans.JbcMetallicPushButton;

import drasanor.ftp.manager.OnlineAccountPrefs;
import drasanor.toolkit.CountryCodes;
import drasanor.toolkit.EncryptChecker;
import drasanor.toolkit.Utils;

public class ActivateAccountEMail extends ActivateBasePanel
{
    private Frame frame;
    /**
     * Set in setup; the mail-building methods use it, so they fail if setup has not run.
     */
    private Crew crew;
    private CountryCodes countryCodes;
    /**
     * Set in start from the activator; makeMail and buildMessageBody pass its code to the
     * install-limit checks.
     */
    private EncryptChecker encryptChecker;

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel formPanel = new JPanel();
    private JPanel namePanel = new JPanel();
    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private BoxLayout2 boxLayout = new BoxLayout2();
    private VerticalFlowLayout formLayout = new VerticalFlowLayout();
    private JPanel cityPanel = new JPanel();
    private JLabel cityLabel = new JLabel();
    private JTextField cityField = new JTextField();
    private JPanel buttonPanel = new JPanel();
    private JbcMetallicPushButton continueButton = new JbcMetallicPushButton();
    private JPanel sizePanel = new JPanel();
    private JLabel sizeLabel = new JLabel();
    private JComboBox countryCombo = new JComboBox();
    private JPanel surveyPanel = new JPanel();
    private Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
    private Border topBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
    private JPanel buttonHolder = new JPanel();
    private JPanel messagePanel = new JPanel();
    private JTextArea messageArea = new JTextArea();
    private VerticalFlowLayout namePanelLayout = new VerticalFlowLayout();
    private VerticalFlowLayout cityPanelLayout = new VerticalFlowLayout();
    private VerticalFlowLayout messageLayout = new VerticalFlowLayout();
    private JPanel cityRow = new JPanel();
    /**
     * The no-argument GridLayout is a single row with as many columns as children, so the city
     * field and country combo split the row's width equally.
     */
    private GridLayout cityRowLayout = new GridLayout();
    private JComboBox sizeCombo = new JComboBox();
    private BorderLayout sizeLayout = new BorderLayout();
    private Border sizeBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);

    // Blinks the continue button between black and red.
    private Timer blinkTimer = new Timer(500, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // The check compares object references, so a foreground that is not the Color.black
            // instance turns black on the first tick. After that the colour alternates every 500
            // ms until stop is called.
            if (continueButton.getForeground() == Color.black)
                continueButton.setForeground(Color.red);
            else
                continueButton.setForeground(Color.black);
        }
    });

    public ActivateAccountEMail()
    {
        // Any failure here, such as an unreadable country-code file, is only printed. The panel is
        // still built, but its combos may be left empty or partly filled.
        try
        {
            initLayout();

            countryCodes = new CountryCodes("lib/settings/ISO3166 Country Codes.txt");
            countryCombo.setModel(new DefaultComboBoxModel(countryCodes));
            // Starts on the United States entry, so the country never needs a choice of its own
            // and is not part of the completeness check.
            countryCombo.setSelectedIndex(countryCodes.getUnitedStatesIndex());

            // The blank first entry stands for "no answer"; updateContinueState treats index 0 as
            // incomplete.
            sizeCombo.addItem("");
            sizeCombo.addItem("up to 100");
            sizeCombo.addItem("100 to 200");
            sizeCombo.addItem("200 to 300");
            sizeCombo.addItem("300 to 400");
            sizeCombo.addItem("over 400");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception
    {
        setLayout(mainLayout);
        setOpaque(false);

        formPanel.setLayout(formLayout);
        formPanel.setOpaque(false);
        // Width is fixed at 460 while the height may grow; the minimum height of 272 overrides the
        // small preferred height of 10.
        formPanel.setMaximumSize(new Dimension(460, 32767));
        formPanel.setMinimumSize(new Dimension(460, 272));
        formPanel.setPreferredSize(new Dimension(460, 10));
        centerPanel.setLayout(boxLayout);
        centerPanel.setOpaque(false);

        centerPanel.setMaximumSize(new Dimension(440, 280));
        centerPanel.setMinimumSize(new Dimension(440, 280));
        centerPanel.setPreferredSize(new Dimension(440, 280));
        nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setText("What is the name of your performing group (or school)?");
        nameField.setFont(new java.awt.Font("Dialog", 1, 12));
        nameField.setText("");
        // Key-released listeners on both text fields re-check completeness after every keystroke,
        // including deletions.
        nameField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                updateContinueState();
            }
        });
        boxLayout.setAxis(1);
        cityLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        cityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        cityLabel.setText("What city and country is your performing group (or school) located?");
        cityField.setFont(new java.awt.Font("Dialog", 1, 12));
        cityField.setText("");
        cityField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                updateContinueState();
            }
        });
        formLayout.setAlignment(1);
        formLayout.setHgap(0);
        formLayout.setVgap(10);
        namePanel.setLayout(namePanelLayout);
        cityPanel.setLayout(cityPanelLayout);
        namePanel.setOpaque(false);
        cityPanel.setOpaque(false);
        continueButton.setFont(new java.awt.Font("Dialog", 1, 14));
        continueButton.setPreferredSize(new Dimension(120, 30));
        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onContinue(e);
            }
        });
        buttonPanel.setBorder(topBorder);
        buttonPanel.setOpaque(false);
        sizeLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        sizeLabel.setMinimumSize(new Dimension(150, 16));
        sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        sizeLabel.setText("What is the approximate size of your performing group? ");
        sizePanel.setLayout(sizeLayout);
        sizePanel.setBorder(sizeBorder);
        sizePanel.setOpaque(false);
        countryCombo.setFont(new java.awt.Font("Dialog", 1, 12));
        surveyPanel.setBorder(bottomBorder);
        surveyPanel.setOpaque(false);
        buttonHolder.setBorder(BorderFactory.createRaisedBevelBorder());
        messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setText("To complete the activation, answer the following three survey questions and click \"Continue.\"");
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messagePanel.setLayout(messageLayout);
        messagePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        messagePanel.setPreferredSize(new Dimension(400, 50));
        cityRow.setLayout(cityRowLayout);
        namePanelLayout.setHgap(0);
        cityPanelLayout.setHgap(0);
        sizeCombo.setFont(new java.awt.Font("Dialog", 1, 12));
        // Selecting a size also re-checks completeness, so a pre-filled city counts once a size is
        // chosen.
        sizeCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                updateContinueState();
            }
        });
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(formPanel);
        formPanel.add(surveyPanel);
        surveyPanel.add(messagePanel);
        formPanel.add(namePanel);
        formPanel.add(cityPanel);
        formPanel.add(sizePanel);
        formPanel.add(buttonPanel);
        buttonPanel.add(buttonHolder);
        buttonHolder.add(continueButton);
        cityRow.add(cityField);
        cityRow.add(countryCombo);
        cityPanel.add(cityLabel);
        cityPanel.add(cityRow);
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        messagePanel.add(messageArea, null);
        // The label takes its width in WEST and the combo fills the rest of the row.
        sizePanel.add(sizeCombo, BorderLayout.CENTER);
        sizePanel.add(sizeLabel, BorderLayout.WEST);
    }

    private void updateContinueState()
    {
        // Continue is enabled only if the name and city are non-empty and a size other than the
        // blank entry is chosen. The text is not trimmed, so a single space counts. For example,
        // name "Band", city "" and size index 2 gives false.
        boolean complete = true;

        complete = nameField.getText().length() > 0 && complete;
        complete = cityField.getText().length() > 0 && complete;
        complete = sizeCombo.getSelectedIndex() > 0 && complete;

        continueButton.setEnabled(complete);
    }

    /**
     * Builds one "title: value" line ending in Constants.LINEFEED. With an empty value, for
     * example ("***", ""), the result is "***: " plus the line feed, which serves as a section
     * separator in the body.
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
     * Returns the visible text, such as "100 to 200". It is blank only if index 0 is selected,
     * which Continue normally prevents.
     */
    private String getGroupSize()
    {
        return (String)sizeCombo.getSelectedItem();
    }

    /**
     * Builds three sections separated by "***" lines: the user's answers, then licence and
     * platform details, then online-account and install-count status. The city and name are
     * trimmed, and the country is written as the two-letter code at the combo's selected index.
     */
    private String buildMessageBody()
    {
        Clerk clerk = crew.getClerk();
        Security security = crew.getSecurity();
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(formatLine("PPT Group Registration", ""));
        strBuf.append(formatLine("***", ""));
        strBuf.append(formatLine("Group Name", nameField.getText().trim()));
        strBuf.append(formatLine("Group City", cityField.getText().trim()));
        strBuf.append(formatLine("Group Country", countryCodes.codeAt(CountryCodes.CODE_A2, countryCombo.getSelectedIndex())));
        strBuf.append(formatLine("Group Size", getGroupSize()));
        strBuf.append(formatLine("Note", new StringBuffer().append("Group name should be similar to ").append(clerk.getUserName()).toString()));

        strBuf.append(formatLine("***", ""));
        strBuf.append(formatLine("Application", clerk.getApplicationName()));
        strBuf.append(formatLine("Product Code", security.getProdCode()));
        strBuf.append(formatLine("VAR", security.getVAR()));
        strBuf.append(formatLine("SN", security.getSerialNumber()));
        strBuf.append(formatLine("Installed", security.getInstallDate()));
        strBuf.append(formatLine("Expires", security.getExpirationDate()));
        strBuf.append(formatLine("Version", Constants.APPLICATION_PADDED_VERSION));

        if (Utils.isMacintosh())
            strBuf.append(formatLine("Platform", "Macintosh"));
        else
            strBuf.append(formatLine("Platform", "Windows"));
        strBuf.append(formatLine("OS", System.getProperty("os.name")));

        // Reports whether the settings require the CD to run.
        if (security.isSecuritySet(Settings.REQUIRED_CD_TO_RUN))
            strBuf.append(formatLine("CD", "YES"));
        else
            strBuf.append(formatLine("CD", "NO"));

        strBuf.append(formatLine("***", ""));
        OnlineAccountPrefs onlineAccountPrefs = crew.getFTPJobManager().getOnlineAccountPrefs();
        strBuf.append(formatLine("PPT Expires", security.get3DToolsExpirationDate(3)));
        strBuf.append(formatLine("PPT School Account", clerk.getSchoolAccount()));
        strBuf.append(formatLine("PPT Group Name", clerk.getUserName()));
        strBuf.append(formatLine("PPT Group Install", onlineAccountPrefs.getGroupInstallCountMsg(encryptChecker.getCode())));
        // This is the same install-limit test that makeMail uses for the subject. When the limit
        // is exceeded, the body carries the warning and the HOLD note, and otherwise "ok.".
        if (onlineAccountPrefs.isGroupInstallLimitExceeded(encryptChecker.getCode()))
        {
            strBuf.append(formatLine("PPT Install Count", "MAXIMUM INSTALLS EXCEEDED!!!"));
            strBuf.append(formatLine("Note", "Set Status to HOLD for this PPT:GRP entry in this online account."));
        }
        else
            strBuf.append(formatLine("PPT Install Count", "ok."));

        return strBuf.toString();
    }

/**
 * Create a mail message with the essential information we need from the user.
*/
    public Mail makeMail()
    {
        // The message is addressed to and sent from the same registration address constant.
        Mail mail = new Mail(Mail.STANDARD_EMAIL);

        mail.setSendTo(Constants.PYGRAPHICS_REG_EMAIL);
        mail.setFrom(Constants.PYGRAPHICS_REG_EMAIL);
        OnlineAccountPrefs onlineAccountPrefs = crew.getFTPJobManager().getOnlineAccountPrefs();
        String subject = new StringBuffer()
            .append("iPAS Group Registration")
            .append(" (Account:")
            .append(crew.getClerk().getSchoolAccount())
            .append(")")
            .toString();
        // When the install limit is exceeded, the subject gets a warning suffix. For school
        // account X, the subject becomes "iPAS Group Registration (Account:X) MAXIMUM INSTALLS
        // EXCEEDED!!!".
        if (onlineAccountPrefs.isGroupInstallLimitExceeded(encryptChecker.getCode()))
            subject = new StringBuffer()
                .append(subject)
                .append(" MAXIMUM INSTALLS EXCEEDED!!!")
                .toString();
        mail.setSubject(subject);
        mail.setMessage(buildMessageBody());

        return mail;
    }

    private void onContinue(ActionEvent e)
    {
        // The send is made with the NO_FEEDBACK flag and the given wait message.
        crew.getMailer().send(makeMail(), "Please wait, transmitting your activation.", Mailer.NO_FEEDBACK);
        // Marks the registration field "Skip" as true before announcing completion.
        crew.getClerk().setRegistrationField("Skip", true);

        // The old value "" differs from "completed", so listeners always receive the change.
        firePropertyChange("PanelState", "", "completed");
    }

    public void decorate(Decorator decorator)
    {
    }

    /**
     * Continue starts disabled even when setup has pre-filled the city, and it stays so until a
     * key release in a text field or a size selection re-evaluates the form. The blink timer runs
     * until stop is called.
     */
    public void start()
    {
        encryptChecker = activator.getActivationCode();
        continueButton.setEnabled(false);
        blinkTimer.start();
        nameField.requestFocus();
    }

    public void stop()
    {
        blinkTimer.stop();
    }

    /**
     * The base class stores the activator first, and start later reads the activation code from
     * it.
     */
    public void setup(Activator3D activator) throws Exception
    {
        super.setup(activator);

        frame = activator.getFrame();
        crew = activator.getCrew();
        // Pre-fills the city from the stored registration field "City", or with "" if there is
        // none.
        cityField.setText(crew.getClerk().getRegistrationField("City", ""));
    }
}
