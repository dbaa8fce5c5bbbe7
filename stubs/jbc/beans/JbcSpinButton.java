// Stand-in for jbc.beans.JbcSpinButton (a Swing bean library, not served): spins an int within its
// minimum and maximum (0 and 100 until set).
package jbc.beans;

public class JbcSpinButton extends SpinPanel {
    public int getValue() { return (int) value; }
    public void setValue(int v) { change(v); }
    public void setMinimum(int min) { bounds(min, Math.max(min, maximum)); }
    public void setMaximum(int max) { bounds(Math.min(minimum, max), max); }

    String text(long v) { return Long.toString(v); }

    long parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
