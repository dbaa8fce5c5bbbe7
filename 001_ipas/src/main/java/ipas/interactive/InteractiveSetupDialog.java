/*
 * Collects a school online account name and a combined "server-account" ID, stores them on the
 * clerk and then verifies them through the librarian. Layout is built once in initComponents;
 * typing in either field enables Save, and Save writes the values to the clerk and starts a
 * one-task librarian run. The outcome comes back through a listener. Success sets the okay flag,
 * failure clears the clerk's account and server ID, and either way the dialog hides, so a caller
 * shows it modally and then reads isOkayPressed.
 */
package ipas.interactive;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.toolkit.Browser;
import drasanor.toolkit.Utils;

public class InteractiveSetupDialog extends JDialog 
{
    /**
     * Receives the account name, ID and server ID on Save and is cleared on abort; it stays null
     * unless the Crew constructor ran, so Save only works on dialogs built that way.
     */
    private Clerk clerk;
    private Frame parentFrame;
    private IPasLibrarian librarian;
    /**
     * Taken when the dialog object is created and passed to createNewTaskList on every
     * verification, so repeated attempts from one dialog reuse the same value.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Replaced on each verification and removed again by whichever of the finish or abort handlers
     * runs.
     */
    private IPasLibrarianListener librarianListener = null;
    /**
     * Becomes true only after the librarian finishes the task list; Skip and an aborted check
     * leave it false.
     */
    private boolean okPressed = false;
    
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JButton saveButton = new JButton();
    private JButton skipButton = new JButton();
    private JbcBevelText titleLabel = new JbcBevelText();
    private JTextArea descriptionArea = new JTextArea();
    private VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
    private JPanel accountNamePanel = new JPanel();
    private JLabel accountNameLabel = new JLabel();
    private JPanel accountIdPanel = new JPanel();
    private JLabel accountIdLabel = new JLabel();
    private JTextField accountNameField = new JTextField();
    private JTextField accountIdField = new JTextField();
    private JPanel accountNameFiller = new JPanel();
    private JPanel accountIdFiller = new JPanel();
    private BoxLayout2 accountNameLayout = new BoxLayout2();
    private BoxLayout2 accountIdLayout = new BoxLayout2();
    private JTextArea warningArea = new JTextArea();
    private JPanel buttonBarPanel = new JPanel();
    private BorderLayout buttonPanelLayout = new BorderLayout();
    private GridLayout buttonBarLayout = new GridLayout();
    private Border emptyBorder;
    private JButton browseButton = new JButton();
    private JPanel browsePanel = new JPanel();
    
