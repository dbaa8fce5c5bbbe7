package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import drasanor.toolkit.Utils;

public class EvaluationDatFile {

	String fullFileName = null;

	/** The current version supported by this reader */
	static int VERSION = 2; //updated for additional file fields
	//version 1 was assumed to be the file before the 'version' value was added

	//--- The following represent the values in the evaluation.dat file:
	String performer;
	String instrument;
	long creationDate;
	String scriptTitle;
	String scriptID;
	int grade;
	double rhythmAccuracy;
	double noteAccuracy;
	double pitchAccuracy;
	int totalNotes;
	int pitchTendency;
	int gradeMethod;
	float tempoFactor;
	int gradeWeightIntonation,
		gradeWeightRhythm,
		gradeAttackTolerance,
		gradeReleaseTolerance;
	double gradeIntonationTolerance;
	int timer = 0;

	//--- Additional values (may be empty):
	long lessonID;
	long instrumentID = 0;
	int bonus = 0;
	boolean valid = true;
	long fill1 = 0, fill2 = 0;
	String sn = "";

	public EvaluationDatFile() {

	}

	/** Constructor that takes a string representing the file name to read. */
	public EvaluationDatFile(String fullFileName) throws Exception {
		this.fullFileName = fullFileName;
		load(fullFileName);
	}

	public void save() throws Exception {
		save(fullFileName);
	}

	public void save(String fileName) throws Exception {
		DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
		// save always writes the latest layout. The sn field goes immediately after the base
		// fields, and readAllFields expects that same order.
		os.writeShort(VERSION);
		os.writeUTF(performer);
		os.writeUTF(instrument);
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
		// writeUTF throws on null, so sn and every string field written before it must be set
		// before saving.
		os.writeUTF(sn);

		os.writeInt(timer);
		os.writeLong(instrumentID);
		os.writeInt(bonus);
		os.writeBoolean(valid);
		os.writeLong(fill1);
		os.writeLong(fill2);
		os.close();
	}

	private void readBaseFields(DataInputStream is) throws Exception {
		performer = is.readUTF();
		instrument = is.readUTF();
		creationDate = is.readLong();
		scriptTitle = is.readUTF();
		scriptID = is.readUTF();
		grade = is.readInt();
		rhythmAccuracy = is.readDouble();
		noteAccuracy = is.readDouble();
		pitchAccuracy = is.readDouble();
		totalNotes = is.readInt();
		pitchTendency = is.readInt();
		gradeMethod = is.readInt();
		tempoFactor = is.readFloat();
		gradeWeightIntonation = is.readInt();
		gradeWeightRhythm = is.readInt();
		gradeAttackTolerance = is.readInt();
		gradeReleaseTolerance = is.readInt();
		gradeIntonationTolerance = is.readDouble();
		// lessonID is not stored in the file. It is derived from scriptID when the file is read.
		lessonID = LessonListItem.idStringToLong(scriptID);
	}

	private void readAllFields(DataInputStream is) throws Exception {
		readBaseFields(is);
		sn = is.readUTF();
		timer = is.readInt();
		instrumentID = is.readLong();
		bonus = is.readInt();
		valid = is.readBoolean();
		fill1 = is.readLong();
		fill2 = is.readLong();
	}

	/** Loads the values of the given dat file. */
	public void load(String fileName) throws Exception {
		DataInputStream is = new DataInputStream(new FileInputStream(fileName));
		
		int version = is.readShort();
		// Version 1 files end after the base fields, so the additional fields keep their defaults.
		// Versions 2 up to VERSION read everything, and newer versions are rejected.
		if (version == 1) {
			readBaseFields(is);
		}
		else if (version > VERSION) {
			throw new Exception(
				"Incompatible version of student assessment dat file.");
		}
		else {
			readAllFields(is);
		}
		// The stream is not closed if a read throws.
		is.close();

	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public long getLessonID() {
		return lessonID;
	}

	public int getGrade() {
		return grade;
	}

	/** Returns the creation date of the student assessment.
	 *  This date value is truncated so that all time information
	 *  is removed (i.e. it is set to midnight).
	 */
	public long getCreationDate() {
		return Utils.truncateDate(creationDate);
	}

	/** Returns the exact creation time of the student assessment.
	 *  This is the same value as returned by
	 *   <code> System.currentTimeMillis()</code>;
	 */
	public long getCreationTime() {
		return creationDate;
	}

	/** Returns the base file name (no directory info) associated with this dat file. This is only applicable if
	 * this dat file was read from disk. 
	 */
	public String getFileName() {
		// This throws when the object was not loaded from a file, because fullFileName is then
		// null.
		return new File(fullFileName).getName();
	}

}
