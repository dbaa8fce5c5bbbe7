// Stand-in for jbc.grid.JbcGridTable (the table of a Swing bean library, not served; the other
// jbc.grid files are the project's own): a JTable giving the colour of its odd rows and the clicks
// that start a cell editor.
package jbc.grid;

import java.awt.Color;
import javax.swing.JTable;

public class JbcGridTable extends JTable {
    public Color getAlternateBackgroundColor() {
        return new Color(232, 238, 247);
    }

    public static int getClickCountToStart() {
        return 2;
    }
}
