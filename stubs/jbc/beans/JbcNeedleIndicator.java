// Stand-in for jbc.beans.JbcNeedleIndicator (a Swing bean library, not served): a dial from -50 to
// 50 with minor and major ticks, coloured warning and red zones beyond the warning and red lines on
// each side, and a needle (in the foreground colour) at the value.
package jbc.beans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.JComponent;

public class JbcNeedleIndicator extends JComponent {
    private static final int MIN = -50, MAX = 50;
    private double value;
    private boolean largeNeedle;
    private int minorTickSpacing = 1, majorTickSpacing = 10;
    private int leftRedLine = MIN, rightRedLine = MAX, leftWarningLine = MIN, rightWarningLine = MAX;
    private Color leftRedLineColor = Color.red, rightRedLineColor = Color.red;
    private Color leftWarningColor = Color.yellow, rightWarningColor = Color.yellow;

    public JbcNeedleIndicator() {
        setOpaque(true);
        setForeground(Color.black);
    }

    public void setValue(double value) { this.value = value; repaint(); }
    public void setLargeNeedle(boolean large) { largeNeedle = large; repaint(); }
    public void setMinorTickSpacing(int spacing) { minorTickSpacing = spacing; repaint(); }
    public void setMajorTickSpacing(int spacing) { majorTickSpacing = spacing; repaint(); }
    public void setLeftRedLine(int v) { leftRedLine = v; repaint(); }
    public void setRightRedLine(int v) { rightRedLine = v; repaint(); }
    public void setLeftWarningLine(int v) { leftWarningLine = v; repaint(); }
    public void setRightWarningLine(int v) { rightWarningLine = v; repaint(); }
    public void setLeftRedLineColor(Color c) { leftRedLineColor = c; repaint(); }
    public void setRightRedLineColor(Color c) { rightRedLineColor = c; repaint(); }
    public void setLeftWarningColor(Color c) { leftWarningColor = c; repaint(); }
    public void setRightWarningColor(Color c) { rightWarningColor = c; repaint(); }

    /** The angle in degrees (180 at the left end, 0 at the right) of a scale value. */
    private static double angle(double v) {
        v = Math.max(MIN, Math.min(MAX, v));
        return 180.0 * (MAX - v) / (MAX - MIN);
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        int r = Math.max(10, Math.min(getWidth() / 2, getHeight()) - 10);
        int cx = getWidth() / 2, cy = (getHeight() + r) / 2;
        zone(g, cx, cy, r, MIN, leftRedLine, leftRedLineColor);
        zone(g, cx, cy, r, leftRedLine, leftWarningLine, leftWarningColor);
        zone(g, cx, cy, r, rightWarningLine, rightRedLine, rightWarningColor);
        zone(g, cx, cy, r, rightRedLine, MAX, rightRedLineColor);
        g.setColor(Color.darkGray);
        g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 180);
        for (int v = MIN; minorTickSpacing > 0 && v <= MAX; v += minorTickSpacing) {
            boolean major = majorTickSpacing > 0 && v % majorTickSpacing == 0;
            double a = Math.toRadians(angle(v));
            int inner = r - (major ? r / 8 : r / 16);
            g.drawLine(cx + (int) (inner * Math.cos(a)), cy - (int) (inner * Math.sin(a)),
                       cx + (int) (r * Math.cos(a)), cy - (int) (r * Math.sin(a)));
            if (major) {
                String s = Integer.toString(v);
                int tr = inner - g.getFontMetrics().getHeight();
                g.drawString(s, cx + (int) (tr * Math.cos(a)) - g.getFontMetrics().stringWidth(s) / 2,
                             cy - (int) (tr * Math.sin(a)) + g.getFontMetrics().getAscent() / 2);
            }
        }
        double a = Math.toRadians(angle(value));
        g.setColor(getForeground());
        g.setStroke(new BasicStroke(largeNeedle ? 4f : 2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(cx, cy, cx + (int) ((r - 4) * Math.cos(a)), cy - (int) ((r - 4) * Math.sin(a)));
        g.fillOval(cx - 5, cy - 5, 10, 10);
        g.dispose();
    }

    /** Paints the band of the rim between two scale values. */
    private static void zone(Graphics2D g, int cx, int cy, int r, int from, int to, Color c) {
        if (to <= from || c == null) return;
        int w = Math.max(2, r / 10), br = r - w / 2;
        double a0 = angle(to), a1 = angle(from);
        g.setColor(c);
        g.setStroke(new BasicStroke(w));
        g.drawArc(cx - br, cy - br, 2 * br, 2 * br, (int) Math.round(a0), (int) Math.round(a1 - a0));
        g.setStroke(new BasicStroke(1));
    }
}
