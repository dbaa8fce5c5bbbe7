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
 * The proxy settings the online parts go through: the [Firewall] section of the settings (Enable,
 * and the encoded Host, Port, User, Password and Type: Tunnel, SOCKS4 or SOCKS5).
 */
public class Firewall extends JDialog {
    private static String SECTION = "Firewall";
    private IniFile settings;
    private JCheckBox enableBox = new JCheckBox("Connect through a firewall");
    private JTextField hostField = new JTextField(20);
    private JTextField portField = new JTextField(6);
    private JTextField userField = new JTextField(20);
    private JPasswordField passwordField = new JPasswordField(20);
    private JComboBox typeBox = new JComboBox(new String[] {"Tunnel", "SOCKS4", "SOCKS5"});

    public Firewall(Frame frame, IniFile settings) {
        super(frame, "Firewall Setup", true);
        this.settings = settings;
        enableBox.setSelected(settings.getBoolLine(SECTION, "Enable", false));
        hostField.setText(settings.getEncodedLine(SECTION, "Host", ""));
        portField.setText(settings.getEncodedLine(SECTION, "Port", "0"));
        userField.setText(settings.getEncodedLine(SECTION, "User", ""));
        passwordField.setText(settings.getEncodedLine(SECTION, "Password", ""));
        typeBox.setSelectedItem(settings.getEncodedLine(SECTION, "Type", "Tunnel"));

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Type"));
        fields.add(typeBox);
        fields.add(new JLabel("Host"));
        fields.add(hostField);
        fields.add(new JLabel("Port"));
        fields.add(portField);
        fields.add(new JLabel("User"));
        fields.add(userField);
        fields.add(new JLabel("Password"));
        fields.add(passwordField);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(enableBox, BorderLayout.NORTH);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        Utils.centerDialog(frame, this);
    }

    private void save() {
        settings.setBoolLine(SECTION, "Enable", enableBox.isSelected());
        settings.setEncodedLine(SECTION, "Host", hostField.getText().trim());
        settings.setEncodedLine(SECTION, "Port", portField.getText().trim());
        settings.setEncodedLine(SECTION, "User", userField.getText().trim());
        settings.setEncodedLine(SECTION, "Password", new String(passwordField.getPassword()));
        settings.setEncodedLine(SECTION, "Type", (String) typeBox.getSelectedItem());
        settings.trySave();
    }
}
