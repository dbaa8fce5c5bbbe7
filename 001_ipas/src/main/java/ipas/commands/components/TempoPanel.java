/*
 * A tempo control built from a JSlider, a beats-per-minute readout and a score sentence. The
 * slider holds tempo values multiplied by beatFactor, and getValue and getTempoFactor divide that
 * factor back out. setBeatPulseFactor has to run before setMinMaxValue and setValue, because those
 * two scale by whatever factor is current when they are called. Dragging or releasing the slider
 * refreshes the readout and recomputes the score from where the value sits between the slider's
 * minimum and maximum. Outside code attaches to the slider's mouse events through the add and
 * remove listener methods.
 */
package ipas.commands.components;

import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jbc.beans.JbcBevelText;

/**
 * The TempoPanel is a component which is used to interact with the tempo of
 * a sound file.
 *
 */
public class TempoPanel extends JPanel {
  private BorderLayout mainLayout = new BorderLayout();
  private JbcBevelText titleLabel = new JbcBevelText();
  private JbcBevelText scoreText = new JbcBevelText();
  private JPanel eastPanel = new JPanel();
  private JLabel bpmDisplay = new JLabel();
  private BorderLayout eastLayout = new BorderLayout();
  private JPanel sliderPanel = new JPanel();
  private BorderLayout sliderLayout = new BorderLayout();
  private Border sliderBorder;
  private Border eastBorder;
  /**
   * Best possible score shown to the user, filled in by updateScore; it stays between 50 and 100
   * while the slider value lies within its bounds.
   */
  private int score = 0;
  private JSlider tempoSlider = new JSlider();
  private JLabel bpmLabel = new JLabel();
  private JPanel labelPanel = new JPanel();
  private JLabel andanteLabel = new JLabel();
  private JLabel largoLabel = new JLabel();
  private JLabel prestoLabel = new JLabel();
  private BorderLayout labelLayout = new BorderLayout();
  /**
   * Multiplier from outside tempo values to slider units; it stays 1.0 until setBeatPulseFactor
   * changes it.
   */
  private float beatFactor = 1.0F;

