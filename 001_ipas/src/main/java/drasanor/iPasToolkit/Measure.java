package drasanor.iPasToolkit;

/**
 * A single measure with its time signature, start time and tick layout.
 * This class is for private use only (i.e., only used inside this package).
 *
 * @see drasanor.iPasToolkit.MeasureList
 */
class Measure {
    int resolution;
    int numerator;
    int denominator;
    long time;
    int beatsPerMeasure;
    int ticksPerMeasure;
    int ticksPerBeat;
    boolean compoundTime;
    boolean timeSigChange = false;
    int noteTypePerBeat;

    public Measure(int numerator, int denominator, long time, int resolution) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.time = time;
        this.resolution = resolution;
        computeDerivedValues();
    }

    /**
     * Copies only the signature and the start time. Derived values are recomputed for the given
     * resolution, and timeSigChange starts false.
     */
    public Measure(Measure tsig, int resolution) {
        this(tsig.numerator, tsig.denominator, tsig.time, resolution);
    }

    /**
     * Compound time means a numerator that is a multiple of 3 and greater than 3; each of its
     * beats groups three notes. At resolution 480, 6/8 gives 2 beats of 4/8*480*3 = 720 ticks,
     * 1440 per measure. 3/4 gives 3 beats of 480, also 1440. The float product is truncated to an
     * int.
     */
    private void computeDerivedValues() {
        this.compoundTime = (numerator%3==0 && numerator>3);
        this.beatsPerMeasure = numerator;
        if (compoundTime)
            this.beatsPerMeasure /= 3;
        this.ticksPerBeat = new Float(4F/denominator*resolution).intValue();
        if (compoundTime)
            ticksPerBeat = ticksPerBeat*3;
        this.ticksPerMeasure = beatsPerMeasure*ticksPerBeat;
    }

    /**
     * Return the total number of MIDI ticks in this measure, computed from the time
     * signature and the resolution. Compound time signatures are counted in groups of
     * three notes per beat.
     *
     * @return The total number of ticks in this measure.
     */
    public int getTicksPerMeasure() {
        return ticksPerMeasure;
    }
}
