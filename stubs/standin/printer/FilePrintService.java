/*
 * Stand-in for a printer (see FilePrintServiceLookup): a print service that hands each job to
 * the JDK's PostScript stream print service, writing the file it was made for. It is a
 * StreamPrintService so that the JDK's PrinterJob hands it the whole job.
 */
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintService extends StreamPrintService {

    static final String POSTSCRIPT = DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType();

    private final String fileName;
    /** The JDK's PostScript service, asked about what it supports. */
    private final StreamPrintService model;

    FilePrintService(String fileName) {
        // The stream handed to StreamPrintService is null, so getOutputStream() gives null here,
        // unlike a service from a StreamPrintServiceFactory, which gives the stream it was made
        // for; each job's PostScript goes to the file named by fileName instead.
        super(null);
        this.fileName = fileName;
        this.model = postScriptService(new ByteArrayOutputStream());
    }

    String getFileName() {
        return fileName;
    }

    /** The JDK's PostScript stream service writing to out. */
    static StreamPrintService postScriptService(OutputStream out) {
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, POSTSCRIPT);
        for (int i = 0; i < factories.length; i++) {
            if (!(factories[i] instanceof FilePrintServiceFactory)) return factories[i].getPrintService(out);
        }
        throw new IllegalStateException("The JDK has no PostScript stream printing");
    }

    public String getOutputFormat() {
        return POSTSCRIPT;
    }

    public String getName() {
        return "PostScript file printer";
    }

    public DocPrintJob createPrintJob() {
        return new FileJob();
    }

    /** A job that writes the file anew. */
    private class FileJob implements DocPrintJob {
        private final List listeners = new ArrayList();

        public PrintService getPrintService() {
            return FilePrintService.this;
        }

        public PrintJobAttributeSet getAttributes() {
            return model.createPrintJob().getAttributes();
        }

        public void addPrintJobListener(PrintJobListener listener) {
            if (listener != null) listeners.add(listener);
        }

        public void removePrintJobListener(PrintJobListener listener) {
            listeners.remove(listener);
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            OutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                DocPrintJob job = postScriptService(out).createPrintJob();
                for (int i = 0; i < listeners.size(); i++) job.addPrintJobListener((PrintJobListener) listeners.get(i));
                job.print(doc, attributes);
            } catch (IOException e) {
                throw new PrintException(e);
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    // the job has reported its end already
                }
            }
        }
    }

    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public PrintServiceAttributeSet getAttributes() {
        return model.getAttributes();
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return model.getAttribute(category);
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return model.getSupportedDocFlavors();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return model.isDocFlavorSupported(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return model.getSupportedAttributeCategories();
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return model.isAttributeCategorySupported(category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return model.getDefaultAttributeValue(category);
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
                                              AttributeSet attributes) {
        return model.getSupportedAttributeValues(category, flavor, attributes);
    }

    public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes) {
        return model.isAttributeValueSupported(value, flavor, attributes);
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return model.getUnsupportedAttributes(flavor, attributes);
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    public boolean equals(Object o) {
        return o instanceof FilePrintService && ((FilePrintService) o).fileName.equals(fileName);
    }

    public int hashCode() {
        return fileName.hashCode();
    }
}
