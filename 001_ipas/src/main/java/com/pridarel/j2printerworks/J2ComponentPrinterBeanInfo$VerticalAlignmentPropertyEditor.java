/*
 * Edits a second integer alignment property in the same way as the horizontal editor, but with its
 * own tag order and string keys. Values come in as Integer objects or tag text and go out as
 * decimal text.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

import javax.swing.SwingConstants;

public class J2ComponentPrinterBeanInfo$VerticalAlignmentPropertyEditor extends PropertyEditorSupport 
{
    protected int val;
    String tags[] = null;
    private final J2ComponentPrinterBeanInfo owner;
    
    public J2ComponentPrinterBeanInfo$VerticalAlignmentPropertyEditor(J2ComponentPrinterBeanInfo owner) {
        this.owner = owner;
        // Starts at SwingConstants.CENTER until setValue or setAsText replaces it.
        val = SwingConstants.CENTER;
        tags = new String[] { 
      strings[0], strings[2], strings[1] 
        };
    }

    public void setValue(Object val) {
        // A non-Integer argument fails with ClassCastException.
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
            if (s.equals(tags[j])) {
                // A tag at index j stores j - 1, so strings[0], strings[2] and strings[1] map to
                // -1, 0 and 1.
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
        // Only one-character input has its character XORed with a fixed value before decode;
        // longer input passes through unchanged.
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ 0x29);
        }
        return cArr;
    }

    private static String decode(char[] encoded) {
        int len = encoded.length;
        for (int i = 0; len > i; i++)
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 26 : i % 5 == 1 ? 36 : i % 5 == 2 ? 123 : i % 5 == 3 ? 49 : 41));
        return new String(encoded).intern();
    }
}
