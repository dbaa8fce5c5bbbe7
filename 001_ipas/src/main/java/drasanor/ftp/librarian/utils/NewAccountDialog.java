/*
 * Modal form that collects a name and an ID for a new account. The frame-only constructor makes it
 * modal, so a caller's setVisible(true) waits until Okay, Cancel or the window close hides it.
 * isOkayPressed then tells whether Okay was pressed, and the two getters read the fields. There is
 * no edit method, so the caller shows the dialog itself, and getAccountID supplies a fallback when
 * the ID field is blank.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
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

public class NewAccountDialog extends JDialog {
    /**
     * Written by both handlers, so after reuse it reflects the last button pressed; closing the
     * window leaves the previous value in place.
     */
    private boolean okayPressed = false;
    private JPanel mainPanel = new JPanel();
    private JLabel accountNameLabel = new JLabel();
    private JTextField accountNameField = new JTextField();
    private JLabel accountIdLabel = new JLabel();
    private JTextField accountIdField = new JTextField();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
    private JPanel namePanel = new JPanel();
    private JPanel idPanel = new JPanel();
    private BoxLayout2 nameLayout = new BoxLayout2();
    private BoxLayout2 idLayout = new BoxLayout2();
    private BorderLayout mainLayout = new BorderLayout();

    public NewAccountDialog(Frame frame, String title, boolean modal) {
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

    public NewAccountDialog() {
        // Non-modal with no parent, so setVisible(true) on such an instance does not wait for a
        // button.
        this(null, "", false);
    }

    public NewAccountDialog(Frame frame) {
        this(frame, "New Account Information", true);
    }

    /**
     * Builds and lays out the dialog's components.
     */
    private void initComponents()
            throws Exception {
        this.setResizable(false);
        // Fixed size of 344 by 124, and resizing is turned off just above.
        this.setSize(new Dimension(344, 124));
        mainPanel.setLayout(mainLayout);
        accountNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountNameLabel.setPreferredSize(new Dimension(100, 15));
        accountNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountNameLabel.setText("Account Name: ");
        accountIdLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountIdLabel.setPreferredSize(new Dimension(100, 15));
        accountIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountIdLabel.setText("Account ID: ");
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setFocusPainted(false);
        okButton.setText("Okay");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOkay_actionPerformed(e);
            }
        });
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        namePanel.setLayout(nameLayout);
        idPanel.setLayout(idLayout);
        // Added without a constraint; the content pane's default BorderLayout places it in the
        // center.
        getContentPane().add(mainPanel);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // The name row is added before the ID row, so it comes first even though the ID panel is
        // filled first below.
        centerPanel.add(namePanel);
        centerPanel.add(idPanel);
        idPanel.add(accountIdLabel);
        idPanel.add(accountIdField);
        namePanel.add(accountNameLabel);
        namePanel.add(accountNameField);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    void btnOkay_actionPerformed(ActionEvent e) {
        this.okayPressed = true;
        this.setVisible(false);
    }

    void btnCancel_actionPerformed(ActionEvent e) {
        // Reset explicitly, so a dialog reused after an earlier Okay reports false when Cancel is
        // pressed.
        this.okayPressed = false;
        this.setVisible(false);
    }

    /**
     * @return true if the user pressed the Okay button
     */

    public boolean isOkayPressed() {
        return this.okayPressed;
    }

    /**
     * @return the entered account name.
     */

    public String getAccountName() {
        // Returned exactly as typed, without trimming, and may be empty.
        return accountNameField.getText();
    }
    /**
     * @return the entered account id, or "00000" if none was entered.
     */

    public String getAccountID() {
        // Trimmed before the length check, so whitespace counts as empty: "  42 " gives "42", and
        // "   " or "" gives "00000".
        String str=accountIdField.getText().trim();
        if (str.length()==0){
            str="00000";
        }
        return str;
    }
}
