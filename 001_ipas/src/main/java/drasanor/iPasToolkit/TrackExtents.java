package drasanor.iPasToolkit;

/**
 * The lowest and highest MIDI note numbers used in a track.
 *
 * @see MidiUtils#getTrackExtents
 */
public class TrackExtents {
    public int min;
    public int max;

    public TrackExtents(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Returns new extents widened by the given number of notes at each end.
     */
    public TrackExtents expand(int notes) {
        // The result is not clamped to the MIDI range: min 2 and max 100 widened by 5 give -3 and
        // 105. This object is left unchanged.
        return new TrackExtents(min - notes, max + notes);
    }
}
