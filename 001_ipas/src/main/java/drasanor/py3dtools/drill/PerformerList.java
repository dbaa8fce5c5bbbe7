/*
 * Keeps performers in a Vector and adds lookups by performer ID or by shape-rank order,
 * nearest-point queries, merging, deletion marks and visibility flags. The sorted field records
 * which ordering the elements are known to be in. Adding or inserting clears it, and each search
 * first asks for the matching sort, so a search may reorder the list as a side effect. When
 * sorting is disabled, searches fall back to linear scans. Searches leave the position of their
 * hit in searchIndex, which before and after read back right after searching.
 */
package drasanor.py3dtools.drill;

import java.util.Vector;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

public class PerformerList extends Vector
{
   /**
    * Values of the sorted field naming the ordering the elements are currently in.
    */
   static     int UNSORTED             = 0;
   static     int PERFORMERID_SORT     = 1;
   static     int SHAPEANDRANK_SORT    = 2;
   static     int SYMBOL_SORT          = 3;
   static     int LABEL_SORT           = 4;
   static     int NAME_SORT            = 5;
   
   /**
    * Order arguments accepted by sortByShapeAndRank(int).
    */
   public static int ASCENDING         = 0;
   public static int DESCENDING        = 1;
   
   /**
    * Ordering the list is known to be in; any value other than PERFORMERID_SORT makes the next ID
    * search sort first.
    */
   int        sorted = UNSORTED;
   /**
    * When false, every sort method returns false without moving elements, so searches use the
    * linear scans.
    */
   boolean    sortable = true;
         
   // index of the element last visited by a search
   private      int   searchIndex = -1;
   
   public PerformerList()
   {
   }
   
   /**
    * Builds a new Performer from each source element in turn, so this list holds distinct
    * Performer objects in the same order.
    */
   public PerformerList(PerformerList sourceList)
   {
      int siz = sourceList.size();
      for (int i = 0; i < siz; i++)
      {
         addPerformer(new Performer(sourceList.performerAt(i)));
      }
   }
   
   public Performer addPerformer(Performer performer)
   {
      setUnsorted();
      addElement(performer);
      return(performer);
   }

   /**
    * Inserting at an arbitrary index breaks any recorded ordering, so the sort state is reset.
    */
   public Performer insertPerformer(Performer performer, int i)
   {
      setUnsorted();
      insertElementAt(performer, i);
      return(performer);
   }
        
   /**
    * Removal keeps the relative order of the remaining elements, so the sort state is left as it
    * is.
    */
   public boolean removePerformer(Performer performer)
   {
      return(removeElement(performer));
   }

   /**
    * Walks from the end so that removing an element does not shift the indices still to be
    * visited.
    */
   public void removeMarked()
   {
      Performer performer;
      
      int num = size() - 1;
      for (int i = num; i >= 0; i--)
      {
         performer = performerAt(i);
         if (performer.isMarkedForDeletion()) removePerformer(performer);
      }
   }

   public void setVisible(boolean onOff)
   {
      for (int i = size() - 1; i >= 0; i--)
      {
         performerAt(i).setVisible(onOff);
      }
   }

   public void setHidden(boolean onOff)
   {
      for (int i = size() - 1; i >= 0; i--)
      {
         performerAt(i).setHidden(onOff);
      }
   }

   /**
    * Performers are matched by performer ID, not identity, and a marked performer absent from this
    * list is skipped. Each lookup may sort this list by ID.
    */
   public void setHidden(PerformerList markedList)
   {
      Performer markedPerformer;
      
      int num = markedList.size();
      for (int i = 0; i < num; i++)
      {
         markedPerformer = samePerformerAs(markedList.performerAt(i));
         
         if (markedPerformer != null) markedPerformer.setHidden(true);
      }
   }

   /**
    * Returns true as soon as one hidden performer is found, and false for an empty list.
    */
   public boolean someHidden()
   {
      for (int i = size() - 1; i >= 0; i--)
      {
         if (performerAt(i).isHidden()) return(true);
      }
      return(false);
   }

