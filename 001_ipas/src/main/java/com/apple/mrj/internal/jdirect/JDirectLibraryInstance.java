package com.apple.mrj.internal.jdirect;

import com.apple.mrj.jdirect.SharedLibraryInstance;
import com.apple.mrj.macos.generated.CodeFragmentFunctions;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class JDirectLibraryInstance implements SharedLibraryInstance {
	
	// 
	// required SharedLibraryInstance implementation
	//
	
	public JDirectLibraryInstance(int connectionID, boolean shouldClose, String fragmentName) {
		itsConnectionID    = connectionID;
		// The zone is captured when the instance is built, so the connection is tied to the zone
		// current at that moment.
		itsConnectionZone  = currentZone();
		itsShouldClose     = shouldClose;
		itsFragmentName    = fragmentName;
	}
	
	public JDirectLibraryInstance(int connectionID, boolean shouldClose) {	
		this(connectionID, shouldClose, null);
	}

	public boolean isLoaded() {
		// A connection ID of zero means no fragment is connected.
		return itsConnectionID != 0;
	}

	public String getName() {
		return itsFragmentName;
	}
	
	public Enumeration getSymbolNames() {
		return new Enumerator();
	}

	public int getSymbolAddress(String theName) {
		int theAddress = findMethod(theName);
		if (theAddress != 0) {
			return theAddress;
		}
		// The lookup returns zero for a missing symbol, so zero becomes a LinkageError rather than
		// a returned address.
		throw new LinkageError("symbol (" + theName + ") not found in library " + itsFragmentName);
	}
	
	//
	// Enumerates the symbol names exported by the connected code fragment.
	//
		
	class Enumerator implements Enumeration {
		int index = 0;
		/**
		 * This stays at -1 when nothing is loaded or counting fails, so the enumeration then
		 * yields no elements.
		 */
		int symbolCount = -1;
		
		Enumerator() {
			if (isLoaded()) {
				int [] theCount = new int[1];
				// Zero is the success code; any other result leaves the enumeration empty.
				if (CodeFragmentFunctions.CountSymbols(itsConnectionID, theCount) == 0) {	// noErr
					symbolCount = theCount[0];
				}
			}
		}
		
		public boolean hasMoreElements() {
			return isLoaded() ? index < symbolCount : false;
		}
		
		public Object nextElement() {
			if (isLoaded() && (index < symbolCount)) {
				CodeFragmentFunctions.GetIndSymbol(itsConnectionID, index++, nameBuff, null, null);
				// nameBuff holds a length-prefixed name
				byte [] charbuff = new byte[nameBuff[0]];
				System.arraycopy(nameBuff, 1, charbuff, 0, nameBuff[0]);
				return new String(charbuff);
			} else {
				throw new NoSuchElementException();
			}
		}
	
		byte[] nameBuff = new byte[256];
	}
	
	// native implementation

	private native int	 findMethod(String s);
	private native int	 findData(String s);
	private static native int currentZone();
	protected native void finalize() throws Exception;

	private int			itsConnectionID;	// connID returned by Code Fragment Manager
	private int			itsConnectionZone;	// the zone in which this connection was allocated
	private boolean		itsShouldClose;		// should the code fragment be closed on finalize
	private String		itsFragmentName;	// the name of the library
}
