// Stand-in for com.apple.mrj.jdirect.JDirectLinker (classic Mac OS JDirect, not served): enough to
// compile the present com.apple.mrj files. There are no Mac code fragments here, so loading fails.
package com.apple.mrj.jdirect;

public class JDirectLinker {
    public static Object loadLibrary(String name) {
        throw new UnsatisfiedLinkError("no Mac OS code fragment " + name + " on this host");
    }
}