   /**
    * Marks, by performer ID, each of our performers that also appears in dbList; a null dbList
    * marks nothing. Lookups may sort this list by ID.
    */
   public void markForRemoval(PerformerList dbList)
   {
      Performer dbPerformer, performer;
      
      if (dbList == null) return;
      int num = dbList.size();
      for (int i = 0; i < num; i++)
      {
         dbPerformer = dbList.performerAt(i);
         performer = samePerformerAs(dbPerformer);
         
         if (performer != null) performer.markForDeletion(true);
      }
   }

   public void resetRemovalMarks()
   {
      int num = size();
      for (int i = 0; i < num; i++)
      {
         performerAt(i).markForDeletion(false);
      }
   }

   /**
    * Out-of-range indices, including -1, give null instead of an exception; before and after rely
    * on this at the ends of the list.
    */
   public Performer performerAt(int i)
   {
      if (i >= 0 && i < size())
         return((Performer)elementAt(i));
      else
         return(null);
   }
   
   /**
    * Checks one direction only: every performer of the given list must exist here by ID at an
    * equal location, while extra performers in this list are ignored. An empty argument gives
    * true.
    */
   public boolean sameLocationsAs(PerformerList containorList)
   {
      Performer containedPerformer;
      
      for (int i = 0; i < containorList.size(); i++)
      {
         containedPerformer = containorList.performerAt(i);
         
         Performer ourMatch = searchByPerformerID(containedPerformer.getPerformerID());
         if (ourMatch == null) return(false);

         if (!ourMatch.location.equalPt(containedPerformer.location)) return(false);
      }
      return(true);
   }

   /**
    * Returns the first performer in list order that reports being near pt, which is not
    * necessarily the closest one.
    */
   public Performer performerNear(FloatPoint pt)
   {
      Performer m;
      int len = size();
      
      for (int i = 0; i < len; i++)
      {
         m = performerAt(i);
         if (m.isNear(pt)) return(m);
      }
      return(null);
   }

   /**
    * Keeps the first performer at the smallest distance, since a tie does not pass the strict
    * comparison; an empty list gives null.
    */
   public Performer closestPerformer(FloatPoint pt)
   {
      Performer m, closestPerformer = null;
      int len = size();
      float d, smallest = Float.MAX_VALUE;
      
      for (int i = 0; i < len; i++)
      {
         m = performerAt(i);
         d = m.location.distance(pt);
         if (d < smallest)
         {
            smallest = d;
            closestPerformer = m;
         }
      }
      return(closestPerformer);
   }

   /**
    * Performers marked for deletion in the incoming list are skipped. Each of the rest updates our
    * performer with the same ID, or is appended as a copy when there is none.
    */
   public void merge(PerformerList mergeInList)
   {
      Performer mergeWith, performerToMerge;
      
      int listSize = mergeInList.size();
      for (int i = 0; i < listSize; i++)
      {
         performerToMerge = mergeInList.performerAt(i);
         if (performerToMerge.isMarkedForDeletion()) continue;
         
         mergeWith = searchByPerformerID(performerToMerge.getPerformerID());
         if (mergeWith != null)
            mergeWith.copyInformation(performerToMerge);
         else
            addPerformer(new Performer(performerToMerge));
      }
      // Set after the loop because searches inside the loop may have resorted by ID.
      setUnsorted();
   }
      
   /**
    * The search leaves searchIndex at the hit, so the neighbour is taken from the list order after
    * the search, which is ID order when the list is sortable. For the first element
    * performerAt(-1) yields null.
    */
   public Performer before(Performer performer)
   {
      if (performer == null) return(null);

      Performer searchPerformer = searchByPerformerID(performer.getPerformerID());
      if (searchPerformer != null)
      {
         if (searchIndex < 0) return(null);
         return(performerAt(searchIndex - 1));
      }
      return(null);
   }
   
   /**
    * Mirrors before: the last element has no successor and yields null.
    */
   public Performer after(Performer performer)
   {
      if (performer == null) return(null);

      Performer searchPerformer = searchByPerformerID(performer.getPerformerID());
      if (searchPerformer != null)
      {
         if (searchIndex + 1 > size() - 1) return(null);
         return(performerAt(searchIndex + 1));
      }
      return(null);
   }

   public Performer samePerformerAs(Performer performer)
   {
      if (performer == null) return(null);
      return(searchByPerformerID(performer.getPerformerID()));
   }

   public boolean isSortedByPerformerID()
   {
      return(sorted == PERFORMERID_SORT);
   }

