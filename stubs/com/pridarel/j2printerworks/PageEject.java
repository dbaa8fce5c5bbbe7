/*
 * Stand-in for the missing PageEject of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;

/** Ends the page: uses the rest of it, unless the flow stands at the top of a page. */
public class PageEject implements Flowable {

    private int usedY = 0;
    private boolean done = false;

    public void printFlowable(Graphics g, int availableX, int availableY, int pageX, int pageY) {
        usedY = availableY < pageY ? availableY : 0;
        done = true;
    }

    public int usedX() { return 0; }

    public int usedY() { return usedY; }

    public boolean doneX() { return done; }

    public boolean doneY() { return done; }

    public void resetFlowable() {
        usedY = 0;
        done = false;
    }
}
