package drasanor.toolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Sets the password of the restricted areas, with the question and answer that let a person
 * reset it. The values are stored encoded in the "User" section of the settings ("p", "q" and
 * "a"); an empty password removes the password.
 */
public class NewPassword extends JDialog {
  JPanel panel1 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPasswordField tbPassword = new JPasswordField();
  JPasswordField tbRetype = new JPasswordField();
  JTextField tbQuestion = new JTextField();
  JTextField tbAnswer = new JTextField();
  JButton btnOkay = new JButton();
  JButton btnCancel = new JButton();

  IniFile settings;
  Frame frame;

  /**
   * The dialog is modal: it returns from setVisible once the new password is stored or the
   * dialog is cancelled.
   */
  public NewPassword(Frame frame, IniFile settings) {
    // True makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
    // hidden.
    super(frame, "New Password", true);
    this.frame = frame;
    this.settings = settings;
    initComponents();
    pack();
    Utils.centerDialog(frame, this);
    // Enter presses Okay; no key is bound to Cancel here.
    getRootPane().setDefaultButton(btnOkay);
  }

  /**
   * Builds and lays out the dialog's components.
   */
  private void initComponents() {
    panel1.setLayout(new BorderLayout());
    // Four rows of label and field, with 5-pixel gaps.
    jPanel1.setLayout(new GridLayout(4, 2, 5, 5));
    jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    tbPassword.setColumns(15);
    // The question and answer start with their stored values, but both password fields start
    // empty. Pressing Okay without typing therefore stores an empty password.
    tbQuestion.setText(settings.getEncodedLine("User", "q", ""));
    tbAnswer.setText(settings.getEncodedLine("User", "a", ""));
    jPanel1.add(new JLabel("New password:"));
    jPanel1.add(tbPassword);
    jPanel1.add(new JLabel("Retype the password:"));
    jPanel1.add(tbRetype);
    jPanel1.add(new JLabel("Question if forgotten:"));
    jPanel1.add(tbQuestion);
    jPanel1.add(new JLabel("Answer:"));
    jPanel1.add(tbAnswer);
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOkay_actionPerformed(e);
      }
    });
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    jPanel2.add(btnOkay);
    jPanel2.add(btnCancel);
    panel1.add(jPanel1, BorderLayout.CENTER);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    getContentPane().add(panel1);
  }

  void btnOkay_actionPerformed(ActionEvent e) {
    // Both entries are trimmed before the comparison, so leading and trailing spaces never count
    // and a stored password never starts or ends with a space.
    String password = new String(tbPassword.getPassword()).trim();
    if (!password.equals(new String(tbRetype.getPassword()).trim())) {
      JOptionPane.showMessageDialog(this, "The two passwords do not match.");
      // Nothing is stored on a mismatch, and the dialog stays open for another try.
      return;
    }
    // An empty password is stored as it is, which removes the password.
    settings.setEncodedLine("User", "p", password);
    settings.setEncodedLine("User", "q", tbQuestion.getText().trim());
    settings.setEncodedLine("User", "a", tbAnswer.getText().trim());
    // The dialog closes whether or not the save succeeded.
    if (!settings.trySave()) {
      JOptionPane.showMessageDialog(this, "The new password could not be saved.");
    }
    setVisible(false);
  }
}