   public boolean isSortedByShapeIDandRank()
   {
      return(sorted == SHAPEANDRANK_SORT);
   }

   public void setUnsorted()
   {
      sorted = UNSORTED;
   }
   
   public void setSortable(boolean onOff)
   {
      sortable = onOff;
      setUnsorted();
   }
   
   /**
    * Skips the sort when the ID ordering is already recorded, which keeps repeated searches from
    * re-sorting.
    */
   public boolean sortByPerformerID()
   {
      if (!sortable) return(false);

      if (sorted == PERFORMERID_SORT) return(true);
      
      quickSortByPerformerID(0, size() - 1);
      sorted = PERFORMERID_SORT;
      return(true);
   }

   public boolean sortByShapeAndRank()
   {
      return(sortByShapeAndRank(ASCENDING));
   }
   
   /**
    * Only the ascending branch records SHAPEANDRANK_SORT; a descending sort always runs and
    * leaves the list marked unsorted.
    */
   public boolean sortByShapeAndRank(int order)
   {
      if (!sortable) return(false);

      if (sorted == SHAPEANDRANK_SORT && order != DESCENDING) return(true);
      
      if (order == DESCENDING)
      {
         quickSortByShapeRankDescending(0, size() - 1);
         setUnsorted();
      }
      else
      {
         quickSortByShapeRankAscending(0, size() - 1);
         sorted = SHAPEANDRANK_SORT;
      }
      return(true);
   }

   /**
    * Unlike the ID sort, the key sorts always run, since the keys depend on the cast list passed
    * in.
    */
   public boolean sortBySymbolLabel(CastList parentCastList)
   {
      if (!sortable) return(false);

      quickSortBySortKey(0, size() - 1, parentCastList, 0);
      sorted = SYMBOL_SORT;
      return(true);
   }
   
   public boolean sortByLabelSymbol(CastList parentCastList)
   {
      if (!sortable) return(false);

      quickSortBySortKey(0, size() - 1, parentCastList, 1);
      sorted = LABEL_SORT;
      return(true);
   }

   public boolean sortByNameSymbol(CastList parentCastList)
   {
      if (!sortable) return(false);

      quickSortBySortKey(0, size() - 1, parentCastList, 2);
      sorted = LABEL_SORT;
      return(true);
   }

   /**
    * Hoare-style quicksort around the ID of the middle element; equal IDs may change order.
    * Example with IDs [5,1,3]: the pivot is 1, j stops at 0 and k at 1, and swapping gives
    * [1,5,3]; the right part [5,3] then swaps to give [1,3,5]. An empty list calls this with last
    * = -1 and returns at once.
    */
   private void quickSortByPerformerID(int first, int last)
   {
      Performer hold;
      int j = first;
      int k = last;
      int midPerformerID;
   
      if (first >= last) return;
      
      midPerformerID = performerAt((first + last) >> 1).getPerformerID();
      do
      {
         while(performerAt(j).getPerformerID() < midPerformerID) j++;
         while(performerAt(k).getPerformerID() > midPerformerID) k--;
         
         if(j <= k)
         {
            hold = performerAt(j);
            setElementAt(performerAt(k), j);
            setElementAt(hold, k);
            j++;
            k--;
         }
      }
      while(j <= k);

      quickSortByPerformerID(first, k);
      quickSortByPerformerID(j, last);
   }

   // order 0: symbol + label, 1: label + symbol, 2: name + symbol + label
   private String buildSortKey(int i, CastList parentCastList, int order)
   {
      Performer performer = performerAt(i);
      CastMember castItem = parentCastList.searchByPerformerID(performer.getPerformerID());
      
      StringBuffer rslt = new StringBuffer(0);
      
      // The performer's symbol is part of every key; without a cast member for its ID, the key is
      // the symbol alone.
      rslt.append(performer.symbol);
      
      if (castItem == null) return(rslt.toString());
      
      StringBuffer name = new StringBuffer(castItem.getName());
      StringBuffer label = new StringBuffer(castItem.getLabel());
      
      // Labels are right-aligned in 8 columns so shorter numeric labels sort first: "9" becomes
      // seven spaces plus 9, which compares below six spaces plus "12" because a space sorts
      // before any digit. Longer labels and names are not cut.
      for (int j = label.length(); j < 8; j++) label.insert(0, ' ');
      // Names are left-aligned in 32 columns so the symbol that follows starts at the same
      // position in every key.
      for (int j = name.length(); j < 32; j++) name.append(' ');
      
      if (order == 0)
         return(new StringBuffer().append(rslt.toString()).append(label).toString());
      else if (order == 1)
         return(new StringBuffer().append(label).append(rslt.toString()).toString());
      else if (order == 2)
         return(new StringBuffer().append(name).append(rslt.toString()).append(label).toString());
      else
         return(rslt.toString());
   }

