// Stand-in for JBuilder's com.borland.jbcl.layout.BoxLayout2 (not served): a javax.swing.BoxLayout
// that can be made before its container; the axis is X_AXIS until setAxis changes it.
package com.borland.jbcl.layout;

import java.awt.Container;
import java.awt.LayoutManager2;
import javax.swing.BoxLayout;

public class BoxLayout2 extends WrappingLayout {
    private int axis = BoxLayout.X_AXIS;

    public void setAxis(int axis) {
        this.axis = axis;
        reset();
    }

    LayoutManager2 create(Container target) {
        return new BoxLayout(target, axis);
    }
}
