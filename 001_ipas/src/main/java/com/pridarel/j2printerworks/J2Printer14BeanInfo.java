/*
 * Describes a bean class to the JavaBeans Introspector by naming two of its properties and its
 * icons, and by adding its superclass's BeanInfo. The bean class name, the property names and the
 * icon resources all come by index from a static string table filled at class initialization
 * through encodeChars and decodeChars. loadClass resolves the bean class on first use and caches
 * it in a static field. No property editors are assigned. getPropertyDescriptors reads
 * J2Pageable.flowFlag to decide whether the loop continues past the first property.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2Printer14BeanInfo extends SimpleBeanInfo
{
    // Bean class, loaded on first use.
    static Class beanClass;

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] beans = new BeanInfo[1];
            // The one entry is the superclass's BeanInfo, which supplies the inherited features.
            beans[0] = Introspector
                .getBeanInfo((beanClass == null ? 
                              (beanClass = loadClass(encodedStrings[0])) 
                              : beanClass).getSuperclass());
            return beans;
        }
        catch (IntrospectionException ex)
        {
            // Wraps the checked exception as an Error, so callers need no handler.
            throw new Error(ex.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        int flowFlag = J2Pageable.flowFlag;

        try
        {
            // The properties are table entries 1 and 2, in that order.
            String[] strings = {
              encodedStrings[1], encodedStrings[2]
            };
            PropertyDescriptor[] descrip = new PropertyDescriptor[strings.length];;

            for (int k = 0; k
                 < strings.length; k++)
            {
                String s = strings[k];
                // The constructor needs standard isX/getX and setX accessors on the bean class,
                // and throws IntrospectionException without them. The catch below then returns
                // null.
                PropertyDescriptor desc = new PropertyDescriptor(s, 
                                                                 beanClass == null ? (beanClass = loadClass(encodedStrings[0])) : beanClass);

                // The name with its first char upper-cased becomes the display name, so abc shows
                // as Abc.
                desc.setDisplayName(new StringBuffer()
                                    .append(s.substring(0, 1).toUpperCase()).append(s.substring(1))
                                    .toString());
                // Each descriptor is marked bound, so tools expect change events for that
                // property.
                desc.setBound(true);
                descrip[k] = desc;
                // A non-zero flow flag stops after the first property
                if (flowFlag != 0)
                {
                    break;
                }
            }

            return descrip;
        }
        catch (Exception e)
        {
            // Any Exception gives null, and Introspector then finds properties by reflection.
            // NoClassDefFoundError from loadClass is not caught here.
            return null;
        }
    }

    public Image getIcon(int iconType)
    {
        // The 16x16 requests use index 4 and the 32x32 requests use index 3, which is the reverse
        // of the table order. Other icon types get null.
        if ((iconType == BeanInfo.ICON_COLOR_16x16) || (iconType == BeanInfo.ICON_MONO_16x16))
        {
            return loadImage(encodedStrings[4]);
        }
        else if ((iconType == BeanInfo.ICON_COLOR_32x32) || (iconType == BeanInfo.ICON_MONO_32x32))
        {
            return loadImage(encodedStrings[3]);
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
            // Turns the checked lookup failure into an unchecked error with the same message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    private static String[] encodedStrings;
    static
    {
        // The five slots are filled once during class initialization, before any method reads
        // them.
        encodedStrings = new String[5];
        encodedStrings[0] = decodeChars(encodeChars(""));
        encodedStrings[1] = decodeChars(encodeChars(""));
        encodedStrings[2] = decodeChars(encodeChars(""));
        encodedStrings[3] = decodeChars(encodeChars(""));
        encodedStrings[4] = decodeChars(encodeChars(""));
    }
    private static char[] encodeChars(String in)
    {
        char[] ret = in.toCharArray();
        // The key changes the first char only when the array has fewer than two chars.
        if (ret.length < 2)
        {
            ret[0] ^= 122;
        }
        return ret;
    }

    private static String decodeChars(char[] encoded)
    {
        char[] ret = encoded;
        int len = ret.length;
        for (int k=0;k<len;k++)
        {
            // Each char takes the key for its position modulo 5, so position 3 uses case 3. The
            // input array is rewritten before interning.
            switch (k%5)
            {
                case 0:
                    ret[k] ^= 40;
                    break;
                case 1:
                    ret[k] ^= 30;
                    break;
                case 2:
                    ret[k] ^= 15;
                    break;
                case 3:
                    ret[k] ^= 110;
                    break;
                default:
                    ret[k] ^= 122;
            }
        }
        return new String(ret).intern();
    }
}
