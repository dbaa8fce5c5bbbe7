// Part of the stand-ins for the spin buttons of jbc.beans (a Swing bean library, not served): a
// field with up and down arrows that steps a whole-number value within its bounds and tells its
// ChangeListeners each time the value changes.
package jbc.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

abstract class SpinPanel extends JPanel {
    final JTextField field = new JTextField();
    private final BasicArrowButton up = new BasicArrowButton(SwingConstants.NORTH);
    private final BasicArrowButton down = new BasicArrowButton(SwingConstants.SOUTH);
    long value, minimum, maximum = 100;

    SpinPanel() {
        super(new BorderLayout());
        JPanel arrows = new JPanel(new GridLayout(2, 1));
        arrows.add(up);
        arrows.add(down);
        add(field, BorderLayout.CENTER);
        add(arrows, BorderLayout.EAST);
        field.setHorizontalAlignment(JTextField.RIGHT);
        up.addActionListener(e -> change(value + 1));
        down.addActionListener(e -> change(value - 1));
        field.addActionListener(e -> change(parse(field.getText().trim())));
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) { change(parse(field.getText().trim())); }
        });
        show(value);
    }

    abstract String text(long v);

    /** The value the typed text names, or the present value when it names none. */
    abstract long parse(String s);

    void change(long v) {
        v = Math.max(minimum, Math.min(maximum, v));
        boolean changed = v != value;
        value = v;
        show(v);
        if (changed) {
            ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) l.stateChanged(e);
        }
    }

    void bounds(long min, long max) {
        minimum = min;
        maximum = max;
        value = Math.max(minimum, Math.min(maximum, value));
        show(value);
    }

    private void show(long v) {
        field.setText(text(v));
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        up.setEnabled(enabled);
        down.setEnabled(enabled);
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (field != null) field.setFont(font);
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        if (field != null) field.setForeground(color);
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        if (field != null) field.setBackground(color);
    }
}