   /**
    * Uses the same partition scheme as the ID sort, comparing keys without regard to case. The
    * pivot key is built once, but every other comparison rebuilds its key and looks the performer
    * up in the cast list again.
    */
   private void quickSortBySortKey(int first, int last, CastList parentCastList, int order)
   {
      Performer hold;
      int j = first;
      int k = last;
      String midSortKey;
   
      if (first >= last) return;
      
      midSortKey = buildSortKey((first + last) >> 1, parentCastList, order);
      do
      {
         while(buildSortKey(j, parentCastList, order).compareToIgnoreCase(midSortKey) < 0) j++;
         while(buildSortKey(k, parentCastList, order).compareToIgnoreCase(midSortKey) > 0) k--;
         
         if(j <= k)
         {
            hold = performerAt(j);
            setElementAt(performerAt(k), j);
            setElementAt(hold, k);
            j++;
            k--;
         }
      }
      while(j <= k);
      
      quickSortBySortKey(first, k, parentCastList, order);
      quickSortBySortKey(j, last, parentCastList, order);
   }

   /**
    * Same partition scheme, keyed on getShapeRankOrder in ascending order.
    */
   private void quickSortByShapeRankAscending(int first, int last)
   {
      Performer hold;
      int j = first;
      int k = last;
      int midShapeRank;
   
      if (first >= last) return;
      
      midShapeRank = performerAt((first + last) >> 1).getShapeRankOrder();
      do
      {
         while(performerAt(j).getShapeRankOrder() < midShapeRank) j++;
         while(performerAt(k).getShapeRankOrder() > midShapeRank) k--;
         
         if(j <= k)
         {
            hold = performerAt(j);
            setElementAt(performerAt(k), j);
            setElementAt(hold, k);
            j++;
            k--;
         }
      }
      while(j <= k);
      
      quickSortByShapeRankAscending(first, k);
      quickSortByShapeRankAscending(j, last);
   }

   /**
    * Same as the ascending sort with both comparisons reversed, which puts larger shape-rank
    * values first.
    */
   private void quickSortByShapeRankDescending(int first, int last)
   {
      Performer hold;
      int j = first;
      int k = last;
      int midShapeRank;
   
      if (first >= last) return;
      
      midShapeRank = performerAt((first + last) >> 1).getShapeRankOrder();
      do
      {
         while(performerAt(j).getShapeRankOrder() > midShapeRank) j++;
         while(performerAt(k).getShapeRankOrder() < midShapeRank) k--;
         
         if(j <= k)
         {
            hold = performerAt(j);
            setElementAt(performerAt(k), j);
            setElementAt(hold, k);
            j++;
            k--;
         }
      }
      while(j <= k);
      
      quickSortByShapeRankDescending(first, k);
      quickSortByShapeRankDescending(j, last);
   }

   /**
    * Leaves searchIndex at the hit, or at size() when no ID matches.
    */
   private Performer linearSearchByPerformerID(int performerID)
   {
      int                     len;
      int                     testValue;
      Performer       m;
      
      len = size();
      for (searchIndex = 0; searchIndex < len; searchIndex++)
      {
         m = performerAt(searchIndex);
         testValue = m.getPerformerID();
         if (testValue == performerID) return(performerAt(searchIndex));
      }
      return(null);
   }
   
   /**
    * Returns the first performer whose shape-rank order equals the argument's, which may be a
    * different performer from the argument.
    */
   private Performer linearSearchByShapeAndRank(Performer performer)
   {
      int                     len;
      int                     shapeRankOrder, testShapeRankOrder;
      Performer       testPerformer, m;
      
      len = size();
      shapeRankOrder = performer.getShapeRankOrder();
      for (searchIndex = 0; searchIndex < len; searchIndex++)
      {
         m = performerAt(searchIndex);
         testPerformer = m;
         testShapeRankOrder = testPerformer.getShapeRankOrder();
         if (shapeRankOrder == testShapeRankOrder)
         {
            return(testPerformer);
         }
      }
      return(null);
   }

