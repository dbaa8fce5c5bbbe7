/*
 * Three package-private int offset constants.
 */
package com.pridarel.j2printerworks;

class OffsetConstants {
    static final int LOW_OFFSET = -1;
    static final int ZERO_OFFSET = 0;
    static final int HIGH_OFFSET = -1;
}
