/*
 * Static native bindings that count a connection's exported symbols and fetch one by index, linked
 * through the libraries named by its interfaces.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.macos.libraries.CFragManager;
import com.apple.mrj.macos.libraries.CodeFragmentMarker;
import com.apple.mrj.macos.libraries.InterfaceLib;

public class CodeFragmentFunctions implements CodeFragmentMarker, CFragManager, InterfaceLib {
	/**
	 * No instances; every member is static.
	 */
	private CodeFragmentFunctions() { }
	
	/**
	 * Writes the count into count[0]; callers treat a return of 0 as success.
	 */
	public static native short CountSymbols(int connID, int [] count);
	public static native short GetIndSymbol(int connID, int index, byte [] symName, int [] symAddr, byte [] symClass);
}
