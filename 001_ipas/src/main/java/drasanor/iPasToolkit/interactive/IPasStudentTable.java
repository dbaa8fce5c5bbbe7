/*
 * Holds a student's assignment rows as a Swing table model, and gives the grading scheme the count
 * and grade total of the completed rows whenever the data change. buildCurrentStudentLog reads the
 * .asn class file and then takes over newer completed results from the student's own log.
 * writeStudentLog saves every row back in the same row format. sort orders the rows by assigned
 * date, then by the due date that counts, mergeLessonDescriptions fills the lesson column from the
 * installed lessons, and setTable attaches the model to a JTable. No cell is editable through the
 * table.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A student's assignment sheet: the rows the teacher's .asn file gives the student, with what the
 * student has turned in since (the student log, "<iPAS ID>.<serial>.log", rows as in the .asn
 * file), sorted by assigned and due date.
 */
public class IPasStudentTable extends AbstractTableModel {
  public static int STUDENT_EDIT = 1;

  private static String[] columnNames = { "Lesson", "Assigned", "Due", "Grade", "Status", "Details" };
  /**
   * Index in columnNames of "Details", the column that shows the attachment ID and gets its own
   * renderer in setTable.
   */
  private static int DETAILS_COLUMN = 5;

  private Vector rows = new Vector();
  private GradingScheme gradingScheme;
  private boolean top10Enabled;
  private String ipasID;
  private int editMode = STUDENT_EDIT;

  public IPasStudentTable(String ipasID, GradingScheme gradingScheme, boolean top10Enabled,
      IPasStudentTableRow[] rowList) {
    this.ipasID = ipasID;
    this.gradingScheme = gradingScheme;
    this.top10Enabled = top10Enabled;
    for(int i=0;i<rowList.length;i++)
      rows.addElement(rowList[i]);
    // Computed here so the grading scheme matches the starting rows before any change event fires.
    updateResults();
  }

  /**
   * Builds the sheet from the class file <database ID>.asn in the folder, with the results of
   * the student's log there taken over where the teacher's copy does not have them yet.
   */
  public static IPasStudentTable buildCurrentStudentLog(String localPath, StudentRosterItem student,
      String sn) throws IOException {
    AssignmentFile asn = new AssignmentFile(localPath + student.getDataBaseID() + ".asn", student.getIPasID());
    IPasStudentTable table = new IPasStudentTable(student.getIPasID(), asn.getGradingScheme(),
        asn.isTop10Enabled(), asn.getStudentAsnInfo());
    // The whole name is lowercased, so ID "AB12" with serial "7" looks for "ab12.7.log". The
    // folder path is joined by plain concatenation, so it must end with a separator.
    File log = new File(localPath + (student.getIPasID() + "." + sn + ".log").toLowerCase());
    if(log.exists()) {
      DataInputStream is = new DataInputStream(new FileInputStream(log));
      try {
        IPasStudentTableRow done;
        // readFromAsnFile returns null at the zero lesson ID that ends the rows; a log lacking
        // that mark ends in an IOException thrown out of this method.
        while((done = IPasStudentTableRow.readFromAsnFile(is)) != null) {
          IPasStudentTableRow row = table.find(done.getLessonID());
          // A log row is copied only if its lesson is still on the sheet and not locked, the log
          // row is completed, and the sheet row is either not done or was done earlier. Example:
          // sheet done on day 10 and log done on day 12 means the log result is copied; on equal
          // dates the sheet result is kept.
          if(row != null && !row.isLocked() && done.isCompleted()
              && (!row.isCompleted() || done.getCompletedDate() > row.getCompletedDate()))
            row.copyResults(done);
        }
      } finally {
        // Closed even when a read throws partway.
        is.close();
      }
      // Only the grading scheme is refreshed here; no listeners are notified.
      table.updateResults();
    }
    return table;
  }

  /** Writes the student log: every row, then the end mark. */
  public void writeStudentLog(String fileName) throws IOException {
    DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
    try {
      for(int i=0;i<rows.size();i++)
        getRowAt(i).writeToAsn(os);
      // The zero long is the end mark that readFromAsnFile stops at, so a sheet with no rows still
      // reads back as empty.
      os.writeLong(0);
    } finally {
      os.close();
    }
  }

  private void updateResults() {
    // Only completed rows count. For example, grades 80 and 90 done plus one row to do gives
    // setResults(2, 170).
    int count = 0, total = 0;
    for(int i=0;i<rows.size();i++)
      if(getRowAt(i).isCompleted()) {
        count++;
        total += getRowAt(i).getGrade();
      }
    gradingScheme.setResults(count, total);
  }

