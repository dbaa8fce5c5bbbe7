package drasanor.toolkit;

/**
 * Simple implementation of a circular buffer collection whose capacity is set at run-time.
 * Elements are added to the end of the buffer and removed from the beginning. If the
 * buffer is full when an element is added, the element is rejected.
 * The buffer capacity is determined upon construction and can not be changed after.
 *
 * <P>Elements can be operated upon by the following procedure:
 * <ul>
 * <li>the user checks the last taken position using getLastIndex()
 * <li>increment the index using advanceIndex() to skip it's position or stay where it is for
 * operations
 * <li>use peek() to check what that location contains
 * <li>use setItemAt() to overwrite what's at the location
 * </ul>
 *
 */
public class CircularBuffer {

  public static int EMPTY_BUFFER=-1;
  
  private int capacity;                       // Number of elements in buffer
  private Object[] items;                     // Array of elements
  private int firstIndex=EMPTY_BUFFER;        // index where the elements start
  private int lastIndex=EMPTY_BUFFER;         // index of the last item added
  private int peakUsage=0;                    // used to check the usage of this buffer

  /**
   * Constructs an empty circular buffer of a specified capacity.
   *
   * @param bufferSize the capacity of the buffer
   */
  public CircularBuffer(int bufferSize) {
    capacity=bufferSize;
    items=new Object[bufferSize];
  }

  /**
   * Calculates the length between two indexes.
   */
  public int indexLength(int indexFirst,int indexLast) {
    // Counts both ends inclusively; with capacity 5, indexes 3 to 1 wrap and give 5-3+1+1 = 4.
    if (indexFirst<=indexLast) {
      return indexLast-indexFirst+1;
    }
    else {
      // This assumes indexFirst and indexLast are distinct positions in the ring; equal indexes
      // count as one element, not a full buffer.
      return capacity-indexFirst+indexLast+1;
    }
  }

  /**
   * Calculates how much of the buffer is being used.
   */
  public int bufferUsed() {
    if (firstIndex==EMPTY_BUFFER) return 0;
    return indexLength(firstIndex,lastIndex);
  }
  
  /**
   * Increments the index in one direction or the other. Takes in to account
   * circular behavior of buffer.
   *
   * @param index the current index to change
   * @param direction 1 advances forward, any other value moves backward
   * @return the new index
   */
  public int advanceIndex(int index,int direction) {
    // Any direction other than 1 moves backward, including 0.
    if (direction==1) {
      if (index>=capacity-1)
        return 0;
      else
        return index+1;
    }
    else {
      if (index<=0)
        return capacity-1;
      else
        return index-1;
    }
  }
  
  /**
   * Returns the index of the last item added.
   */
  public int getLastIndex() { return lastIndex; }
  
  /**
   * Returns the index of the first item added.
   */
  public int getFirstIndex() { return firstIndex; }

  /**
   * Pushes an item onto the buffer or removes an item from the buffer.
   * This is synchronized.
   */
  private synchronized Object pushOrPop(int action, Object item) {
    if (action==1) {
      // push the item on the buffer
      if(firstIndex==EMPTY_BUFFER) {
        
        // make first and last index equal
        firstIndex=0;
        lastIndex=0;
        // The first push into an empty buffer does not update peakUsage, so a buffer that never
        // holds two items reports 0 usage.
        items[lastIndex]=item;
        return item;
      }
      else {
        
        // increment last index
        int next=advanceIndex(lastIndex,1);
        // One free slot is never filled this way, so a buffer of capacity n holds at most n
        // elements only through the first push plus n-1 more before next reaches firstIndex.
        if (next==firstIndex) {
          // A null return signals a full buffer, so push() also reports false when a null item was
          // stored successfully.
          return null;
        }
        lastIndex=next;
        items[lastIndex]=item;
        peakUsage=Math.max(peakUsage,bufferUsed());
        return item;
      }
    }
    else {
      // remove an item from the buffer
      if(firstIndex==EMPTY_BUFFER) return null;
      Object obj=items[firstIndex];
      // The slot is cleared so the buffer does not keep a reference to the popped object.
      items[firstIndex]=null;
      
      // if first and last are the same, clear buffer
      if (firstIndex==lastIndex)
        clear();
      else
        firstIndex=advanceIndex(firstIndex,1);
      return obj;
    }
  }
  
  /**
   * Adds an object to the end of this circular buffer.
   *
   * @return true if the item was pushed onto the buffer or false if the buffer is full
   */
  public boolean push(Object item) {
    return pushOrPop(1, item)!=null;
  }
  
  
  /**
   * Removes and returns the object from the beginning of this circular buffer.
   */
  public Object pop() {
    return pushOrPop(2, null);
  }
  
  /**
   * Returns the item at the specified index.
   */
  public Object peek(int index) {
    // No range or occupancy check; an index outside 0 to capacity-1 throws, and an empty slot
    // returns null.
    return items[index];
  }
  
  /**
   * Sets the object at the specified index.
   */
  public void setItemAt(int index, Object object) {
    items[index]=object;
  }
  
  /**
   * Returns true if the buffer is empty; otherwise, returns false.
   */
  public boolean isEmpty() { return (firstIndex==EMPTY_BUFFER); }
  
  /**
   * Empties the buffer by resetting the first and last index.
   */
  public void clear() {
    firstIndex=EMPTY_BUFFER;
    lastIndex=EMPTY_BUFFER;
  }
  
  /**
   * Returns the peak usage of this buffer in percent.
   */
  public int getUsage() {
    // Integer percent rounded down; capacity 0 throws on division.
    return (peakUsage*100/capacity);
  }
}
