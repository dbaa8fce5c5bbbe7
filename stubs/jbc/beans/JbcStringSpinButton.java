// Stand-in for jbc.beans.JbcStringSpinButton (a Swing bean library, not served): spins through a
// list of strings; the value is the index of the string shown.
package jbc.beans;

import java.util.Vector;

public class JbcStringSpinButton extends SpinPanel {
    private Vector strings = new Vector();

    public JbcStringSpinButton() {
        bounds(0, -1);
    }

    public int getValue() { return (int) value; }
    public void setValue(int index) { change(index); }

    public void setStrings(Vector strings) {
        this.strings = strings;
        bounds(0, strings.size() - 1);
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    String text(long v) {
        return strings != null && v >= 0 && v < strings.size() ? String.valueOf(strings.get((int) v)) : "";
    }

    long parse(String s) {
        for (int i = 0; i < strings.size(); i++) if (String.valueOf(strings.get(i)).equals(s)) return i;
        return value;
    }
}