  /**
   * Overridden so every full refresh recalculates the grading results before listeners redraw.
   */
  public void fireTableDataChanged() {
    updateResults();
    super.fireTableDataChanged();
  }

  public void mergeLessonDescriptions(LessonList lessons) {
    for(int i=0;i<rows.size();i++) {
      LessonListItem lesson = lessons.findLesson(getRowAt(i).getLessonID());
      // A lesson missing from the installed list gets placeholder text, such as "Lesson 10023 (not
      // installed)".
      getRowAt(i).lessonDesc = lesson == null ? "Lesson " + getRowAt(i).getLessonID() + " (not installed)"
          : lesson.lessonDesc;
    }
  }

  public void setEditMode(int mode) {
    editMode = mode;
  }

  /**
   * Shows the sheet in the table, with the details column drawn by a DetailIconCellRenderer and,
   * when given, the other columns by the renderer.
   */
  public void setTable(JTable table, IPasLibrarian librarian, TableCellRenderer renderer) {
    // The model is set before the renderers because, on a table that builds its columns from its
    // model, setting the model replaces the columns and would drop renderers set earlier.
    table.setModel(this);
    for(int i=0;i<getColumnCount();i++) {
      // When renderer is null, the other columns keep the table's default renderers.
      if(i == DETAILS_COLUMN)
        table.getColumnModel().getColumn(i).setCellRenderer(new DetailIconCellRenderer(this, librarian));
      else if(renderer != null)
        table.getColumnModel().getColumn(i).setCellRenderer(renderer);
    }
  }

  public GradingScheme getGradingScheme() {
    return gradingScheme;
  }

  public boolean isTop10Enabled() {
    return top10Enabled;
  }

  public String getIPasID() {
    return ipasID;
  }

  public IPasStudentTableRow getRowAt(int row) {
    return (IPasStudentTableRow) rows.elementAt(row);
  }

  public int indexOf(long lessonID) {
    for(int i=0;i<rows.size();i++)
      if(getRowAt(i).getLessonID() == lessonID)
        return i;
    // -1 when no row has the lesson; otherwise the first matching row is returned.
    return -1;
  }

  public IPasStudentTableRow find(long lessonID) {
    int i = indexOf(lessonID);
    return i == -1 ? null : getRowAt(i);
  }

  /** Orders the rows by assigned date, then due date. */
  public void sort() {
    // Collections.sort is stable, so rows with equal assigned and due dates keep their previous
    // order.
    Collections.sort(rows, new Comparator() {
      public int compare(Object a, Object b) {
        IPasStudentTableRow x = (IPasStudentTableRow) a, y = (IPasStudentTableRow) b;
        if(x.getAssignedDate() != y.getAssignedDate())
          return x.getAssignedDate() < y.getAssignedDate() ? -1 : 1;
        return x.getExtendedDueDate() < y.getExtendedDueDate() ? -1
            : x.getExtendedDueDate() == y.getExtendedDueDate() ? 0 : 1;
      }
    });
    // Calls the superclass method directly because reordering rows does not change the grading
    // results.
    super.fireTableDataChanged();
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /** The state of a row in words. */
  public static String getStatus(IPasStudentTableRow row) {
    if(row.isLocked())
      return "Locked";
    if(row.hasFutureAssignmentDate())
      return "Not yet assigned";
    String status = row.isCompleted() ? "Done" : "To do";
    if(row.isRedoable())
      status += ", redo";
    if(row.isExtended())
      status += ", extended";
    if(row.isOverdue())
      status += ", overdue";
    return status;
  }

  public Object getValueAt(int rowIndex, int column) {
    IPasStudentTableRow row = getRowAt(rowIndex);
    DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
    switch(column) {
      case 0: return row.lessonDesc;
      case 1: return row.getAssignedDateStr();
      // The due column shows the due date that counts, in short format; the assigned column uses
      // the row's own medium format.
      case 2: return date.format(new Date(row.getExtendedDueDate()));
      // Left blank for rows not done, so an unset grade is not shown as a percentage.
      case 3: return row.isCompleted() ? row.getGrade() + "%" : "";
      case 4: return getStatus(row);
      // The details column returns the attachment ID as a Long for its renderer. A row with ID 0
      // makes no attachment names.
      default: return new Long(row.getAttachmentID());
    }
  }
}
