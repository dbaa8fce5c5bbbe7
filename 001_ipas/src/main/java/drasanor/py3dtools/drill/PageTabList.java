/*
 * Keeps a drill's page break entries in a Vector ordered by tab number and reads and writes them
 * as two blocks. The "PTAB" block holds the tab numbers and titles, and the "PTB2" block holds the
 * print settings plus the starting tab number. The stream constructor loads the first block, drops
 * repeated tab numbers and sorts. readPart2 then fills in settings for the tabs already present,
 * so it must run after them. getSetNumberStr depends on the sorted order, which the adds keep.
 */
package drasanor.py3dtools.drill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
PageTabList is a class that holds a list of PageTab entries
*/
public class PageTabList extends Vector {
   Drill drill;
   /**
    * Zero or less means no limit; a positive value makes numPages count only tabs numbered up to
    * it.
    */
   int countLimit=-1;
   short startingTabNumber=1;

   public PageTabList(Drill drill) {
      this.drill=drill;
   }

   public PageTabList(PageTabList ptl) {
      this.drill=ptl.drill;
      startingTabNumber=ptl.startingTabNumber;
      countLimit=ptl.countLimit;
      // Because the loop stops at numPages(), a count limit on a sorted source copies only the
      // tabs within the limit.
      for(int i=0;i<ptl.numPages();i++) {
         addElement(new PageTab(ptl.pageTabAt(i)));
      }
   }

   public PageTabList(Drill drill,DataInputStream stream) throws IOException {
      this(drill);
      // The "PTAB" tag must already be consumed; the block length is read and discarded.
      stream.readInt();
      int numPages = stream.readShort();
      for (int i = 0; i < numPages; i++) {
         PageTab pageTab=new PageTab();
         pageTab.readData(stream);
         boolean duplicate=false;
         // The first tab read with a given number is kept, and later ones with that number are
         // dropped.
         for(int j=0;j<size();j++) {
            if(pageTab.count==pageTabAt(j).count) {
               duplicate=true;
            }
         }   
         if(!duplicate) addElement(pageTab);
      }
      sortByTabCount();
   }

   //  pageTablistLength
   //    Length of Data Block (32 bit)
   //    # of Page tabs (16 bit)
   //  PageTabList
   synchronized void writeData(DataOutputStream stream) throws IOException {
      stream.writeBytes("PTAB");
      // The length covers the 16-bit tab count and each tab's record, but not the tag or this int;
      // for example, an untitled tab and one titled "Intro" give 2+3+8 = 13.
      stream.writeInt(computeDataLength()); // length of all pagetablist data
      stream.writeShort(size());
      for (int i = 0; i < size(); i++) {
         pageTabAt(i).writeData(stream);
      }
   }

   private int computeDataLength() {
      int tot = 2;
      int len = size();
      for (int i = 0; i < len; i++) {
         tot += pageTabAt(i).length();
      }
      return tot;
   }

   public void readPart2(DataInputStream stream) throws IOException {
      stream.readInt();
      short numTabs = stream.readShort();
      for (int i = 0; i < numTabs; i++) {
         int count = (int) stream.readShort();
         boolean printable = stream.readBoolean();
         short pathMode = stream.readShort();
         short secondaryMode = stream.readShort();

         // an entry with count -1 carries the starting tab number in its path mode
         if (count == -1) startingTabNumber = pathMode;

         // Settings for a tab number not in the list are discarded.
         PageTab pageTab = pageTabAtCount(count);
         if(pageTab!=null) {
		    pageTab.printable=printable;
		    pageTab.pathMode=pathMode;
		    pageTab.secondaryMode=secondaryMode;
         }
      }
   }

   public void writePart2(DataOutputStream stream) throws IOException {
	  PageTab pageTab;
	  // One extra entry carries the starting tab number, and each entry is 7 bytes, so 3 tabs give
	  // 4 entries and a length of 2+28 = 30.
	  int numTabs=size()+1;
	  int len=2+(7*numTabs);
	  stream.writeBytes("PTB2");
	  stream.writeInt(len);
	  stream.writeShort(numTabs);

	  for(int i=0;i<numTabs;i++) {
		if (i==numTabs-1){
			//write starting tab
			pageTab = new PageTab();
			pageTab.count=-1;
			pageTab.pathMode=startingTabNumber;
		}else{
			pageTab=pageTabAt(i);
		}
      stream.writeShort(pageTab.count);
      stream.writeBoolean(pageTab.printable);
      stream.writeShort(pageTab.pathMode);
      stream.writeShort(pageTab.secondaryMode);
      }
   }

   private void quickSort(int first, int last) {
      int low = first;
      int high = last;
      if (first < last) {
         // Partitions around the middle entry's tab number, swapping until low and high cross,
         // then recurses on both halves to sort in ascending order.
         int midID = pageTabAt((first + last) >> 1).count;

         while (true) {
            while (pageTabAt(low).count < midID) {
               low++;
            }

            while (pageTabAt(high).count > midID) {
               high--;
            }

            if (low <= high) {
               PageTab hold = pageTabAt(low);

               setElementAt(pageTabAt(high), low);
               setElementAt(hold, high);

               low++;
               high--;
            }

            if (low > high) {
               break;
            }
         }

         quickSort(first, high);
         quickSort(low, last);
      }
   }

