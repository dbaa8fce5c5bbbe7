/*
 * Property editor for an int alignment value with three text tags. setAsText turns a matching tag
 * into -1, 0 or 1 and fires a change. getValue, getAsText and getJavaInitializationString all
 * report that number rather than a tag.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2TreePrinterBeanInfo$VerticalAlignmentPropertyEditor extends PropertyEditorSupport {

    private final J2TreePrinterBeanInfo owner;

    protected int val = 0;
    /**
     * The tags take string-table entries 2, 1, 0, the reverse of the table, so entry 2 selects -1
     * and entry 0 selects 1.
     */
    String[] tags = {
        encodedStrings[2],
        encodedStrings[1],
        encodedStrings[0]
    };

    public void setValue(Object o) {
        // A non-Integer argument throws ClassCastException, and no change event is fired here.
        val = ((Integer)o).intValue();
    }

    public Object getValue() {
        return new Integer(val);
    }

    public String getAsText() {
        // The text is the number, for example "1", not one of the tags.
        return (new Integer(val)).toString();
    }

    public void setAsText(String s) {
        // tag index 0..2 maps to value -1..1
        for (int i = 0; i < tags.length; i++) {
            if (s.equals(tags[i])) {
                // With no break, an unmatched string leaves val as it was, yet the event below
                // still fires.
                val = i - 1;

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

    public J2TreePrinterBeanInfo$VerticalAlignmentPropertyEditor(J2TreePrinterBeanInfo owner) {
        super();
        this.owner=owner;
    }
    private static char[] decodeChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x8;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod==0?0x66:mod==1?0x53:mod==2?0x49:mod==3?0x9:0x8));
        }
        return new String(chars).intern();
    }

    private static String[] encodedStrings = {
        /* [ 0] */ decodeString(decodeChars("")),
        /* [ 1] */ decodeString(decodeChars("")),
        /* [ 2] */ decodeString(decodeChars("")),
    };
}
