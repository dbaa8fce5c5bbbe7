// Stand-in for com.apple.mrj.macos.libraries.InterfaceLib (classic Mac OS JDirect, not served): a
// marker interface, enough to compile the present com.apple.mrj files; nothing runs them.
package com.apple.mrj.macos.libraries;

import com.apple.jdirect.SharedLibrary;

public interface InterfaceLib extends SharedLibrary {
}
