/*
 * Stand-in for the printing library's licence registry (com.pridarel.j2printerworks).
 * No licence is registered: isActive() is always false.
 */
package com.pridarel.j2printerworks;

/** The library's licence registry: nothing is registered. */
final class registry {

    /** The licensed defaults; empty, since no licence is present. */
    static final ValueTable defaults = new ValueTable();

    static boolean isActive() {
        return false;
    }
}
