/*
 * Adapter that listens for property changes from a J2Printer and turns them into hook calls such
 * as printingStart, pageStart and exceptionThrown. The hooks do nothing by default except
 * exceptionThrown, and subclasses override the ones they need. The event's property name picks the
 * branch, and the printer's current state picks the hook. currentPage carries state between events
 * so each started page gets a matching pageDone.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PrintingEventHandler
    implements PropertyChangeListener {

    public void printingStart() {
    }

    public void printingDone() {
    }

    public void printDialogOK() {
    }

    public void printDialogCanceled() {
    }

    public void pageStart(int pageNum) {
    }

    public void pageDone(int pageNum) {
    }

    public void printPreviewStart() {
    }

    public void printPreviewDone() {
    }

    public void exceptionThrown(Exception ex) {
        // The default prints the stack trace; an override replaces this reporting.
        ex.printStackTrace();
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Each event goes through onPrinterEvent, whose cast needs the event source to be a
        // J2Printer.
        onPrinterEvent(event);
    }

    /**
     * The page most recently reported through pageStart; 0 means no page is open in the current
     * job.
     */
    private int currentPage;

    private void onPrinterEvent(PropertyChangeEvent event) {
        final J2Printer printer = (J2Printer)event.getSource();

        if (event.getPropertyName().equals(encodedStrings[3])) {
            if (printer.isPrintPreviewClosed()) {
                printPreviewDone();
            } else {
                printPreviewStart();
            }
        }

        if (event.getPropertyName().equals(encodedStrings[4])) {
            if (printer.isPrintingUnderway()) {
                printingStart();
                // Reset at job start so a page from an earlier job is not closed again.
                currentPage = 0;
            } else if (printer.isPrintDialogResponse()) {
                // closes last page
                if(currentPage > 0) pageDone(currentPage);
                // When printing stops while isPrintDialogResponse is false, neither pageDone nor
                // printingDone fires.
                printingDone();
            }
        }

        if (event.getPropertyName().equals(encodedStrings[2])) {
            if (printer.isPrintDialogResponse()) {
                printDialogOK();
            } else {
                printDialogCanceled();
            }
        }

        if (event.getPropertyName().equals(encodedStrings[1])) {
            if (printer.isPrintingUnderway()) {
                int page = printer.getPageBeingPrinted();
                // Traced: currentPage 0 and page 1 fire pageStart(1). Page 2 then fires
                // pageDone(1) and pageStart(2). A repeat of page 2 fires nothing.
                if (currentPage > 0 && (page != currentPage)) {
                    pageDone(currentPage);
                }
                if (page > 0 && (page != currentPage)) {
                    pageStart(page);
                }
                // Stored even when page is 0, so a later page 1 starts afresh without a pageDone.
                currentPage = page;
            }
        }

        if (event.getPropertyName().equals(encodedStrings[0])) {
            // The printer's stored exception is handed to the hook as is.
            exceptionThrown(printer.getException());
        }
    }

    private static char[] decodeChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x27;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod==0?0x7d:mod==1?0x4:mod==2?0x4a:mod==3?0xe:0x27));
        }
        return new String(chars).intern();
    }

    private static String[] encodedStrings = {
        /* [ 0] */ decodeString(decodeChars("")),
        /* [ 1] */ decodeString(decodeChars("")),
        /* [ 2] */ decodeString(decodeChars("")),
        /* [ 3] */ decodeString(decodeChars("")),
        /* [ 4] */ decodeString(decodeChars("")),
    };
}
