/*
 * Describes a printable component class to bean tools. It adds its superclass's BeanInfo, gives
 * eleven named properties bound descriptors, attaches the alignment editors to two of them, and
 * supplies two icon sizes. Class objects are looked up by name through loadClass and cached in
 * static fields on first use, so later calls reuse them.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2ComponentPrinterBeanInfo extends SimpleBeanInfo {

    public BeanInfo[] getAdditionalBeanInfo() {
        try {        
            BeanInfo superBI;
            // The component class is loaded lazily and cached. Reporting its superclass's BeanInfo
            // lets tools show inherited properties as well. IntrospectionException is rethrown as
            // an Error.
            superBI = Introspector.getBeanInfo((componentClass == null ? (componentClass = loadClass(strings[12])) : componentClass)
                    .getSuperclass());
            BeanInfo result[] = { 
          superBI 
            };
  
            return result;
        } catch (IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        int flag = J2Pageable.flag;
        try {
            String propertyNames[] = { 
          strings[13], strings[2], strings[7], strings[3], strings[9], strings[6], strings[11], strings[15], strings[14], strings[8], strings[10] 
            };
            PropertyDescriptor descrs[] = new PropertyDescriptor[propertyNames.length];

            // with the flag set, the bounds check is skipped on the first pass
            for (int index = 0, check = flag != 0 ? 0 : 1; check != 0 ? index < propertyNames.length : true; index++, check = 1) {
                String propertyName = propertyNames[index];
                descrs[index] = new PropertyDescriptor(propertyName, componentClass == null ? (componentClass = loadClass(strings[12])) : 
                        componentClass);
                // Only the first letter is upper-cased, so a name such as abc displays as Abc.
                descrs[index].setDisplayName(propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1));
                descrs[index].setBound(true);

                if (propertyName.equals(strings[2])) {
                    descrs[index].setPropertyEditorClass(horizontalEditorClass == null ? (horizontalEditorClass = loadClass(strings[5]))
                            : horizontalEditorClass);
                    // With flag zero, continue skips the vertical-name test for this entry.
                    if (flag == 0)
                        continue;
                }

                if (propertyName.equals(strings[7])) {
                    descrs[index].setPropertyEditorClass(verticalEditorClass == null ? (verticalEditorClass = loadClass(strings[4]))
                            : verticalEditorClass);
                }
            }
            return descrs;
        } catch (Exception exc) {
            return null;
        }
    }

    public Image getIcon(int iconKind) 
    {
          
        // Both 16-pixel kinds share one image and both 32-pixel kinds share another; any other
        // kind gets null.
        if ((iconKind == BeanInfo.ICON_COLOR_16x16) || (iconKind == BeanInfo.ICON_MONO_16x16)) {
          return loadImage(strings[0]);
        }
        
        if ((iconKind == BeanInfo.ICON_COLOR_32x32) || (iconKind == BeanInfo.ICON_MONO_32x32)) {
          return loadImage(strings[1]);
        }
        
        return null;
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked Error, so the lazy
            // lookups need no try blocks.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set on first use by the lookups above and shared by every instance, since these fields are
     * static.
     */
    static Class horizontalEditorClass;
    static Class verticalEditorClass;
    static Class componentClass;
    
    private static String[] strings = {
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
     decode(prepare("")),
    };
    
    private static char[] prepare(String v) {
        char[] cArr = v.toCharArray();
        if ((cArr.length < 2)) {
            cArr[0] = (char) (cArr[0] ^ '@');
        }
        return cArr;
    }

    private static String decode(char[] encoded) {
        int len = encoded.length;
        // Each character is XORed with a key that repeats every five positions, and the result is
        // interned.
        for (int i = 0; len > i; i++)
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 5 : i % 5 == 1 ? 23 : i % 5 == 2 ? 114 : i % 5 == 3 ? 65 : 64));
        return new String(encoded).intern();
    }

}
