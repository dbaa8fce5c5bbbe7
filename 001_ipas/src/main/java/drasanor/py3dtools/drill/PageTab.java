/*
 * Holds one page break entry and converts it to and from a binary record: a 16-bit tab number, an
 * 8-bit title length and one byte per title character. The sub-page flag is mirrored in the title
 * by a "(Subset)" suffix. readData derives the flag from that suffix, and setSubPage, which
 * writeData also calls, adds or strips the suffix to match the flag. length() gives the byte count
 * of the record writeData emits. The print settings are only held here.
 */
package drasanor.py3dtools.drill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
PageTab is a class that represents a page break entry: its tab count, 
title and print settings. 
*/
public class PageTab {
   /**
    * Path-mode and secondary-mode constants feed different fields, so PRINT_NO_PATHS and
    * PRINT_SECONDARY both being 0 does not clash.
    */
   public static short PRINT_NO_PATHS=0;
   public static short PRINT_ALL_PATHS=1;
   public static short PRINT_MIDPATH=2;
   public static short PRINT_SECONDARY=0;
   public static short PRINT_NO_SECONDARY=1;

   public int count = 0;
   public String title = null;

   public boolean printable = true;
   public short pathMode = PRINT_NO_PATHS;
   public short secondaryMode = PRINT_SECONDARY;
   private boolean subPage=false;

   public PageTab() {
   }
   public PageTab(PageTab pt) {
       count=pt.count;
       if(pt.title!=null) title=new String(pt.title);
       printable=pt.printable;
       pathMode=pt.pathMode;
       secondaryMode=pt.secondaryMode;
       subPage=pt.subPage;
   }

   public PageTab(int count) {
      this.count = count;
   }

   private boolean isSubsetTitle() {
       if (title == null) return false;
       // The check ignores case, so "(subset)" also counts as a suffix.
       return title.toUpperCase().endsWith("(SUBSET)");
   }
   private void addSubsetSuffix() {
       if (isSubsetTitle()) return;
       if (title == null) {
           title="(Subset)";
       } else {
           // Cutting to 110 characters keeps the title plus the 9-character " (Subset)" at 119 at
           // most, inside the 127-character cap in writeData.
           int len=Math.min(title.length(),110);
           title=new StringBuffer().append(title.substring(0,len)).append(" (Subset)").toString();
       }
   }
   private void removeSubsetSuffix() {
       if (!isSubsetTitle()) return;
       int len=title.length();
       // An 8-character title that passed the check is only the bare suffix, so it is cleared to
       // null.
       if (len == 8) {
           title=null;
       } else if (title.toUpperCase().endsWith(" (SUBSET)")) {
           title=title.substring(0,len-9);
       } else if (title.toUpperCase().endsWith("(SUBSET)")) {
           title=title.substring(0,len-8);
       }
   }

   // PageTab
   //      Tab Number (16 bit)
   //      Size of Title (8 bit)
   //      Title text
   synchronized void readData(DataInputStream stream) throws IOException {
      count=(int) stream.readShort();
      // readByte is signed, so a length byte above 127 reads as negative and no title is read.
      int len = (int) stream.readByte();
      if (len > 0) {
         StringBuffer strBuf = new StringBuffer(len);
         for (int i = 0; i < len; i++) {
            // Each byte becomes one char, so characters up to 255 survive a write and read unchanged.
            strBuf.append((char) stream.readUnsignedByte());
         }
         title = strBuf.toString();
      }
      subPage=isSubsetTitle();
   }

   // PageTab
   //      Tab Number (16 bit)
   //      Size of Title (8 bit)
   //      Title text
   synchronized void writeData(DataOutputStream stream)
      throws IOException {
      stream.writeShort(count);
      setSubPage(subPage); // keep the title's subset suffix in line with the flag
      int len = 0;
      // The cap keeps the length within the signed byte readData reads back, and only each
      // character's low 8 bits are written.
      if (title != null) len = Math.min(title.length(),127);
      stream.writeByte(len);
      for (int i = 0; i < len; i++) {
         stream.writeByte((byte) title.charAt(i));
      }
   }

   public int length() {
      // Counts 2 bytes for the tab number and 1 for the length byte; for example, the title
      // "Intro" gives 3+5 = 8.
      int tot = 3;
      if (title != null) tot += Math.min(title.length(),127);
      return tot;
   }
   
   public void setSubPage(boolean set) {
   	  subPage=set;
	  if (subPage) {
		addSubsetSuffix();
	  } else {
		removeSubsetSuffix();
	  }
   }
   
   public boolean isSubPage() {
   	  return subPage;
   }

   public void setSecondaryMode(Boolean value) {
      if(value.booleanValue()) secondaryMode=PRINT_SECONDARY;
      else secondaryMode=PRINT_NO_SECONDARY;
   }

   public void setPrintable(Boolean value) {
      printable=value.booleanValue();
   }

   public void setPathMode(String value) {
      // Matching ignores case, and any text that is not a known display name falls back to
      // PRINT_NO_PATHS; value must not be null.
      if(value.equalsIgnoreCase(getPathModeStr(PRINT_ALL_PATHS))) pathMode=PRINT_ALL_PATHS;
      else if(value.equalsIgnoreCase(getPathModeStr(PRINT_MIDPATH))) pathMode=PRINT_MIDPATH;
      else pathMode=PRINT_NO_PATHS;
   }

   public String getPathModeStr() {
      return getPathModeStr(pathMode);
   }

   public static String getPathModeStr(int mode) {
      if(mode==PRINT_ALL_PATHS) return "All Paths";
      else if(mode==PRINT_MIDPATH) return "Path Midpoint";
      else return "None";
   }

   public String getTitle() {
      if(title==null) return new String("");
      return new String(title);
   }

   public String getCountStr() {
       if (subPage) return "";
      return new StringBuffer().append(count).append("").toString();
   }
}
