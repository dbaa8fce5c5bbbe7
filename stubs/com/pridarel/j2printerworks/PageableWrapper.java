/*
 * Stand-in for the missing PageableWrapper of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/** Hands on a Pageable's pages and tells the printer which page is being printed. */
class PageableWrapper implements Pageable {

    private final J2Printer printer;
    private final Pageable pageable;

    PageableWrapper(J2Printer printer, Pageable pageable) {
        this.printer = printer;
        this.pageable = pageable;
    }

    public int getNumberOfPages() {
        return pageable.getNumberOfPages();
    }

    public PageFormat getPageFormat(int pageIndex) {
        return pageable.getPageFormat(pageIndex);
    }

    public Printable getPrintable(final int pageIndex) {
        final Printable printable = pageable.getPrintable(pageIndex);
        return new Printable() {
            public int print(Graphics g, PageFormat pf, int index) throws PrinterException {
                if (printer.getPageBeingPrinted() != index + 1) printer.setCurrentPage(index + 1);
                return printable.print(g, pf, index);
            }
        };
    }
}
