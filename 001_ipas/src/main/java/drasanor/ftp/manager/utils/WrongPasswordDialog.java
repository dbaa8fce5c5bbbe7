/*
 * Shows a modal notice after a failed sign-on, with the account administrator's name, email and
 * phone and a list of suggestions. The caller builds it with the
 * frame/administrator/attempting-user constructor, picks one of the two message sets, may relabel
 * the button, then shows it. Because the dialog is modal, setVisible(true) blocks the caller until
 * onOkay hides it. All components are built and laid out in initComponents before any constructor
 * overwrites their text.
 */
package drasanor.ftp.manager.utils;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import drasanor.ftp.utils.User;
import drasanor.toolkit.Utils;

public class WrongPasswordDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JLabel problemLabel = new JLabel();
    private JLabel helpLabel = new JLabel();
    private JLabel nameLabel = new JLabel();
    private JLabel emailLabel = new JLabel();
    private JLabel phoneLabel = new JLabel();
    private JButton okButton = new JButton();
    private JLabel errorLabel = new JLabel();
    private JTextPane solutionsPane = new JTextPane();
    private JPanel messagePanel = new JPanel();
    private VerticalFlowLayout messageLayout = new VerticalFlowLayout();
    private JPanel contactPanel = new JPanel();
    private VerticalFlowLayout contactLayout = new VerticalFlowLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel contentPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout buttonLayout = new BorderLayout();
    private VerticalFlowLayout contentLayout = new VerticalFlowLayout();
    /**
     * Three pixels of empty padding on every side of the main panel.
     */
    private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    //
    //	WrongPasswordDialog
    /**
     * Constructor used with VJB
     * @param frame Frame
     * @param title String
     * @param modal boolean
     */
    //
    public WrongPasswordDialog(Frame frame, String title, boolean modal) {
        // Setup must run first: the components need their sizes and layout before the dialog can
        // be centered on the owner frame.
        super(frame, title, modal);
        try {
            this.initComponents();
            Utils.centerDialog(frame, this);
            // The same button fills both slots, so either default action ends in onOkay.
            Utils.setDefaultButtons(this.getRootPane(), okButton, okButton);
        } catch (Exception e) {
            // A failure during setup is printed and swallowed, so the constructor still returns a
            // possibly half-built dialog.
            e.printStackTrace();
        }
    }

    //
    //	WrongPasswordDialog
    /**
     * Constructor not useful with VJB
     */
    //
    public WrongPasswordDialog() {
        // Passes a null owner, an empty title and non-modal.
        this(null, "", false);
    }

    //
    //	WrongPasswordDialog
    /**
     * Constructor for the dialog, use this one.
     */
    //
    public WrongPasswordDialog(Frame frame, User administrator, User attemptingUser) {
        // Chaining first builds every label, so the lines below can replace their initial "Name:",
        // "eMail:" and "Phone:" text.
        this(frame, "Sign On Problem", true);

        // Load names
        nameLabel.setText("Name: " + administrator.getUserName());
        // With string concatenation, a null email shows as "EMail: null". A null administrator
        // throws here instead.
        emailLabel.setText("EMail: " + administrator.getEMail());
        phoneLabel.setText("Phone: " + administrator.getPhone());
    }

    // Component initialization
    private void initComponents() throws Exception
    {
        // Build the main panel
        this.setResizable(false);
        // The size is fixed and resizing is off, so longer messages or contact details may be
        // clipped rather than expand the window.
        this.setSize(new Dimension(346, 264));
        mainPanel.setLayout(mainLayout);
        problemLabel.setText("Problem Signing On:");
        helpLabel.setText("For help, contact the account administrator.");
        nameLabel.setText("Name:");
        emailLabel.setText("eMail:");
        phoneLabel.setText("Phone:");
        okButton.setFocusPainted(false);
        okButton.setText("Okay");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOkay(e);
            }
        });
        errorLabel.setForeground(Color.red);
        // This default matches the incorrect-password case and stays if the caller calls neither
        // setter.
        errorLabel.setText("Your password is incorrect.");
        solutionsPane.setFont(new Font("SansSerif", Font.PLAIN, 12));
        solutionsPane.setOpaque(false);
        solutionsPane.setEditable(false);
        // This text stays visible unless setIncorrectPassword or setNotRegistered replaces it.
        solutionsPane.setText("solutions here...");
        messagePanel.setLayout(messageLayout);
        contactPanel.setLayout(contactLayout);
        buttonPanel.setLayout(buttonLayout);
        contentPanel.setLayout(contentLayout);
        // Fixes the message area's preferred size so the contact panel below keeps a stable
        // position.
        messagePanel.setPreferredSize(new Dimension(147, 140));
        mainPanel.setBorder(panelBorder);
        this.getContentPane().add(mainPanel);
        messagePanel.add(problemLabel, null);
        messagePanel.add(errorLabel, null);
        messagePanel.add(solutionsPane, null);
        contactPanel.add(helpLabel, null);
        contactPanel.add(nameLabel, null);
        contactPanel.add(emailLabel, null);
        contactPanel.add(phoneLabel, null);
        contentPanel.add(messagePanel, null);
        contentPanel.add(contactPanel, null);
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Under BorderLayout, EAST pins the single button to the right edge.
        buttonPanel.add(okButton, BorderLayout.EAST);
    }

    //
    //	Private Operation
    //

    //	Description:	Okay button pressed
    private void onOkay(ActionEvent e) {
        // Hiding ends the modal wait, so the caller's setVisible(true) returns.
        this.setVisible(false);
    }

    //	Description:	Problem is the password is wrong
    public void setIncorrectPassword() {
        errorLabel.setText("Your password is incorrect.");
        // The newlines split the suggestions into separate lines in the read-only pane.
        solutionsPane.setText(
                "Try re-entering your password.\n" +
                        "Try signing on as an \"Unregistered User or Group.\"\n" +
                        "Try contacting the account administrator.");
    }

    //	Description:	Problem is the user / group is not registered
    public void setNotRegistered() {
        // Used when no registered name matched; the third suggestion names the administrator
        // listed below.
        errorLabel.setText("You are not registered in this account.");
        solutionsPane.setText(
                "Try re-entering your user or group name.\n" +
                        "Try signing on as an \"Unregistered User or Group.\"\n" +
                        "Try contacting the account administrator.");
    }

    //	Description:	Sets the 'Okay' button to read 'Try Again'
    public void setTryAgain() {
        // Only the label changes: onOkay still just hides the dialog, and any retry is up to the
        // caller.
        okButton.setText("Try Again");
    }
}
