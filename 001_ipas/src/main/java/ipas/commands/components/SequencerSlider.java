package ipas.commands.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 *  Creates an vertical slider on a glass pane
 */
public class SequencerSlider {
  /**
   * Listens to this component so the slider hides, shows and re-offsets along with it; the
   * component must be non-null or the constructor throws.
   */
  private JComponent component = null;
  private Point offset = new Point(0, 0);
  private Point origin = new Point(0, 0);
  private int sliderHeight = 200;
  private int knobHalfWidth = 10;
  private int knobWidth = knobHalfWidth * 2;
  private int trackWidth = 0;
  private long maxValue = 0;
  private boolean visible = false;
  private int handleX;
  private int handleY;


  /**
   *  Constructs the SequencerSlider
   *
   *@param  jc  JComponent
   */
  public SequencerSlider(JComponent jc) {
    component = jc;
    component.addComponentListener(
        new ComponentListener() {
          /**  Method invoked by the AWT */
          public void componentHidden(ComponentEvent e) {
            setVisible(false);
          }

          /**  Method invoked by the AWT */
          public void componentMoved(ComponentEvent e) {
            updateOffset();
          }

          /**  Method invoked by the AWT */
          public void componentResized(ComponentEvent e) {
            updateOffset();
          }

          /**  Method invoked by the AWT */
          public void componentShown(ComponentEvent e) {
            setVisible(true);
          }
        });

  }


  /**
   *  Called as object is containing component moves
   */
  private void updateOffset() {
    if (component == null) {
      return;
    }
    // May occur if called before component.setParent();
    if (component.getRootPane() == null) {
      return;
    }

    // Get location of the component in root pane coordinates
    // Converted without screen positions, so offset is the component's position within the
    // root pane, where the glass pane draws, even before the window is shown.
    Point newOffset = SwingUtilities.convertPoint(component, 0, 0, component.getRootPane());
    offset = newOffset;
  }


  /**
   *  Drawing routine
   *
   *@param  g  Graphics
   */
  public void paint(Graphics g) {
    if (!visible) {
      return;
    }

    g.setColor(Color.red);
    g.drawLine(handleX, handleY, handleX, handleY + sliderHeight);
    g.setColor(Color.darkGray);
    // Five nested rectangles, each one pixel further out, give a bevelled knob running from two
    // pixels inside the handle to two pixels outside it.
    g.drawRect(handleX - knobHalfWidth + 2, handleY + 2, knobWidth - 4, sliderHeight - 4);
    g.setColor(Color.gray);
    g.drawRect(handleX - knobHalfWidth + 1, handleY + 1, knobWidth - 2, sliderHeight - 2);
    g.setColor(Color.lightGray);
    g.drawRect(handleX - knobHalfWidth, handleY, knobWidth, sliderHeight);
    g.setColor(Color.gray);
    g.drawRect(handleX - knobHalfWidth - 1, handleY - 1, knobWidth + 2, sliderHeight + 2);
    g.setColor(Color.darkGray);
    g.drawRect(handleX - knobHalfWidth - 2, handleY - 2, knobWidth + 4, sliderHeight + 4);
  }


  /**
   *  Set the top of the slider in parent component coordinates
   *
   *@param  origin  Point value of origin
   */
  public void setLocation(Point origin) {
    // The old area is repainted before the change and the new area after it, so no stale knob
    // image is left behind; the setters below follow the same order.
    repaint(handleX, handleY);
    this.origin = origin;
    // Only offset is refreshed here, and the handle keeps its old position until setValue is
    // called again.
    updateOffset();
    repaint(handleX, handleY);
  }


  /**
   *  Set the top of the slider in parent component coordinates
   *
   *@param  x  int value of origin
   *@param  y  int value of origin
   */
  public void setLocation(int x, int y) {
    this.setLocation(new Point(x, y));
  }


  /**
   *  Sets the slider height in pixels
   *
   *@param  h
   */
  public void setHeight(int h) {
    repaint(handleX, handleY);
    sliderHeight = h;
    repaint(handleX, handleY);
  }


  /**
   *  Sets the slider trackWidth in pixels
   *
   *@param  w
   */
  public void setWidth(int w) {
    repaint(handleX, handleY);
    trackWidth = w;
    repaint(handleX, handleY);
  }


  /**
   *  Sets the maximum allowable slider value
   *
   *@param  maxValue  long value
   */
  public void setMaxValue(long maxValue) {
    repaint(handleX, handleY);
    this.maxValue = maxValue;
    repaint(handleX, handleY);
  }


  /**
   *  Sets the slider value
   *
   *@param  value  long value
   */
  public void setValue(long value) {
    setValue(0, value);
  }


  /**
   *  Sets the slider value
   *
   *@param  left   int left value of scrollbar
   *@param  value  long value
   */
  public void setValue(int left, long value) {
    repaint(handleX, handleY);
    if (maxValue != 0) {
      // value * trackWidth is computed as a long before dividing, so a large value does not
      // overflow int; for example value 500, trackWidth 300 and maxValue 1000 give 150 pixels.
      handleX = origin.x + offset.x + new Long(value * trackWidth / maxValue).intValue();
    }
    else {
      handleX = origin.x + offset.x;
    }
    // left is the scrolled-off amount, which moves the handle back into view coordinates.
    handleX -= left;
    // Constrain handleX to be right of origin
    handleX = Math.max(handleX, origin.x + offset.x);
    handleY = origin.y + offset.y;
    repaint(handleX, handleY);
  }


  /**
   *  Sets this object's visibility
   *
   *@param  visible  boolean visibility
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
    this.repaint();
  }


  /**
   *  Returns this object's visibility
   *
   *@return    boolean visibility
   */
  public boolean isVisible() {
    return this.visible;
  }


  /**
   *  Repaints the entire glass pane
   */
  public void repaint() {
    JRootPane jr = component.getRootPane();
    if (jr == null) {
      return;
    }
    JComponent jc = (JComponent)jr.getGlassPane();
    if (jc != null) {
      jc.repaint();
    }
  }


  /**
   *  Repaints the a region on the glass pane
   *
   *@param  x  int x Location
   *@param  y  int y Location
   */
  public void repaint(int x, int y) {
    JRootPane jr = component.getRootPane();
    if (jr == null) {
      return;
    }
    JComponent jc = (JComponent)jr.getGlassPane();
    if (jc != null) {
      // The region extends two pixels beyond the outer bevel on every side, matching the rectangle
      // drawn in paint.
      jc.repaint(x - knobHalfWidth - 2, y - 2, knobWidth + 6, sliderHeight + 6);
    }
  }
}
