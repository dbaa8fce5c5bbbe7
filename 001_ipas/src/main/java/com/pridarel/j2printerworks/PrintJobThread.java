/*
 * When run, gets a PrinterJob and attaches a one-page printable with the default page format. It
 * then marks the printer's job as ready through J2Printer14.setPrinterJobReady.
 */
package com.pridarel.j2printerworks;

import java.awt.print.PrinterJob;

class PrintJobThread extends Thread {

    private final J2Printer14 printer;

    PrintJobThread(J2Printer14 printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        final PrinterJob printJob = PrinterJob.getPrinterJob();
        final SinglePagePrintable painter = new SinglePagePrintable(this);
        try {
            printJob.setPrintable(painter, printJob.defaultPage());
        } catch (Exception ex) {
            // The retry repeats the same call; a second failure ends run before the ready flag is
            // set.
            printJob.setPrintable(painter, printJob.defaultPage());
        }
        J2Printer14.setPrinterJobReady(printer, true);
    }
}
