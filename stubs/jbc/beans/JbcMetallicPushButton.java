// Stand-in for jbc.beans.JbcMetallicPushButton (a Swing bean library, not served): a plain JButton.
package jbc.beans;

import javax.swing.JButton;

public class JbcMetallicPushButton extends JButton {
    public JbcMetallicPushButton() { }

    public JbcMetallicPushButton(String text) {
        super(text);
    }
}
