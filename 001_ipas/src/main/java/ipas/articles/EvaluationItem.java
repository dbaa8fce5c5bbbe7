package ipas.articles;

/**
 * The evaluation of one note of a take: when it was played (in ticks of the lesson sequence),
 * how far its pitch was off and what that means.
 */
public class EvaluationItem
{
    /**
     * Status codes for a note's intonation. gradeNote picks one of them for each benchmark note.
     */
    public static int INTONATION_PITCH_PASSED = 0;
    public static int INTONATION_PITCH_FAILED = 1;
    public static int INTONATION_WRONG_NOTE = 2;
    public static int INTONATION_NOT_ENOUGH_DATA = 3;

    private int noteNum;
    private long recordStart;
    private long recordStop;
    private double centError;
    private int intonationStatus;
    private boolean played;

    /** A note of the lesson that was not played. */
    public EvaluationItem(int noteNum)
    {
        // Start, stop and cent error stay 0, and wasPlayed is false.
        this.noteNum = noteNum;
        this.intonationStatus = INTONATION_NOT_ENOUGH_DATA;
    }

    public EvaluationItem(int noteNum, long recordStart, long recordStop, double centError, int intonationStatus)
    {
        this.noteNum = noteNum;
        this.recordStart = recordStart;
        this.recordStop = recordStop;
        this.centError = centError;
        this.intonationStatus = intonationStatus;
        // This is true for every note built with this constructor, even a wrong note or one with
        // too little pitch data.
        this.played = true;
    }

    public int getNoteNum() { return noteNum; }
    public long getRecordStart() { return recordStart; }
    public long getRecordStop() { return recordStop; }
    public double getCentError() { return centError; }
    public int getIntonationStatus() { return intonationStatus; }
    public boolean wasPlayed() { return played; }
}
