// Stand-in for jbc.beans.JbcEllipticPushButton (a Swing bean library, not served): a plain JButton.
package jbc.beans;

import javax.swing.JButton;

public class JbcEllipticPushButton extends JButton {
    public JbcEllipticPushButton() { }
}
