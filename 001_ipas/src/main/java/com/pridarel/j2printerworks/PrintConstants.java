/*
 * Flags (1/0), zero-based choice, option and index numbers, -1/0/1 position values, a
 * points-per-inch factor and eight long values.
 */
package com.pridarel.j2printerworks;

/**
 * Shared integer and long constants.
 */
class PrintConstants {
    static final int FLAG_TRUE = 1;
    static final int FLAG_FALSE = 0;
    static final int FIRST_CHOICE = 0;
    static final int SECOND_CHOICE = 1;
    static final int THIRD_CHOICE = 2;
    static final int FIRST_OPTION = 0;
    static final int SECOND_OPTION = 1;
    static final int THIRD_OPTION = 2;
    static final int MIDDLE = 0;
    /**
     * BEFORE and LOWER (-1), MIDDLE (0), and AFTER and UPPER (1) span the same -1..1 range that
     * the alignment editors produce.
     */
    static final int BEFORE = -1;
    static final int AFTER = 1;
    static final int LOWER = -1;
    static final int UPPER = 1;
    static final int INDEX_FIRST = 0;
    static final int INDEX_SECOND = 1;
    static final int INDEX_THIRD = 2;
    /**
     * -1 lies outside the zero-based index range, so it cannot be taken for a real index.
     */
    static final int INDEX_NONE = -1;
    /**
     * One inch equals 72 points, so 0.25 inch is 18 points.
     */
    static final int POINTS_PER_INCH = 72;
    static final long MAGIC_ALPHA = 2943723732452240L;
    static final long MAGIC_BETA = 5939360336074242353L;
    static final long MAGIC_GAMMA = 2638543019135603L;
    static final long MAGIC_DELTA = 3331105067904791L;
    static final long MAGIC_EPSILON = 5288833781010011L;
    static final long MAGIC_ZETA = 7341607337545417L;
    static final long MAGIC_ETA = 3978138202327021L;
    static final long MAGIC_THETA = 5443959978069883L;
}
