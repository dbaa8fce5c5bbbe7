/*
 * A modal dialog that shows the stored firewall settings and writes them back. The constructor
 * copies each [Firewall] value into its field, then lays out the enable box, the form and the
 * buttons. Okay runs save and then disposes, while Cancel disposes without touching the settings,
 * so edits live only in the fields until Okay.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

/**
 * Edits the firewall the online parts go through, in the settings' [Firewall] section: Enable,
 * and Host, User, Password, Port and Type (Tunnel, SOCKS4, SOCKS5) stored encoded.
 */
public class Firewall extends JDialog {
  private IniFile settings;
  private JCheckBox enableBox = new JCheckBox("Connect through a firewall");
  private JTextField hostField = new JTextField(20);
  private JTextField portField = new JTextField(6);
  private JTextField userField = new JTextField(20);
  private JPasswordField passwordField = new JPasswordField(20);
  private JComboBox typeCombo = new JComboBox(new String[] { "Tunnel", "SOCKS4", "SOCKS5" });

  public Firewall(Frame frame, IniFile settings) {
    super(frame, "Firewall", true);
    this.settings = settings;
    enableBox.setSelected(settings.getBoolLine("Firewall", "Enable", false));
    hostField.setText(settings.getEncodedLine("Firewall", "Host", ""));
    // The port is kept as text, and the default "0" shows as the default port, as the form's label
    // says.
    portField.setText(settings.getEncodedLine("Firewall", "Port", "0"));
    userField.setText(settings.getEncodedLine("Firewall", "User", ""));
    passwordField.setText(settings.getEncodedLine("Firewall", "Password", ""));
    // A non-editable JComboBox ignores an item that is not in its list, so a stored type that
    // doesn't exactly match one of the three entries leaves Tunnel, the first, selected.
    typeCombo.setSelectedItem(settings.getEncodedLine("Firewall", "Type", "Tunnel"));

    JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
    form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    form.add(new JLabel("Type:"));
    form.add(typeCombo);
    form.add(new JLabel("Host:"));
    form.add(hostField);
    form.add(new JLabel("Port (0 = default):"));
    form.add(portField);
    form.add(new JLabel("User:"));
    form.add(userField);
    form.add(new JLabel("Password:"));
    form.add(passwordField);
    JButton okay = new JButton("Okay");
    JButton cancel = new JButton("Cancel");
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
        dispose();
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(okay);
    buttons.add(cancel);
    getContentPane().add(enableBox, BorderLayout.NORTH);
    getContentPane().add(form, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    Utils.setDefaultButtons(getRootPane(), okay, cancel);
    pack();
    // Centering after pack lets the dialog use its final size.
    Utils.centerDialog(frame, this);
  }

  private void save() {
    String port = portField.getText().trim();
    settings.setBoolLine("Firewall", "Enable", enableBox.isSelected());
    settings.setEncodedLine("Firewall", "Host", hostField.getText().trim());
    // Only a run of digits is kept: "8080" is stored as is, while "", "-1" or "80a" are stored as
    // "0".
    settings.setEncodedLine("Firewall", "Port", port.matches("[0-9]+") ? port : "0");
    settings.setEncodedLine("Firewall", "User", userField.getText().trim());
    // Unlike the other fields, the password is not trimmed, so leading or trailing spaces are
    // kept.
    settings.setEncodedLine("Firewall", "Password", new String(passwordField.getPassword()));
    settings.setEncodedLine("Firewall", "Type", (String) typeCombo.getSelectedItem());
    // Writes the settings file at once, so Okay both changes and persists the firewall.
    settings.trySave();
  }
}
