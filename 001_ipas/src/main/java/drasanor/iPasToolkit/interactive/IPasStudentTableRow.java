package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import drasanor.toolkit.Utils;

/**
 * One assignment of a student: the lesson, when it is assigned and due, and how it stands. In the
 * .asn file and the student log each row is
 * <pre>
 * long lessonID, long assignedDate, long dueDate, long extendedDueDate, int grade,
 * byte flags (1 completed, 2 locked, 4 redoable, 8 extended, 16 set by evaluation),
 * long completedDate, long attachmentID
 * </pre>
 * and a lesson ID of 0 ends the rows. Dates are midnight times in msec.
 */
public class IPasStudentTableRow {
  private static int COMPLETED = 1, LOCKED = 2, REDOABLE = 4, EXTENDED = 8, SET_BY_EVALUATION = 16;

  private long lessonID;
  private long assignedDate;
  private long dueDate;
  private long extendedDueDate;
  private int grade;
  private int flags;
  private long completedDate;
  private long attachmentID;
  String lessonDesc = "";

  /** Reads the next row, or returns null at the end of the rows. */
  public static IPasStudentTableRow readFromAsnFile(DataInputStream is) throws IOException {
    // The ID is read first, because an ID of 0 is the end mark. No real lesson may use ID 0.
    long id = is.readLong();
    if(id == 0)
      return null;
    IPasStudentTableRow row = new IPasStudentTableRow();
    row.lessonID = id;
    row.assignedDate = is.readLong();
    row.dueDate = is.readLong();
    row.extendedDueDate = is.readLong();
    row.grade = is.readInt();
    // readByte sign-extends, but only bits 0 to 4 are ever tested.
    row.flags = is.readByte();
    row.completedDate = is.readLong();
    row.attachmentID = is.readLong();
    return row;
  }

  public void writeToAsn(DataOutputStream os) throws IOException {
    // Same fields, order and sizes as readFromAsnFile: 8+8+8+8+4+1+8+8 = 53 bytes per row.
    os.writeLong(lessonID);
    os.writeLong(assignedDate);
    os.writeLong(dueDate);
    os.writeLong(extendedDueDate);
    os.writeInt(grade);
    os.writeByte(flags);
    os.writeLong(completedDate);
    os.writeLong(attachmentID);
  }

  /** Takes over what the student did from a row of the student's own log. */
  void copyResults(IPasStudentTableRow done) {
    grade = done.grade;
    // Only COMPLETED and SET_BY_EVALUATION come from the log; LOCKED, REDOABLE and EXTENDED stay
    // as the teacher set them. For example, flags 6 (locked, redoable) with log flags 1 give 7.
    flags = (flags & ~(COMPLETED | SET_BY_EVALUATION)) | (done.flags & (COMPLETED | SET_BY_EVALUATION));
    completedDate = done.completedDate;
    attachmentID = done.attachmentID;
  }

  /** Records a graded assessment of the lesson as this assignment's result. */
  public void setValues(EvaluationDatFile evaluation) {
    grade = evaluation.getGrade();
    completedDate = evaluation.getCreationDate();
    flags |= COMPLETED | SET_BY_EVALUATION;
    // The creation time is the fallback ID. A file name starting with a hex number before its
    // first dot replaces it, e.g. "1a2b.ab12.png" gives 0x1a2b = 6699. No dot or a non-hex stem
    // keeps the fallback.
    attachmentID = evaluation.getCreationTime();
    try {
      String name = evaluation.getFileName();
      attachmentID = Long.parseLong(name.substring(0, name.indexOf('.')), 16);
    } catch(Exception ex) {
    }
  }

  private boolean is(int flag) {
    return (flags & flag) != 0;
  }

  public long getLessonID() {
    return lessonID;
  }

  public long getAssignedDate() {
    return assignedDate;
  }

  public String getAssignedDateStr() {
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(assignedDate));
  }

  public long getDueDate() {
    return dueDate;
  }

  /** The due date that counts: the extended one when the teacher gave more time. */
  public long getExtendedDueDate() {
    // An extension that is not later than the due date is ignored, so the counting date never
    // comes earlier than dueDate.
    return isExtended() && extendedDueDate > dueDate ? extendedDueDate : dueDate;
  }

  public int getGrade() {
    return grade;
  }

  public long getCompletedDate() {
    return completedDate;
  }

  public long getAttachmentID() {
    return attachmentID;
  }

  public boolean isCompleted() {
    return is(COMPLETED);
  }

  public boolean isLocked() {
    return is(LOCKED);
  }

  public boolean isRedoable() {
    return is(REDOABLE);
  }

  public boolean isExtended() {
    return is(EXTENDED);
  }

  public boolean isSetByEvaluation() {
    return is(SET_BY_EVALUATION);
  }

  /** Late: done after the due date that counts, or not done and that date has passed. */
  public boolean isOverdue() {
    // Both sides are day values like the stored dates. An open row due today is therefore not
    // overdue until the next day.
    long day = isCompleted() ? completedDate : Utils.truncateDate(System.currentTimeMillis());
    return day > getExtendedDueDate();
  }

  public boolean hasFutureAssignmentDate() {
    return assignedDate > Utils.truncateDate(System.currentTimeMillis());
  }

  public String makeWavAttachmentName(String ipasID) {
    // An attachment ID of 0 means no attachment, and the name is then null.
    return attachmentID == 0 ? null
        : OnlineFileInfo.makeAssessmentName(ipasID, OnlineFileInfo.STUDENT_ASSESSMENT_WAV, attachmentID);
  }

  public String makePngAttachmentName(String ipasID) {
    return attachmentID == 0 ? null
        : OnlineFileInfo.makeAssessmentName(ipasID, OnlineFileInfo.STUDENT_ASSESSMENT_PNG, attachmentID);
  }
}
