package drasanor.toolkit;

/**
* This class is a stack but different in that it is a "circular" stack. 
* It comes in handy when you only want to save the X most recent objects.
*
* The first object in this stack is not necessarily at index 0; its position
* is given by getFirstIndex().
*/ 
public class CircularBuffer {
	/**
	 * Marks both indices when the buffer holds nothing.
	 */
	public static int EMPTY_BUFFER = -1;					// This should always be an invalid array index

	private int size;
	private Object[] buffer;
	private int firstIndex = EMPTY_BUFFER;
	private int lastIndex = EMPTY_BUFFER;
	private int maxUsed = 0;

	/////////////////////////////////////////////////////////////////////////////////

	public CircularBuffer(int bufferSize) {
		super();

		this.size = bufferSize;
		buffer = new Object[bufferSize];
	}

	// Return the length of the circular buffer between the two indices
	public int indexLength(int indexFirst, int indexLast) {
		// Counts wrapped ranges as well; with size 5, first 3 and last 1 gives (5-3)+1+1 = 4.
		if (indexFirst <= indexLast)
			return indexLast - indexFirst + 1;
		else
			return (size - indexFirst) + indexLast + 1;
	}

	// Return the number of used elements in this buffer
	public int bufferUsed() {
		if (firstIndex == EMPTY_BUFFER) return 0;
		
		return indexLength(firstIndex, lastIndex);
	}
	
	/////////////////////////////////////////////////////////////////////////////////

	// Simple increment or decrement function - used by the operate() function to aid in circular ops
	public int advanceIndex(int index, int direction) {
		// Any direction other than 1 moves backward.
		if (direction == 1) {		// advance
			if (index >= size - 1) return 0;
			return ++index;

		} else {					// back up
			if (index <= 0) return size - 1;
			return --index;
		}
	}

	// Returns the current position of the last element in the circular buffer 
	public int getLastIndex() {
		return lastIndex;
	}

	// Returns the current position of the first element in the circular buffer 
	public int getFirstIndex() {
		return firstIndex;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	// This function does all the pushing or popping on the stack
	private synchronized Object operate(int action, Object item) {

		if (action == 1) {		// push
			// The first push into an empty buffer always lands at slot 0.
			if (firstIndex == EMPTY_BUFFER) {
				firstIndex = 0;
				lastIndex = 0;
				buffer[lastIndex] = item;

				return item;
			} else {
				int next = advanceIndex(lastIndex, 1);

				// Refuses the push when it would meet the first item, so a full buffer keeps its
				// oldest items and no slot is kept spare.
				if (next == firstIndex)	// Circular stack (which means that the stack is full) so no more to put on
					return null;
				else {
					lastIndex = next;
					buffer[lastIndex] = item;
				}
			}

			// Records the high-water mark used by getUsage().
			maxUsed = Math.max(maxUsed, bufferUsed());
			return item;

		} else {							// pop
			if (firstIndex == EMPTY_BUFFER) return null;
			else {
				Object obj = buffer[firstIndex];
				// Clears the slot so the buffer stops holding the popped object.
				buffer[firstIndex] = null;			// Remove the object from the stack

				// Only one item on the stack 
				if (firstIndex == lastIndex)
					clear();
				else
					firstIndex = advanceIndex(firstIndex, 1);

				return obj;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////

	// Push the item onto the stack; false if the stack is full
	public boolean push(Object item) {
		// Pushing a null item also returns false, because operate() signals failure with null.
		return (operate(1, item) != null) ? true : false;
	}

	// Remove the oldest item on the stack
	public Object pop() {
		return operate(2, null);
	}

	// Return the item that is currently at index position within this stack
	public Object peek(int index) {
		// Index is a raw array position, not an offset from the first item.
		return buffer[index];
	}

	// Set the item at index position within this stack
	public void setItemAt(int index, Object object) {
		buffer[index] = object;
	}

	/////////////////////////////////////////////////////////////////////////////////

	// Return the internal flag to see if there is anything in this stack
	public boolean isEmpty() {
		return (firstIndex == EMPTY_BUFFER);
	}

	// Empty the entire contents of this object
	public void clear() {
		// Leaves old references in the array; only the indices are reset.
		firstIndex = EMPTY_BUFFER;
		lastIndex = EMPTY_BUFFER;
	}

	//////////////////////////////////////////////////////////////////////////////////

	// Returns the maximum amount used by this object, in percent
	public int getUsage() {
		// For example, a highest fill of 3 in a buffer of 8 gives 300/8 = 37 percent, since
		// integer division drops the fraction.
		return (maxUsed * 100) / size;
	}
	
}
