package ipas;

import ipas.commands.components.NavButton;
import ipas.ppt.Cmd3DDrill;
import ipas.ppt.reports.CoordPrinter;
import ipas.ppt.reports.DrillBookPrinter;
import ipas.ppt.reports.ThumbPrinter;
import ipas.ppt.utils.DrillViewer;
import ipas.ppt.utils.SimPlayPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import drasanor.py3dtools.grid.GridMetrics;

/**
 * The steps of PlayerProbe for the 3D plug-in: fill:A|B (the editable text fields showing, in
 * order), row:N and check:N (select a row of the table showing, tick its last column),
 * choose:PATH (the file chooser showing picks PATH), printer:PATH (the printer stand-in writes to
 * PATH), printed (a new print job with pages is in that file). Behind the activation check, on the drill of
 * the running 3D_DRILL command labelled L: cast:L:NAME (the cast member it performs), viewer:L (a DrillViewer plays it; viewed:0,1,2 waits
 * for those counts), sim:L:KEYS (a SimPlayPanel runs it while KEYS are pressed each frame; simmed
 * prints "SIM GRADE g" when its run, or that of the simulator showing, ends), book:L, coords:L,
 * thumbs:L (the printer panel shows). hold:KEYS (each key of KEYS in turn is held 40 ms in the
 * player's window, over and over: the march pad stand-in's cells), lit:IMAGE (a button shows the
 * image file IMAGE), activated (the 3D tools activated for a day, the test's own call).
 */
public class PptProbe {
    static TreeSet<Integer> viewedCounts = new TreeSet<Integer>();
    static NavButton simStart;
    static SimPlayPanel simPanel;
    static JFrame shown;
    /**
     * printed succeeds only when the file has changed since its last success, so each printed step
     * needs a new job.
     */
    static String lastPrint = "";
    static Timer holder;

