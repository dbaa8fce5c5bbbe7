/*
 * Stand-in for the missing J2Pageable of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers: a small working paging engine.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * A Flowable that pages itself. Page N is reached by replaying the flow from the start with no
 * Graphics (printers ask for a page more than once), then printing page N for real. Each page
 * has the headers at the top of the imageable area, the footers at its bottom and the flow in
 * between.
 */
public abstract class J2Pageable implements Pageable, Flowable {

    /** Loop controls read by the library's classes; they stay 0. */
    public static int flag = 0, flowFlag = 0, controlFlag = 0, mode = 0;

    /** Values, labels, icons and fonts set for this printer; empty tables. */
    ValueTable overrides = new ValueTable();
    ValueTable settings = new ValueTable();

    /** The headers of the J2Printer that prints this, used where this sets none. */
    Headers printerHeaders;

    private final Headers headers = new Headers();
    private PageFormat pageFormat = new PageFormat();
    private int maximumPages = 0;

    /** Releases what the printer holds. */
    public void dispose() {
        printerHeaders = null;
    }

    /** Limits the job to at most down pages; pages are always one across. */
    public void setMaximumPages(int across, int down) {
        maximumPages = down;
    }

    boolean isRealized(Component c) {
        return c != null && c.isDisplayable();
    }

    boolean isDisplayable(Component c) {
        return c != null && c.isDisplayable();
    }

    /** The scale the flow prints this at. */
    public double getScale() {
        return 1.0;
    }

    public synchronized PageFormat getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = (PageFormat) pageFormat.clone();
    }

    /** PageFormat.PORTRAIT, LANDSCAPE or REVERSE_LANDSCAPE. */
    public void setOrientation(int orientation) {
        pageFormat.setOrientation(orientation);
    }

    public void setHeaderFont(Font font) { headers.headerFont = font; }

    public void setFooterFont(Font font) { headers.footerFont = font; }

    /** 0: the same headers on every page; 1: the first page has its own. */
    public void setHeaderStyle(int style) { headers.headerStyle = style; }

    /** 0: the same footers on every page; 1: the first page has its own. */
    public void setFooterStyle(int style) { headers.footerStyle = style; }

    public void clearHeaders() { headers.clearHeaders(); }

    public void clearFooters() { headers.clearFooters(); }

    public void setLeftHeader(String text) { headers.setHeader(-1, Headers.LEFT, text); }

    public void setRightHeader(String text) { headers.setHeader(-1, Headers.RIGHT, text); }

    /** @param page 1 for the first page, 0 for the others */
    public void setLeftHeader(int page, String text) { headers.setHeader(page, Headers.LEFT, text); }

    /** @param page 1 for the first page, 0 for the others */
    public void setCenterHeader(int page, String text) { headers.setHeader(page, Headers.CENTER, text); }

    public void setLeftFooter(String text) { headers.setFooter(-1, Headers.LEFT, text); }

    public void setRightFooter(String text) { headers.setFooter(-1, Headers.RIGHT, text); }

    // Pageable

    public int getNumberOfPages() {
        return countPages(pageFormat);
    }

    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat;
    }

    public Printable getPrintable(int pageIndex) {
        return new Printable() {
            public int print(Graphics g, PageFormat pf, int index) {
                return printPage((Graphics2D) g, pf, index);
            }
        };
    }

    /** Counts the pages by a measuring pass. */
    synchronized int countPages(PageFormat pf) {
        resetFlowable();
        int pages = 0;
        for (int page = 1; maximumPages <= 0 || pages < maximumPages; page++) {
            int result = layoutBody(null, pf, page);
            if (result >= 0) pages++;
            if (result != 1) break;
        }
        return pages;
    }

    /** Prints page index (0-based) of the flow, replaying the pages before it. */
    synchronized int printPage(Graphics2D g, PageFormat pf, int index) {
        int pages = countPages(pf);
        if (index >= pages) return Printable.NO_SUCH_PAGE;
        resetFlowable();
        for (int page = 1; page <= index; page++) {
            layoutBody(null, pf, page);
        }
        int x = (int) pf.getImageableX();
        int width = (int) pf.getImageableWidth();
        int top = (int) pf.getImageableY();
        int bottom = (int) (pf.getImageableY() + pf.getImageableHeight());
        g.setColor(Color.black);
        String[] texts = Headers.texts(true, index + 1, headers, printerHeaders);
        if (!Headers.isEmpty(texts)) {
            Font f = Headers.font(true, headers, printerHeaders);
            Headers.draw(g, texts, f, x, top + f.getSize(), width, index + 1, pages);
        }
        texts = Headers.texts(false, index + 1, headers, printerHeaders);
        if (!Headers.isEmpty(texts)) {
            Font f = Headers.font(false, headers, printerHeaders);
            Headers.draw(g, texts, f, x, bottom - Headers.lineHeight(f) + f.getSize(), width, index + 1, pages);
        }
        layoutBody(g, pf, index + 1);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Lays out (and prints, if g is not null) the flow on one page.
     * @return -1 when nothing more goes on this page and the flow has ended, 0 when this is
     *         the last page, 1 when more pages follow
     */
    private int layoutBody(Graphics2D g, PageFormat pf, int page) {
        int x = (int) Math.ceil(pf.getImageableX());
        int y = (int) Math.ceil(pf.getImageableY());
        int width = (int) pf.getImageableWidth();
        int height = (int) pf.getImageableHeight();
        String[] top = Headers.texts(true, page, headers, printerHeaders);
        if (!Headers.isEmpty(top)) {
            int h = Headers.lineHeight(Headers.font(true, headers, printerHeaders));
            y += h;
            height -= h;
        }
        if (!Headers.isEmpty(Headers.texts(false, page, headers, printerHeaders))) {
            height -= Headers.lineHeight(Headers.font(false, headers, printerHeaders));
        }
        int used = 0;
        while (true) {
            Graphics2D piece = null;
            if (g != null) {
                piece = (Graphics2D) g.create();
                piece.translate(x, y + used);
            }
            printFlowable(piece, width, height - used, width, height);
            if (piece != null) piece.dispose();
            int usedY = usedY();
            if (doneX() && doneY()) {
                return (used + usedY > 0) ? 0 : -1;
            }
            if (usedY <= 0) {
                // nothing fits even on an empty page: stop rather than print blank pages
                return used == 0 ? -1 : 1;
            }
            used += usedY;
            if (used >= height) return 1;
        }
    }
}
