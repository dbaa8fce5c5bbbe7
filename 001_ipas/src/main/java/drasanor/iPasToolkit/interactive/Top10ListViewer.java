/*
 * Shows a modal dialog that lists the lesson's top-10 entries, each split into rank, name and
 * score. A null lesson gives an empty table and a title with no lesson name.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import drasanor.toolkit.Utils;

/**
 * Shows the top-10 list of a lesson: rank, name and score.
 */
public class Top10ListViewer extends JDialog {

  public Top10ListViewer(Frame frame, LessonListItem lesson) {
    super(frame, "Top 10: " + (lesson == null ? "" : lesson.lessonDesc), true);
    String[] entries = lesson == null ? new String[0] : lesson.getTop10();
    String[][] cells = new String[entries.length][];
    for(int i=0;i<entries.length;i++) {
      // The added ";" guarantees at least two fields, so an entry "Ann" gives name "Ann" and an
      // empty score.
      String[] f = (entries[i] + ";").split(";", -1);
      // The rank comes from the stored order, so the first line read is rank 1.
      cells[i] = new String[] { "" + (i + 1), f[0].trim(), f[1].trim() };
    }
    JTable table = new JTable(cells, new String[] { "Rank", "Name", "Score" });
    // Disabled so the rows cannot be selected or edited.
    table.setEnabled(false);
    JButton close = new JButton("Close");
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel south = new JPanel();
    south.add(close);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setSize(360, 300);
    Utils.centerDialog(frame, this);
  }
}
