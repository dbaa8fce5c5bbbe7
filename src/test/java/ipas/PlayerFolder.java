package ipas;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import drasanor.toolkit.IniFile;
import ipas.commands.components.NavButton;
import ipas.crew.Clerk;
import ipas.crew.Security;
import ipas.settings.Settings;

/**
 * Runs the lesson player as it runs for a user: in a JVM of its own whose working folder holds a
 * copy of the shipped data (001_ipas/lib, Lessons, Docs) with a startup script of the test's
 * choosing. The test's scenario runs in that JVM (a static method taking String[]), puts the
 * folder in the licensed state through the program's own calls, opens the Theater and works its
 * panels; it fails by throwing.
 */
public class PlayerFolder {
    /** Parent side: the player's data copied into dir (PlayerRun.install), with startup.scp holding the script. */
    public static File prepare(File dir, String startupScript) throws Exception {
        PlayerRun.install(dir);
        write(new File(dir, Constants.STARTUP_SCRIPT_PATH), startupScript);
        return dir;
    }

    /** Parent side: runs scenario.method(args) in the folder; fails with its output unless it passes. */
    public static void run(File dir, Class<?> scenario, String method, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        // The child runs on the same Java installation as the test.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        // Uses Maven Surefire's test class path when that property is set, otherwise this JVM's
        // own class path.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        // Relative to the child's working folder: the microphone is read from one file and the
        // speaker is written to another.
        command.add("-Dsoundcard.capture=lib/soundcard/microphone.wav");
        command.add("-Dsoundcard.output=lib/temp/speaker.wav");
        command.add(PlayerFolder.class.getName());
        command.add(scenario.getName());
        command.add(method);
        for (String a : args) command.add(a);
        // The speaker file's folder must exist before the child starts.
        new File(dir, "lib/temp").mkdirs();
        File log = new File(dir, "scenario.log");
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(log).start();
        // A child still running after 150 s is killed and counted as exit -1, so the assertion
        // fails with its log.
        boolean ended = process.waitFor(150, TimeUnit.SECONDS);
        if (!ended) process.destroyForcibly().waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
        // The child's whole output is the failure message.
        assertEquals(output, 0, ended ? process.exitValue() : -1);
    }

    /** Child side: runs the scenario named by the arguments and ends the JVM with its result. */
    public static void main(String[] args) {
        int result = 1;
        try {
            // args[0] is the class and args[1] the method; the rest are passed on. Fewer than two
            // arguments throws and exits with 1.
            String[] rest = new String[args.length - 2];
            System.arraycopy(args, 2, rest, 0, rest.length);
            Method m = Class.forName(args[0]).getMethod(args[1], String[].class);
            // Cast to Object so the array goes in as the single String[] argument instead of being
            // spread as varargs.
            m.invoke(null, (Object) rest);
            result = 0;
        }
        catch (Throwable t) {
            (t.getCause() != null ? t.getCause() : t).printStackTrace();
        }
        // Exits explicitly, because the open windows' event thread would otherwise keep the JVM
        // alive.
        System.exit(result);
    }

    /**
     * Child side: the settings in the licensed state through the program's own Security calls (no
     * key is shipped), the licence text accepted and sound effects off; every restriction stays on
     * but the given ones.
     */
    public static Clerk license(int... liftedRestrictions) {
        Settings settings = new Settings(Constants.APPLICATION_SETTINGS_PATH, Constants.APPLICATION_INIT_PATH);
        // Written before Clerk and Security are built from these settings.
        settings.setLine("Licensing", "Security", "00000000");
        Clerk clerk = new Clerk(settings);
        clerk.setPreference("License", true);
        clerk.setPreference("SoundEffects", false);
        Security security = new Security(null, null, settings);
        // Each listed restriction is set to '0'; all others keep their settings.
        for (int r : liftedRestrictions)
            security.setRestriction(r, '0');
        security.setLicenseValid();
        return clerk;
    }

