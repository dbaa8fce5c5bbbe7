/*
 * Loads the CFragManager library once, when this interface is first initialized.
 */
package com.apple.mrj.macos.libraries;

import com.apple.jdirect.SharedLibrary;
import com.apple.mrj.jdirect.JDirectLinker;

public interface CFragManager extends SharedLibrary {
	static Object libraryInstance = JDirectLinker.loadLibrary("CFragManager");
}
