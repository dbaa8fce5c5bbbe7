/*
 * Acts as a scripted user inside the player's own JVM. main may first write licensing settings,
 * then starts a dialog-answering daemon and launches IPas. It then passes each step argument to
 * waitFor, which polls tryStep on the event thread every 200 ms for up to 20 s. tryStep splits the
 * step at its first colon and either checks what is showing or acts on the UI, finding components
 * by walking window trees and reading private fields by reflection. Kinds it does not know go to
 * PptProbe. Printed lines and exit code 2 on a failed step tell the parent process the outcome.
 */
package ipas;

import ipas.commands.components.NavButton;
import ipas.crew.Crew;
import ipas.crew.Security;
import ipas.fingering.FingeringDisplay;
import ipas.mainPanels.LogoPanel;
import ipas.mainPanels.SmallTunerPanel;
import ipas.mainPanels.SpeakerPanel;
import ipas.mainPanels.Stage;
import ipas.mainPanels.TimerPanel;
import ipas.mainPanels.TitlePanel;
import ipas.performers.PerformerProfile;
import ipas.performers.PerformerProfileList;
import ipas.performers.Performers;
import ipas.settings.Settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Runs the player in its working folder (the child JVM that PlayerRun starts) and drives it
 * through its own windows: "licensed" first puts the folder's settings in the licensed state
 * (all restrictions on; "licensed-print" lifts the print restriction) the way the program itself
 * does, then IPas starts and each step argument
 * waits for what the window shows or clicks what a user would. Message dialogs are printed
 * ("DIALOG text") and answered with their first button. Exit 0 when every step was seen.
 */
public class PlayerProbe {
    /**
     * Dialogs already printed and answered. The click is only queued, so a dialog can still be
     * showing on the next 200 ms pass; this set keeps it from being reported and answered twice.
     */
    static Set<Window> seenDialogs = new HashSet<Window>();
    /**
     * Every dialog message seen during the run, kept so a later dialog:T step can match a dialog
     * closed long before. Both this and seenDialogs are touched only from code run on the event
     * thread.
     */
    static Vector<String> dialogMessages = new Vector<String>();

    public static void main(String[] args) throws Exception {
        // Index of the first step argument. It becomes 1 when args[0] is a licensing word, so that
        // word is never run as a step.
        int first = 0;
        // Any argument starting with licensed counts, for example licensed, licensed-print or
        // licensed-new.
        if (args.length > 0 && args[0].startsWith("licensed")) {
            Settings settings = new Settings(Constants.APPLICATION_SETTINGS_PATH, Constants.APPLICATION_INIT_PATH);
            settings.setLine("Licensing", "Security", "00000000");
            settings.setLine("Licensing", "Restrictions", "11111111");
            // The License preference is false only for licensed-new and true for the other
            // licensing words.
            settings.setBoolLine("Preferences", "License", !args[0].equals("licensed-new"));
            Security security = new Security(null, null, settings);
            if (args[0].equals("licensed-print"))
                security.setRestriction(Settings.PRINT_RESTRICTION, '0');
            security.setLicenseValid();
            // Saved before IPas.main runs, so the program starts with these licensing settings
            // already in its folder.
            settings.save();
            first = 1;
        }
        // Started before IPas.main so a dialog shown during start-up is already answered and
        // recorded.
        watchDialogs();
        // The first step copes with start-up time: tryStep returns false until a Theater frame is
        // showing, so waitFor keeps polling.
        IPas.main(new String[0]);
        for (int i = first; i < args.length; i++) {
            // A failed step prints the texts still showing, skips every later step and ends with
            // exit code 2.
            if (!waitFor(args[i])) {
                System.out.println("STEP FAILED " + args[i]);
                System.out.println("SHOWING " + showingTexts());
                System.exit(2);
            }
            System.out.println("STEP OK " + args[i]);
            // After a quit the program ends itself once it has shut down.
            if (args[i].equals("quit"))
                Thread.sleep(60000);
        }
        System.exit(0);
    }