   /**
    * Binary search that relies on sortByPerformerID having just ordered the list; on success
    * searchIndex holds the hit's index. With duplicate IDs any one of them may be returned. For an
    * empty list high is -1 and searchIndex becomes -1, so the loop never runs and null is
    * returned.
    */
   public Performer searchByPerformerID(int performerID)
   {
      Performer               m;
      boolean                 found;
      int                     high, low;
      int                     testValue, value;

      if (!sortByPerformerID()) return(linearSearchByPerformerID(performerID));
      
      found = false;
      low = 0;
      high = size() - 1;
      searchIndex = (high + low) >> 1;

      value = performerID;
      while (!found && high >= low)
      {
         m = performerAt(searchIndex);
         testValue = m.getPerformerID();
         if (value == testValue)
         {
            found = true;
         }
         else
         {
            if (value < testValue)
               high = searchIndex - 1;
            else
               low = searchIndex + 1;
            searchIndex = (high + low) >> 1;
         }
      }
      return(found ? performerAt(searchIndex) : null);
   }

   /**
    * Sorts ascending by shape-rank order and binary-searches for the argument's value, returning
    * some performer with that value. If sorting is off, it takes the linear scan instead.
    */
   public Performer searchByShapeAndRank(Performer performer)
   {
      Performer               m;
      boolean                 found;
      int                     high, low;
      int                     testValue, value;

      if (!sortByShapeAndRank()) return(linearSearchByShapeAndRank(performer));
      
      found = false;
      low = 0;
      high = size() - 1;
      searchIndex = (high + low) >> 1;

      value = performer.getShapeRankOrder();
      while (!found && high >= low)
      {
         m = performerAt(searchIndex);
         testValue = m.getShapeRankOrder();
         if (value == testValue)
         {
            found = true;
         }
         else
         {
            if (value < testValue)
               high = searchIndex - 1;
            else
               low = searchIndex + 1;
            searchIndex = (high + low) >> 1;
         }
      }
      return(found ? performerAt(searchIndex) : null);
   }
   
   public void recalcScreenPoints(GridMetrics grid)
   {
      Performer performer;
      
      int numPerformers = size();
      for (int i = 0; i < numPerformers; i++)
      {
         performer = performerAt(i);
         performer.recalcScreenPoint(grid);
      }
   }
   
   public void clearScreenPoints()
   {
      Performer performer;
      
      int numPerformers = size();
      for (int i = 0; i < numPerformers; i++)
      {
         performer = performerAt(i);
         performer.clearScreenPoint();
      }
   }
   
   /**
    * Sorts by shape and rank, then assigns consecutive shape IDs from 1, starting a new one
    * whenever the shape ID differs from the previous element's. Example: shape IDs 7,7,3,9 in
    * sorted order become 1,1,2,3, and 3 is returned; an empty list returns 0.
    */
   public short renumberShapeIDs()
   {
      Performer m;
      // Sentinel so the first performer opens group 1, unless its shape ID is itself
      // Integer.MIN_VALUE.
      int lastShapeID = Integer.MIN_VALUE;
      short newShapeID = 0;

      sortByShapeAndRank();
      for (int i = 0; i < size(); i++)
      {
         m = performerAt(i);
         if (m.getShapeID() != lastShapeID)
         {
            newShapeID++;
            lastShapeID = m.getShapeID();
         }
         m.setShapeID(null, newShapeID);
      }
      return(newShapeID);
   }

   public String toString()
   {
      StringBuffer s = new StringBuffer();
      
      for (int i = 0; i < size(); i++)
      {
         s.append(performerAt(i).toString());
         s.append('\n');
      }
      return(s.toString());
   }
   
   /**
    * An e of -1 prints every performer; other values are capped at size(), and zero or other
    * negatives print none.
    */
   public void dumpPerformers(String msg, int e)
   {
      if (msg != null) System.out.println(msg);
      if (e == -1) e = size();
      e = Math.min(e, size());
      for (int i = 0; i < e; i++)
      {
         System.out.println(new StringBuffer().append(i).append(" ").append(performerAt(i)).toString());
      }
   }
}
