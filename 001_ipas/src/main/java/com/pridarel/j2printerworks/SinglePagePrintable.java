/*
 * Printable that draws nothing and reports only page index 0, so a job using it prints one blank
 * page.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

class SinglePagePrintable implements Printable {

    private final PrintJobThread owner;

    SinglePagePrintable(PrintJobThread owner) {
        this.owner = owner;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex == 0) {
            return Printable.PAGE_EXISTS;
        }
        // Any index other than 0 ends the job.
        return Printable.NO_SUCH_PAGE;
    }
}
