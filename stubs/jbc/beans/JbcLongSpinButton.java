// Stand-in for jbc.beans.JbcLongSpinButton (a Swing bean library, not served): spins a long within
// its minimum and maximum (0 and 100 until set).
package jbc.beans;

public class JbcLongSpinButton extends SpinPanel {
    public long getValue() { return value; }
    public void setValue(long v) { change(v); }
    public void setMinimum(long min) { bounds(min, Math.max(min, maximum)); }
    public void setMaximum(long max) { bounds(Math.min(minimum, max), max); }

    String text(long v) { return Long.toString(v); }

    long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
