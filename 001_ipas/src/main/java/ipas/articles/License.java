/*
 * Shows the license text in a scrollable, read-only editor pane, in one of two modes. Built with
 * only a frame, it is modal and shows just an Exit button, for viewing. accepted() switches to the
 * I Agree and I Do Not Agree buttons, loads the text from Constants.LICENSE_PATH and shows the
 * dialog, returning true only if I Agree was pressed. Every button simply hides the dialog, which
 * hands control back to whoever called setVisible.
 */
package ipas.articles;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import drasanor.toolkit.Utils;

/* A dialog window for displaying the software's license agreement. */

public	class License extends JDialog {

    Frame frame;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel bottomPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton btnAgree = new JButton();
    JButton btnDisagree = new JButton();
    /**
     * Set only by I Agree and never cleared, so it records whether that button has been pressed
     * since the dialog was created.
     */
    boolean agree = false;
    JScrollPane scrollPane = new JScrollPane();
    private JButton exitButton = new JButton();
    private JEditorPane licenseText = new JEditorPane();

    public License(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
	    	initComponents();
	    	pack();
	    	// The fixed 750 by 550 size replaces the packed size before the dialog is centred.
	    	setSize(750,550);
	    	Utils.centerDialog(frame,this);
		} catch(Exception ex) {
	    	ex.printStackTrace();
		}
    }

    public License() { this(null, "", false); }

    public License(Frame frame)
	{
		// Modal, so the setVisible(true) call in accepted() blocks until a button or the window's
		// close box hides the dialog.
		this(frame,
		     " " + Constants.APPLICATION_NAME + " License Agreement",
		     true);
		this.frame = frame;
		btnDisagree.setVisible(false);
		btnAgree.setVisible(false);
		exitButton.setVisible(true);
    }

    private void initComponents() throws Exception {
        getContentPane().setLayout(borderLayout1);
        centerPanel.setLayout(borderLayout2);
        btnAgree.setFocusPainted(false);
        btnAgree.setText("   I Agree   ");
        btnAgree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAgree_actionPerformed(e);
            } });
        btnDisagree.setFocusPainted(false);
        btnDisagree.setText("I Do Not Agree");
        btnDisagree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDisagree_actionPerformed(e);
            } });
        exitButton.setFocusPainted(false);
        exitButton.setText("Exit");
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnExit_actionPerformed(e);
            } });
        // Replaces whatever title the constructor passed to the superclass.
        setTitle("License Agreement");
        licenseText.setOpaque(false);
        licenseText.setEditable(false);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(licenseText, null);
		bottomPanel.add(btnDisagree, null);
		bottomPanel.add(btnAgree, null);
		bottomPanel.add(exitButton, null);
    }

    /**
     * Records acceptance before hiding, so accepted() reads true once setVisible returns.
     */
    void btnAgree_actionPerformed(ActionEvent e) {
    	agree = true;
    	setVisible(false);
    }

    void btnDisagree_actionPerformed(ActionEvent e) {
    	setVisible(false);
    }

    private boolean loadLicenseText() {
		try {
	    	// Any failure to load the page, including a malformed URL, shows an error box over
	    	// frame and makes the method return false.
	    	licenseText.setPage(new URL(Constants.LICENSE_PATH));
		} catch (Exception e) {
	    	JOptionPane.showMessageDialog(frame,
				"Unable to find the "
				+ Constants.APPLICATION_NAME
				+ " License Agreement.",
				"Startup Error",
				JOptionPane.ERROR_MESSAGE);
	    return false;
		}
		return true;
    }

    /**
     * Needs a dialog built modal: only then does setVisible(true) wait for a choice before agree
     * is read. Closing the window without choosing leaves agree false, and if the text cannot be
     * loaded the dialog is never shown and false is returned.
     */
    public boolean accepted() {
		btnDisagree.setVisible(true);
		btnAgree.setVisible(true);
		exitButton.setVisible(false);
		if (!loadLicenseText())
	    	return false;
		setVisible(true);
		return agree;
    }

    void btnExit_actionPerformed(ActionEvent e) {
    	setVisible(false);
    }

}  // class License
