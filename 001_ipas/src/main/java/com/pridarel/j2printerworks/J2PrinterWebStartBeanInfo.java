/*
 * Bean introspection info for the Web Start printer class. getAdditionalBeanInfo returns the
 * introspected info of a table-named class's superclass. getPropertyDescriptors declares no
 * properties of its own, and getIcon supplies the 16- and 32-pixel icons. Classes resolve lazily
 * through classForName into two separate static caches, one for the superclass lookup and one for
 * descriptor creation, so the two paths can name different classes.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2PrinterWebStartBeanInfo extends SimpleBeanInfo {
   static Class webStartClass;
   static Class beanClass;
   private static String[] strings = {decode(prepare("")),
         decode(prepare("")),
         decode(prepare("")),
         decode(prepare(""))};
   
   public J2PrinterWebStartBeanInfo() {
   }

   public BeanInfo[] getAdditionalBeanInfo() {
      try {
         // The IntrospectionException is turned into an Error, so failures surface as unchecked.
         return new BeanInfo[]{Introspector.getBeanInfo((webStartClass == null ? (webStartClass = classForName(strings[3])) : webStartClass).getSuperclass())};
      } catch (IntrospectionException e) {
         throw new Error(e.toString());
      }
   }

   public PropertyDescriptor[] getPropertyDescriptors() {
      int flag = J2Pageable.controlFlag;
      try {
         // The name list is empty, so with a zero flag the loop returns an empty descriptor array
         // at once. A nonzero flag instead reads names[0], which throws on the empty array, and
         // the catch then returns null.
         String[] names = new String[0];
         PropertyDescriptor[] descriptors = new PropertyDescriptor[names.length];
         int index = 0;
         // a nonzero control flag reads the first entry before the bound is checked
         boolean checkBound = flag == 0;
         while (true) {
            if (checkBound && index >= names.length) {
               return descriptors;
            }

            String name = names[index];
            PropertyDescriptor descriptor = new PropertyDescriptor(name, beanClass == null ? (beanClass = classForName(strings[0])) : beanClass);

            // When names exist, the display name upper-cases the first letter and keeps the rest;
            // abc becomes Abc.
            descriptor.setDisplayName((new StringBuffer()).append(name.substring(0, 1).toUpperCase()).append(name.substring(1)).toString());
            descriptor.setBound(true);
            descriptors[index] = descriptor;
            ++index;
            checkBound = true;
         }
      } catch (Exception e) {
         return null;
      }
   }
        
   public Image getIcon(int kind) {
      if (kind == BeanInfo.ICON_MONO_16x16 || kind == BeanInfo.ICON_COLOR_16x16) {
         // The 16-pixel request uses table entry 2 and the 32-pixel request uses entry 1, the
         // reverse of the order in J2PrinterBeanInfo. Other kinds return null.
         return this.loadImage(strings[2]);
      } else {
         if (kind == BeanInfo.ICON_MONO_32x32 || kind == BeanInfo.ICON_COLOR_32x32) {
            return this.loadImage(strings[1]);
         }
      }

      return null;
   }

   /**
    * ClassNotFoundException becomes the unchecked NoClassDefFoundError, which a catch for
    * Exception does not intercept.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   // Decodes an entry of the masked string table.
   private static String decode(char[] chars) {
      int length = chars.length;

      // Keys repeat every five characters by position, and XOR makes the pass self-inverting.
      for(int i = 0; length > i; ++i) {
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 109);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 35);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 88);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 25);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 50);
         }
      }

      return (new String(chars)).intern();
   }

   /**
    * A single-character input gets its character XORed with the position-4 key before decode
    * applies its position-0 key.
    */
   private static char[] prepare(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 50);
      }

      return chars;
   }
}
