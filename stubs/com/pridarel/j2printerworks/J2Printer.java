/*
 * Stand-in for the missing J2Printer of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers: print dialog, print preview,
 * page setup, N-up, printing on a separate thread or not, property-change events.
 */
package com.pridarel.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Prints a series of pageables as one job. It is a Component only so that it can fire
 * PropertyChangeEvents with itself as the source.
 */
public class J2Printer extends Component {

    /** The state a subclass reaches directly. */
    static class PrinterState {
        final PageSetup pageSetup = new PageSetup();
        final Object printLock = new Object();
        PrinterJob printerJob;

        void setOrientation(int orientation) {
            pageSetup.format.setOrientation(orientation);
        }

        void setPrinterJob(PrinterJob job) {
            printerJob = job;
        }
    }

    /** The printer's own page format, for pageables that have none. */
    static class PageSetup {
        PageFormat format = new PageFormat();

        PageFormat getPageFormat() {
            return format;
        }

        void setPageFormat(PageFormat format) {
            this.format = format;
        }
    }

    final PrinterState printerState = new PrinterState();
    private final List pageables = new ArrayList();
    private final Headers headers = new Headers();
    private String jobName;
    private int copies = 1;
    private boolean printDialogUsed = true;
    private boolean separatePrintThread = true;
    private double previewScale = 1.0;
    private int nup = 1;
    private boolean printDialogResponse = false;
    private boolean printPreviewClosed = true;
    private boolean printing = false;
    private int pageBeingPrinted = 0;
    private Exception exception;

    public J2Printer() {
        this("", true);
    }

    /**
     * @param jobName the print job's name
     * @param printDialogUsed whether printing asks the print dialog first
     */
    public J2Printer(String jobName, boolean printDialogUsed) {
        this.jobName = jobName;
        this.printDialogUsed = printDialogUsed;
    }

    // pageables

    public void addPageable(J2Pageable pageable) {
        pageables.add(pageable);
    }

    /** Removes every pageable: the next job starts empty. */
    public void clearPageables() {
        pageables.clear();
    }

    /** All pages of every pageable, in order, laid out N-up when N-up is set. */
    public Pageable getPageable() {
        List parts = new ArrayList(pageables);
        for (int i = 0; i < parts.size(); i++) {
            ((J2Pageable) parts.get(i)).printerHeaders = headers;
        }
        return new Book(parts, nup);
    }

    // settings

    public void setPrintJobName(String name) { jobName = name; }

    public synchronized String getPrintJobName() { return jobName; }

    public void setNumberOfCopies(int copies) { this.copies = copies; }

    public synchronized int getNumberOfCopies() { return copies; }

    public void setPrintDialogUsed(boolean used) { printDialogUsed = used; }

    public synchronized boolean isPrintDialogUsed() { return printDialogUsed; }

    public void setPrinterJob(PrinterJob job) { printerState.setPrinterJob(job); }

    public synchronized PrinterJob getPrinterJob() {
        if (printerState.printerJob == null) printerState.printerJob = PrinterJob.getPrinterJob();
        return printerState.printerJob;
    }

    public void setSeparatePrintThread(boolean separate) { separatePrintThread = separate; }

    /** 1.0 shows the pages at 72 pixels an inch. */
    public void setPrintPreviewScale(double scale) { previewScale = scale; }

    /** Logical pages on each sheet: 1, 2 (side by side) or up to 4 (two by two). */
    public void setNup(int n) { nup = Math.max(1, Math.min(4, n)); }

    public void setPaperSize(double width, double height) {
        Paper paper = printerState.pageSetup.format.getPaper();
        paper.setSize(width, height);
        paper.setImageableArea(72, 72, width - 144, height - 144);
        printerState.pageSetup.format.setPaper(paper);
    }

    public void setOrientation(int orientation) { printerState.setOrientation(orientation); }

    public void setHeaderFont(Font font) { headers.headerFont = font; }

    public void setLeftHeader(String text) { headers.setHeader(-1, Headers.LEFT, text); }

    public void setRightHeader(String text) { headers.setHeader(-1, Headers.RIGHT, text); }

