// Stand-in for JBuilder's com.borland.jbcl.layout.OverlayLayout2 (not served): a
// javax.swing.OverlayLayout that can be made before its container.
package com.borland.jbcl.layout;

import java.awt.Container;
import java.awt.LayoutManager2;
import javax.swing.OverlayLayout;

public class OverlayLayout2 extends WrappingLayout {
    LayoutManager2 create(Container target) {
        return new OverlayLayout(target);
    }
}
