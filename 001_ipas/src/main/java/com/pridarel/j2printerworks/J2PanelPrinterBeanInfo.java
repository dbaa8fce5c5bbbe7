/*
 * Describes a bean class to the JavaBeans Introspector, giving its property list and editors, its
 * icons, and a request that its superclass be introspected as well. Every name it needs is taken
 * by index from a static string table filled once at class initialization through encodeChars and
 * decodeChars. Classes are resolved by name through loadClass on first use and cached in static
 * fields for later calls. getPropertyDescriptors reads the shared flowFlag from J2Pageable, which
 * decides whether the second editor check is reached after the first one matches.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2PanelPrinterBeanInfo extends SimpleBeanInfo
{
    // Bean class, loaded on first use.
    static Class beanClass;
    // Editor classes.
    static Class horizontalAlignmentEditorClass;
    static Class verticalAlignmentEditorClass;

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] beans = new BeanInfo[1];
            // The single entry is the superclass's BeanInfo, so inherited features are described
            // by introspecting that class.
            beans[0] = Introspector
                .getBeanInfo((beanClass == null ? 
                              (beanClass = loadClass(encodedStrings[10])) 
                              : beanClass).getSuperclass());
            return beans;
        }
        catch (IntrospectionException ex)
        {
            // Converts the checked introspection failure into an unchecked Error.
            throw new Error(ex.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        int flowFlag = J2Pageable.flowFlag;

        try
        {
            // The list holds table entries 0 through 9 except 4 and 5, eight names, in the order
            // the descriptors are returned.
            String[] strings = {
              encodedStrings[7], encodedStrings[2], encodedStrings[3], encodedStrings[1
            ], encodedStrings[0], encodedStrings[6], encodedStrings[8], encodedStrings[9
            ]
            };
            PropertyDescriptor[] descrip = new PropertyDescriptor[strings.length];;

            for (int k = 0; k
                 < strings.length; k++)
            {
                String s = strings[k];
                // The constructor requires isX/getX and setX accessors on the bean class. A
                // missing accessor raises IntrospectionException, so the method returns null.
                PropertyDescriptor desc = new PropertyDescriptor(s, 
                                                                 beanClass == null ? (beanClass = loadClass(encodedStrings[10])) : beanClass);

                // The display name upper-cases only the first char of the property name, so abc
                // becomes Abc.
                desc.setDisplayName(new StringBuffer()
                                    .append(s.substring(0, 1).toUpperCase()).append(s.substring(1))
                                    .toString());
                // Each descriptor is flagged as bound, so tools expect PropertyChangeEvents for
                // each of these properties.
                desc.setBound(true);
                // With a zero flow flag only the first matching editor is checked
                editor:
                {
                    if (s.equals(encodedStrings[2]))
                    {
                        // The class named at index 5 is loaded on the first match and cached in
                        // the static field.
                        desc.setPropertyEditorClass((horizontalAlignmentEditorClass == null ? (horizontalAlignmentEditorClass = loadClass(encodedStrings[5])) : horizontalAlignmentEditorClass));
                        if (flowFlag == 0)
                        {
                            break editor;
                        }
                    }

                    if (s.equals(encodedStrings[3]))
                    {
                        // The editor class named at index 4 is loaded once and then reused.
                        desc.setPropertyEditorClass((verticalAlignmentEditorClass == null ? (verticalAlignmentEditorClass = loadClass(encodedStrings[4])) : verticalAlignmentEditorClass));
                    }
                }

                descrip[k] = desc;
            }

            return descrip;
        }
        catch (Exception e)
        {
            // Every Exception maps to null, which Introspector treats as a request to find
            // properties by reflection. NoClassDefFoundError thrown by loadClass is an Error and
            // passes through.
            return null;
        }
    }

    public Image getIcon(int iconType)
    {
        // Both 16x16 kinds share the image at index 11, both 32x32 kinds share index 12, and other
        // types get null. loadImage looks the name up as a resource relative to this class.
        if ((iconType == BeanInfo.ICON_COLOR_16x16) || (iconType == BeanInfo.ICON_MONO_16x16))
        {
            return loadImage(encodedStrings[11]);
        }
        else if ((iconType == BeanInfo.ICON_COLOR_32x32) || (iconType == BeanInfo.ICON_MONO_32x32))
        {
            return loadImage(encodedStrings[12]);
        }
        else
        {
            return null;
        }
    }

    /***
     * Class loader.
     * @param className a <code>String</code> value
     * @return a <code>Class</code> value
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // Rethrows unchecked with the original message, so the inline cache expressions need
            // no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    private static String[] encodedStrings;
    static
    {
        // All 13 slots are set during class initialization, before any method reads them.
        encodedStrings = new String[13];
        encodedStrings[0] = decodeChars(encodeChars(""));
        encodedStrings[1] = decodeChars(encodeChars(""));
        encodedStrings[2] = decodeChars(encodeChars(""));
        encodedStrings[3] = decodeChars(encodeChars(""));
        encodedStrings[4] = decodeChars(encodeChars(""));
        encodedStrings[5] = decodeChars(encodeChars(""));
        encodedStrings[6] = decodeChars(encodeChars(""));
        encodedStrings[7] = decodeChars(encodeChars(""));
        encodedStrings[8] = decodeChars(encodeChars(""));
        encodedStrings[9] = decodeChars(encodeChars(""));
        encodedStrings[10] = decodeChars(encodeChars(""));
        encodedStrings[11] = decodeChars(encodeChars(""));
        encodedStrings[12] = decodeChars(encodeChars(""));
    }
    private static char[] encodeChars(String in)
    {
        char[] ret = in.toCharArray();
        // Only arrays shorter than two chars get their first char XORed with the key.
        if (ret.length < 2)
        {
            ret[0] ^= 91;
        }
        return ret;
    }

    private static String decodeChars(char[] encoded)
    {
        char[] ret = encoded;
        int len = ret.length;
        for (int k=0;k<len;k++)
        {
            // The key is chosen by position modulo 5, so position 4 takes the default key. The
            // array is changed in place before interning.
            switch (k%5)
            {
                case 0:
                    ret[k] ^= 66;
                    break;
                case 1:
                    ret[k] ^= 52;
                    break;
                case 2:
                    ret[k] ^= 49;
                    break;
                case 3:
                    ret[k] ^= 112;
                    break;
                default:
                    ret[k] ^= 91;
            }
        }
        return new String(ret).intern();
    }
}
