/*
 * Keeps an ordered list of float intervals, boxed as Float in the inherited Vector, plus an offset
 * counted once in the total length. The combining methods return new tables and scale or combine
 * the offset along with the intervals, leaving both inputs unchanged.
 */
package drasanor.py3dtools.utils;

import java.util.Vector;

public class IntervalTable extends Vector {

    public float offset = 0.0f; // added on top of the intervals in the total length

    // constructors...
    // ============================================================
    public IntervalTable() {
        super();
    }

    public IntervalTable(float interval) {
        addInterval(interval);
    }

    // public interface...
    // ============================================================
    public float getTotalLength() {
        float tot;
        // The total is the offset plus every interval; offset 0.5 with intervals 1 and 2 gives
        // 3.5.
        tot = offset;

        for (int i = 0; i < size(); i++) {
            tot += intervalAt(i);
        }
        return tot;
    }

    public IntervalTable subtract(IntervalTable iTable) {
        IntervalTable newTable;

        if (iTable == null)
            return null;
        // Subtraction needs tables of equal size; otherwise null is returned.
        if (iTable.size() != size())
            return null;

        newTable = new IntervalTable();

        for (int i = 0; i < size(); i++)
            newTable.addInterval(intervalAt(i) - iTable.intervalAt(i));

        newTable.offset = offset - iTable.offset;

        return newTable;
    }

    // returns zero if the table is empty; indexes past the end give the last interval
    public float intervalAt(int index) {
        Float value;
        if (size() == 0)
            return 0.0f;

        if (index >= size())
            index = size() - 1; // clamp to the last interval
        value = (Float)elementAt(index);
        return value.floatValue();
    }

    public void setIntervalAt(float interval, int index) {
        setElementAt(new Float(interval), index);
    }

    public float addInterval(float interval) {
        addElement(new Float(interval));
        return interval;
    }

    public IntervalTable multiply(float multiplier) {
        IntervalTable newTable;

        newTable = new IntervalTable();

        for (int i = 0; i < size(); i++)
            newTable.addInterval(intervalAt(i) * multiplier);

        newTable.offset = offset * multiplier;
        return newTable;

    }

    public IntervalTable sum(IntervalTable iTable) {
        IntervalTable newTable;

        if (iTable == null)
            return null;

        newTable = new IntervalTable();

        // Runs to the longer size, and since intervalAt clamps the index, the shorter table
        // repeats its last interval: [1,2,3] plus [10] gives [11,12,13], while an empty table adds
        // zero.
        for (int i = 0; i < Math.max(size(), iTable.size()); i++)
            newTable.addInterval(intervalAt(i) + iTable.intervalAt(i));

        newTable.offset = offset + iTable.offset;

        return newTable;
    }

}
