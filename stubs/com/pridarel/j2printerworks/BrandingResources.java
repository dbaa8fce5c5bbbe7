/*
 * Stand-in for the missing BrandingResources of the bundled printing library
 * (com.pridarel.j2printerworks), written from its one caller (LogoPrintable, which nothing
 * creates). No branding images ship: loadImage finds none.
 */
package com.pridarel.j2printerworks;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

class BrandingResources {

    static Font headingFont = new Font("Serif", Font.BOLD, 14);
    static Font bodyFont = new Font("Serif", Font.PLAIN, 10);

    /** The image of that name beside this class, or null when there is none. */
    static Image loadImage(BrandingResources resources, String name) {
        URL url = name.length() == 0 ? null : BrandingResources.class.getResource(name);
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }
}
