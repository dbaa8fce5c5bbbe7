/*
 * Stand-in for a printer (see FilePrintServiceLookup): the JDK's PrinterJob builds its print
 * dialog's list of stream printers from these factories, asking each for a service with no
 * stream. Asked so, this one gives the PostScript file printer, so the dialog lists it and
 * keeps it chosen; given a stream, it hands on to the JDK's PostScript factory.
 */
package standin.printer;

import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

public class FilePrintServiceFactory extends StreamPrintServiceFactory {

    public String getOutputFormat() {
        return FilePrintService.POSTSCRIPT;
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    }

    public StreamPrintService getPrintService(OutputStream out) {
        String file = System.getProperty(FilePrintServiceLookup.FILE_PROPERTY);
        // Unlike the JDK factory, a null stream yields the file printer.
        if (out == null && file != null && file.length() > 0) return new FilePrintService(file);
        return FilePrintService.postScriptService(out);
    }
}
