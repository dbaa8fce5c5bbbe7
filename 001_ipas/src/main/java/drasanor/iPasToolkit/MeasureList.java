package drasanor.iPasToolkit;

import java.util.Vector;

/**
 * The <code>MeasureList</code> is a Vector whose elements are of type <code>Measure</code>.
 * This class is for private use only (i.e., only used inside this package). This class is
 * thread safe.
 *
 * It is a requirement that every piece of sheet music have a time signature. If it does
 * not, then the time signature will be assumed to be 4/4 time.
 *
 * @see drasanor.iPasToolkit.Measure
 */
class MeasureList extends Vector {
    /**
     * Obtain a reference to the indexed Measure. Array bounds checking is used in this operation.
     *
     * @param i The index to obtain the Measure object for.
     * @return The reference to the indexed Measure.
     * @see drasanor.iPasToolkit.MeasureList#getDenominator(int)
     * @see drasanor.iPasToolkit.MeasureList#getNumerator(int)
     */
    public Measure measureAt(int i) {
        return (Measure)elementAt(i);
    }

    /**
     * Obtain the denominator of the time signature in effect at the specified
     * measure index.
     *
     * @param i The index to obtain the time signature for.
     * @return The time signature denomenator for the given index, or 4 if the list is empty.
     * @see drasanor.iPasToolkit.MeasureList#getNumerator(int)
     */
    public int getDenominator(int i) {
        // Only an empty list gives the 4/4 default. An index past the end throws from elementAt.
        if (isEmpty())
            return 4;
        return measureAt(i).denominator;
    }

    /**
     * Return the numerator of the time signature in effect for the specified measure index.
     *
     * @param i The measure index to obtain the time signature for.
     * @return The numerator of the specified measure index, or 4 if the list is empty.
     * @see drasanor.iPasToolkit.MeasureList#getDenominator(int)
     */
    public int getNumerator(int i) {
        if (isEmpty())
            return 4;
        return measureAt(i).numerator;
    }

     /**
      * Before appending m, fills the span from the last measure with copies of it, one per measure
      * length, each marked as no change. m then takes timeSigChange from defaultTempo. At
      * resolution 480, a 4/4 entry at 0 followed by m at 5760 adds copies at 1920 and 3840. If
      * m.time is not on a measure boundary, m still follows the last copy, which then spans fewer
      * ticks than ticksPerMeasure.
      */
     public void addTimeSig(Measure m, boolean defaultTempo, int resolution) {
        Measure oldMeasure = getLastTimeSig();

        // A zero measure length would keep tt from advancing, so the fill is skipped then.
        if (oldMeasure != null && oldMeasure.ticksPerMeasure > 0) {
            // fill the gap since the last measure with copies of it
            long tt = getLastTime() + oldMeasure.ticksPerMeasure;
            while (tt < m.time) {
                Measure m2 = new Measure(oldMeasure, resolution);
                m2.time = tt;
                m2.timeSigChange = false;
                addElement(m2);

                tt += oldMeasure.ticksPerMeasure;
            }
        }

        m.timeSigChange = defaultTempo;
        addElement(m);
     }

    public Measure getLastTimeSig() {
        return (size() == 0 ? null : measureAt(size()-1));
    }

    public long getLastTime() {
        Measure m = getLastTimeSig();
        return (m == null ? 0 : m.time);
    }
}
