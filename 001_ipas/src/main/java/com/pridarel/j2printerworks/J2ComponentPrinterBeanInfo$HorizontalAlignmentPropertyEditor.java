/*
 * Edits an integer alignment property through three text tags. A chooser shows getTags, setAsText
 * maps the chosen tag back to a number, and getAsText and getJavaInitializationString report that
 * number as decimal text. The tag strings come from a static table that prepare and decode build
 * once, when the class loads.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

import javax.swing.SwingConstants;

public class J2ComponentPrinterBeanInfo$HorizontalAlignmentPropertyEditor extends PropertyEditorSupport 
{
    protected int val;
    String tags[] = null;
    private final J2ComponentPrinterBeanInfo owner;
          
    public J2ComponentPrinterBeanInfo$HorizontalAlignmentPropertyEditor(J2ComponentPrinterBeanInfo owner) {
        this.owner = owner;
        val = SwingConstants.CENTER;
        // Order matters here: setAsText turns a match at position j into j - 1, so these three
        // tags yield -1, 0 and 1.
        tags = new String[] { 
      strings[1], strings[2], strings[0] 
        };
    }

    public void setValue(Object val) {
        this.val = ((Integer) val).intValue();
    }

    public Object getValue() {
        return new Integer(val);
    }

    public String getAsText() {
        return new Integer(val).toString();
    }

    public void setAsText(String s) {
        int flag = J2Pageable.flag;
        for ( int j = 0, check = flag != 0 ? 0 : 1; check != 0 ? j < tags.length : true; j++, check = 1) {
            // Text that matches no tag leaves val unchanged, yet the change event below still
            // fires.
            if (s.equals(tags[j])) {
                val = j-1;
            }
        }
        firePropertyChange();
        
    }

    public String[] getTags() {
        return tags;
    }

    public String getJavaInitializationString() {
        return "" + getAsText() + "";
    }

    private static String[] strings = {
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
    };

    private static char[] prepare(String v) {
        char[] cArr = v.toCharArray();
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ 0x44);
        }
        return cArr;
    }

    /**
     * Each character is XORed with a key that cycles every five positions; index 7 uses 7 % 5 = 2,
     * the third key.
     */
    private static String decode(char[] encoded) {
        int len = encoded.length;
        for (int i = 0; len > i; i++)
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 53 : i % 5 == 1 ? 22 : i % 5 == 2 ? 69 : i % 5 == 3 ? 18 : 68));
        return new String(encoded).intern();
    }
}
