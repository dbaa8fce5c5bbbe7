// Part of the stand-ins for JBuilder's BoxLayout2 and OverlayLayout2 (not served): a layout that can
// be made before its container is known and hands all work to a Swing layout made for the
// container on first use.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

abstract class WrappingLayout implements LayoutManager2, Serializable {
    private transient LayoutManager2 layout;
    private transient Container owner;

    abstract LayoutManager2 create(Container target);

    void reset() { layout = null; }

    private LayoutManager2 of(Container target) {
        if (layout == null || owner != target) {
            layout = create(target);
            owner = target;
        }
        return layout;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        Container parent = comp.getParent();
        if (parent != null) of(parent).addLayoutComponent(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp) {
        Container parent = comp.getParent();
        if (parent != null) of(parent).addLayoutComponent(name, comp);
    }

    public void removeLayoutComponent(Component comp) {
        Container parent = comp.getParent();
        if (parent != null) of(parent).removeLayoutComponent(comp);
    }

    public Dimension preferredLayoutSize(Container target) { return of(target).preferredLayoutSize(target); }
    public Dimension minimumLayoutSize(Container target) { return of(target).minimumLayoutSize(target); }
    public Dimension maximumLayoutSize(Container target) { return of(target).maximumLayoutSize(target); }
    public void layoutContainer(Container target) { of(target).layoutContainer(target); }
    public float getLayoutAlignmentX(Container target) { return of(target).getLayoutAlignmentX(target); }
    public float getLayoutAlignmentY(Container target) { return of(target).getLayoutAlignmentY(target); }
    public void invalidateLayout(Container target) { of(target).invalidateLayout(target); }
}
