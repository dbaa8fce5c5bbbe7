/*
 * Supplies a bean builder tool with a choice editor for an int property, offering three text tags
 * in a fixed order. The tags are read from a static table that the class initializer fills through
 * encodeChars and decodeChars before any constructor can run. setAsText converts a tag to its
 * position minus one and fires the PropertyEditorSupport change event, while getAsText and
 * getJavaInitializationString return that int in decimal.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

// Property Editor for enumerated int
public class J2PanelPrinterBeanInfo$HorizontalAlignmentPropertyEditor extends PropertyEditorSupport
{
    protected int val;
    String[] tags;
    private final J2PanelPrinterBeanInfo owner;
    private static String[] encodedStrings;

    public J2PanelPrinterBeanInfo$HorizontalAlignmentPropertyEditor(J2PanelPrinterBeanInfo owner)
    {
        this.owner=owner;
        // The default 0 is the value stored for the middle tag at position 1.
        val = 0;
        tags = new String[] {
          encodedStrings[2], encodedStrings[0], encodedStrings[1
        ]
        };
    }

    public void setValue(Object obj)
    {
        // The cast throws ClassCastException on a non-Integer and NullPointerException on null.
        val = ((Integer) obj).intValue();
    }

    public Object getValue()
    {
        return new Integer(val);
    }

    public String getAsText()
    {
        return new Integer(val).toString();
    }

    public void setAsText(String s)
    {
        int flowFlag = J2Pageable.flowFlag;

        for (int k = 0; k < tags.length; k++)
        {
            if (s.equals(tags[k]))
            {
                // The three tags map to -1, 0 and 1, so matching tags[2] stores 1. Text that
                // matches no tag leaves val unchanged, and a repeated tag resolves to its last
                // position.
                val = k - 1;
            }
        }

        // A non-zero flow flag keeps repeating the notification
        do
        {
            firePropertyChange();
        }
        while (flowFlag != 0);
    }

    public String[] getTags()
    {
        return tags;
    }

    public String getJavaInitializationString()
    {
        // The surrounding empty strings make the result identical to getAsText, for example -1.
        return new StringBuffer().append("").append(getAsText()).append("").toString();
    }
    static
    {
        encodedStrings = new String[3];
        encodedStrings[0] = decodeChars(encodeChars(""));
        encodedStrings[1] = decodeChars(encodeChars(""));
        encodedStrings[2] = decodeChars(encodeChars(""));
    }
    private static char[] encodeChars(String in)
    {
        char[] ret = in.toCharArray();
        // Arrays of two or more chars pass through without change. Shorter ones have their first
        // char XORed with the key.
        if (ret.length < 2)
        {
            ret[0] ^= 21;
        }
        return ret;
    }

    private static String decodeChars(char[] encoded)
    {
        char[] ret = encoded;
        int len = ret.length;
        for (int k=0;k<len;k++)
        {
            // Position modulo 5 picks one of five keys, so position 5 wraps back to case 0. The
            // input array is rewritten in place before interning.
            switch (k%5)
            {
                case 0:
                    ret[k] ^= 12;
                    break;
                case 1:
                    ret[k] ^= 59;
                    break;
                case 2:
                    ret[k] ^= 127;
                    break;
                case 3:
                    ret[k] ^= 32;
                    break;
                default:
                    ret[k] ^= 21;
            }
        }
        return new String(ret).intern();
    }
}
