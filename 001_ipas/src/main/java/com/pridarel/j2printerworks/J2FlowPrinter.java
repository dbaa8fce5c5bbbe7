package com.pridarel.j2printerworks;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

/**
 A J2FlowPrinter prints a series of Flowable items in a spatial
 'flow' that reflects the size of each Flowable and the space
 available for printing.
 The Flowables are printed one after another; a Flowable that does not
 fit into the remaining space is continued on the next call.
 */
public class J2FlowPrinter extends J2Pageable {

    private Vector flowables = new Vector();

    private int index = 0;

    private boolean needsReset = true;

    private int usedX = 0;

    private int usedY = 0;

    private boolean doneX = false;

    private boolean doneY = false;

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     *  Set the Vector of Flowable objects that make up this J2FlowPrinter
     *
     * @param flowables The Vector of flowables to set
     */
    public void setFlowables(Vector flowables) {
        this.flowables = flowables;
        fireChange(strings[2]);
    }

    /**
     *  Get the Vector of Flowable objects that make up this J2FlowPrinter
     *
     * @return The flowables value
     */
    public synchronized Vector getFlowables() {
        return flowables;
    }

    /**
     * Clear all flowable items from this J2FlowPrinter
     */
    public void clearFlowables() {
        setFlowables(new Vector());
    }

    /**
     * Add another flowable items to this J2FlowPrinter
     * @param flowable The flowable to add
     * @return The Vector of flowables
     */
    public synchronized Vector addFlowable(Flowable flowable) {
        if (flowables.contains(flowable)) {
            System.err.println(strings[5]);
            return flowables;
        } else {
            flowables.addElement(flowable);
            setFlowables(flowables);
            return flowables;
        }
    }

    /**
     * 'Set' this flowable items in this J2FlowPrinter. Functionally equivalent to a 'clear' followed by an 'add'.
     * @param flowable The flowable to set
     * @return The new Vector of flowables
     */
    public synchronized Vector setFlowable(Flowable flowable) {
        Vector v = new Vector();
        v.addElement(flowable);
        setFlowables(v);
        return v;
    }

    /**
     *  Create a new J2FlowPrinter out of a Vector of Flowables
     *
     * @param v The Vector of flowables
     */
    public J2FlowPrinter(Vector v) {
        this();
        setFlowables(v);
    }

    /**
     *  Create a new J2FlowPrinter out of a single Flowable
     *
     * @param f The flowable
     */
    public J2FlowPrinter(Flowable f) {
        this();
        setFlowable(f);
    }

    /**
     *  Create a new, empty J2FlowPrinter 
     */
    public J2FlowPrinter() {
        clearFlowables();
    }

    /**
     *  Release the resources held by this object
     */
    public void dispose() {
        super.dispose();
        flowables = null;
    }

    /**
     * Print the flowables one after another into the given area,
     * continuing with the one where the previous call stopped.
     *
     * @param g the Graphics context
     * @param x the x coordinate where the printing is to begin
     * @param y the y coordinate where the printing is to begin
     * @param availableX the x-space available
     * @param availableY the y-space available
     */
    public void printFlowable(Graphics g, int x, int y, int availableX, int availableY) {
    	int flag = J2Pageable.flag;
        if (needsReset) {
            Enumeration e = flowables.elements();
            for (int check = flag != 0 ? 0 : 1; check != 0 ? e.hasMoreElements() : true; check = 1) {
                Flowable fl = (Flowable) e.nextElement();
                fl.resetFlowable();
            }
            needsReset = false;
        }

        do {
            if (index >= flowables.size()) {
                usedX = usedY = 0;
                doneX = doneY = true;
                return;
            }

            Flowable currentF = (Flowable) flowables.elementAt(index);

            double scale = -1;
            if (currentF instanceof J2Pageable) {
                scale = ((J2Pageable) currentF).getScale();
            }

            print: {
                if (scale > 0) {
                    Graphics2D g2d = (Graphics2D) g;

                    AffineTransform save = saveTransform(g2d);
                    Shape origClip = saveClip(g2d);
                    scale(g2d, scale, scale);
                    x = (int) (x / scale);
                    y = (int) (y / scale);

                    availableX = (int) (availableX / scale);
                    availableY = (int) (availableY / scale);
                    currentF.printFlowable(g2d, x, y, availableX, availableY);
                    usedX = currentF.usedX();
                    usedY = currentF.usedY();
                    doneX = currentF.doneX();
                    doneY = currentF.doneY();
                    usedX = (int) Math.ceil(usedX * scale);
                    usedY = (int) Math.ceil(usedY * scale);

                    restoreTransform(g2d, save);
                    setClipShape(g2d, origClip);
                    if (flag == 0)
                        break print;
                }

                currentF.printFlowable(g, x, y, availableX, availableY);
                usedX = currentF.usedX();
                usedY = currentF.usedY();
                doneX = currentF.doneX();
                doneY = currentF.doneY();
            }

            if ((usedX != 0) || (usedY != 0) || (!doneX) || (!doneY)) {
                break;
            }
            index++;
        } while (flag == 0);

        if (doneX && doneY) {
            index++;
        }

        if (index < flowables.size()) doneY = false;
    }
    
