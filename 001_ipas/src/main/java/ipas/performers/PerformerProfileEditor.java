/*
 * Provides a modal dialog over the main frame that shows a profile's fields in a two-column grid.
 * The caller makes the dialog visible, which blocks until it is hidden, then checks isOkayPressed
 * and calls updateUser to copy the values back. Nothing in the profile changes before that call.
 */
package ipas.performers;

import drasanor.toolkit.Utils;

import ipas.Performance;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits one performer's profile: name, e-mail, instrument, student ID and password.
 */
public class PerformerProfileEditor extends JDialog {
    private JTextField nameField = new JTextField(20);
    private JTextField eMailField = new JTextField(20);
    private JComboBox instrumentBox = new JComboBox();
    private JTextField studentIDField = new JTextField(20);
    private JPasswordField passwordField = new JPasswordField(20);
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    /**
     * Set to true only just before an OK that hides the dialog, so closing the window any other
     * way leaves it false.
     */
    private boolean okPressed = false;

    public PerformerProfileEditor(Performance performance, PerformerProfile profile) {
        super(performance.getMainFrame(), "User Profile", true);
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Name:"));
        fields.add(nameField);
        fields.add(new JLabel("E-mail:"));
        fields.add(eMailField);
        fields.add(new JLabel("Instrument:"));
        fields.add(instrumentBox);
        fields.add(new JLabel("Student ID:"));
        fields.add(studentIDField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // The choices are the names in the equipment's instrument list. If the profile's
        // instrument name is not among them, setSelectedItem keeps the first item, and updateUser
        // writes that item back.
        for (int i = 0; i < performance.getInstruments().getInstrumentList().getSize(); i++)
            instrumentBox.addItem(performance.getInstruments().getInstrumentList().getInstrumentAt(i).getName());
        nameField.setText(profile.getName());
        eMailField.setText(profile.getEMail());
        instrumentBox.setSelectedItem(profile.getInstrumentName());
        studentIDField.setText(profile.getStudentID());
        passwordField.setText(profile.getPassword());

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A blank or all-space name keeps the dialog open with okPressed false.
                okPressed = nameField.getText().trim().length() > 0;
                if (okPressed) setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed = false;
                setVisible(false);
            }
        });
        // Enter in any field presses OK.
        getRootPane().setDefaultButton(okButton);
        // pack comes before centering, so the dialog has its final size when it is placed.
        pack();
        Utils.centerDialog(performance.getMainFrame(), this);
    }

    public boolean isOkayPressed() {
        return okPressed;
    }

    /** Copies the edited values into the profile. */
    public void updateUser(PerformerProfile profile) {
        profile.setName(nameField.getText().trim());
        profile.setEMail(eMailField.getText().trim());
        // The selection is null only when the instrument list is empty, and then the profile keeps
        // its instrument.
        if (instrumentBox.getSelectedItem() != null)
            profile.setInstrumentName((String) instrumentBox.getSelectedItem());
        profile.setStudentID(studentIDField.getText().trim());
        // Unlike the other fields, the password is stored as typed, without trimming.
        profile.setPassword(new String(passwordField.getPassword()));
    }
}
