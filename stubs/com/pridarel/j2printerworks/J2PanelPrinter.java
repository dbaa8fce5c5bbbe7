/*
 * Stand-in for the missing J2PanelPrinter of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Prints a panel in one piece, centered across the page. Page rule 0 prints it at its size,
 * shrunk to fit the page when it is larger; any other rule fits it to the page, aspect kept.
 * A panel that does not fit in the rest of a page goes to the next one.
 */
public class J2PanelPrinter extends J2Pageable {

    private JComponent panel = new JPanel();
    private int pageRule = 0;
    private int usedX = 0;
    private int usedY = 0;
    private boolean done = false;

    public void setPanel(JComponent panel) {
        this.panel = panel;
    }

    public void setPageRule(int rule) {
        this.pageRule = rule;
    }

    public void dispose() {
        super.dispose();
        panel = null;
    }

    public void printFlowable(Graphics g, int availableX, int availableY, int pageX, int pageY) {
        Dimension size = panel.getSize();
        if (size.width <= 0 || size.height <= 0) {
            // a panel that was never shown gets its preferred size and is laid out here
            size = panel.getPreferredSize();
            panel.setSize(size);
            layoutTree(panel);
        }
        if (size.width <= 0 || size.height <= 0) {
            usedX = usedY = 0;
            done = true;
            return;
        }
        double scale = Math.min((double) pageX / size.width, (double) pageY / size.height);
        if (pageRule == 0) scale = Math.min(1.0, scale);
        int width = (int) Math.ceil(size.width * scale);
        int height = (int) Math.ceil(size.height * scale);
        if (height > availableY && availableY < pageY) {
            usedX = usedY = 0;
            done = false;
            return;
        }
        if (g != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate((availableX - width) / 2, 0);
            g2.scale(scale, scale);
            g2.clipRect(0, 0, size.width, size.height);
            panel.print(g2);
            g2.dispose();
        }
        usedX = width;
        usedY = Math.min(height, availableY);
        done = true;
    }

    static void layoutTree(Component c) {
        if (c instanceof Container) {
            Container container = (Container) c;
            container.doLayout();
            for (int i = 0; i < container.getComponentCount(); i++) {
                layoutTree(container.getComponent(i));
            }
        }
    }

    public int usedX() { return usedX; }

    public int usedY() { return usedY; }

    public boolean doneX() { return done; }

    public boolean doneY() { return done; }

    public void resetFlowable() {
        usedX = usedY = 0;
        done = false;
    }
}
