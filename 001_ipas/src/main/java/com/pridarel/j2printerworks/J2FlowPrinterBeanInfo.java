/*
 * Supplies bean-tool metadata for a flow printer class: its superclass's BeanInfo, one bound
 * property descriptor, and 16- and 32-pixel icons. The described class is found by name through
 * loadClass and kept in flowPrinterClass after the first lookup.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2FlowPrinterBeanInfo extends SimpleBeanInfo {

    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo superBI;
            // An IntrospectionException on the superclass becomes an Error, so no checked failure
            // reaches callers.
            superBI = Introspector.getBeanInfo((flowPrinterClass == null ? (flowPrinterClass = loadClass(strings[3])) : flowPrinterClass)
                    .getSuperclass());
            BeanInfo result[] = { superBI };

            return result;
        } catch (IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            String propertyNames[] = { strings[2] };
            PropertyDescriptor descrs[] = new PropertyDescriptor[propertyNames.length];

            // The array holds a single name, so this loop builds exactly one descriptor.
            for (int i = 0, check = J2Pageable.flag != 0 ? 0 : 1; check != 0 ? i < propertyNames.length : true; i++, check = 1) {
                String propertyName = propertyNames[i];
                descrs[i] = new PropertyDescriptor(propertyName, flowPrinterClass == null ? (flowPrinterClass = loadClass(strings[3]))
                        : flowPrinterClass);
                descrs[i].setDisplayName(propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1));
                descrs[i].setBound(true);
            }
            return descrs;
        } catch (Exception exc) {
            // A failed descriptor, such as a name without matching accessors, makes the whole
            // result null.
            return null;
        }
    }

    public Image getIcon(int iconKind) {

        if ((iconKind == BeanInfo.ICON_COLOR_16x16) || (iconKind == BeanInfo.ICON_MONO_16x16)) {
            // Note the index order: the 16-pixel kinds use strings[1] and the 32-pixel kinds use
            // strings[0].
            return loadImage(strings[1]);
        }

        if ((iconKind == BeanInfo.ICON_COLOR_32x32) || (iconKind == BeanInfo.ICON_MONO_32x32)) {
            return loadImage(strings[0]);
        }

        return null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The NoClassDefFoundError thrown here is not intercepted by the catch of Exception in
            // getPropertyDescriptors.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class flowPrinterClass;

    private static String[] strings = {
    decode(prepare("")), decode(prepare("")), decode(prepare("")),
    decode(prepare("")), };

    private static char[] prepare(String v) {
        char[] cArr = v.toCharArray();
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ 0x12);
        }
        return cArr;
    }

    private static String decode(char[] encoded) {
        int len = encoded.length;
        // Keys cycle every five characters: index 0 is XORed with 37, and index 6 with 35 because
        // 6 % 5 = 1.
        for (int i = 0; len > i; i++)
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 37 : i % 5 == 1 ? 35 : i % 5 == 2 ? 21 : i % 5 == 3 ? 73 : 18));
        return new String(encoded).intern();
    }

}
