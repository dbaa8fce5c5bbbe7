/*
 * Gates entry to an application behind a password kept in an IniFile under section "User". verify
 * returns true at once when no password is stored; otherwise it shows the modal dialog, blocks
 * until a button handler hides it, and returns the passed flag those handlers set. Okay compares
 * the typed text with the stored value and allows a limited number of tries. The forgot button
 * checks a stored question and answer, then opens NewPassword. Three small adapter classes forward
 * button clicks to the handlers.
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

  int  result=-1;
  IniFile settings;
  boolean passed=false;
  JPanel jPanel6 = new JPanel();
  JButton btnForgot = new JButton();
  Frame frame;
  /**
   * Wrong entries left before the dialog closes itself with passed still false; with 3, the third
   * wrong entry brings it to 0 and hides the dialog.
   */
  int attemptsAllowed=3;
  boolean forgetPasswordEnabled=true;
  
  /**
   * Layout errors are printed and not rethrown, so the caller still gets a dialog object, perhaps
   * only partly built.
   */
  public AskForPassword(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      Utils.centerDialog(frame, this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public AskForPassword() {
    this(null, "", false);
  }

  /**
   * Person must enter the correct password or answer a question correctly in order to login.
   */
  public AskForPassword(Frame f, IniFile settings) {
    // Modal is true, so the setVisible(true) inside verify blocks until a handler hides the
    // dialog.
    this(f,"",true);
    this.settings=settings;
    frame=f;
    setTitle("Brightline Security");
    // Pressing Enter in the password field triggers Okay.
    getRootPane().setDefaultButton(btnOkay);
  }

  public AskForPassword(Frame f, IniFile settings,String applicationName,String msg) {
    this(f,settings);

    // A null name keeps the title set by the constructor above.
    if (applicationName!=null) {
      setTitle(applicationName+" Security");
    }

    jbcBevelText1.setText(msg);
  }
  
  /**
   * Builds and lays out the dialog's components.
   */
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
    jbcBevelText1.setFont(new Font("Dialog", Font.PLAIN, 18));
    jbcBevelText1.setText("Enter your password.");
    btnForgot.setFont(new Font("Dialog", Font.PLAIN, 9));
    btnForgot.setFocusPainted(false);
    btnForgot.setText("Forgot you password?");
    btnForgot.addActionListener(new Password_btnForgot_actionAdapter(this));
    jPanel3.setPreferredSize(new Dimension(400, 100));
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setHgap(5);
    verticalFlowLayout1.setHorizontalFill(true);
    this.getContentPane().add(panel1);
    panel1.add(jPanel1,  BorderLayout.NORTH);
    panel1.add(jPanel2,  BorderLayout.SOUTH);
    jPanel2.add(jPanel5,  BorderLayout.EAST);
    jPanel5.add(btnOkay, null);
    jPanel5.add(btnCancel, null);
    panel1.add(jPanel3,  BorderLayout.CENTER);
    jPanel4.add(tbPassword, null);
    jPanel3.add(jPanel4, null);
    jPanel3.add(jPanel6, null);
    jPanel6.add(btnForgot, null);
    jPanel1.add(jbcBevelText1,null);
  }

  /**
   * If it requires a password to run the application and the person does not enter the correct
   * password they will not be able to run the application.
   *
   * @return Returns true if no password is set or they got the password correct.
   */
  public boolean verify() {
    // An empty stored password means the application is not protected, so the dialog is never
    // shown.
    if (settings.getEncodedLine("User","p","").length()==0) return true;
    setVisible(true);
    // Read only after the modal dialog is hidden; closing the window without a handler leaves
    // passed at its last value, which starts as false.
    return passed;
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    passed=false;
    setVisible(false);
  }

  void btnOkay_actionPerformed(ActionEvent e) {
    String test=new String(tbPassword.getPassword());
    // The comparison is case-sensitive, so the password must match exactly.
    passed=test.equals(settings.getEncodedLine("User","p",""));
    if (passed) {
      setVisible(false);
    }
    else {
      JOptionPane.showMessageDialog(frame,"Incorrect password.");
      // Decrements before comparing, so the count is used up even on the try that closes the
      // dialog.
      if (--attemptsAllowed<=0) {
        setVisible(false);
      }
    }
  }

  void btnForgot_actionPerformed(ActionEvent e) {
    String question=settings.getEncodedLine("User","q","");
    String answer=JOptionPane.showInputDialog(frame,question,"Password Verification",JOptionPane.QUESTION_MESSAGE);
    String expected=settings.getEncodedLine("User","a","");
    // showInputDialog returns null on cancel. The non-empty check keeps a blank answer from
    // matching when no answer is stored. Case is ignored here, unlike the password check.
    if (answer!=null && expected.length()>0 && answer.equalsIgnoreCase(expected)) {
      JOptionPane.showMessageDialog(frame,"The password has been reset so you can enter a new password.");
      new NewPassword(frame,settings).setVisible(true);
      // Reads the raw "p" line, not the encoded one; only when it is empty is the user let in and
      // the dialog closed. Otherwise the dialog stays open for another try.
      if (settings.getLine("User","p","").length()==0) {
        passed=true;
        setVisible(false);
      }
    }
  }
  
  /**
   * This sets only whether the button is shown; btnForgot_actionPerformed itself does not check
   * the flag.
   */
  public void setForgetPasswordEnabled(boolean state) {
    forgetPasswordEnabled=state;
    btnForgot.setVisible(forgetPasswordEnabled);
  }
}


//////////////////////////////////////////////////////////////////////////////

// Event listeners
class Password_btnOkay_actionAdapter implements java.awt.event.ActionListener {
	AskForPassword adaptee;

	Password_btnOkay_actionAdapter(AskForPassword adaptee) {
		this.adaptee = adaptee;
	}
	/**
	 * Each adapter holds the dialog and calls its matching package-private handler, so the
	 * handlers need no public listener methods.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.btnOkay_actionPerformed(e);
	}
}

class Password_btnCancel_actionAdapter implements java.awt.event.ActionListener {
	AskForPassword adaptee;

	Password_btnCancel_actionAdapter(AskForPassword adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnCancel_actionPerformed(e);
	}
}

class Password_btnForgot_actionAdapter implements java.awt.event.ActionListener {
	AskForPassword adaptee;

	Password_btnForgot_actionAdapter(AskForPassword adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnForgot_actionPerformed(e);
	}
}