    /** Removes the printer's headers and their font. */
    public void clearHeaders() {
        headers.clearHeaders();
        headers.headerFont = null;
    }

    // state

    public synchronized boolean isPrintDialogResponse() { return printDialogResponse; }

    public synchronized boolean isPrintPreviewClosed() { return printPreviewClosed; }

    public synchronized boolean isPrintingUnderway() { return printing; }

    public synchronized int getPageBeingPrinted() { return pageBeingPrinted; }

    public synchronized Exception getException() { return exception; }

    void setPrinting(boolean printing) {
        this.printing = printing;
        firePropertyChange("printingUnderway", !printing, printing);
    }

    void setCurrentPage(int page) {
        int old = pageBeingPrinted;
        pageBeingPrinted = page;
        firePropertyChange("pageBeingPrinted", old, page);
    }

    void reportException(Exception e) {
        exception = e;
        firePropertyChange("exception", null, e);
    }

    private void setPrintDialogResponse(boolean response) {
        printDialogResponse = response;
        firePropertyChange("printDialogResponse", !response, response);
    }

    private void setPrintPreviewClosed(boolean closed) {
        printPreviewClosed = closed;
        firePropertyChange("printPreviewClosed", !closed, closed);
    }

    // printing

    /** Asks the print dialog if it is used, then prints, on a separate thread if so set. */
    public void print() {
        PrinterJob job = getPrinterJob();
        job.setPageable(getPageable());
        boolean go = !isPrintDialogUsed() || job.printDialog();
        setPrintDialogResponse(go);
        if (!go) return;
        if (separatePrintThread) {
            startPrintThread();
        } else {
            printDocument();
        }
    }

    void startPrintThread() {
        new PrintThread(this, this).start();
    }

    void printDocument() {
        setPrinting(true);
        try {
            Pageable pageable = new PageableWrapper(this, getPageable());
            if (pageable.getNumberOfPages() == 0) return;
            PrinterJob job = getPrinterJob();
            job.setJobName(getPrintJobName());
            job.setCopies(getNumberOfCopies());
            job.setPageable(pageable);
            synchronized (printerState.printLock) {
                job.print();
            }
        } catch (PrinterException e) {
            reportException(e);
        } finally {
            setPrinting(false);
            setCurrentPage(0);
        }
    }

    /** Stops nothing: a print job once handed to the system runs to its end. */
    public void cancelPrinting() {
    }

    /** Shows the page dialog for a pageable, or for the printer's own format when null. */
    PageFormat choosePageFormat(J2Pageable pageable) {
        PageFormat format = getPrinterJob().pageDialog(
                pageable == null ? printerState.pageSetup.getPageFormat() : pageable.getPageFormat());
        if (pageable == null) {
            printerState.pageSetup.setPageFormat(format);
        } else {
            pageable.setPageFormat(format);
        }
        return format;
    }

    /** Page setup from the preview: the format chosen for the first pageable goes to all. */
    private void pageSetup() {
        PageFormat format = choosePageFormat(pageables.isEmpty() ? null : (J2Pageable) pageables.get(0));
        for (int i = 0; i < pageables.size(); i++) {
            ((J2Pageable) pageables.get(i)).setPageFormat(format);
        }
        printerState.pageSetup.setPageFormat(format);
    }

