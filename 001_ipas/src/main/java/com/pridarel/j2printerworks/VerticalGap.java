package com.pridarel.j2printerworks;

import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Adds vertical space.
 */
public class VerticalGap implements Flowable {

    /**
     * Helper indicating points per inch.
     */
    public static final int PPI72 = 72;

    private double gapPoints = 0;
    private double testGapPoints = 0;
    private int usedWidth = 0;
    private int usedHeight = 0;
    private boolean xDone = false;
    private boolean yDone = false;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Creates a VerticalGap of 1/4 inch with no test gap.
     */
    public VerticalGap() {
        this(0.25);
    }

    /**
     * Creates a VerticalGap of the given height with no test gap.
     * @param gapInches height of the gap in inches
     */
    public VerticalGap(double gapInches) {
        this(0,gapInches);
    }

    /**
     * Creates a VerticalGap with the given test height and gap height.
     * @param testHeightInches test height in inches
     * @param gapInches height of the gap in inches
     */
    public VerticalGap(double testHeightInches, double gapInches) {
        setTestGap(testHeightInches);
        setGap(gapInches);
    }

    /**
     * Reserves vertical space; nothing is drawn.
     * If less height is available than the test gap, all of it is used.
     * @param availableHeight The height still available.
     */
    public void printFlowable(Graphics printSheet, int visibleTop, int availableHeight, int visibleBottom, int visibleLeft) {

        usedWidth = 0;
        if (availableHeight < testGapPoints) {
            // treat entire available space as used
            usedHeight = availableHeight;
        } else {
            usedHeight = Math.min((int) gapPoints, availableHeight);
        }

        // complete in both directions
        xDone = true;
        yDone = true;
    }

    /**
     * Returns the used horizontal space, which is always zero.
     *
     * @return width
     */
    public int usedX() {
        return usedWidth;
    }

    /**
     * Returns the used vertical space.
     *
     * @return height
     */
    public int usedY() {
        return usedHeight;
    }

    /**
     * Returns true if the horizontal process is complete.
     * @return flag
     */
    public boolean doneX() {
        return xDone;
    }

    /**
     * Returns true if the vertical process is complete.
     * @return flag
     */
    public boolean doneY() {
        return yDone;
    }

    public void resetFlowable() {
        yDone = false;
        xDone = false;
        usedHeight = 0;
        usedWidth = 0;
    }

    /**
     * Sets the height of the gap.
     * @param gapInches height in inches
     */
    public void setGap(double gapInches) {
        gapPoints = Math.max(0, gapInches * PPI72);
        fireChange(encodedStrings[1]);
    }

    /**
     * Returns the height of the gap.
     * @return height in inches
     */
    public synchronized double getGap() {
        return gapPoints / PPI72;
    }

    /**
     * Sets the test height of the gap.
     * @param gapInches test height in inches
     */
    public void setTestGap(double gapInches) {
        testGapPoints = Math.max(0, gapInches * PPI72);
        fireChange(encodedStrings[0]);
    }

    /**
     * Returns the test height of the gap.
     * @return test height in inches
     */
    public synchronized double getTestGap() {
        return testGapPoints / PPI72;
    }

    /**
     * Adds a listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Removes a listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    private void fireChange(String prop) {
        changeSupport.firePropertyChange(prop, null, null);
    }

    private static char[] decodeChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x40;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod==0?0x60:mod==1?0x68:mod==2?0x31:mod==3?0x1b:0x40));
        }
        return new String(chars).intern();
    }

    private static String[] encodedStrings = {
        /* [ 0] */ decodeString(decodeChars("")),
        /* [ 1] */ decodeString(decodeChars("")),
    };
}
