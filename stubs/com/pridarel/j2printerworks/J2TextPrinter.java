/*
 * Stand-in for the missing J2TextPrinter of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Prints a text pane laid out at the page width, breaking between lines: each piece ends at
 * the last line that fits in the space left.
 */
public class J2TextPrinter extends J2Pageable {

    private JTextPane pane = new JTextPane();
    private int layoutWidth = -1;
    private List lineTops = new ArrayList();
    private int height = 0;
    private int nextY = 0;
    private int usedX = 0;
    private int usedY = 0;
    private boolean done = false;

    public void setPane(JTextPane pane) {
        this.pane = pane;
        layoutWidth = -1;
    }

    public void dispose() {
        super.dispose();
        pane = null;
    }

    /** Lays the pane out at the width and notes where each line starts. */
    private void layout(int width) {
        if (width == layoutWidth) return;
        pane.setSize(width, Short.MAX_VALUE);
        height = pane.getPreferredSize().height;
        pane.setSize(width, height);
        J2PanelPrinter.layoutTree(pane);
        lineTops.clear();
        int length = pane.getDocument().getLength();
        try {
            for (int offset = 0; offset <= length; ) {
                Rectangle r = pane.modelToView(offset);
                if (r == null) break;
                lineTops.add(new Integer(r.y));
                int end = Utilities.getRowEnd(pane, offset);
                if (end < offset || end >= length) break;
                offset = end + 1;
            }
        } catch (BadLocationException e) {
            // the lines found so far stand
        }
        layoutWidth = width;
    }

    public void printFlowable(Graphics g, int availableX, int availableY, int pageX, int pageY) {
        layout(pageX);
        int cut;
        if (height - nextY <= availableY) {
            cut = height;
        } else {
            cut = nextY;
            for (int i = 0; i < lineTops.size(); i++) {
                int top = ((Integer) lineTops.get(i)).intValue();
                if (top > nextY && top <= nextY + availableY) cut = top;
            }
            if (cut == nextY) {
                if (availableY < pageY) {
                    usedX = usedY = 0;
                    done = false;
                    return;
                }
                cut = nextY + availableY; // a line taller than a page is cut through
            }
        }
        if (g != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.clipRect(0, 0, pageX, cut - nextY);
            g2.translate(0, -nextY);
            pane.print(g2);
            g2.dispose();
        }
        usedX = pageX;
        usedY = cut - nextY;
        nextY = cut;
        done = cut >= height;
    }

    public int usedX() { return usedX; }

    public int usedY() { return usedY; }

    public boolean doneX() { return done; }

    public boolean doneY() { return done; }

    public void resetFlowable() {
        nextY = 0;
        usedX = usedY = 0;
        done = false;
    }
}
