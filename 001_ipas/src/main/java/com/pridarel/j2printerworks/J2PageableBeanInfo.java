/*
 * Describes a bean class to the JavaBeans Introspector, giving its property list and editors, its
 * icons, and a request that its superclass be introspected too. Every name it needs is read by
 * index from one static string table filled at class initialization through encodeChars and
 * decodeChars: the bean class, the editor classes, the property names and the icon resources.
 * loadClass looks up each class by name only on first need and caches it in a static field, so
 * later calls reuse it. getPropertyDescriptors reads the shared flowFlag from J2Pageable, which
 * decides how the editor checks proceed.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2PageableBeanInfo extends SimpleBeanInfo
{
    // Bean class, loaded on first use.
    static Class beanClass;
    // Editor classes.
    static Class headerStyleEditorClass;
    /**
     * Two properties share this editor class, so whichever is met first loads it and the other
     * reuses the cached value.
     */
    static Class orientationEditorClass;

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            // The only entry is the BeanInfo of the bean's superclass, which supplies the
            // inherited features alongside this class's own descriptors.
            BeanInfo[] beans = new BeanInfo[1];
            beans[0] = Introspector
                .getBeanInfo((beanClass == null ? 
                              (beanClass = loadClass(encodedStrings[0])) 
                              : beanClass).getSuperclass());
            return beans;
        }
        catch (IntrospectionException ex)
        {
            // Wraps the checked IntrospectionException in an unchecked Error, so
            // getAdditionalBeanInfo declares no checked exception.
            throw new Error(ex.toString());
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        int flowFlag = J2Pageable.flowFlag;

        try
        {
            // This list holds table entries 4 through 22 except 14, 18 names in all. Its order
            // sets the order of the returned descriptors.
            String[] strings = {
              encodedStrings[4
            ], encodedStrings[21], encodedStrings[13], encodedStrings[7], encodedStrings[19
            ], encodedStrings[9], encodedStrings[8], encodedStrings[12], encodedStrings[6
            ], encodedStrings[20], encodedStrings[10], encodedStrings[22
            ], encodedStrings[17], encodedStrings[16], encodedStrings[15
            ], encodedStrings[5], encodedStrings[11], encodedStrings[18]
            };
            PropertyDescriptor[] descrip = new PropertyDescriptor[strings.length];;

            for (int k = 0; k
                 < strings.length; k++)
            {
                String s = strings[k];
                // This constructor looks for isX/getX and setX accessors of the bean class. If
                // either is missing it throws IntrospectionException, and the outer catch then
                // turns the whole result into null.
                PropertyDescriptor desc = new PropertyDescriptor(s, 
                                                                 beanClass == null ? (beanClass = loadClass(encodedStrings[0])) : beanClass);

                // The property name with its first char upper-cased becomes the display name, so
                // abc would show as Abc.
                desc.setDisplayName(new StringBuffer()
                                    .append(s.substring(0, 1).toUpperCase()).append(s.substring(1))
                                    .toString());
                // Marking every descriptor as bound tells tools that each of these properties
                // fires PropertyChangeEvents.
                desc.setBound(true);
                // With a zero flow flag only the first matching editor is checked
                editor:
                {
                    if (s.equals(encodedStrings[11]))
                    {
                        // The editor class named at index 3 is loaded on the first match and then
                        // held in the static field.
                        desc.setPropertyEditorClass((headerStyleEditorClass == null ? (headerStyleEditorClass = loadClass(encodedStrings[3])) : headerStyleEditorClass));
                        if (flowFlag == 0)
                        {
                            break editor;
                        }
                    }

                    if (s.equals(encodedStrings[6]))
                    {
                        // Index 14 names the editor class that serves both this property and the
                        // one at index 20.
                        desc.setPropertyEditorClass((orientationEditorClass == null ? (orientationEditorClass = loadClass(encodedStrings[14])) : orientationEditorClass));
                        if (flowFlag == 0)
                        {
                            break editor;
                        }
                    }

                    if (s.equals(encodedStrings[20]))
                    {
                        // This check reuses the class already cached when the property at index 6
                        // was met earlier in the loop.
                        desc.setPropertyEditorClass((orientationEditorClass == null ? (orientationEditorClass = loadClass(encodedStrings[14])) : orientationEditorClass));
                    }
                }

                descrip[k] = desc;
            }

            return descrip;
        }
        catch (Exception e)
        {
            // Any Exception yields null, which Introspector takes as no explicit descriptors and
            // fills by reflection. NoClassDefFoundError from loadClass is an Error, not an
            // Exception, so it escapes this catch.
            return null;
        }
    }

    public Image getIcon(int iconType)
    {
        // Colour and mono requests at 16x16 share the image at index 1, both 32x32 kinds share
        // index 2, and every other type gets null. loadImage resolves the name as a resource
        // relative to this class.
        if ((iconType == BeanInfo.ICON_COLOR_16x16) || (iconType == BeanInfo.ICON_MONO_16x16))
        {
            return loadImage(encodedStrings[1]);
        }
        else if ((iconType == BeanInfo.ICON_COLOR_32x32) || (iconType == BeanInfo.ICON_MONO_32x32))
        {
            return loadImage(encodedStrings[2]);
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
            // Rethrows as an unchecked error that keeps the message, so the lazy cache expressions
            // can call loadClass without a try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    private static String[] encodedStrings;
    static
    {
        // The class initializer fills all 23 slots before any method can read them.
        encodedStrings = new String[23];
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
        encodedStrings[13] = decodeChars(encodeChars(""));
        encodedStrings[14] = decodeChars(encodeChars(""));
        encodedStrings[15] = decodeChars(encodeChars(""));
        encodedStrings[16] = decodeChars(encodeChars(""));
        encodedStrings[17] = decodeChars(encodeChars(""));
        encodedStrings[18] = decodeChars(encodeChars(""));
        encodedStrings[19] = decodeChars(encodeChars(""));
        encodedStrings[20] = decodeChars(encodeChars(""));
        encodedStrings[21] = decodeChars(encodeChars(""));
        encodedStrings[22] = decodeChars(encodeChars(""));
    }
    private static char[] encodeChars(String in)
    {
        char[] ret = in.toCharArray();
        // Only arrays shorter than two chars have their first char flipped with the key.
        if (ret.length < 2)
        {
            ret[0] ^= 62;
        }
        return ret;
    }

    private static String decodeChars(char[] encoded)
    {
        char[] ret = encoded;
        int len = ret.length;
        for (int k=0;k<len;k++)
        {
            // Position modulo 5 picks the key, so position 9 uses the default key. The array is
            // modified in place before interning.
            switch (k%5)
            {
                case 0:
                    ret[k] ^= 79;
                    break;
                case 1:
                    ret[k] ^= 31;
                    break;
                case 2:
                    ret[k] ^= 78;
                    break;
                case 3:
                    ret[k] ^= 46;
                    break;
                default:
                    ret[k] ^= 62;
            }
        }
        return new String(ret).intern();
    }
}