    /**
     * Builds, packs and centers the dialog; an exception from building the layout is only printed,
     * so the dialog can still be returned partly built.
     */
    public InteractiveSetupDialog(Frame parent, String title, boolean modal) 
    {
        super(parent, title, modal);
        
        try 
        {
            initComponents();
            pack();
            Utils.centerDialog(parent, this);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    public InteractiveSetupDialog() {
        this(null, "", false);
    }
    
    /**
     * Always modal. The clerk, frame and librarian are assigned after the chained constructor has
     * already built and packed the layout.
     */
    public InteractiveSetupDialog(Frame parent, Crew crew) 
    {
        this(parent, "iPAS Online Manager", true);
        clerk = crew.getClerk();
        parentFrame = parent;
        librarian = crew.getLibrarian();
        
        // if installation is running with restricted FTP, we don't have access to online
        if(crew.getSecurity().isRestrictionSet(Settings.FTP_RESTRICTION)) 
        {
            // The fields are disabled, so the user cannot type into them; since Save starts
            // disabled and is only enabled by key releases in these fields, the user can only
            // leave with Skip.
            accountNameField.setText("Restricted Installation - Not Accessable");
            accountNameField.setEnabled(false);
            accountIdField.setEnabled(false);
        }
    }
    
    private void initComponents() throws Exception 
    {
        emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);

        mainPanel.setLayout(mainLayout);
        // Save starts disabled; only the two key-release handlers turn it on.
        saveButton.setEnabled(false);
        saveButton.setText("Save");
        saveButton.addActionListener(new InteractiveSetupDialog_btnSave_actionAdapter(this));
        skipButton.setText("Skip");
        skipButton.addActionListener(new InteractiveSetupDialog_btnSkip_actionAdapter(this));
        titleLabel.setFont(new Font("Dialog", 0, 24));
        titleLabel.setText("Online School Account Setup");
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setMargin(new Insets(0, 20, 0, 20));
        descriptionArea.setText(
        	"If your school has an iPAS Online School Account, you can use special online iPAS features.\n" +
            "   1) Automatically pick up your class assignments and \n" +
        	"        teachers custom lessons online.\n" +
        	"   2) See your classes top 10 performers on each lesson.\n" +
        	"   3) See class announcements and teachers notes.\n" +
        	"   4) Automatically turn in your assignment results and recordings, downloaded\n" +
        	"        directly into the iPAS Student Manager on your teachers computer.");
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        centerPanel.setLayout(verticalFlowLayout);
        accountNameLabel.setForeground(Color.black);
        accountNameLabel.setMaximumSize(new Dimension(110, 15));
        accountNameLabel.setPreferredSize(new Dimension(150, 15));
        accountNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountNameLabel.setText("School Account Name:  ");
        accountIdLabel.setPreferredSize(new Dimension(150, 15));
        accountIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountIdLabel.setText("School Account ID:  ");
        // A maximum height of Integer.MAX_VALUE leaves the row free to stretch vertically while
        // the width is capped at 300.
        accountNameField.setMaximumSize(new Dimension(300, 2147483647));
        accountNameField.setPreferredSize(new Dimension(300, 20));
        accountNameField.setText("");
        accountNameField.addKeyListener(new InteractiveSetupDialog_tbName_keyAdapter(this));
        accountIdField.setMaximumSize(new Dimension(100, 2147483647));
        accountIdField.setPreferredSize(new Dimension(100, 20));
        accountIdField.setText("");
        accountIdField.addKeyListener(new InteractiveSetupDialog_tbID_keyAdapter(this));
        accountNamePanel.setLayout(accountNameLayout);
        accountIdPanel.setLayout(accountIdLayout);
        warningArea.setFont(new Font("Dialog", 1, 12));
        warningArea.setForeground(Color.red);
        warningArea.setOpaque(false);
        warningArea.setRequestFocusEnabled(true);
        warningArea.setEditable(false);
        warningArea.setMargin(new Insets(0, 20, 10, 20));
        warningArea.setText("Your teacher will provide you with your school's account name and ID.  If you don't have the information right now, click Skip.");
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonBarPanel.setLayout(buttonBarLayout);
        buttonBarPanel.setPreferredSize(new Dimension(150, 23));
        buttonPanel.setBorder(emptyBorder);
        browseButton.setText("Click here for details");
        browseButton.addActionListener(new InteractiveSetupDialog_btnBrowse_actionAdapter(this));
        mainPanel.setMinimumSize(new Dimension(493, 334));
        mainPanel.setPreferredSize(new Dimension(500, 370));
        getContentPane().add(mainPanel);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        buttonPanel.add(buttonBarPanel, BorderLayout.EAST);
        buttonBarPanel.add(saveButton, null);
        buttonBarPanel.add(skipButton, null);
        headerPanel.add(titleLabel, null);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        centerPanel.add(descriptionArea, null);
        centerPanel.add(browsePanel, null);
        browsePanel.add(browseButton, null);
        centerPanel.add(warningArea, null);
        centerPanel.add(accountNamePanel, null);
        accountNamePanel.add(accountNameLabel, null);
        accountNamePanel.add(accountNameField, null);
        accountNamePanel.add(accountNameFiller, null);
        centerPanel.add(accountIdPanel, null);
        accountIdPanel.add(accountIdLabel, null);
        accountIdPanel.add(accountIdField, null);
        accountIdPanel.add(accountIdFiller, null);
        
    }
    
    /**
     * Only the list-level callbacks are handled; the per-task start and finish events are ignored.
     */
    private void addLibrarianListener() 
    {
        librarianListener = new IPasLibrarianListener()
        {
            public void taskStarted(IPasLibrarianEvent e) {}
            public void taskFinished(IPasLibrarianEvent e) {}
            public void taskListFinished(IPasLibrarianEvent e) {
                onTaskListFinished(e);
            }
            public void taskListAborted(IPasLibrarianEvent e) {
                onTaskListAborted(e);
            }
        };
        
        librarian.addListener(librarianListener);
    }
    
    /**
     * Takes the text after the first dash of the trimmed ID, or the whole text if there is no
     * dash. For example, "12-abc" gives "abc" and "abc" gives "abc".
     */
    private String getAccountId()
    {
    	String accountID = accountIdField.getText().trim();
        int pos = accountID.indexOf('-');
        
        if(pos == -1)
        	return accountID;
        else
            return accountID.substring(pos + 1);
    }

    /**
     * Takes the text before the first dash, or an empty string if there is no dash. For example,
     * "12-abc" gives "12", "abc" gives "" and "-abc" gives "".
     */
    private String getServerId()
    {
    	String accountID = accountIdField.getText().trim();
        int pos = accountID.indexOf('-');
        
        if(pos == -1)
        	return "";
        else
            return accountID.substring(0, pos);
    }

    
    /**
     * Unregisters first so a later verification does not also trigger this listener, then confirms
     * to the user, sets the okay flag and closes the dialog.
     */
    private void onTaskListFinished(IPasLibrarianEvent e) 
    {
        librarian.removeListener(librarianListener);
        
        JOptionPane.showMessageDialog(parentFrame, "The iPAS School Account is valid.", "iPAS Online Librarian", JOptionPane.INFORMATION_MESSAGE);
        okPressed = true;        
        setVisible(false);  
    }
    
    /**
     * Rolls back what Save stored on the clerk by removing the school account and blanking the
     * server ID, so a failed check leaves no half-saved account behind.
     */
    private void onTaskListAborted(IPasLibrarianEvent e) 
    {
        librarian.removeListener(librarianListener);
        String msg = "Invalid Account Information.\nReason:  " + e.getErrorMessage();
            
        JOptionPane.showMessageDialog(parentFrame, msg, "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
        clerk.removeSchoolAccount();
        clerk.setServerID("");
        okPressed = false;        
        setVisible(false);        
    }
    
    /**
     * Reads the account directory and server ID back from the clerk, so the clerk must be updated
     * before this runs.
     */
    private void startAccountVerification() 
    {
        JOptionPane.showMessageDialog(parentFrame, "iPAS will need to connect to the online to verify the school account setup.", "iPAS Online Manager", JOptionPane.INFORMATION_MESSAGE);
        librarian.setOnlineAccountDir(clerk.getSanatizedSchoolAccount());
        librarian.setServerID(clerk.getServerID());
        librarian.createNewTaskList(startTime);
        librarian.addTask(IPasLibrarianTask.createOpenAccountTask(null, false, "Searching for school account."));
        // The listener is registered before executeTaskList so that finish or abort events raised
        // during execution reach this dialog.
        addLibrarianListener();
        librarian.executeTaskList();
    }
    
    /**
     * Splits the ID field into server and account parts. For example, "7-xyz" stores server "7"
     * and account "xyz" with the typed name, then starts verification.
     */
    void btnSave_actionPerformed(ActionEvent e) 
    {
        String sid = getServerId();
        String id = getAccountId();

        if(sid == null | id == null) 
        {
            JOptionPane.showMessageDialog(parentFrame, "Invalid Account ID, please try again.",
                "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The name field is stored untrimmed, while the account part comes from the trimmed ID
        // text.
        clerk.setSchoolAccount(id, accountNameField.getText());
        clerk.setServerID(sid);
        startAccountVerification();
    }
    
    /**
     * Closes without touching the clerk or the okay flag.
     */
    void btnSkip_actionPerformed(ActionEvent e) 
    {
        setVisible(false);
    }

    /**
     * Save is enabled only when both fields hold at least one character; the length is checked
     * untrimmed, so a lone space counts as filled.
     */
    void tbName_keyReleased(KeyEvent e) 
    {
        saveButton.setEnabled(accountNameField.getText().length() > 0 && accountIdField.getText().length() > 0);
    }
    
    void tbID_keyReleased(KeyEvent e) 
    {
        saveButton.setEnabled(accountNameField.getText().length() > 0 && accountIdField.getText().length() > 0);
    }

    /**
     * Browser.launch returns false when no browser could be opened; the message then gives the
     * address so the user can open it by hand.
     */
    void btnBrowse_actionPerformed(ActionEvent e) 
    {
    	if(!Browser.launch(Constants.IPAS_TEACHER_INFO_SITE))
    		JOptionPane.showMessageDialog(parentFrame,
    				"Unable to launch your default browser.\n" +
    				"For the requested information, go to " + Constants.IPAS_TEACHER_INFO_SITE);
    }
    
    /**
     * Prefills both fields without changing Save's state, so Save stays disabled until a key is
     * released in one of the fields.
     */
    public void setValues(String accountName, String accountID) 
    {
        accountNameField.setText(accountName);
        accountIdField.setText(accountID);
    }
    
    /**
     * Meaningful after the dialog has been hidden; it reports true only when verification
     * succeeded.
     */
    public boolean isOkayPressed()
    {
    	return okPressed;
    }
}

/**
 * Each adapter below only forwards its Swing event to the matching package-private handler on the
 * dialog.
 */
class InteractiveSetupDialog_btnSave_actionAdapter implements java.awt.event.ActionListener {
    InteractiveSetupDialog adaptee;

    InteractiveSetupDialog_btnSave_actionAdapter(InteractiveSetupDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.btnSave_actionPerformed(e);
    }
}

class InteractiveSetupDialog_btnSkip_actionAdapter implements java.awt.event.ActionListener {
    InteractiveSetupDialog adaptee;

    InteractiveSetupDialog_btnSkip_actionAdapter(InteractiveSetupDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.btnSkip_actionPerformed(e);
    }
}

class InteractiveSetupDialog_btnBrowse_actionAdapter implements java.awt.event.ActionListener {
    InteractiveSetupDialog adaptee;

    InteractiveSetupDialog_btnBrowse_actionAdapter(InteractiveSetupDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.btnBrowse_actionPerformed(e);
    }
}

class InteractiveSetupDialog_tbName_keyAdapter extends java.awt.event.KeyAdapter {
    InteractiveSetupDialog adaptee;

    InteractiveSetupDialog_tbName_keyAdapter(InteractiveSetupDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e) {
        adaptee.tbName_keyReleased(e);
    }
}

class InteractiveSetupDialog_tbID_keyAdapter extends java.awt.event.KeyAdapter {
    InteractiveSetupDialog adaptee;

    InteractiveSetupDialog_tbID_keyAdapter(InteractiveSetupDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e) {
        adaptee.tbID_keyReleased(e);
    }
}
