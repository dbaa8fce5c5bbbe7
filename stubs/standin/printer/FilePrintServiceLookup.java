/*
 * Stand-in for a printer (this machine has none): a javax.print lookup, registered in
 * META-INF/services, that offers one print service when the system property printer.file
 * names a file. The service hands each job to the JDK's PostScript stream print service,
 * which writes the PostScript into that file, so the ordinary print dialog lists a printer and
 * printing produces a PostScript file. FilePrintServiceFactory keeps it chosen in the dialog.
 */
package standin.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrintServiceLookup extends PrintServiceLookup {

    /** The system property naming the PostScript file that printing writes. */
    public static final String FILE_PROPERTY = "printer.file";

    private static FilePrintService service;

    private static synchronized PrintService service() {
        String file = System.getProperty(FILE_PROPERTY);
        // The printer exists only while printer.file is set and non-empty, and the property is
        // read on every call.
        if (file == null || file.length() == 0) return null;
        if (service == null || !service.getFileName().equals(file)) service = new FilePrintService(file);
        return service;
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        PrintService s = service();
        if (s == null || (flavor != null && !s.isDocFlavorSupported(flavor))) return new PrintService[0];
        if (attributes != null && s.getUnsupportedAttributes(flavor, attributes) != null) return new PrintService[0];
        return new PrintService[] {s};
    }

    public PrintService[] getPrintServices() {
        PrintService s = service();
        return s == null ? new PrintService[0] : new PrintService[] {s};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return service();
    }
}
