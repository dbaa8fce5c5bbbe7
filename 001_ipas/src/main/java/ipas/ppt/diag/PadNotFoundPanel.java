/*
 * Shows a three-line notice that no march pad was found, with the top line blinking between the
 * decorator's color and red every 500 ms from start() until stop(). The constructors build the
 * layout first, and decorate() then sets the base color that all three lines and the blink share.
 */
package ipas.ppt.diag;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import jbc.beans.JbcBevelText;

/**
 * Panel to indicate no march pad is detected.
 */

public class PadNotFoundPanel extends JPanel {

  /**
   * Base text color. It is black until decorate() replaces it, and it is the color the blink
   * switches back to.
   */
  private Color foregroundColor = Color.black;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JbcBevelText line1 = new JbcBevelText();
  JbcBevelText line2 = new JbcBevelText();
  JbcBevelText line3 = new JbcBevelText();

  /**
   * The timer is created stopped and fires every 500 ms on the Swing event thread once start() is
   * called.
   */
  private Timer blinkTimer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
      toggleLine1Color();
    }
  });


  public PadNotFoundPanel() {
    try {
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public PadNotFoundPanel(Decorator dec) {
    this();
    decorate(dec);
  }


  private void buildUi() throws Exception {
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(20);
    this.setOpaque(false);

    add(line1);
    add(line2);
    add(line3);

    line1.setText("No Drasanor March Pad Found!");
    line2.setText("Use your numeric keypad instead.");
    line3.setText("This message will only be displayed once.");

    line1.setFont(new Font("Dialog", Font.BOLD, 24));
    line2.setFont(new Font("Dialog", Font.BOLD, 20));
    line3.setFont(new Font("Dialog", Font.ITALIC, 16));
  }


  private void toggleLine1Color() {
    // The colors are compared by reference, so the line turns red whenever its current color
    // object is not the stored one, and turns back otherwise.
    if (line1.getForeground() == foregroundColor)
      line1.setForeground(Color.red);
    else
      line1.setForeground(foregroundColor);
  }


  public void decorate(Decorator dec) {
    // dec must not be null because its colorScheme is read directly; the new color also becomes
    // the base for the next blink toggle.
    foregroundColor = dec.colorScheme;

    line1.setForeground(foregroundColor);
    line2.setForeground(foregroundColor);
    line3.setForeground(foregroundColor);
  }


  /**
   *  Called when this panel is to be shown.
   */

  public void start() {
    blinkTimer.start();
  }


  /**
   *  Called when this panel is no longer shown.
   */

  public void stop() {
    blinkTimer.stop();
  }
}
