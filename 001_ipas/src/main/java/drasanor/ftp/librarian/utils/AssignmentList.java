package drasanor.ftp.librarian.utils;

import java.util.Vector;

import drasanor.ftp.utils.Semaphore;

/**
 * Untyped Vector that must hold only Assignment objects, because assignmentAt casts each element.
 */
public class AssignmentList extends Vector {

	public AssignmentList() {
	 	super();		// Initialize parent.
	}


	/**
	 *  Return the Assignment at the supplied position.
	 *@param rowID  Row ID of the object we care about.
	 */
	public Assignment assignmentAt (int rowID) {
		return (Assignment) elementAt(rowID);
	}


	/**
	 * Find the first assignment with the supplied filename, i.e. look for match with
	 * assignment.semaphore.getOwnersOriginalFileName().
	 *@param  ownerFileName  File name we're looking for.
	 *@return  The first assignment with a matching filename, else null if not found.
	 */
	public Assignment find (String ownerFileName) {
		for (int ii = 0; ii < size(); ii++) {
			Assignment assign = assignmentAt(ii);
			Semaphore semaphore = assign.semaphore;
			// Case-insensitive match; a null semaphore or null original file name throws here.
			if (semaphore.getOwnersOriginalFileName().equalsIgnoreCase(ownerFileName))
				return assign;
		}

		// Not found
		return null;
	}
}
