/*
 * Wizard page that asks for an installation code when the selected install falls within the
 * settings' activation version range. start() takes the selected install from params and either
 * shows the code entry or clicks Next itself to skip the page. validateCode() checks the typed
 * text against a check key built by KeyCodeFactory and counts attempts. stop() then stores the
 * serial number taken from the code under "SN" in params, or an empty string when no code is
 * required. DECODER_VER picks one of two code formats, and each method branches on it in the same
 * way.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.EncryptChecker;
import drasanor.toolkit.KeyCodeFactory;

public class InstallCodePanel extends BasePanel {
  /**
   * Counts validateCode calls made while a code is required; tooManyAttempts reads it.
   */
  private int attemptCount = 0;
  private InstallInfo selectedInstall;
  JTextArea jTextArea1 = new JTextArea();
  JPanel jPanel1 = new JPanel();
  Border border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
      Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(10, 10, 10, 10));
  Border border3 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  BorderLayout borderLayout3 = new BorderLayout();
  Border border4 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  JPanel jPanel3 = new JPanel();
  JTextField tbPassword = new JTextField();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel4 = new JPanel();
  JLabel lblActCode = new JLabel();
  JPanel codePanel = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  Border border5 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  Border border6 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
      new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
  Border border7 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();

  public InstallCodePanel() {
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public InstallCodePanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack,
      JButton btnCancel) {
    super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    jTextArea1.setMargin(new Insets(5, 5, 5, 5));
    this.setLayout(verticalFlowLayout3);
    jTextArea1.setFont(new Font("Dialog", 0, 12));
    jTextArea1.setBorder(null);
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("introduction here");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel1.setLayout(borderLayout3);
    this.setBorder(border4);
    tbPassword.setFont(new Font("Monospaced", 1, 16));
    tbPassword.setForeground(Color.red);
    tbPassword.setPreferredSize(new Dimension(200, 24));
    tbPassword.setText("");
    tbPassword.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        onPasswordKeyTyped(e);
      }
    });
    jPanel3.setPreferredSize(new Dimension(46, 85));
    jPanel3.setLayout(verticalFlowLayout1);
    lblActCode.setFont(new Font("Dialog", 0, 12));
    lblActCode.setText("Updater Installation Code: ");
    jPanel1.setBorder(border7);
    verticalFlowLayout1.setAlignment(1);
    jPanel4.setBorder(null);
    codePanel.setLayout(verticalFlowLayout2);
    codePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    verticalFlowLayout3.setAlignment(1);
    jPanel4.add(lblActCode);
    jPanel4.add(tbPassword);
    jPanel3.add(codePanel);
    codePanel.add(jPanel4);
    this.add(jPanel1, null);
    this.add(jPanel3, null);
    jPanel1.add(jTextArea1, BorderLayout.CENTER);
  }

  /**
   * With DECODER_VER 0 the whole field is the serial number. Otherwise the code is trimmed,
   * uppercased, stripped of its last four check characters and its five-character prefix, and any
   * letter O becomes the digit 0. For example, "ABCDE12O45WXYZ" becomes "ABCDE12O45", then
   * "12O45", then "12045".
   */
  private String extractSerialNumber() {
    if (updaterSettings.DECODER_VER == 0) {
      // Old way: user must type a SN
      return EncryptChecker.sanitizeSN(tbPassword.getText().trim());
    }

    // New way: get the password SN from the password.
    String s = tbPassword.getText().trim().toUpperCase();
    int len = s.length();
    // A code shorter than 14 characters gives an empty serial number rather than a substring
    // error.
    if (len < 14)
      return "";
    // remove the code from the end of the text.
    s = s.substring(0, len - 4);

    // remove the 5-character prefix from the front of the serial number
    s = s.substring(5);
    // change any alpha chars from O to digit 0
    return s.replace('O', '0');
  }

  /**
   * Requires the USE_ACTIVATION_CODE flag and an install version inside the min and max bounds,
   * both inclusive. The versions are compared as strings, ignoring case. selectedInstall must
   * already be set by start().
   */
  private boolean isActivationCodeRequired() {
    if (!updaterSettings.USE_ACTIVATION_CODE)
      return false;
    String paddedVer = selectedInstall.get3DVersion();
    if (paddedVer.compareToIgnoreCase(updaterSettings.ACTIVATION_CODE_MIN_VER) < 0)
      return false;
    if (paddedVer.compareToIgnoreCase(updaterSettings.ACTIVATION_CODE_MAX_VER) > 0)
      return false;
    return true;
  }

  private void onPasswordKeyTyped(KeyEvent e) {
    // Next stays disabled while the field is empty. The check runs on each typed key.
    btnNext.setEnabled(tbPassword.getText().length() > 0);
  }

  public void start() {
    // Must come before isActivationCodeRequired, which reads selectedInstall. stop() and
    // validateCode depend on this too.
    selectedInstall = (InstallInfo) params.get("SelectedInstall");
    jTextArea1.setText(updaterSettings.ACT_CODE_MESSAGE);
    lblActCode.setText(updaterSettings.ACT_CODE_LABEL);
    if (isActivationCodeRequired()) {
      if (updaterSettings.PROD_CODE.length() == 0)
        tbPassword.setText("");
      else
        tbPassword.setText("" + updaterSettings.PROD_CODE + "-");
      btnNext.setEnabled(false);
      btnBack.setEnabled(true);
      tbPassword.requestFocus();
      codePanel.setVisible(true);
    } else {
      btnNext.setEnabled(true);
      // With no code required, the panel moves past itself by firing Next's action listeners at
      // once.
      btnNext.doClick();
    }
  }

  /**
   * Runs the same requirement test as start, so "SN" is always written, even when it is empty.
   */
  public void stop() {
    if (isActivationCodeRequired()) {
      params.put("SN", extractSerialNumber());
    } else
      params.put("SN", "");
  }

  /**
   * True only after the fourth counted attempt, because the test is strictly greater than 3.
   */
  public boolean tooManyAttempts() {
    return (attemptCount > 3);
  }

  /**
   * Returns true at once when no code is needed, without counting an attempt. Only the new-format
   * branch shows error dialogs; the old branch just returns false on a mismatch.
   */
  public boolean validateCode() {
    if (!isActivationCodeRequired()) {
      //
      //    no code is required for this install's version.
      //
      return true;
    }
    attemptCount++;

    if (updaterSettings.DECODER_VER == 0) {
      //  Old fashion way..
      String pwd = tbPassword.getText().trim();
      String sn = this.extractSerialNumber();
      // Old format: the key is built from the serial number plus the sanitized seed, then compared
      // with the sanitized typed key, which has a dash added in front.
      String key = "-" + EncryptChecker.sanitizeEncCodeKey(pwd);

      String seed = KeyCodeFactory.sanitizeName(updaterSettings.INSTALL_CODE_SEED);
      int sum = KeyCodeFactory.charSum(sn + seed);
      String theKey = KeyCodeFactory.makeKey(sum);
      return theKey.equalsIgnoreCase(key);
    }

    // New way

    String pwd = tbPassword.getText().trim().toUpperCase();
    int len = pwd.length();
    if (len < 4)
      return false;
    // New format: the last four characters are the check key. The check sum covers everything
    // before them plus the raw INSTALL_CODE_SEED.
    String withoutKey = pwd.substring(0, len - 4); // number without check digits
    String theKey = pwd.substring(len - 4);

    int sum = KeyCodeFactory.charSum(withoutKey) + KeyCodeFactory.charSum(updaterSettings.INSTALL_CODE_SEED);
    String testKey = KeyCodeFactory.makeKey(sum);

    if (!theKey.equalsIgnoreCase(testKey)) {
      JOptionPane
          .showMessageDialog(this, "Incorrect Code.", "Invalid Code",
              JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // A matching key is not enough; the serial number taken from the code must also pass the
    // install checks, and the dialog shows the first reason it failed.
    if (!selectedInstall.verifyInstall(extractSerialNumber())) {
      String msg = selectedInstall.getInvalidInstallText(extractSerialNumber());
      JOptionPane.showMessageDialog(this, msg, "Invalid Code", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

}
