/*
 * Part of the stand-in for the missing core of the bundled printing library
 * (com.pridarel.j2printerworks): the headers and footers of a page, shared by J2Pageable and
 * J2Printer.
 */
package com.pridarel.j2printerworks;

import java.awt.Font;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Left, center and right header and footer texts in two slots: 1 for the first page, 0 for
 * the others. Style 0 uses slot 0 on every page, style 1 uses slot 1 on the first page.
 * In a text, ### is the page number, @@@ the page count and |||pattern||| the date and time
 * formatted by SimpleDateFormat.
 */
final class Headers {

    static final int LEFT = 0, CENTER = 1, RIGHT = 2;

    final String[][] header = new String[2][3];
    final String[][] footer = new String[2][3];
    Font headerFont;
    Font footerFont;
    int headerStyle;
    int footerStyle;

    /** Sets a header text; a slot below 0 sets it for every page. */
    void setHeader(int slot, int position, String text) {
        if (slot != 1) header[0][position] = text;
        if (slot != 0) header[1][position] = text;
    }

    /** Sets a footer text; a slot below 0 sets it for every page. */
    void setFooter(int slot, int position, String text) {
        if (slot != 1) footer[0][position] = text;
        if (slot != 0) footer[1][position] = text;
    }

    void clearHeaders() {
        header[0] = new String[3];
        header[1] = new String[3];
    }

    void clearFooters() {
        footer[0] = new String[3];
        footer[1] = new String[3];
    }

    /** The texts for a page (1-based), each taken from fallback where this set has none. */
    static String[] texts(boolean top, int page, Headers own, Headers fallback) {
        String[] result = new String[3];
        for (Headers h = own; h != null; h = (h == own ? fallback : null)) {
            int slot = ((top ? h.headerStyle : h.footerStyle) == 1 && page == 1) ? 1 : 0;
            String[] set = top ? h.header[slot] : h.footer[slot];
            for (int i = 0; i < 3; i++) {
                if (result[i] == null) result[i] = set[i];
            }
        }
        return result;
    }

    static Font font(boolean top, Headers own, Headers fallback) {
        Font f = top ? own.headerFont : own.footerFont;
        if (f == null && fallback != null) f = top ? fallback.headerFont : fallback.footerFont;
        if (f == null) f = new Font("Serif", Font.PLAIN, top ? 12 : 10);
        return f;
    }

    static boolean isEmpty(String[] texts) {
        return texts[0] == null && texts[1] == null && texts[2] == null;
    }

    /** The height a line of this font takes, with a small gap to the body. */
    static int lineHeight(Font f) {
        return (int) Math.ceil(f.getSize2D() * 1.5);
    }

    /** Replaces the page number, page count and date tokens. */
    static String expand(String text, int page, int pages) {
        String s = text.replace("###", String.valueOf(page)).replace("@@@", String.valueOf(pages));
        int start;
        while ((start = s.indexOf("|||")) >= 0) {
            int end = s.indexOf("|||", start + 3);
            if (end < 0) break;
            String date;
            try {
                date = new SimpleDateFormat(s.substring(start + 3, end)).format(new Date());
            } catch (IllegalArgumentException e) {
                date = "";
            }
            s = s.substring(0, start) + date + s.substring(end + 3);
        }
        return s;
    }

    /** Draws one line of texts with its baseline at y, across the width from x. */
    static void draw(Graphics g, String[] texts, Font f, int x, int y, int width, int page, int pages) {
        g.setFont(f);
        java.awt.FontMetrics fm = g.getFontMetrics(f);
        for (int i = 0; i < 3; i++) {
            if (texts[i] == null) continue;
            String s = expand(texts[i], page, pages);
            int w = fm.stringWidth(s);
            int at = i == LEFT ? x : i == CENTER ? x + (width - w) / 2 : x + width - w;
            g.drawString(s, at, y);
        }
    }
}