    private void scale(Graphics2D g2d, double sx, double sy) {
      if (g2d == null) return;
      
      g2d.scale(sx, sy);
    }

    /**
     * Retrieve the current transform of a Graphics2D.
     * @param g2d the Graphics2D
     */
    private AffineTransform saveTransform(Graphics2D g2d) {
      if (g2d == null) return null;
      return g2d.getTransform();
    }
    
    /**
     * Restore a previously saved transform to a Graphics2D.
     * @param g2d the Graphics2D
     * @param transform - a transform previously retrieved from a g2d context
     */
    private void restoreTransform(Graphics2D g2d, AffineTransform transform) {
      if (g2d == null) return;
      g2d.setTransform(transform);
    }
    
    /**
     * Set the clip shape.
     * @param g2d the Graphics2D
     * @param shape the shape to become the new clip
     */
    private void setClipShape(Graphics2D g2d, Shape shape) {
      if (g2d == null) return;
      g2d.setClip(shape);
    }
    
    /**
     * Retrieve the current clip.
     * @param g2d the Graphics2D
     * @return the current clip area
     */
    private Shape saveClip(Graphics2D g2d) {
      if (g2d == null) return null;
      return g2d.getClip();
    }


    /**
     * provide the x-space used by this printFlowable.
     *
     * @return the x value used.
     */
    public int usedX() {
        return usedX;
    }

    /**
     * provide the y-space used by this printFlowable.
     *
     * @return the y value used.
     */
    public int usedY() {
        return usedY;
    }

    /**
     * has this Flowable been completely processed in the x-direction
     *
     * @return true if done
     */
    public boolean doneX() {
        return doneX;
    }

    /**
     * has this Flowable been completely processed in the y-direction
     *
     * @return true if done
     */
    public boolean doneY() {
        return doneY;
    }

    /**
     * 'Reset' the flowable so that if printing or re-printing can
     * occur the Flowable should be restarted
     */
    public void resetFlowable() {
        doneY = false;
        doneX = false;
        usedY = 0;
        usedX = 0;
        index = 0;
        needsReset = true;
    }

    final long serialUid() {
        return -2943723732452240L;
    }

    final Object resolveFirstValue(int sn) {
        if (!registry.isActive()) {
            return strings[3];
        } else if (settings.getFirstValue(sn) != null) {
            return settings.getFirstValue(sn);
        }
        return registry.defaults.getFirstValue(sn);
    }

    final Object resolveSecondValue(int sn) {
        if (!registry.isActive()) {
            return strings[4];
        } else if (settings.getSecondValue(sn) != null) {
            return settings.getSecondValue(sn);
        }
        return registry.defaults.getSecondValue(sn);
    }

    final Object resolveThirdValue(int sn) {
        if (!registry.isActive()) {
            return strings[1];
        } else if (settings.getThirdValue(sn) != null) {
            return settings.getThirdValue(sn);
        }
        return registry.defaults.getThirdValue(sn);
    }

    final Font resolveFont(int sn) {
        if (!registry.isActive()) {
            return new Font(strings[0], Font.PLAIN, 10);
        } else if (settings.getFont(sn) != null) {
            return settings.getFont(sn);
        }
        return registry.defaults.getFont(sn);
    }

    /**
     * Add PropertyChangeListener.
     *
     * @param l PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    /**
     * Remove PropertyChangeListener.
     *
     * @param l PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
         **  Raise a PropertyChangeEvent
         */
    private void fireChange(String t) {
        changeSupport.firePropertyChange(t, null, null);
    }

    private static String[] strings = {
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
    };
    
    private static char[] prepare(String v) {
        char[] cArr = v.toCharArray();
        if (cArr.length == 0) return cArr; // the table is empty
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ '4');
        }
        return cArr;
    }

    private static String decode(char[] encoded) {
        int len = encoded.length;
        for (int i = 0; len > i; i++)
            encoded[i] = 
                (char) (encoded[i] ^ (i % 5 == 0 ? 31 : i % 5 == 1 ? 33 : i % 5 == 2 ? 48 : i % 5 == 3 ? 30 : 52));
        return new String(encoded).intern();
    }

}
