/*
 * Describes the bean to java.beans.Introspector. It adds the superclass's bean info, lists five
 * bound properties with capitalised display names and gives two of them custom editor classes. It
 * also returns one icon per size. The bean and editor classes are loaded by name through loadClass
 * on first need and cached in static fields, so later calls skip the lookup.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2TreePrinterBeanInfo extends SimpleBeanInfo {

    // resolved by name on first use
    static Class beanClass = null;
    /**
     * Filled the first time getPropertyDescriptors reaches the matching property.
     */
    static Class horizontalEditorClass = null;
    static Class verticalEditorClass = null;

    private static String[] encodedStrings = {
        /* [ 0] */ decodeString(decodeChars("")),
        /* [ 1] */ decodeString(decodeChars("")),
        /* [ 2] */ decodeString(decodeChars("")),
        /* [ 3] */ decodeString(decodeChars("")),
        /* [ 4] */ decodeString(decodeChars("")),
        /* [ 5] */ decodeString(decodeChars("")),
        /* [ 6] */ decodeString(decodeChars("")),
        /* [ 7] */ decodeString(decodeChars("")),
        /* [ 8] */ decodeString(decodeChars("")),
        /* [ 9] */ decodeString(decodeChars("")),
    };

    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        try {
            // Introspecting the superclass lets inherited properties appear alongside the five
            // declared below; the conditional assigns and caches beanClass in one step.
            BeanInfo biz[] = { Introspector.getBeanInfo((beanClass==null?beanClass=loadClass(encodedStrings[2]):beanClass).getSuperclass()) };
            return biz;
        } catch (IntrospectionException ioe) {
            // Wrapping in Error makes the failure unchecked, because this overriding method cannot
            // declare IntrospectionException.
            throw new Error(ioe.toString());
        }
    }

    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
        try {
            String[] pdn = {
                encodedStrings[7],
                encodedStrings[8],
                encodedStrings[4],
                encodedStrings[5],
                encodedStrings[9]
            };
            // One descriptor per name, kept in the same order as pdn.
            PropertyDescriptor ret[] = new PropertyDescriptor[pdn.length];
            for (int i = 0; i < pdn.length; i++) {
                // The constructor looks up the accessor methods on the bean class and throws
                // IntrospectionException if they are missing, which ends the loop through the
                // catch below.
                PropertyDescriptor tmp = new PropertyDescriptor(
                    pdn[i], beanClass==null?beanClass=loadClass(encodedStrings[2]):beanClass
                );
                // The display name is the property name with its first letter upper-cased, for
                // example "gap" becomes "Gap".
                tmp.setDisplayName(
                    new StringBuffer().append(
                        pdn[i].substring(0, 1).toUpperCase()
                    ).append(
                        pdn[i].substring(1)
                    ).toString()
                );
                // Marked bound, so editors expect a PropertyChangeEvent when the value changes.
                tmp.setBound(true);
                // Only these two names get custom editors; the other three keep the editor the
                // property type would normally get.
                if (pdn[i].equals(encodedStrings[8])) {
                    tmp.setPropertyEditorClass(horizontalEditorClass==null?horizontalEditorClass=loadClass(encodedStrings[6]):horizontalEditorClass);
                } else if (pdn[i].equals(encodedStrings[4])) {
                    tmp.setPropertyEditorClass(verticalEditorClass==null?verticalEditorClass=loadClass(encodedStrings[3]):verticalEditorClass);
                }
                ret[i] = tmp;
            }
            return ret;
        } catch (Exception e) {
        }
        // Any Exception yields null, which SimpleBeanInfo callers treat as a request for automatic
        // reflection; an Error from loadClass is not caught and propagates.
        return null;
    }

    public Image getIcon(int iconKind) {
        // The colour and mono kinds of one size share a single image.
        if (iconKind==BeanInfo.ICON_COLOR_16x16||iconKind==BeanInfo.ICON_MONO_16x16) {
            return loadImage(encodedStrings[0]);
        }
        if (iconKind==BeanInfo.ICON_COLOR_32x32||iconKind==BeanInfo.ICON_MONO_32x32) {
            return loadImage(encodedStrings[1]);
        }
        // Any other icon kind gets no icon.
        return null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Rethrowing as an Error lets a missing class escape both the IntrospectionException
            // catch and the catch-all Exception handler above.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static char[] decodeChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x6c;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod==0?0x3d:mod==1?0x72:mod==2?0x36:mod==3?0x52:0x6c));
        }
        return new String(chars).intern();
    }
}
