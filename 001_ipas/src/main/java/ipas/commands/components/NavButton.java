/*
 * Draws a borderless navigation button from the decorator's state images and paints its own label
 * on top, which can be set to blink. The two-argument constructor applies the crew's current
 * decorator and registers a crew listener, so a decorator change re-skins the button. decorate
 * copies the images, font, colors and text offset into fields that paint reads. setFlashing drives
 * a Swing timer that flips flashOn and repaints, and paint picks colors from flashOn and the
 * 3D-text setting.
 */
package ipas.commands.components;

import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

public class NavButton extends JButton {
  /**
   * The label lives here, not in JButton's text, because setText is overridden; only paint ever
   * draws it.
   */
  private String buttonText = null;
  private Timer flashTimer = null;
  private boolean flashOn = false;
  private Color accentColor;
  private Font buttonFont;
  private boolean has3DText;
  private Color fontColor;
  private int fontYOffset = 0;
  
  /**
   * Leaves the text, font and colors unset, so paint draws only whatever icons are assigned.
   */
  public NavButton() {
  }

  public NavButton(String text, Crew crew) {
    buttonText = text;
    
    // Turning off opacity, border, focus ring and fill leaves only the icon images and the
    // hand-drawn text visible.
    setOpaque(false);
    setBorderPainted(false);
    setFocusPainted(false);
    setContentAreaFilled(false);
    
    decorate(crew.getDecorator());
    
    crew.addListener(new CrewListener() {
      public void decoratorChanged(CrewEvent e) {
        decorate(e.getDecorator());
      }
    });
  }
  
  /**
   * Pressed and selected share one image, and both rollover states share another; the font fields
   * set here take effect on the next repaint.
   */
  public void decorate(Decorator decorator) {
    accentColor = decorator.colorScheme;

    setSelectedIcon(new ImageIcon(decorator.getImage("Button.Selected.png")));
    setPressedIcon(new ImageIcon(decorator.getImage("Button.Selected.png")));
    setRolloverSelectedIcon(new ImageIcon(decorator.getImage("Button.MouseOver.png")));
    setRolloverIcon(new ImageIcon(decorator.getImage("Button.MouseOver.png")));
    setIcon(new ImageIcon(decorator.getImage("Button.Deselected.png")));
    
    buttonFont = decorator.buttonFont;
    fontColor = decorator.buttonFontColor;
    has3DText = decorator.buttonFont3D;
    fontYOffset = decorator.buttonFontYOffset;
  }
  
  public void setFlashing(boolean value) {
    if (value) {
      if (flashTimer == null) {
        // Created on the first request and reused; each 500 ms tick flips flashOn, so one full
        // on/off cycle takes one second.
        flashTimer = new Timer(500, new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            flashOn = !flashOn;
            
            repaint();
          }
        });
      }
      
      flashTimer.start();
    }
    else if (flashTimer != null) {
      // Stopping keeps flashOn in whatever phase it was in, so the next start resumes from there.
      flashTimer.stop();
    }
  }

  public boolean isFlashing() {
    // Returns false until setFlashing(true) has created the timer.
    return flashTimer == null ? false : flashTimer.isRunning();
  }
  
  public void setText(String text) {
    buttonText = text;
  }
  
  public String getButtonText() {
    // Text must have been set, because trim is called on it directly.
    return buttonText.trim();
  }
  
  public void paint(Graphics g) {
    // Draws the state icon first so the label is painted over it.
    super.paint(g);
    
    if (buttonText != null) {
      g.setFont(buttonFont);
      
      FontMetrics metrics = g.getFontMetrics();
      int width = metrics.stringWidth(buttonText);
      int height = metrics.getHeight();
      int x = (getWidth() / 2) - (width / 2);
      // Centers the text: for a 100×30 button, text 40 wide, ascent 12, descent 3 and offset 0, x
      // = 50 − 20 = 30 and y = 15 + 6 − 3 = 18.
      int y = (getHeight() / 2) + (metrics.getAscent() / 2) - metrics.getDescent() + fontYOffset;
      
      if (isFlashing()) {
        // In 3D mode the accent and white layers swap front and back on each tick; in plain mode
        // the single layer alternates between fontColor and accentColor.
        if (has3DText) {
          if (flashOn) {
            g.setColor(accentColor);
            g.drawString(buttonText, x, y);
            g.setColor(Color.white);
            g.drawString(buttonText, x + 1, y + 1);
          }
          else {
            g.setColor(Color.white);
            g.drawString(buttonText, x, y);
            g.setColor(accentColor);
            g.drawString(buttonText, x + 1, y + 1);
          }
        }
        else {
          if (flashOn) {
            g.setColor(fontColor);
            g.drawString(buttonText, x + 1, y + 1);
          }
          else {
            g.setColor(accentColor);
            g.drawString(buttonText, x + 1, y + 1);
          }
        }
      }
      else if (has3DText) {
        // Steady 3D text puts an accent-colored copy at (x, y) beneath the font-colored copy one
        // pixel down and to the right.
        g.setColor(accentColor);
        g.drawString(buttonText, x, y);
  
        g.setColor(fontColor);
        g.drawString(buttonText, x + 1, y + 1);
      }
      else {
        g.setColor(fontColor);
        g.drawString(buttonText, x + 1, y + 1);
      }
    }
  }
}
