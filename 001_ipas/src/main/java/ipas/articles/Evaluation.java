/*
 * Holds the assessment of one take (its grade, accuracy fractions, grading settings and per-note
 * items in the order they were added) and moves its scalar fields to and from a binary .dat file.
 * save writes the fields in a fixed order through a DataOutputStream, and loadEvaluation reads
 * them back in that same order, so the two sequences must change together. The note items,
 * soundEffects and questionResults are not written to the file.
 */
package ipas.articles;

import ipas.equipment.QuestionSetResult;
import ipas.performers.PerformerProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * The assessment of one take (or of a question set): its grade, accuracies and the evaluation of
 * each note. It is saved beside the take's recording as a .dat file in the layout that
 * drasanor.iPasToolkit.interactive.EvaluationDatFile reads (version 2).
 */
public class Evaluation
{
    public static int METHOD_SEQUENCER = 0;
    public static int METHOD_SIM3D1 = 1;
    /**
     * Written first in each file; loadEvaluation refuses any file whose version is higher than
     * this.
     */
    static int VERSION = 2;

    public int grade;
    public int gradeMethod = METHOD_SEQUENCER;
    public int timer;
    public String scriptTitle = "";
    public String scriptID = "";
    /**
     * Defaults to construction time; a grader or the loader overwrites it with the take's own
     * time.
     */
    public long creationDate = System.currentTimeMillis();
    public PerformerProfile performer;
    public float tempoFactor = 1.0f;
    public double rhythmAccuracy;
    public double noteAccuracy;
    public double pitchAccuracy;
    public int totalNotes;
    public int pitchTendency;
    public int gradeWeightIntonation;
    public int gradeWeightRhythm;
    public int gradeAttackTolerance;
    public int gradeReleaseTolerance;
    /** In fractions of a semitone. */
    public double gradeIntonationTolerance;
    public boolean soundEffects;
    public String sn = "";
    public QuestionSetResult questionResults;

    /**
     * Holds EvaluationItem objects only, since evaluationItemAt casts each element; valid indexes
     * run from 0 to totalItems() - 1.
     */
    private Vector items = new Vector();

    public Evaluation()
    {
    }

    public void addItem(EvaluationItem item)
    {
        items.addElement(item);
    }

    public int totalItems()
    {
        return items.size();
    }

    public EvaluationItem evaluationItemAt(int index)
    {
        return (EvaluationItem) items.elementAt(index);
    }

    /** @return one line per accuracy, in percent */
    public String[] getAccuracyReport()
    {
        // Accuracies are fractions from 0 to 1, so a rhythmAccuracy of 0.876 becomes
        // Math.round(87.6) = 88, giving "Rhythm: 88%".
        return new String[] {
            "Rhythm: " + Math.round(rhythmAccuracy * 100) + "%",
            "Notes: " + Math.round(noteAccuracy * 100) + "%",
            "Pitch: " + Math.round(pitchAccuracy * 100) + "%" };
    }

    public void save(String fileName) throws Exception
    {
        DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
        try {
            os.writeShort(VERSION);
            // A missing performer is written as two empty strings, which loadEvaluation turns back
            // into a profile with an empty name and instrument.
            os.writeUTF(performer == null ? "" : performer.getName());
            os.writeUTF(performer == null ? "" : performer.getInstrumentName());
            os.writeLong(creationDate);
            os.writeUTF(scriptTitle);
            os.writeUTF(scriptID);
            os.writeInt(grade);
            os.writeDouble(rhythmAccuracy);
            os.writeDouble(noteAccuracy);
            os.writeDouble(pitchAccuracy);
            os.writeInt(totalNotes);
            os.writeInt(pitchTendency);
            os.writeInt(gradeMethod);
            os.writeFloat(tempoFactor);
            os.writeInt(gradeWeightIntonation);
            os.writeInt(gradeWeightRhythm);
            os.writeInt(gradeAttackTolerance);
            os.writeInt(gradeReleaseTolerance);
            os.writeDouble(gradeIntonationTolerance);
            os.writeUTF(sn);
            os.writeInt(timer);
            // loadEvaluation stops after timer, so these trailing values are written but never
            // read back by it.
            os.writeLong(0);        // instrument ID
            os.writeInt(0);         // bonus
            os.writeBoolean(true);  // valid
            os.writeLong(0);
            os.writeLong(0);
        }
        finally {
            // The finally block closes the stream even when a write throws, so a failed save can
            // leave a partial file behind.
            os.close();
        }
    }

    /** Reads a .dat file of version 1 or 2. */
    public static Evaluation loadEvaluation(String fileName) throws Exception
    {
        Evaluation e = new Evaluation();
        DataInputStream is = new DataInputStream(new FileInputStream(fileName));
        try {
            // Version 1 files end after gradeIntonationTolerance; any version up to VERSION passes
            // this check.
            int version = is.readShort();
            if (version > VERSION)
                throw new Exception("Incompatible version of student assessment dat file.");
            e.performer = new PerformerProfile(is.readUTF(), is.readUTF());
            e.creationDate = is.readLong();
            e.scriptTitle = is.readUTF();
            e.scriptID = is.readUTF();
            e.grade = is.readInt();
            e.rhythmAccuracy = is.readDouble();
            e.noteAccuracy = is.readDouble();
            e.pitchAccuracy = is.readDouble();
            e.totalNotes = is.readInt();
            e.pitchTendency = is.readInt();
            e.gradeMethod = is.readInt();
            e.tempoFactor = is.readFloat();
            e.gradeWeightIntonation = is.readInt();
            e.gradeWeightRhythm = is.readInt();
            e.gradeAttackTolerance = is.readInt();
            e.gradeReleaseTolerance = is.readInt();
            e.gradeIntonationTolerance = is.readDouble();
            // For a version 1 file, sn and timer keep their defaults of "" and 0.
            if (version > 1) {
                e.sn = is.readUTF();
                e.timer = is.readInt();
            }
        }
        finally {
            is.close();
        }
        // The loaded evaluation has no items, because the file stores none.
        return e;
    }
}
