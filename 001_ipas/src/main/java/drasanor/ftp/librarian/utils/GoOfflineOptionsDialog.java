/*
 * Modal confirmation dialog for removing a file from an online account. The caller passes the file
 * and account names to the three-argument constructor, which shows them in read-only fields, then
 * calls edit. Since that constructor makes the dialog modal, edit waits until Remove from Account,
 * Cancel or the window close hides it, and returns whether Remove was pressed. There is no
 * checkout choice here, and getVerifyLock is fixed at true.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import drasanor.toolkit.Utils;

public class GoOfflineOptionsDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    /**
     * Set only by the Remove handler, so Cancel or closing the window leaves edit returning false
     * on a fresh dialog.
     */
    private boolean okayPressed = false;
    private JLabel removeLabel = new JLabel();
    private JTextField fileField = new JTextField();
    private JLabel accountLabel = new JLabel();
    private JTextField accountField = new JTextField();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
    private JPanel accountPanel = new JPanel();
    private JPanel filePanel = new JPanel();
    private BoxLayout2 filePanelLayout = new BoxLayout2();
    private BoxLayout2 accountPanelLayout = new BoxLayout2();
    private BorderLayout mainLayout = new BorderLayout();

    public GoOfflineOptionsDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Exceptions from building or placing the dialog are printed and swallowed, so the
        // constructor still returns.
        try {
            initComponents();
            Utils.centerDialog(frame, this);
            Utils.setDefaultButtons(getRootPane(), okButton, cancelButton);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public GoOfflineOptionsDialog() {
        // Non-modal with no parent, so edit on such an instance returns without waiting for a
        // button.
        this(null, "", false);
    }

    public GoOfflineOptionsDialog(Frame frame, String fileName, String accountName) {
        this(frame, "Take a file offline.", true);
        fileField.setText(fileName);
        accountField.setText(accountName);
    }

    /**
     * Builds and lays out the dialog's components.
     */
    private void initComponents()
            throws Exception {
        // Fixed size of 340 by 133; resizing is turned off further down.
        this.setSize(new Dimension(340, 133));
        accountField.setEditable(false);
        fileField.setEditable(false);
        removeLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        removeLabel.setPreferredSize(new Dimension(100, 15));
        removeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        removeLabel.setText("Remove File: ");
        accountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountLabel.setPreferredSize(new Dimension(100, 15));
        accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountLabel.setText("From Account: ");
        mainPanel.setLayout(mainLayout);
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
        okButton.setText("Remove from Account");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOkay_actionPerformed(e);
            }
        });
        this.setResizable(false);
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        filePanel.setLayout(filePanelLayout);
        accountPanel.setLayout(accountPanelLayout);
        filePanel.setFont(new java.awt.Font("Default", 0, 11));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // The file row is added before the account row, matching the order in the download dialog.
        centerPanel.add(filePanel);
        centerPanel.add(accountPanel);
        filePanel.add(removeLabel);
        filePanel.add(fileField);
        accountPanel.add(accountLabel);
        accountPanel.add(accountField);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * @return true if the file lock status should be verified.
     */

    public boolean getVerifyLock() {
        // Constant true; this dialog has no control that could clear it.
        return true;
    }

    /**
     * Hiding the modal dialog releases the setVisible(true) call in edit, which then reads this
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
     * @return true if the user pressed OK
     */

    public boolean edit() {
        // Returns only after the dialog is hidden when it was built modal.
        this.setVisible(true);
        return okayPressed;
    }
}
