/*
 * Stand-in for the printing library's own licence check (com.pridarel.j2printerworks).
 * There is no key: the check always refuses, so the printers print their fallback values.
 */
package com.pridarel.j2printerworks;

/** The library's licence check: no key is installed and no combination ever matches. */
final class KeyCheck {

    /** The licensed defaults; empty, since no licence is present. */
    static final ValueTable defaults = new ValueTable();

    /** No key is installed. */
    static long baseKey() {
        return 0L;
    }

    /** No key is installed. */
    static long seed() {
        return 0L;
    }

    /** Combines a key with a class constant; the result is never negative. */
    static long combine(long key, long constant) {
        return (key ^ constant) & Long.MAX_VALUE;
    }

    /** The value a valid key would combine to: negative, so nothing reaches it. */
    static long expected() {
        return -1L;
    }
}