    static boolean tryStep(String kind, String arg) throws Exception {
        if (kind.equals("fill")) {
            // The -1 keeps trailing empty texts, so "a|" fills two fields with the second left
            // empty.
            String[] texts = arg.split("\\|", -1);
            int n = 0;
            for (Window w : Window.getWindows())
                for (Component c : PlayerProbe.all(w))
                    if (n < texts.length && c instanceof JTextField && c.isShowing() && c.isEnabled()
                            && ((JTextField) c).isEditable()) {
                        ((JTextField) c).setText(texts[n++]);
                        // A key release so listeners that react to typing see the new text.
                        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
                    }
            // Fields are filled in window and tree order; the step is retried until enough of them
            // are showing.
            return n == texts.length;
        }
        if (kind.equals("row") || kind.equals("check")) {
            JTable table = (JTable) showing(JTable.class);
            int row = Integer.parseInt(arg);
            if (table == null || table.getRowCount() <= row)
                return false;
            if (kind.equals("row"))
                table.setRowSelectionInterval(row, row);
            else
                table.setValueAt(Boolean.TRUE, row, table.getColumnCount() - 1);
            return true;
        }
        if (kind.equals("choose")) {
            JFileChooser chooser = (JFileChooser) showing(JFileChooser.class);
            if (chooser == null)
                return false;
            chooser.setSelectedFile(new File(arg));
            chooser.approveSelection();
            return true;
        }
        if (kind.equals("printer")) {
            System.setProperty("printer.file", arg);
            return true;
        }
        if (kind.equals("printed")) {
            File file = new File(System.getProperty("printer.file"));
            String printed = file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
            // Needs at least one page marker.
            if (!printed.contains("%%Page:") || printed.equals(lastPrint))
                return false;
            lastPrint = printed;
            return true;
        }
        if (kind.equals("viewed")) {
            for (String count : arg.split(","))
                if (!viewedCounts.contains(Integer.valueOf(count)))
                    return false;
            System.out.println("VIEWED COUNTS " + viewedCounts);
            return true;
        }
        if (kind.equals("hold")) {
            final String keys = arg;
            final Window window = PlayerProbe.theater();
            // Only one hold runs at a time; a new one replaces it.
            if (holder != null)
                holder.stop();
            holder = new Timer(40, new ActionListener() {
                int next = 0;
                public void actionPerformed(ActionEvent e) {
                    // Keys must be digits and must not be empty. Each tick releases the previous
                    // key and presses the next; for "12", the first tick releases '2' and presses
                    // '1', and the next releases '1' and presses '2'.
                    char last = keys.charAt((next + keys.length() - 1) % keys.length()), key = keys.charAt(next++ % keys.length());
                    window.dispatchEvent(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0 + last - '0', last));
                    window.dispatchEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_0 + key - '0', key));
                }
            });
            holder.start();
            return true;
        }
        if (kind.equals("lit")) {
            for (Window w : Window.getWindows())
                for (Component c : PlayerProbe.all(w))
                    if (c instanceof AbstractButton && c.isShowing() && ((AbstractButton) c).getIcon() instanceof ImageIcon
                            && String.valueOf(((ImageIcon) ((AbstractButton) c).getIcon()).getDescription()).endsWith(arg))
                        return true;
            return false;
        }
        if (kind.equals("simmed")) {
            // Found once. After a sim step, it is the panel that step built.
            if (simPanel == null) {
                simPanel = (SimPlayPanel) showing(SimPlayPanel.class);
                simStart = (NavButton) PlayerProbe.field(simPanel, "startButton");
            }
            // The run has ended when the start button reads "Start" again; the sim step sets it to
            // "Stop".
            if (!simStart.getButtonText().equals("Start"))
                return false;
            System.out.println("SIM GRADE " + ((ipas.articles.Evaluation) PlayerProbe.field(simPanel, "evaluation")).grade);
            return true;
        }
        // The label is arg up to its first colon; the rest is the name or keys.
        String label = arg.indexOf(':') == -1 ? arg : arg.substring(0, arg.indexOf(':'));
        Performance performance = (Performance) PlayerProbe.field(PlayerProbe.theater(), "currentPerformance");
        if (kind.equals("activated")) {
            performance.getCrew().getSecurity().set3DToolsExpiration(1);
            return true;
        }
        Cmd3DDrill drill = (Cmd3DDrill) performance.getDirector().getCommand(label);
        if (kind.equals("cast"))
            return drill.getPerformingCastMember().getName().equals(arg.substring(label.length() + 1));
        // Only one probe frame at a time; the previous one is disposed.
        if (shown != null)
            shown.dispose();
        JFrame frame = shown = new JFrame(kind);
        JPanel panel;
        if (kind.equals("viewer")) {
            final DrillViewer viewer = new DrillViewer(drill.getDrill(), null);
            new Timer(10, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Every 10 ms the viewer's current count is recorded for the viewed step.
                    viewedCounts.add(Integer.valueOf(viewer.getViewerControlPanel().getCount()));
                }
            }).start();
            panel = viewer;
        }
        else if (kind.equals("sim")) {
            // A slow tempo (1.5 s a count) leaves time for the keys between the beats.
            drill.getDrill().fixedTempo = 40;
            simStart = new NavButton("Start", performance.getCrew());
            simPanel = new SimPlayPanel(new GridMetrics(), drill.getDrill(), null, performance, simStart);
            panel = simPanel;
        }
        else if (kind.equals("book"))
            panel = new DrillBookPrinter(frame, drill, "Ann Smith");
        else if (kind.equals("coords"))
            panel = new CoordPrinter(drill, "Ann Smith");
        else if (kind.equals("thumbs"))
            panel = new ThumbPrinter(frame, drill);
        else
            throw new IllegalArgumentException(kind);
        frame.getContentPane().add(panel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        frame.validate();
        if (panel instanceof DrillViewer) {
            ((DrillViewer) panel).start();
            ((DrillViewer) panel).startSim();
        }
        else if (panel instanceof SimPlayPanel) {
            simPanel.start(false);
            simPanel.startSim();
            simStart.setText("Stop");
            final String keys = arg.substring(label.length() + 1);
            new Timer(40, new ActionListener() {
                int next = 0;
                public void actionPerformed(ActionEvent e) {
                    if (keys.length() > 0)
                        simPanel.processUserKeypress(new ActionEvent(this, 0, keys.substring(next++ % keys.length()).substring(0, 1)), 0);
                }
            }).start();
        }
        else
            panel.getClass().getMethod("start").invoke(panel);
        return true;
    }

    /**
     * Oldest window first, unlike findInWindows.
     */
    static Component showing(Class<?> type) {
        for (Window w : Window.getWindows())
            for (Component c : PlayerProbe.all(w))
                if (type.isInstance(c) && c.isShowing())
                    return c;
        return null;
    }
}
