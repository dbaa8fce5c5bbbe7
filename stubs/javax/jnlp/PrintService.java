// Stand-in for javax.jnlp.PrintService (Java Web Start, not served here): the members J2PrinterWebStart
// calls. ServiceManager never hands one out.
package javax.jnlp;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;

public interface PrintService {
    PageFormat getDefaultPage();
    PageFormat showPageFormatDialog(PageFormat page);
    boolean print(Pageable document);
}
