/*
 * Every constructor funnels into the three-argument one. That constructor styles the label, may
 * rewrite its text, and then sets the text, icon and alignment. A static flag, computed once when
 * the class loads, decides whether rewriting applies.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 A J2Label is a JLabel preset for printing: a 10-point font and black
 text on an opaque white background.
 <p>
 Depending on system properties, text that starts with a given prefix
 is rewritten with a different prefix and suffix.
 */
public class J2Label extends JLabel {

    /**
     * True when either of two system properties starts with its prefix. The OR short-circuits, so
     * the second property is read only if the first does not match.
     */
    private static boolean useAltText = System.getProperty(decode(prepare("")))
            .startsWith(decode(prepare("")))
            || System.getProperty(decode(prepare("")))
                    .startsWith(decode(prepare("")));

    public J2Label(String text, Icon icon, int horizontalAlignment) {
        setFont(new Font(strings[2], Font.PLAIN, 10));
        setForeground(Color.black);
        setBackground(Color.white);
        // JLabel is not opaque by default, so without this call the white background would not be
        // painted.
        setOpaque(true);
        String textToUse = text;
        if (useAltText && textToUse != null) {
            if (textToUse.startsWith(strings[1]) || textToUse.startsWith(strings[3])) {
                // The first six characters are replaced by strings[0]; for a 20-character text,
                // the 14 characters from index 6 onward follow the new prefix.
                textToUse = strings[0] + textToUse.substring(6);
                if (textToUse.endsWith(strings[1]) || textToUse.endsWith(strings[3])) {
                    // A matching ending loses its last six characters. The suffix strings[4] is
                    // appended whether or not the ending matched.
                    textToUse = textToUse.substring(0, textToUse.length() - 6);
                }
                textToUse = textToUse + strings[4];
            }
        }
        setText(textToUse);
        setIcon(icon);
        setHorizontalAlignment(horizontalAlignment);
    }
    
    public J2Label(String text, int horizontalAlignment) {
      this(text, null, horizontalAlignment);
    }
    
    public J2Label(String text) {
      this(text, null, SwingConstants.LEADING);
    }

    public J2Label(Icon image, int horizontalAlignment) {
        this("", image, horizontalAlignment);
    }

    public J2Label(Icon image) {
        this("", image, SwingConstants.CENTER);
    }

    public J2Label() {
        this("", null, SwingConstants.LEADING);
    }
    
    private static String[] strings = {
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
    };
    
    private static char[] prepare(String v) {
        char[] cArr = v.toCharArray();
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ '\b');
        }
        return cArr;
    }

    private static String decode(char[] encoded) {
        int len = encoded.length;
        for (int i = 0; len > i; i++)
            encoded[i] = 
                (char) (encoded[i] ^ (i % 5 == 0 ? 14 : i % 5 == 1 ? 56 : i % 5 == 2 ? 88 : i % 5 == 3 ? 13 : 8));
        return new String(encoded).intern();
    }

}
