// Stand-in for jbc.beans.JbcProgressBar (a Swing bean library, not served): a plain JProgressBar
// (setOrientation(1) is vertical).
package jbc.beans;

import javax.swing.JProgressBar;

public class JbcProgressBar extends JProgressBar {
    public JbcProgressBar() { }
}