  public TempoPanel() {
    try {
      jbInit();
      // The largo/andante/presto labels are built and laid out but start hidden.
      labelPanel.setVisible(false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  void jbInit() throws Exception {
    sliderBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    eastBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    this.setLayout(mainLayout);
    titleLabel.setRaisedBevel(false);
    titleLabel.setText("Tempo");
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 14));
    scoreText.setRaisedBevel(false);
    scoreText.setText("At this tempo, the best score possible is 100 out of 100.");
    scoreText.setDepthY(0);
    scoreText.setDepthX(0);
    scoreText.setForeground(Color.black);
    scoreText.setFont(new java.awt.Font("Dialog", 0, 12));
    eastPanel.setBackground(Color.darkGray);
    eastPanel.setBorder(eastBorder);
    eastPanel.setOpaque(false);
    eastPanel.setPreferredSize(new Dimension(55, 20));
    eastPanel.setLayout(eastLayout);
    bpmDisplay.setBackground(Color.darkGray);
    bpmDisplay.setFont(new java.awt.Font("Dialog", 1, 20));
    bpmDisplay.setForeground(Color.green);
    bpmDisplay.setBorder(BorderFactory.createLoweredBevelBorder());
    bpmDisplay.setOpaque(true);
    bpmDisplay.setPreferredSize(new Dimension(40, 31));
    bpmDisplay.setHorizontalAlignment(SwingConstants.CENTER);
    this.setBorder(BorderFactory.createRaisedBevelBorder());
    this.setPreferredSize(new Dimension(350, 65));
    sliderPanel.setBorder(sliderBorder);
    sliderPanel.setOpaque(false);
    sliderPanel.setLayout(sliderLayout);
    tempoSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        slider_stateChanged(e);
      }
    });
    tempoSlider.setMajorTickSpacing(10);
    tempoSlider.setPaintLabels(true);
    tempoSlider.setOpaque(false);
    tempoSlider.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        slider_mouseReleased(e);
      }
    });
    tempoSlider.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        slider_mouseDragged(e);
      }
    });
    bpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
    bpmLabel.setText("b.p.m.");
    andanteLabel.setHorizontalAlignment(SwingConstants.CENTER);
    andanteLabel.setText("andante");
    largoLabel.setText("largo");
    prestoLabel.setText("presto");
    labelPanel.setLayout(labelLayout);
    this.add(titleLabel, BorderLayout.WEST);
    this.add(scoreText, BorderLayout.SOUTH);
    this.add(eastPanel, BorderLayout.EAST);
    eastPanel.add(bpmDisplay, BorderLayout.CENTER);
    this.add(sliderPanel, BorderLayout.CENTER);
    sliderPanel.add(tempoSlider, BorderLayout.CENTER);
    eastPanel.add(bpmLabel, BorderLayout.SOUTH);
    sliderPanel.add(labelPanel, BorderLayout.SOUTH);
    labelPanel.add(largoLabel, BorderLayout.WEST);
    labelPanel.add(andanteLabel, BorderLayout.CENTER);
    labelPanel.add(prestoLabel, BorderLayout.EAST);
  }
  /**
   * Listeners added here receive slider mouse events alongside the panel's own release handler.
   */
  public void addSliderChangedListener(MouseAdapter listener) {
    tempoSlider.addMouseListener(listener);
  }
  public void removeSliderChangedListener(MouseAdapter listener) {
    tempoSlider.removeMouseListener(listener);
  }
  public void addSliderChangingListener(MouseMotionAdapter listener) {
    tempoSlider.addMouseMotionListener(listener);
  }
  public void removeSliderChangingListener(MouseMotionAdapter listener) {
    tempoSlider.removeMouseMotionListener(listener);
  }

  /**
   * Example with min 60, max 120 and value 90: pct = 1 - 30/60 = 0.5, so score = 100 - 25 = 75.
   * The value at max gives 100, and the value at min gives 50.
   */
  private void updateScore() {
    int max = new Float(tempoSlider.getMaximum()).intValue();
    int min = new Float(tempoSlider.getMinimum()).intValue();
    int val = new Float(tempoSlider.getValue()).intValue();
    int range = max - min;
    double pct = 1;
    // With a minimum of zero or below, pct stays 1 and the score is 50. If min equals max, the
    // division yields NaN, which converts to 0, so the score is 100.
    if (min > 0) {
      pct = (double)1 - ((double)(val - min) / (double)range);
    }
    score = 100 - new Double(pct * (double)50).intValue();
  }

  private void updateScoreText() {
    scoreText.setText("At this tempo, the best possible score is " + score + " out of 100.");
  }

  public void decorate(Decorator decorator) {
    decorator.setupStageFont(scoreText, 12);
    decorator.setupStageFont(titleLabel, 16);
  }

  public void setValue(int value) {
    // Changing the value in code fires no mouse events, so the release handler is called directly
    // to refresh the readout and the score. It ignores its event, so null is accepted.
    tempoSlider.setValue( new Float(value * beatFactor).intValue() );
    slider_mouseReleased(null);
  }

  /**
   * Widens the slider by one pixel through setSize, but only once it has a nonzero width.
   */
  public void jSliderBugPatch() {
    Dimension dim = tempoSlider.getSize();
    if (dim.width > 0) {
      dim.width++;
      tempoSlider.setSize(dim);
    }
  }

  public void setBeatPulseFactor(int numerator, int denominator) {
    // Numerators 6, 9 and 12 count as compound time. Example: 6/8 gives 2/3, 3/4 gives 4/4 = 1,
    // and 2/2 gives 0.5.
    boolean compoundTime = (numerator % 3 == 0) && numerator > 3;
    if(compoundTime) beatFactor = (2.0F / 3.0F);
    else beatFactor = (float)denominator / (float)4;
  }

  /**
   * Example with factor 2/3, min 60 and max 120: the slider runs 40 to 80 and starts at 80, so the
   * score begins at 100.
   */
  public void setMinMaxValue(int min, int max){
    tempoSlider.setMaximum(new Float(max * beatFactor).intValue());
    tempoSlider.setMinimum(new Float(min * beatFactor).intValue());
    tempoSlider.setValue(new Float(max * beatFactor).intValue());
    updateScore();
    updateScoreText();
  }

  public int getValue() {
    // Truncates the result. Example with factor 2/3: a slider value of 53 gives 79.5, which
    // becomes 79.
    return new Float(tempoSlider.getValue() / beatFactor).intValue();
  }

  public float getTempoFactor() {
    // beatFactor cancels out, so the result is value divided by maximum, e.g. 60/80 = 0.75.
    return ((float)tempoSlider.getValue() / beatFactor) / ((float)tempoSlider.getMaximum() / beatFactor);
  }


  void slider_stateChanged(ChangeEvent e) {
  }

  void slider_mouseDragged(MouseEvent e) {
    // Shows the raw slider value, which differs from getValue whenever beatFactor is not 1.
    bpmDisplay.setText("" + tempoSlider.getValue());
    updateScore();
    updateScoreText();
  }

  void slider_mouseReleased(MouseEvent e) {
    bpmDisplay.setText("" + tempoSlider.getValue());
    updateScore();
    updateScoreText();
  }

}
