/*
 * Stand-in for the missing Flowable interface of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;

/**
 * Something that prints into the space left on a page, a piece at a time. The Graphics has its
 * origin at the place where the piece goes; it is null on a measuring pass. A piece that uses
 * nothing and is not done asks for a new page.
 */
public interface Flowable {

    /**
     * Prints the next piece.
     * @param g where to print, or null to measure only
     * @param availableX width left on the page
     * @param availableY height left on the page
     * @param pageX width of a whole page
     * @param pageY height of a whole page
     */
    void printFlowable(Graphics g, int availableX, int availableY, int pageX, int pageY);

    int usedX();

    int usedY();

    boolean doneX();

    boolean doneY();

    /** Starts again from the beginning. */
    void resetFlowable();
}
