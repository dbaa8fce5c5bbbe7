package drasanor.iPasToolkit.interactive;

import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTextPane;

import com.pridarel.j2printerworks.J2FlowPrinter;
import com.pridarel.j2printerworks.J2TextPrinter;

/**
 * The grade report of a student: the name, the grade average, then a line per assignment with
 * its lesson, due date, grade and status.
 */
public class StudentReport {

  /** @param font the report's font, null for a plain 11-point monospaced one */
  public static J2FlowPrinter generateReport(IPasStudentTable table, String studentName, Font font) {
    DateFormat date = DateFormat.getDateInstance(DateFormat.MEDIUM);
    StringBuffer text = new StringBuffer();
    text.append("Student: ").append(studentName).append(" (iPAS ID ").append(table.getIPasID()).append(")\n");
    // The result text reflects the counts set by the table's last updateResults.
    text.append("Your ").append(table.getGradingScheme().getResultStr()).append("\n\n");
    for(int i=0;i<table.getRowCount();i++) {
      IPasStudentTableRow row = table.getRowAt(i);
      // Column 0 is the description set by mergeLessonDescriptions, and it is empty until that
      // runs.
      text.append(table.getValueAt(i, 0)).append("\n    due ")
          .append(date.format(new Date(row.getExtendedDueDate())))
          .append(row.isCompleted() ? "    grade " + row.getGrade() + "%" : "")
          .append("    ").append(IPasStudentTable.getStatus(row)).append("\n");
    }
    JTextPane pane = new JTextPane();
    // With no font given, a monospaced one keeps the indented lines lined up.
    pane.setFont(font == null ? new Font("Monospaced", Font.PLAIN, 11) : font);
    pane.setText(text.toString());
    J2TextPrinter printer = new J2TextPrinter();
    printer.setPane(pane);
    return new J2FlowPrinter(printer);
  }
}
