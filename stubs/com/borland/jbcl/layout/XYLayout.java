// Stand-in for JBuilder's com.borland.jbcl.layout.XYLayout (not served): a working absolute layout
// written from its callers. Each component sits at its XYConstraints (negative positions allowed,
// sizes of 0 or less meaning preferred size); a component added without them sits at 0,0. The
// preferred size is the box that holds them all.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2 {
    private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

    public void addLayoutComponent(Component comp, Object c) {
        if (c instanceof XYConstraints) constraints.put(comp, (XYConstraints) c);
        else constraints.remove(comp);
    }

    public void addLayoutComponent(String name, Component comp) {
        constraints.remove(comp);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private Rectangle bounds(Component c) {
        XYConstraints xy = constraints.get(c);
        if (xy == null) xy = new XYConstraints(0, 0, -1, -1);
        Dimension d = (xy.width <= 0 || xy.height <= 0) ? c.getPreferredSize() : null;
        return new Rectangle(xy.x, xy.y, xy.width > 0 ? xy.width : d.width, xy.height > 0 ? xy.height : d.height);
    }

    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            int w = 0, h = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Rectangle r = bounds(c);
                w = Math.max(w, r.x + r.width);
                h = Math.max(h, r.y + r.height);
            }
            Insets in = target.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            for (Component c : target.getComponents()) {
                Rectangle r = bounds(c);
                c.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
            }
        }
    }

    public float getLayoutAlignmentX(Container target) { return 0.5f; }
    public float getLayoutAlignmentY(Container target) { return 0.5f; }
    public void invalidateLayout(Container target) { }
}
