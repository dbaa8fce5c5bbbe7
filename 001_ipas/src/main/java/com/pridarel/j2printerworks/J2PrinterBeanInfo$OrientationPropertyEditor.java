/*
 * Property editor for an int orientation-style property that offers four text tags from a static
 * string table built once at class load. val holds the current value and starts at 1. setValue and
 * getValue box it, and getAsText renders it as decimal text, as does getJavaInitializationString.
 * setAsText scans the tags for the given text, turns the match position into the new value and
 * then fires a property change, so the tag order fixes which value each tag yields.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2PrinterBeanInfo$OrientationPropertyEditor extends PropertyEditorSupport {
    private final J2PrinterBeanInfo beanInfo;
    protected int val;
    String[] tags;
    private static String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    
    public J2PrinterBeanInfo$OrientationPropertyEditor(J2PrinterBeanInfo beanInfo) {
        this.beanInfo = beanInfo;
        this.val = 1;
        // Uses table order 0, 3, 2, 1, which differs from the header-style editor, so the same
        // table index can map to a different value here.
        this.tags = new String[]{strings[0], strings[3], strings[2], strings[1]};
    }
    
    public void setValue(Object value) {
        // Only an Integer is accepted. Other types raise ClassCastException and null raises
        // NullPointerException.
        this.val = ((Integer)value).intValue();
    }

    public Object getValue() {
        return new Integer(this.val);
    }

    public String getAsText() {
        return (new Integer(this.val)).toString();
    }

    public void setAsText(String text) {
        int flag = J2Pageable.controlFlag;
        int index = 0;
        // a nonzero control flag compares the first tag before the bound is checked
        boolean checkBound = flag == 0;
        // All tags are checked without stopping early, so a later duplicate overrides an earlier
        // match. With no match val keeps its value, yet firePropertyChange still runs once after
        // the scan, and a null text fails at equals.
        while (true) {
            if (checkBound) {
                if (index < this.tags.length) {
                    checkBound = false;
                    continue;
                }
                this.firePropertyChange();
                if (flag == 0) {
                    return;
                }
            } else if (text.equals(this.tags[index])) {
                // The result is position minus one: a match at position 3 sets val to 2, and a
                // match at position 0 sets it to -1.
                this.val = index - 1;
            }
            index++;
            checkBound = true;
        }
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getJavaInitializationString() {
        // Emits only the decimal text of val, for example 1 for the starting value.
        return "" + this.getAsText() + "";
    }

    // Decodes an entry of the masked string table.
    private static String decode(char[] chars) {
        int length = chars.length;
        
        // Each character is XORed with one of five keys picked by position modulo 5, and a second
        // pass with the same keys restores the input.
        for(int i = 0; length > i; ++i) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 64);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 126);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 34);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 39);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 34);
            }
        }
        
        return (new String(chars)).intern();
    }
    
    /**
     * A single-character input has its character XORed once with the position-4 key here, before
     * decode applies its own key.
     */
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 34);
        }
        
        return chars;
    }
}
