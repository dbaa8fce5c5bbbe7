// Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (not served): a working layout
// written from its callers. It stacks the components top to bottom at their preferred heights;
// horizontal fill stretches them to the width (else they are centred), vertical fill gives the
// last one the rest of the height, and the alignment (TOP, MIDDLE, BOTTOM) places the block.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private boolean horizontalFill = true;
    private boolean verticalFill = false;

    public VerticalFlowLayout() {
        setAlignment(TOP);
    }

    public boolean getHorizontalFill() { return horizontalFill; }
    public void setHorizontalFill(boolean fill) { horizontalFill = fill; }
    public boolean getVerticalFill() { return verticalFill; }
    public void setVerticalFill(boolean fill) { verticalFill = fill; }

    public Dimension preferredLayoutSize(Container target) {
        return size(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return size(target, false);
    }

    private Dimension size(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int w = 0, h = 0, n = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height;
                n++;
            }
            Insets in = target.getInsets();
            if (n > 1) h += (n - 1) * getVgap();
            return new Dimension(w + in.left + in.right + 2 * getHgap(),
                                 h + in.top + in.bottom + 2 * getVgap());
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int width = target.getWidth() - in.left - in.right - 2 * getHgap();
            int height = target.getHeight() - in.top - in.bottom - 2 * getVgap();
            int used = preferredLayoutSize(target).height - in.top - in.bottom - 2 * getVgap();
            int y = in.top + getVgap();
            if (!verticalFill) {
                if (getAlignment() == MIDDLE) y += (height - used) / 2;
                else if (getAlignment() == BOTTOM) y += height - used;
            }
            Component last = null;
            for (Component c : target.getComponents()) if (c.isVisible()) last = c;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                int w = horizontalFill ? width : Math.min(d.width, width);
                int h = d.height;
                if (verticalFill && c == last) h = Math.max(h, height - used + d.height);
                c.setBounds(in.left + getHgap() + (width - w) / 2, y, w, h);
                y += h + getVgap();
            }
        }
    }
}
