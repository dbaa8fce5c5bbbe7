/*
 * Reads an assignment file from a stream: a version byte, a creation time, a top-10 flag, then a
 * grading scheme and an assignment list that each read their own section from the same stream. The
 * student-ID constructor goes on to read a per-student section and keeps only the rows of the
 * matching student. writeToAsnFile writes the header in the order readAsnFile reads it, but writes
 * no student section.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class AssignmentFile {

	public static int ASSIGNMENT_FILE_VERSION = 1;

	private int version = 0;
	private long creationDate = 0;
	private boolean top10Enabled = true;
	private GradingScheme gradingScheme = new GradingScheme();
	private AssignmentList assignmentList = new AssignmentList();
	private Vector studentAssignments = new Vector();
	
	public AssignmentFile () {
		
	}

	//reading constructor
	public AssignmentFile(String fullFileName) throws IOException {
		readAsnFile(fullFileName);
	}

	public AssignmentFile(String fullFileName, String studentID)
		throws IOException {
		DataInputStream is =
			new DataInputStream(new FileInputStream(fullFileName));
		try {
			// The student section follows the assignment list, so it can only be read after
			// readAsnFile has consumed the header, scheme and list.
			readAsnFile(is);
			readStudentAssignments(is, studentID);
		} finally {
			is.close();
		}
	}
	public AssignmentFile (DataInputStream is) throws IOException{
		readAsnFile(is);
	}

	public static void writeToAsnFile(
		DataOutputStream os,
		boolean useTop10,
		GradingScheme gradingScheme,
		AssignmentList assignments)
		throws IOException {
		// The field order must stay the same as in readAsnFile: byte, long, boolean, then scheme
		// and list.
		os.writeByte(ASSIGNMENT_FILE_VERSION);
		os.writeLong(System.currentTimeMillis());
		os.writeBoolean(useTop10);
		gradingScheme.writeToAsn(os);
		assignments.writeToAsn(os);

	}

	public void readAsnFile(String fileName) throws IOException {
		DataInputStream is = new DataInputStream(new FileInputStream(fileName));
		readAsnFile(is);
		is.close();
	}
	public void readAsnFile(DataInputStream is) throws IOException {

		version = is.readByte();
		creationDate = is.readLong();
		top10Enabled = is.readBoolean();
		
		gradingScheme.readFromAsnFile(is);
		assignmentList.readFromAsnFile(is);
	}

	private static String readString(DataInputStream is) throws IOException {
		// The length prefix is a single byte, read as a signed value.
		byte[] array = new byte[is.readByte()];
		is.read(array);
		return new String(array).trim();
	}

	private void readStudentAssignments(
		DataInputStream is,
		String studentID)
		throws IOException {
		int totalStudents = is.readShort();
		IPasStudentTableRow assignment;
		String aStudentID;
		boolean studentFound = false;
		// The loop stops after the matching student's block, so students after it are never read.
		for (int i = 0; i < totalStudents && !studentFound; i++) {
			aStudentID = readString(is);
			studentFound = studentID.compareToIgnoreCase(aStudentID) == 0;

			// Each student's rows end when readFromAsnFile returns null. A non-matching student's
			// rows are still read, only to move the stream past them.
			while ((assignment = IPasStudentTableRow.readFromAsnFile(is))
				!= null) {
				if (studentFound) {
					studentAssignments.addElement(assignment);
				}
			}
		}

	}

	public AssignmentList getAssignmentList() {
		return assignmentList;
	}
	public GradingScheme getGradingScheme() {
		return gradingScheme;
	}
	/**
	 * Returns an empty array if no student matched or if no student ID was given.
	 */
	public IPasStudentTableRow[] getStudentAsnInfo() {
		IPasStudentTableRow[] result =
			new IPasStudentTableRow[studentAssignments.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (IPasStudentTableRow) studentAssignments.elementAt(i);
		}
		return result;
	}
	public boolean isTop10Enabled() {
		return top10Enabled;
	}
	
	public long getCreationDate() {
		return creationDate;
	}

}
