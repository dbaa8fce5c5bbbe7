// Stand-in for com.apple.jdirect.SharedLibrary (classic Mac OS JDirect, not served): a marker
// interface, enough to compile the present com.apple.mrj files; nothing runs them.
package com.apple.jdirect;

public interface SharedLibrary {
}
