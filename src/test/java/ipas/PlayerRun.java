package ipas;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import drasanor.pitchRecog.MicrophonePitchTest;

/**
 * Starts the player in a folder of its own, as it is started from 001_ipas: a copy of its data
 * (lib, Lessons, Docs) in a new JVM working there, driven by PlayerProbe. The microphone hears
 * the WAV file given (the sound card stand-in), silence by default; the loudspeaker plays into
 * speaker.wav and the printer prints into print.ps, in that folder; the march pad stand-in
 * (stubs/standin/marchpad) is offered.
 */
public class PlayerRun {
    public final String output;

    private PlayerRun(String output) {
        this.output = output;
    }

    /** Copies the player's shipped data into the folder. */
    public static File install(File folder) throws Exception {
        // Paths are relative to the test's working folder; the target folder must already exist.
        for (String part : new String[] { "lib", "Lessons", "Docs" }) {
            final Path from = new File("001_ipas", part).toPath();
            final Path to = new File(folder, part).toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                // Files.walk yields each directory before its contents, so every directory is
                // created before its files are copied.
                for (Path p : (Iterable<Path>) paths::iterator)
                    Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder;
    }

    /** Runs the player through the steps; fails with its output unless every step was seen (exit 0). */
    public static PlayerRun run(File folder, File microphone, String... args) throws Exception {
        if (microphone == null)
            microphone = MicrophonePitchTest.writeTone(new File(folder, "silence.wav"), 0, 1);
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        // Surefire's test classpath when run under it, otherwise this JVM's own.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("-Dsoundcard.capture=" + microphone.getAbsolutePath());
        command.add("-Dsoundcard.output=" + new File(folder, "speaker.wav").getAbsolutePath());
        command.add("-Dprinter.file=" + new File(folder, "print.ps").getAbsolutePath());
        command.add("-Djinput.plugins=standin.marchpad.MarchPadEnvironment");
        command.add(PlayerProbe.class.getName());
        for (String arg : args)
            command.add(arg);
        // Working in the folder makes the player's relative paths resolve there; stderr is merged
        // into output.
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
        final InputStream in = process.getInputStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Draining the output keeps the child from blocking on a full pipe.
        Thread reader = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;)
                        out.write(buf, 0, n);
                }
                catch (Exception e) { }
            }
        };
        reader.start();
        // A process killed after 150 s exits non-zero, so the assertion fails with its output.
        if (!process.waitFor(150, TimeUnit.SECONDS))
            process.destroyForcibly();
        process.waitFor();
        reader.join(5000);
        assertEquals(out.toString(), 0, process.exitValue());
        return new PlayerRun(out.toString());
    }
}