    /** Prints each message dialog and answers it with its first button. */
    static void watchDialogs() {
        // Endless poll: every 200 ms it runs answerDialogs on the event thread and waits for it to
        // finish. Any exception, including an interrupted sleep, is dropped and the loop goes on.
        Thread t = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(200);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() { answerDialogs(); }
                        });
                    }
                    catch (Exception e) { }
                }
            }
        };
        // Daemon, so this endless loop never by itself keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    static void answerDialogs() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Skips non-dialogs, hidden dialogs and dialogs already answered. A dialog without a
            // JOptionPane is left alone for the click and type steps.
            if (!(windows[i] instanceof Dialog) || !windows[i].isShowing() || seenDialogs.contains(windows[i]))
                continue;
            // With null text, find takes the first JOptionPane in tree order without checking that
            // it is showing.
            final JOptionPane pane = (JOptionPane) find(windows[i], JOptionPane.class, null);
            if (pane == null)
                continue;
            seenDialogs.add(windows[i]);
            // String.valueOf copes with a null or non-string message. A message "Saved.\nDone." is
            // kept as "Saved. Done.".
            dialogMessages.add(String.valueOf(pane.getMessage()).replace('\n', ' '));
            System.out.println("DIALOG " + dialogMessages.lastElement());
            final AbstractButton button = (AbstractButton) find(pane, AbstractButton.class, null);
            // Queued with invokeLater so the click runs after this scan returns and the watcher's
            // invokeAndWait is released. A pane with no button is recorded but not clicked.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { if (button != null) button.doClick(); }
            });
        }
    }

    /** Waits up to 20 s for one step. */
    static boolean waitFor(final String step) throws Exception {
        // Each attempt runs on the event thread with a 200 ms pause between attempts, so at most
        // about 100 tries fit in the 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // One-element array so the anonymous Runnable can hand back its result. An exception
            // in tryStep is printed and counts as not done, so the step is simply tried again.
            final boolean[] done = new boolean[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try { done[0] = tryStep(step); }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });
            if (done[0])
                return true;
            Thread.sleep(200);
        }
        return false;
    }

    /**
     * Steps: title:T (the stage title), text:T (a label, text field or page holding T),
     * click:T (a button), select:T (a list entry or table row), type:T (T typed into the first
     * text field of the newest dialog), frame:T (the window title holds T),
     * window:T (a window with title T), logo (click the logo), icon (a picture on the stage),
     * backdrop (the stage backdrop set), analyzers (start them), tuner:T (the small tuner
     * title), performer:Name:Instrument[:StudentID:Password] (add, save, read back),
     * fingering (a fingering shown), speaker and timer (their panels shown), preference:P (set a
     * preference on), dialog:T (a message dialog holding T was answered), played:S (the
     * loudspeaker's file holds S seconds of sound), printed (the printer's file is complete),
     * quit (the program ends as on the window's close).
     */
    static boolean tryStep(String step) throws Exception {
        // Split only at the first colon, so the argument may hold colons: performer:Name:Flute
        // gives kind performer and arg Name:Flute. A step with no colon gets an empty arg.
        int colon = step.indexOf(':');
        String kind = colon == -1 ? step : step.substring(0, colon);
        final String arg = colon == -1 ? "" : step.substring(colon + 1);
        // Every step waits for a showing Theater; before one shows, each attempt returns false.
        Theater theater = theater();
        if (theater == null || !theater.isShowing())
            return false;
        if (kind.equals("title")) {
            // Takes the first TitlePanel, then its first JLabel, and needs the label text to equal
            // arg exactly.
            JLabel title = (JLabel) find(find(theater, TitlePanel.class, null), JLabel.class, null);
            return title != null && arg.equals(title.getText());
        }
        if (kind.equals("text"))
            return findInWindows(JLabel.class, arg) != null || findInWindows(JTextComponent.class, arg) != null;
        if (kind.equals("click")) {
            // A disabled button counts as not ready, so polling goes on until it is enabled. The
            // click is queued because tryStep already runs inside invokeAndWait, and the step
            // reports done once the click is queued, not once its action has finished.
            final AbstractButton button = (AbstractButton) findInWindows(AbstractButton.class, arg);
            if (button == null || !button.isEnabled())
                return false;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { button.doClick(); }
            });
            return true;
        }
        if (kind.equals("type")) {
            Window[] windows = Window.getWindows();
            // Walks from the end of Window.getWindows and fills the first editable text component
            // of the first showing dialog found.
            for (int i = windows.length - 1; i >= 0; i--)
                if (windows[i] instanceof Dialog && windows[i].isShowing())
                    for (Component c : all(windows[i]))
                        if (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) {
                            ((JTextComponent) c).setText(arg);
                            return true;
                        }
            return false;
        }
        if (kind.equals("played"))  // 16 bit mono at 22050 Hz after a 44 byte header
            return new File(System.getProperty("soundcard.output")).length() >= 44 + 44100 * Double.parseDouble(arg);
        if (kind.equals("printed")) {
            File printed = new File(System.getProperty("printer.file"));
            // ISO-8859-1 maps every byte to one char, so any file content decodes, and the %%EOF
            // marker is found wherever it sits.
            return printed.exists() && new String(Files.readAllBytes(printed.toPath()), "ISO-8859-1").contains("%%EOF");
        }
        if (kind.equals("select")) {
            // findInWindows has already made sure some row's first column equals arg. Each equal
            // row is selected in turn, so the last one stays selected. A single synthetic click at
            // 0,0 is then sent for listeners that react to clicks.
            JTable table = (JTable) findInWindows(JTable.class, arg);
            if (table != null) {
                for (int i = 0; i < table.getRowCount(); i++)
                    if (String.valueOf(table.getValueAt(i, 0)).trim().equals(arg))
                        table.setRowSelectionInterval(i, i);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                return true;
            }
            // A list only gets its selection, with no click event; as with tables, the last equal
            // entry stays selected.
            JList list = (JList) findInWindows(JList.class, arg);
            if (list == null)
                return false;
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (String.valueOf(list.getModel().getElementAt(i)).trim().equals(arg))
                    list.setSelectedIndex(i);
            return true;
        }
        // Checks only the main window's title, and only by substring.
        if (kind.equals("frame"))
            return theater.getTitle().indexOf(arg) != -1;
        if (kind.equals("window")) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i].isShowing() && windows[i] instanceof Dialog && arg.equals(((Dialog) windows[i]).getTitle()))
                    return true;
            return false;
        }
        if (kind.equals("logo")) {
            // Queued like a click; the step reports done without waiting for showLogoAction to
            // run.
            final LogoPanel logo = (LogoPanel) find(theater, LogoPanel.class, null);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { logo.showLogoAction(); }
            });
            return true;
        }
        if (kind.equals("dialog")) {
            // Searches every message recorded since start, so a dialog answered earlier still
            // satisfies this step.
            for (int i = 0; i < dialogMessages.size(); i++)
                if (dialogMessages.elementAt(i).indexOf(arg) != -1)
                    return true;
            return false;
        }
        if (kind.equals("fingering")) {
            Component display = find(theater, FingeringDisplay.class, null);
            // A non-null value in the display's private fingering field, while the display is
            // showing, counts as a fingering shown.
            return display != null && display.isShowing() && field(display, "fingering") != null;
        }
        if (kind.equals("speaker") || kind.equals("timer")) {
            Component panel = find(theater, kind.equals("timer") ? TimerPanel.class : SpeakerPanel.class, null);
            return panel != null && panel.isShowing();
        }
        // Used only by icon and backdrop. When no Stage is found, all(null) gives an empty list,
        // so icon returns false.
        Stage stage = (Stage) find(theater, Stage.class, null);
        if (kind.equals("icon")) {
            for (Component c : all(stage))
                if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getIcon() != null)
                    return true;
            return false;
        }
        if (kind.equals("backdrop"))
            return stage != null && field(stage.getBackdropPanel(), "backdropImage") != null;
        // The Theater's private crew field, which preference and analyzers act on directly from
        // the event thread.
        Crew crew = (Crew) field(theater, "crew");
        if (kind.equals("preference")) {
            // arg is the preference name; the value set is always true, and the step reports done
            // at once.
            crew.getClerk().setPreference(arg, true);
            return true;
        }
        if (kind.equals("analyzers")) {
            crew.startAnalyzers();
            return true;
        }
        if (kind.equals("tuner")) {
            SmallTunerPanel tuner = (SmallTunerPanel) find(theater, SmallTunerPanel.class, null);
            // Needs the small tuner showing with a title equal to arg.
            return tuner.isShowing() && arg.equals(tuner.getTitle());
        }
        if (kind.equals("performer")) {
            // Adds and saves the profile, then reads USERS_FILE_PATH into a fresh list, so the
            // soloist is the profile read back from the file rather than the one built here.
            Performers performers = (Performers) field(theater, "performers");
            PerformerProfileList list = performers.getPerformerList();
            PerformerProfile added = new PerformerProfile(list);
            // fields[0] and fields[1] are name and instrument. StudentID and Password are set only
            // for exactly four fields, so a third field alone is ignored.
            String[] fields = arg.split(":");
            added.setName(fields[0]);
            added.setInstrumentName(fields[1]);
            if (fields.length == 4) {
                added.setStudentID(fields[2]);
                added.setPassword(fields[3]);
            }
            list.addElement(added);
            list.save();
            PerformerProfileList reread = new PerformerProfileList(Constants.USERS_FILE_PATH, list.getInstruments());
            PerformerProfile back = (PerformerProfile) reread.lastElement();
            performers.setSoloist(back);
            // Prints the reread profile and the reread list's size for the parent process to
            // check.
            System.out.println("PERFORMER " + back + " of " + reread.size());
            return true;
        }
        if (kind.equals("quit")) {
            // Sends WINDOW_CLOSING as the close box would; theater() is looked up again when the
            // queued event runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { theater().dispatchEvent(new java.awt.event.WindowEvent(theater(), java.awt.event.WindowEvent.WINDOW_CLOSING)); }
            });
            return true;
        }
        // Unknown kinds go to PptProbe, whose answer becomes this step's result.
        return PptProbe.tryStep(kind, arg);
    }

    /**
     * The first Frame that is a Theater, or null before one exists.
     */
    static Theater theater() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof Theater)
                return (Theater) frames[i];
        return null;
    }

    /**
     * Looks only at fields declared on the object's exact class, not its superclasses. A missing
     * name throws, which waitFor prints before retrying.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Depth-first with each parent before its children, so find returns the outermost, earliest
     * match. A null root gives an empty list.
     */
    static Vector<Component> all(Component root) {
        Vector<Component> found = new Vector<Component>();
        if (root == null) return found;
        found.add(root);
        if (root instanceof Container) {
            Component[] children = ((Container) root).getComponents();
            for (int i = 0; i < children.length; i++)
                found.addAll(all(children[i]));
        }
        return found;
    }

    /** The first showing component of the class, holding the text when one is given. */
    static Component find(Component root, Class<?> type, String text) {
        // With null text, showing is not checked and a hidden component can be returned. With
        // text, the component must be showing and hold it.
        for (Component c : all(root))
            if (type.isInstance(c) && (text == null || (c.isShowing() && holds(c, text))))
                return c;
        return null;
    }

    /** Searched from the newest window on, so a dialog's button comes before the window's under it. */
    static Component findInWindows(Class<?> type, String text) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            // Hidden windows are skipped, and the match found nearest the end of the array wins.
            Component c = windows[i].isShowing() ? find(windows[i], type, text) : null;
            if (c != null)
                return c;
        }
        return null;
    }

    static boolean holds(Component c, String text) {
        // NavButton is checked first and compared by getButtonText, not getText.
        if (c instanceof NavButton)
            return text.equals(((NavButton) c).getButtonText());
        if (c instanceof AbstractButton)
            return text.equals(((AbstractButton) c).getText().trim());
        if (c instanceof JLabel)
            return String.valueOf(((JLabel) c).getText()).indexOf(text) != -1;
        if (c instanceof JTextComponent) {
            // A page loads in a thread of its own: read it while that thread can't write to it.
            AbstractDocument document = (AbstractDocument) ((JTextComponent) c).getDocument();
            // Taking the read lock means the loading thread cannot write to the page while its
            // text is read.
            document.readLock();
            try { return ((JTextComponent) c).getText().indexOf(text) != -1; }
            finally { document.readUnlock(); }
        }
        if (c instanceof JTable) {
            // Tables and lists match only on a whole, trimmed first-column value or list entry.
            for (int i = 0; i < ((JTable) c).getRowCount(); i++)
                if (String.valueOf(((JTable) c).getValueAt(i, 0)).trim().equals(text))
                    return true;
        }
        if (c instanceof JList) {
            ListModel model = ((JList) c).getModel();
            for (int i = 0; i < model.getSize(); i++)
                if (String.valueOf(model.getElementAt(i)).trim().equals(text))
                    return true;
        }
        return false;
    }

    static String showingTexts() {
        // Gathers each showing NavButton's text in brackets and each showing label's text in
        // quotes, all on one line, for the SHOWING report after a failed step.
        StringBuffer texts = new StringBuffer();
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i].isShowing())
                for (Component c : all(windows[i]))
                    if (c.isShowing() && c instanceof NavButton)
                        texts.append('[').append(((NavButton) c).getButtonText()).append("] ");
                    else if (c.isShowing() && c instanceof JLabel && ((JLabel) c).getText() != null)
                        texts.append('"').append(((JLabel) c).getText()).append("\" ");
        return texts.toString();
    }
}
