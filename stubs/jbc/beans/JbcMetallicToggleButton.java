// Stand-in for jbc.beans.JbcMetallicToggleButton (a Swing bean library, not served): a plain
// JToggleButton.
package jbc.beans;

import javax.swing.JToggleButton;

public class JbcMetallicToggleButton extends JToggleButton {
    public JbcMetallicToggleButton() { }
}
