/*
 * Modal dialog that asks whether to copy an online file to this computer and whether to check it
 * out for editing, then reports that choice as a lock mode. A caller builds it with the file and
 * account names, may adjust it through setMessage and the checkout setters, and then calls edit.
 * Because that constructor makes the dialog modal, edit returns only after OK, Cancel or the
 * window close hides it. Afterwards getLockMode and getVerifyLock read the state left by the
 * checkbox and the override handler.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

public class DownloadOptionsDialog extends JDialog {
    /**
     * Parent for the override warning; only the file-and-account constructor assigns it, so with
     * the other constructors the warning is shown with a null parent.
     */
    private Frame parentFrame;

    private JPanel mainPanel = new JPanel();
    private JTextArea noteArea = new JTextArea();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    private JCheckBox checkoutCheckBox = new JCheckBox();
    /**
     * Set only by the OK handler; Cancel and closing the window leave it as it was, so edit
     * reports false unless OK was pressed on this instance.
     */
    private boolean okayPressed = false;
    private JLabel fileLabel = new JLabel();
    private JTextField fileField = new JTextField();
    private JLabel accountLabel = new JLabel();
    private JTextField accountField = new JTextField();
    private JButton overrideButton = new JButton();
    /**
     * Starts true and is cleared only by the override handler; nothing in this class sets it back
     * to true.
     */
    private boolean verifyLock = true;

    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
    private JPanel filePanel = new JPanel();
    private JPanel accountPanel = new JPanel();
    private JPanel checkoutPanel = new JPanel();
    private JPanel checkoutNotePanel = new JPanel();
    private JTextArea checkoutInfoArea = new JTextArea();
    private JPanel notePanel = new JPanel();
    private BorderLayout noteLayout = new BorderLayout();    
    /**
     * Outer lowered bevel with an inner 5-pixel empty margin, so the red note text sits inside the
     * bevel with padding.
     */
    private Border noteBorder=BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));    
    private BoxLayout2 filePanelLayout = new BoxLayout2();
    private BoxLayout2 accountPanelLayout = new BoxLayout2();
    private BoxLayout2 checkoutPanelLayout = new BoxLayout2();
    private BorderLayout checkoutNoteLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();
    private Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    public DownloadOptionsDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Any exception from building or placing the dialog is printed and swallowed, so the
        // constructor still returns, possibly with a partly built dialog.
        try {
            initComponents();
            Utils.centerDialog(frame, this);
            Utils.setDefaultButtons(getRootPane(), okButton, cancelButton);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DownloadOptionsDialog() {
        // Non-modal with no parent, so edit on an instance built this way does not wait for a
        // button before returning.
        this(null, "", false);
    }

    public DownloadOptionsDialog(Frame frame, String fileName, String accountName) {
        this(frame,"Transfer a file copy from the online account to this computer.", true);
        parentFrame=frame;
        fileField.setText(fileName);
        accountField.setText(accountName);
        overrideButton.setEnabled(false);
        // The note panel stays hidden until setMessage makes it visible.
        notePanel.setVisible(false);
    }

    /**
     *  Builds and lays out the dialog's components.
     */
    private void initComponents()
            throws Exception {
        // Fixed size of 457 by 325 with resizing turned off; the wrapped text areas lay out within
        // this width.
        setSize(new Dimension(457, 325));
        setResizable(false);
        accountField.setEditable(false);
        fileField.setEditable(false);
        fileLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        fileLabel.setPreferredSize(new Dimension(100, 15));
        fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileLabel.setText("Online File: ");
        accountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountLabel.setPreferredSize(new Dimension(100, 15));
        accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountLabel.setText("From Account: ");
        noteArea.setFont(new java.awt.Font("Dialog", 1, 12));
        noteArea.setText("Note:");
        mainPanel.setLayout(mainLayout);
        noteArea.setForeground(Color.red);
// The note area is styled to read like a label: no border, transparent, read-only and
// word-wrapped.
noteArea.setBorder(null);
noteArea.setOpaque(false);
        noteArea.setEditable(false);
noteArea.setMargin(new Insets(5, 5, 5, 5));
noteArea.setLineWrap(true);
noteArea.setWrapStyleWord(true);
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setForeground(Color.red);
        okButton.setFocusPainted(false);
        okButton.setText("Get from Online Account");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOkay_actionPerformed(e);
            }
        });
checkoutCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
checkoutCheckBox.setFocusPainted(false);
checkoutCheckBox.setText("Checkout for editing.   ");
overrideButton.setFont(new java.awt.Font("Dialog", 0, 10));
overrideButton.setFocusPainted(false);
overrideButton.setText("Override Checkout Block");
overrideButton.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
        btnOverride_actionPerformed(e);
    }
});
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
// Starts greyed out and follows the checkbox: setCheckout enables both, and the two disabling
// methods turn both off.
checkoutInfoArea.setEnabled(false);
checkoutInfoArea.setFont(new java.awt.Font("Dialog", 0, 10));
checkoutInfoArea.setOpaque(false);
checkoutInfoArea.setMargin(new Insets(0, 30, 0, 0));
checkoutInfoArea.setText("In order to edit a file it must be checked out.  While the file is checked out, it cannot be checked out by anyone else.");
checkoutInfoArea.setLineWrap(true);
checkoutInfoArea.setWrapStyleWord(true);
notePanel.setLayout(noteLayout);
notePanel.setBorder(noteBorder);
filePanel.setLayout(filePanelLayout);
        accountPanel.setLayout(accountPanelLayout);
        checkoutPanel.setLayout(checkoutPanelLayout);
centerLayout.setVgap(15);
checkoutNotePanel.setLayout(checkoutNoteLayout);
centerPanel.setBorder(centerBorder);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
// Components go into the center panel in this order: file row, account row, checkout row, checkout
// explanation, then the note.
centerPanel.add(filePanel);
centerPanel.add(accountPanel);
        centerPanel.add(checkoutPanel);
        centerPanel.add(checkoutNotePanel);
centerPanel.add(notePanel);
checkoutPanel.add(checkoutCheckBox);
        checkoutPanel.add(overrideButton);
        accountPanel.add(accountLabel);
        accountPanel.add(accountField);
        filePanel.add(fileLabel);
        filePanel.add(fileField);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        notePanel.add(noteArea, BorderLayout.CENTER);
        checkoutNotePanel.add(checkoutInfoArea, BorderLayout.CENTER);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Shows the note panel that the file constructor hid and puts the message in red; a second
     * call only replaces the text.
     */
    public void setMessage(String message){
        notePanel.setVisible(true);
        noteArea.setText(message);
        noteArea.setForeground(Color.red);
    }

    /**
     * Leaves the checkbox unselected and disabled, so getLockMode returns
     * Assignment.LEAVE_LOCK_ALONE.
     */
    public void disableCheckoutOption() {
        checkoutCheckBox.setSelected(false);
        checkoutCheckBox.setEnabled(false);
        checkoutInfoArea.setEnabled(false);
    }

    /**
     * Ends in the same state as disableCheckoutOption; only the order of the two checkbox calls
     * differs.
     */
    public void setCheckoutNotApplicable() {
        checkoutCheckBox.setEnabled(false);
        checkoutCheckBox.setSelected(false);
        checkoutInfoArea.setEnabled(false);
    }

    /**
     * Enables the checkbox with the given selection, so getLockMode gives LOCK for true and UNLOCK
     * for false unless the user toggles it.
     */
    public void setCheckout(boolean value) {
        checkoutCheckBox.setEnabled(true);
        checkoutCheckBox.setSelected(value);
        checkoutInfoArea.setEnabled(true);
    }

    /**
     * Hiding a modal dialog releases the setVisible(true) call in edit, which then reads this
     * flag.
     */
    void btnOkay_actionPerformed(ActionEvent e) {
        okayPressed = true;
        this.setVisible(false);
    }

    void btnCancel_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     * The warning blocks until dismissed; afterwards the checkbox is forced on and enabled and
     * verifyLock is cleared, so getLockMode returns LOCK and getVerifyLock returns false.
     */
    void btnOverride_actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(parentFrame,"This will force the file to be checked in by the other user and checked out by you.","Warning",JOptionPane.WARNING_MESSAGE);
checkoutCheckBox.setSelected(true);
checkoutCheckBox.setEnabled(true);
verifyLock=false;
    }

    /**
     * @return true if the file lock status should be verified.
     */

    public boolean getVerifyLock(){
        return verifyLock;
    }

    /**
     * @return the code that will be used for the assignment action's LOCK_MODE parameter.
     */

    public int getLockMode() {
        // Enabled state is tested before selection, so a disabled checkbox yields LEAVE_LOCK_ALONE
        // whether or not it is ticked.
        if (!checkoutCheckBox.isEnabled()) {
            return (Assignment.LEAVE_LOCK_ALONE);
        }
        if (checkoutCheckBox.isSelected()) {
            return (Assignment.LOCK);
        }
        else {
            return (Assignment.UNLOCK);
        }
    }

    /**
     * @return true if the user pressed OK
     */

    public boolean edit() {
        // Waits here only if the dialog was built modal; the result is whatever okayPressed holds
        // once the dialog is hidden.
        this.setVisible(true);
        return okayPressed;
    }
}
