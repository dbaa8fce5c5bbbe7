/*
 * Keeps a ring buffer of recent frequencies, each paired with its nearest note from the shared
 * FreqConvertor. It smooths them by averaging only the readings on the most common note, which
 * leaves readings on other notes out of the result. Call addData for each reading and getAverage
 * when a value is needed; setSize or reset zeroes the buffer.
 */
package drasanor.pyMusicTools;

public class FreqSmoother {

    private int bufferSize;
    private double[] frequencies;
    private int[] notes;
    private int position;
    private FreqConvertor convertor;


    public FreqSmoother(int bufferSize, FreqConvertor convertor) {
        this.convertor = convertor;
        setSize(bufferSize);
    }

    public void addData(double frequency) {
        // The index advances before the write, so after a reset the first reading lands in slot 1,
        // and slot 0 is only overwritten once the index wraps.
        position++;
        if (position >= bufferSize) {
            position = 0;
        }
        frequencies[position] = frequency;
        notes[position] = convertor.getNearestNote(frequency);
    }

    public void setSize(int size) {
        bufferSize = size;
        frequencies = new double[size];
        notes = new int[size];
        reset();
    }

    public void reset() {
        for (int i = 0; i < bufferSize; i++) {
            frequencies[i] = 0.0;
            notes[i] = 0;
        }
        position = 0;
    }

    /**
     * Counts each slot's note across the whole buffer, which is quadratic in its size. Ties go to
     * the note met first in slot order, and slots not yet filled count as note 0.
     */
    private int findMostHitNote() {
        int largestCount = 0;
        int largestNote = 0;

        int aNote = 0;
        int aCount = 0;
        for (int i = 0; i < bufferSize; i++) {
            aNote = notes[i];
            aCount = 0;
            for (int j = 0; j < bufferSize; j++) {
                if (aNote == notes[j]) {
                    aCount++;
                }
            }
            if (aCount > largestCount) {
                largestCount = aCount;
                largestNote = aNote;
            }
        }
        return largestNote;
    }

    public double getAverage() {
        // Example: notes {69, 69, 70, 0} select 69, and the result is the mean of the two
        // frequencies stored with 69. While unfilled slots dominate, note 0 wins.
        int mostHitNote = findMostHitNote();
        double aTotal = 0.0;
        int aCount = 0;
        for (int i = 0; i < bufferSize; i++) {
            if (notes[i] == mostHitNote) {
                aTotal += frequencies[i];
                aCount++;
            }
        }
        // Reached only for a zero-size buffer, because otherwise the chosen note occurs at least
        // once.
        if (aCount == 0) {
            return 0.0;
        }
        return aTotal / aCount;
    }
}
