/*
 * Paints a branding page: a white background, an image and four centred lines of text below the
 * page middle. Printer output gets one image drawn at quarter scale. Other output gets a different
 * image at full scale. The image and fonts come from BrandingResources, and PAGE_EXISTS is
 * returned whatever page index is passed.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterGraphics;

class LogoPrintable implements Printable {

    private final BrandingResources resources;

    LogoPrintable(BrandingResources resources, int eventCount) {
        this.resources = resources;
    }

    public int print(Graphics g, PageFormat pf, int pi) {

        Graphics2D g2 = (Graphics2D)g;
        // Antialiasing smooths the text and the scaled image edges.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(Color.white);
        // Fills the full page from its origin, not only the imageable area, so earlier content on
        // that area is cleared.
        g2.fillRect(0,0,(int)pf.getWidth(),(int)pf.getHeight());
        g2.setColor(Color.black);
        final int w = (int)pf.getWidth();
        // w and h are the full page size in points, truncated to int.
        final int h = (int)pf.getHeight();
        // printers get their image drawn at quarter scale, screens the other one
        if(g instanceof PrinterGraphics)
        {
            Image antialias = BrandingResources.loadImage(resources,encodedStrings[1]);
            // When the image cannot be loaded, the printer page carries only the text.
            if(antialias != null)
            {
                // At scale 0.25, drawn coordinates shrink by four, so x = 2w - iw/2 lands at w/2 -
                // iw/8, which centres the quarter-size image. For example, w = 612 and iw = 400
                // give x = 1024, which lands at 256, and the 100-point-wide image centres on 306.
                g2.scale(0.25, 0.25);
                g2.drawImage(antialias,
                             (2 * w) - (antialias.getWidth(null) / 2),
                             (2 * h) - antialias.getHeight(null) + 10,
                             null);
                // Restores full scale before the text is drawn; it must follow the draw, or the
                // text below would also shrink.
                g2.scale(4, 4);
            }
        }
        else
        {
            Image logo = BrandingResources.loadImage(resources,encodedStrings[2]);
            // Centred horizontally, with its bottom edge 10 points below the page middle.
            g2.drawImage(logo,
                         (w - logo.getWidth(null)) / 2,
                         (h / 2) - logo.getHeight(null) + 10,
                         null);
        }
        g2.setFont(BrandingResources.headingFont);
        FontMetrics fm = g2.getFontMetrics(BrandingResources.headingFont);
        // Each line is centred by its measured width; baselines sit at h/2 + 25 and + 42 in the
        // heading font, and + 66 and + 81 in the body font.
        g2.drawString(encodedStrings[0],
                      (w - fm.stringWidth(encodedStrings[0])) / 2,
                      h / 2 + 25);
        g2.drawString(encodedStrings[3],
                      (w - fm.stringWidth(encodedStrings[3])) / 2,
                      h / 2 + 42);
        g2.setFont(BrandingResources.bodyFont);
        fm = g2.getFontMetrics(BrandingResources.bodyFont);
        g2.drawString(encodedStrings[4],
                      (w - fm.stringWidth(encodedStrings[4])) / 2,
                      h / 2 + 66);
        g2.drawString(encodedStrings[5],
                      (w - fm.stringWidth(encodedStrings[5])) / 2,
                      h / 2 + 81);

        return Printable.PAGE_EXISTS;
    }
    private static char[] decodeChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x1;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod==0?0x6a:mod==1?0x36:mod==2?0x44:mod==3?0x51:0x1));
        }
        return new String(chars).intern();
    }

    private static String[] encodedStrings = {
        /* [ 0] */ decodeString(decodeChars("")),
        /* [ 1] */ decodeString(decodeChars("")),
        /* [ 2] */ decodeString(decodeChars("")),
        /* [ 3] */ decodeString(decodeChars("")),
        /* [ 4] */ decodeString(decodeChars("")),
        /* [ 5] */ decodeString(decodeChars("")),
    };
}
