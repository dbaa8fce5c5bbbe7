/*
 * Stand-in for the missing J2Printer14 of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

/** A J2Printer that also prints to streams. */
public class J2Printer14 extends J2Printer {

    private boolean printerJobReady = false;

    /** Noted by PrintJobThread, which readies a printer job in the background. */
    static void setPrinterJobReady(J2Printer14 printer, boolean ready) {
        printer.printerJobReady = ready;
    }

    /** Prints the printer's pages as PostScript to the stream. */
    static void printToStream(J2Printer14 printer, OutputStream stream) {
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        try {
            if (factories.length == 0) throw new PrinterException("No PostScript stream printing");
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(factories[0].getPrintService(stream));
            job.setJobName(printer.getPrintJobName());
            job.setPageable(new PageableWrapper(printer, printer.getPageable()));
            printer.setPrinting(true);
            job.print();
        } catch (PrinterException e) {
            printer.reportException(e);
        } finally {
            printer.setPrinting(false);
            printer.setCurrentPage(0);
        }
    }
}