    /** Shows the pages in a modal dialog with Print, Page Setup and Close. */
    public void showPrintPreviewDialog(Component parent) {
        Window owner = parent == null ? null
                : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, "Print Preview: " + getPrintJobName(),
                Dialog.ModalityType.APPLICATION_MODAL);
        final PreviewPane preview = new PreviewPane();
        preview.setBook(getPageable());
        JButton print = new JButton("Print...");
        JButton setup = new JButton("Page Setup...");
        JButton close = new JButton("Close");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                print();
            }
        });
        setup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pageSetup();
                preview.setBook(getPageable());
            }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(print);
        buttons.add(setup);
        buttons.add(close);
        dialog.getContentPane().add(buttons, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(preview), BorderLayout.CENTER);
        dialog.setSize(800, 700);
        dialog.setLocationRelativeTo(parent);
        setPrintDialogResponse(false);
        setPrintPreviewClosed(false);
        dialog.setVisible(true);
        setPrintPreviewClosed(true);
    }

    /** The sheets one under another, at the preview scale. */
    private class PreviewPane extends JPanel {
        private static final int GAP = 12;
        private Pageable book;
        private int pages;

        PreviewPane() {
            setBackground(Color.gray);
        }

        void setBook(Pageable book) {
            this.book = book;
            pages = book.getNumberOfPages();
            revalidate();
            repaint();
        }

        public Dimension getPreferredSize() {
            int width = 0, height = GAP;
            for (int i = 0; i < pages; i++) {
                PageFormat pf = book.getPageFormat(i);
                width = Math.max(width, (int) (pf.getWidth() * previewScale));
                height += (int) (pf.getHeight() * previewScale) + GAP;
            }
            return new Dimension(width + 2 * GAP, height);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Rectangle clip = g.getClipBounds();
            int y = GAP;
            for (int i = 0; i < pages; i++) {
                PageFormat pf = book.getPageFormat(i);
                int w = (int) (pf.getWidth() * previewScale);
                int h = (int) (pf.getHeight() * previewScale);
                Rectangle sheet = new Rectangle(GAP, y, w, h);
                if (clip == null || clip.intersects(sheet)) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(Color.white);
                    g2.fill(sheet);
                    g2.translate(GAP, y);
                    g2.clipRect(0, 0, w, h);
                    g2.scale(previewScale, previewScale);
                    // thin lines stay visible when the pages are shown smaller than printed
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    try {
                        book.getPrintable(i).print(g2, pf, i);
                    } catch (PrinterException e) {
                        reportException(e);
                    }
                    g2.dispose();
                }
                y += h + GAP;
            }
        }
    }

    /** The pages of several pageables as one Pageable, n logical pages a sheet. */
    private static class Book implements Pageable {
        private final List owners = new ArrayList();
        private final List indexes = new ArrayList();
        private final int nup;

        Book(List parts, int nup) {
            this.nup = nup;
            for (int p = 0; p < parts.size(); p++) {
                J2Pageable part = (J2Pageable) parts.get(p);
                int n = part.getNumberOfPages();
                for (int i = 0; i < n; i++) {
                    owners.add(part);
                    indexes.add(new Integer(i));
                }
            }
        }

        public int getNumberOfPages() {
            return (owners.size() + nup - 1) / nup;
        }

        public PageFormat getPageFormat(int sheet) {
            return ((J2Pageable) owners.get(sheet * nup)).getPageFormat(index(sheet * nup));
        }

        private int index(int logical) {
            return ((Integer) indexes.get(logical)).intValue();
        }

        public Printable getPrintable(final int sheet) {
            return new Printable() {
                public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                    if (sheet * nup >= owners.size()) return NO_SUCH_PAGE;
                    if (nup == 1) {
                        J2Pageable part = (J2Pageable) owners.get(sheet);
                        return part.getPrintable(index(sheet)).print(g, pf, index(sheet));
                    }
                    int columns = 2, rows = nup > 2 ? 2 : 1;
                    // the cells share the sheet's imageable area: outside it a printer prints nothing
                    double cellW = pf.getImageableWidth() / columns, cellH = pf.getImageableHeight() / rows;
                    for (int c = 0; c < nup && sheet * nup + c < owners.size(); c++) {
                        int logical = sheet * nup + c;
                        J2Pageable part = (J2Pageable) owners.get(logical);
                        PageFormat own = part.getPageFormat(index(logical));
                        double scale = Math.min(cellW / own.getWidth(), cellH / own.getHeight());
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.translate(pf.getImageableX() + cellW * (c % columns), pf.getImageableY() + cellH * (c / columns));
                        g2.scale(scale, scale);
                        g2.clipRect(0, 0, (int) own.getWidth(), (int) own.getHeight());
                        part.getPrintable(index(logical)).print(g2, own, index(logical));
                        g2.dispose();
                    }
                    return PAGE_EXISTS;
                }
            };
        }
    }
}
