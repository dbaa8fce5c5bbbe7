/*
 * Shows a two-column readout of a set label and a count value over an optional background image,
 * and can flash the count red briefly. The constructor builds the labels and makes the blink timer
 * one-shot. decorate supplies the image and paint draws it under the child labels. setSet,
 * setCount and doPulse update the readout from outside.
 */
package ipas.ppt.utils;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class CounterPanel extends JPanel 
{
  private ImageIcon backgroundIcon = null;
  
  /**
   * Restores the count colour 150 ms after doPulse turns it red; the constructor makes it fire
   * once per start.
   */
  private Timer blinkTimer = new Timer(150, new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        lblCountValue.setForeground(Color.green);
      }
  });
  JLabel lblSetName = new JLabel();
  JLabel lblCountName = new JLabel();
  JLabel lblSetValue = new JLabel();
  JLabel lblCountValue = new JLabel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  GridLayout gridLayout1 = new GridLayout();
  GridLayout gridLayout2 = new GridLayout();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();

  public CounterPanel()
  {
    try  {
      initComponents();
      // Without this the timer would keep firing every 150 ms instead of giving each doPulse a
      // single colour reset.
      blinkTimer.setRepeats(false);
      this.setSize(getRequiredSize());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * The two name labels go in one single-row grid panel, above the two value labels in another, so
   * each name sits over its value. This panel and both inner panels are non-opaque, so the image
   * drawn in paint shows through.
   */
  private void initComponents() throws Exception  {
    this.setLayout(verticalFlowLayout3);
    lblSetName.setFont(new java.awt.Font("Dialog", 1, 10));
    lblSetName.setForeground(Color.green);
    lblSetName.setHorizontalAlignment(SwingConstants.CENTER);
    lblSetName.setText("Set");
    lblCountName.setFont(new java.awt.Font("Dialog", 1, 10));
    lblCountName.setForeground(Color.green);
    lblCountName.setHorizontalAlignment(SwingConstants.CENTER);
    lblCountName.setText("Count");
    lblSetValue.setFont(new java.awt.Font("Monospaced", 1, 14));
    lblSetValue.setForeground(Color.green);
    lblSetValue.setHorizontalAlignment(SwingConstants.CENTER);
    lblSetValue.setText("0");
    lblCountValue.setFont(new java.awt.Font("Monospaced", 1, 14));
    lblCountValue.setForeground(Color.green);
    lblCountValue.setHorizontalAlignment(SwingConstants.CENTER);
    lblCountValue.setText("000");
    this.setOpaque(false);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setHgap(10);
    verticalFlowLayout1.setVgap(0);
    jPanel2.setLayout(gridLayout1);
    jPanel1.setLayout(gridLayout2);
    jPanel2.setOpaque(false);
    jPanel1.setOpaque(false);
    verticalFlowLayout3.setAlignment(1);
    verticalFlowLayout3.setHgap(10);
    verticalFlowLayout3.setVgap(0);
    jPanel2.add(lblSetName, null);
    jPanel2.add(lblCountName, null);
    jPanel1.add(lblSetValue, null);
    jPanel1.add(lblCountValue, null);
    this.add(jPanel2, null);
    this.add(jPanel1, null);
  }

  public void decorate(Decorator decorator)
  {
    backgroundIcon = new ImageIcon(decorator.getImage("Screen110X42.png"));  
    this.repaint();
  }  

  /**
   * The image is drawn first at the top-left and super.paint then draws the labels over it;
   * reversing the order would hide the readout.
   */
  public void paint(Graphics g) 
  {
    if (backgroundIcon != null)
      g.drawImage(backgroundIcon.getImage(), 0, 0, this);
    super.paint(g);
  }

  public void setCount(int count)
  {
    // No zero padding is applied, so the initial "000" becomes "7" after setCount(7).
    lblCountValue.setText(Integer.toString(count));
  }  

  public void setSet(String set)
  {
    lblSetValue.setText(set);
  }  
  
  public void doPulse()
  {
    lblCountValue.setForeground(Color.red);
    blinkTimer.start();
  }
  
  public static Dimension getRequiredSize()
  {
    return new Dimension(110, 42);
  }
  
}
