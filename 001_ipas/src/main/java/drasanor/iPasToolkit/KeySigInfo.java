package drasanor.iPasToolkit;

/**
 * The staff positions of a key signature's accidentals, as given by
 * NotePositioner.getKeySigYPosn; unused slots hold -255.
 */
public class KeySigInfo {
    /**
     * Seven slots, one for each accidental a key signature can hold.
     */
    public int[] posns = new int[7];
}
