/*
 * Contract for a loaded library: its load state, name, symbol names and addresses.
 */
package com.apple.mrj.jdirect;

import java.util.Enumeration;

public interface SharedLibraryInstance {
	public boolean			isLoaded();
	public String			getName();
	public Enumeration		getSymbolNames();
	public int				getSymbolAddress(String symbolName) throws LinkageError;
}