   public void reset() {
      removeAllElements();
      startingTabNumber=1;

      firePageTabListChanged();
   }

   public void setTabs(PageTabList list) {
      removeAllElements();
      for(int i=0;i<list.numPages();i++) {
         // The same PageTab objects are added rather than copies, so changes made through either
         // list show in both.
         addPageTab(list.pageTabAt(i));
      }

      firePageTabListChanged();
   }

   public void firePageTabListChanged() {
      drill.dispatchPageTabListChanged(this);
   }

   public int getStartingTabNumber() {
      return startingTabNumber;
   }

   public void setStartingTabNumber(int value) {
      // The value is narrowed to short, so values outside the short range wrap.
      startingTabNumber=new Integer(value).shortValue();
   }

   public int numPages() {
      if(countLimit<=0) return size();

      int total=0;
      for(int i=0;i<size();i++) {
         if(pageTabAt(i).count<=countLimit) total++;
      }
      return total;
   }

   public void setCountLimit(int coumtLimit) {
      countLimit=coumtLimit;
   }


   public PageTab pageTabAt(int index) {
      if ((index < 0 | index >= size()))
         return null;
      return((PageTab) elementAt(index));
   }

   public void sortByTabCount() {
      quickSort(0, size() - 1);
   }

   /**
    * Finds the tab with the setNumber-th smallest number, counting from 1, by rescanning for the
    * smallest number above the last pick. With counts 5, 2, 9 and setNumber 2, the passes pick 2
    * and then 5. A setNumber of 0 or above the number of tabs gives null.
    */
   public PageTab getTabAtSet(int setNumber) {
      int lastSmallTab=-1;
      int lastSmallTabIndex=-1;
      for(int j=0;j<setNumber;j++) {
         int smallTab=Integer.MAX_VALUE;
         int smallTabIndex=-1;
         for(int i=0;i<size();i++) {
            PageTab tab=pageTabAt(i);
            if(tab.count<smallTab && tab.count>lastSmallTab) {
               smallTab=tab.count;
               smallTabIndex=i;
            }
         }
         lastSmallTab=smallTab;
         lastSmallTabIndex=smallTabIndex;
      }

      if(lastSmallTabIndex==-1) return null;

      return pageTabAt(lastSmallTabIndex);
   }

   public int getPageTabCount(int index) {
      PageTab pageTab=pageTabAt(index);
      if(pageTab==null) return -1;
      return pageTab.count;
   }

   public PageTab pageTabAtCount(int count) {
      for(int i=0;i<size();i++) {
         if(pageTabAt(i).count==count) return pageTabAt(i);
      }
      return null;
   }

   public String getSetNumberStr(int index,boolean verbose) {
      // Starting one below means the first main page gets startingTabNumber.
      int count=startingTabNumber-1;
      int subPage = 0;
      if(index>=size()) return "";

      // Main pages advance the number and reset the sub-page counter, while sub pages only advance
      // the counter. With a start of 1 and tabs main, sub, sub, index 2 ends with number 1 and
      // counter 2.
      for(int i=0;i<=index;i++) {
         if(pageTabAt(i).isSubPage()) {
            subPage++;
         } else {
            count++;
            subPage=0;
         }
      }

      if(subPage>0) {
         // sub pages are lettered A, B, C...
         char ch=(char)( ((int)'@') + subPage);
         if(verbose) return new StringBuffer().append("").append(count).append(ch).toString();
         else return new StringBuffer().append(ch).append("").toString();
      }

      return new StringBuffer().append(count).append("").toString();
   }

   public PageTab addPageTab(int count) {
      // A duplicate number returns null, whereas the PageTab overload replaces the existing tab.
      if(pageTabAtCount(count)!=null) return null;
      PageTab pageTab=new PageTab(count);
      addElement(pageTab);
      sortByTabCount();
      return pageTab;
   }

   public PageTab addPageTab(PageTab pageTab) {
      PageTab oldPageTab=pageTabAtCount(pageTab.count);
      if(oldPageTab!=null) {
         removeElement(oldPageTab);
      }

      addElement(pageTab);
      sortByTabCount();
      return pageTab;
   }

   public PageTab removePageTab(int count) {
      PageTab pageTab=pageTabAtCount(count);
      if(pageTab!=null) {
         removeElement(pageTab);
      }

      return pageTab;
   }

   public void removeTabsOver(int value) {
      // Walking backwards means a removal never shifts an entry that has not yet been checked.
      for(int i=size()-1;i>=0;i--) {
         PageTab pageTab=pageTabAt(i);
         if(pageTab.count>value) {
            removeElement(pageTab);
         }
      }
   }

}