    /** Child side: waits for a message dialog holding the text and answers it with its first button. */
    public static void answer(String text) {
        final JOptionPane[] pane = new JOptionPane[1];
        // A one-element array lets the lambda store the pane it found.
        until("message " + text, () -> (pane[0] = find(JOptionPane.class)) != null
            && String.valueOf(pane[0].getMessage()).contains(text));
        final AbstractButton first = find(pane[0], AbstractButton.class);
        // Clicked later on the event thread, so this thread can go on polling.
        SwingUtilities.invokeLater(first::doClick);
        // Waits for the pane to close, so the next step can't find the same dialog again.
        until("message " + text + " answered", () -> !pane[0].isShowing());
    }

    /** Child side: points a section of the server settings (dat2.cmp) at a host of this machine. */
    public static void pointServer(String section, String host) throws IOException {
        IniFile params = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
        params.setLine(section, "H", host);
        params.save();
    }

    /** Child side: opens the player window as IPas does and waits for the startup script's first panel. */
    public static Theater open(Class<? extends Component> firstPanel) throws Exception {
        // Set before the Theater is built, so its components are created with this look and feel.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        final Theater[] theater = new Theater[1];
        // invokeAndWait returns only after the window has been built and shown on the event
        // thread.
        SwingUtilities.invokeAndWait(() -> {
            theater[0] = new Theater();
            theater[0].setSize(1024, 768);
            theater[0].setVisible(true);
        });
        await(firstPanel);
        return theater[0];
    }

    /** The first showing component of that type in any window, or null. */
    public static <T extends Component> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends Component> T find(Component c, Class<T> type) {
        // A hidden component is skipped along with all of its children.
        if (!c.isShowing()) return null;
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    public static <T extends Component> T await(final Class<T> type) {
        until(type.getSimpleName() + " shown", () -> find(type) != null);
        return find(type);
    }

    /** The showing button with that text, waited for. */
    public static AbstractButton button(final String text) {
        final AbstractButton[] found = new AbstractButton[1];
        until("button " + text, () -> {
            for (Window w : Window.getWindows())
                if ((found[0] = button(w, text)) != null) return true;
            return false;
        });
        return found[0];
    }

    private static AbstractButton button(Component c, String text) {
        if (!c.isShowing()) return null;
        // A NavButton's label is compared through getButtonText.
        if (c instanceof AbstractButton && text.equals(c instanceof NavButton
                ? ((NavButton) c).getButtonText() : ((AbstractButton) c).getText()))
            return (AbstractButton) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the button with that text on the event thread, without waiting for what it starts. */
    public static void click(String text) {
        final AbstractButton b = button(text);
        // Waits until the button is enabled, since a click on a disabled button would be lost.
        until(text + " enabled", b::isEnabled);
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void on(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A private field of the program's object, read as the panel holds it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched in
        // turn.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            }
            catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    public static void until(String what, BooleanSupplier condition) {
        // Polls every 100 ms for up to 40 s.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) return;
                Thread.sleep(100);
            }
            catch (InterruptedException e) { break; }
            catch (RuntimeException e) { }
        }
        // The failure lists every showing window with its dialog messages and the ipas panels it
        // holds.
        StringBuilder showing = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                showing.append(" [").append(w.getClass().getSimpleName()).append(": ").append(text(w)).append(']');
        throw new AssertionError("timed out waiting for " + what + "; showing" + showing);
    }

    private static String text(Component c) {
        if (!c.isShowing()) return "";
        if (c instanceof JOptionPane) return "message " + ((JOptionPane) c).getMessage() + ' ';
        // An ipas panel is named by its class and not searched further.
        if (c instanceof javax.swing.JPanel && c.getClass().getName().startsWith("ipas."))
            return c.getClass().getSimpleName() + ' ';
        String texts = "";
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                texts += text(child);
        return texts;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
