/*
 * Writes a one-second 440 Hz tone to a WAV file and points the soundcard.capture property at it.
 * It then opens the first capture line any mixer offers in the catcher's format and feeds each
 * captured packet to a started pitch detector, whose results are queued. The test takes 37 results
 * and checks three things: they came no faster than the catcher's pace, the tone's results lie
 * within 5 cents of 440 Hz, and the later ones report 0 Hz. A second test checks that a detector
 * stopped right after starting no longer runs.
 */
package drasanor.pitchRecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pitchRecog.events.AudioCatcherEvent;
import drasanor.pitchRecog.events.AudioCatcherListener;
import drasanor.pitchRecog.events.PitchDetectorEvent;
import drasanor.pitchRecog.events.PitchDetectorListener;
import drasanor.pitchRecog.utils.AudioPacket;
import drasanor.pitchRecog.utils.DetectorPacket;

/**
 * The microphone path: a tone in a WAV file, heard through the sound card stand-in's capture
 * line (stubs/soundcard), caught by the AudioCatcher and named by the PitchDetector, as the crew
 * joins them.
 */
public class MicrophonePitchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unplugMicrophone() {
        // Cleared after every test, so that a later test never captures from a file left over from
        // this one.
        System.clearProperty("soundcard.capture");
    }

    /** Writes a 22050 Hz 16 bit mono WAV file holding a sine tone. */
    public static File writeTone(File file, double frequency, double seconds) throws Exception {
        // Signed little-endian samples, 22050 frames per second, one channel; the loop below
        // writes its bytes in that order.
        AudioFormat format = new AudioFormat(22050f, 16, 1, true, false);
        // One second gives 22050 frames of two bytes each, 44100 bytes in all.
        int frames = (int)(22050 * seconds);
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // An amplitude of 8000 keeps the sine well inside the 16-bit range of plus or minus
            // 32767, so nothing clips.
            int sample = (int)(8000 * Math.sin(2 * Math.PI * frequency * i / 22050));
            // The low byte comes first, as the little-endian format needs; each byte cast keeps
            // only the low 8 bits of its value.
            data[2 * i] = (byte)sample;
            data[2 * i + 1] = (byte)(sample >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Plugs in a microphone that hears the file, and finds its line as AudioTech does. */
    public static TargetDataLine plugInMicrophone(File wav, AudioCatcher catcher) throws Exception {
        // The property is set before the mixers are searched and stays set until unplugMicrophone
        // clears it after the test.
        System.setProperty("soundcard.capture", wav.getPath());
        DataLine.Info wanted = new DataLine.Info(TargetDataLine.class, catcher.getAudioFormat());
        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixers.length; i++) {
            Mixer mixer = AudioSystem.getMixer(mixers[i]);
            Line.Info[] lines = mixer.getTargetLineInfo(wanted);
            // The first mixer with a matching line wins, and its first line is returned unopened
            // for the caller to open.
            if (lines.length > 0)
                return (TargetDataLine)mixer.getLine(lines[0]);
        }
        // fail throws, so the return below is never reached; it only gives the method the exit the
        // language demands.
        fail("no microphone line");
        return null;
    }

    /** Starts the catcher and collects its packets. */
    public static BlockingQueue<AudioPacket> listen(AudioCatcher catcher) {
        final BlockingQueue<AudioPacket> packets = new LinkedBlockingQueue<AudioPacket>();
        // The listener is added before start, so no packet can be sent before it is queued; the
        // queue is unbounded, so add never fails for lack of room.
        catcher.addListener(new AudioCatcherListener() {
            public void audioPacketAvailable(AudioCatcherEvent e) {
                packets.add(e.getAudioPacket());
            }
        });
        catcher.start();
        return packets;
    }

    @Test
    public void detectorFindsTheToneHeardAndThenSilence() throws Exception {
        AudioCatcher catcher = new AudioCatcher();
        catcher.openLine(plugInMicrophone(writeTone(folder.newFile("a4.wav"), 440, 1), catcher));
        final PitchDetector detector = new PitchDetector("001_ipas/lib/settings/pitchRecognition.txt");
        final BlockingQueue<DetectorPacket> results = new LinkedBlockingQueue<DetectorPacket>();
        detector.addListener(new PitchDetectorListener() {
            public void frequencyFound(PitchDetectorEvent e) {
                results.add(e.getDetectorPacket());
            }
        });
        // The detector is started and wired to the catcher before listen starts the catcher, so it
        // receives every packet from the first one on.
        detector.start();
        catcher.addListener(new AudioCatcherListener() {
            public void audioPacketAvailable(AudioCatcherEvent e) {
                detector.collectAudioPacket(e.getAudioPacket());
            }
        });
        // The time is taken before the catcher starts, so the elapsed time covers all 37 results.
        long start = System.nanoTime();
        // The queue that listen returns goes unused; the call is made to start the catcher.
        listen(catcher);
        // One second of tone is 21 packets of 1024 samples; the 16 packets after the tone hear
        // only silence.
        DetectorPacket[] found = new DetectorPacket[37];
        for (int n = 0; n < found.length; n++) {
            // Each result may take up to 2 seconds; a null from a timeout fails the test at once.
            found[n] = results.poll(2, TimeUnit.SECONDS);
            assertNotNull("result " + n, found[n]);
        }
        double elapsedMSec = (System.nanoTime() - start) / 1e6;
        catcher.stop();
        detector.stop();
        // The 37 results must take at least nine tenths of 37 times getMSecPerSample, which holds
        // the chain to the catcher's pace.
        assertTrue("37 packets came in " + elapsedMSec + " ms", elapsedMSec > 37 * catcher.getMSecPerSample() * 0.9);
        // Results 20 and 21 go unchecked: 22050 frames fill 21 packets of 1024 with 546 frames
        // left over, so the packets at the tone's end are skipped.
        for (int n = 0; n < 20; n++) {
            assertEquals(DetectorPacket.RESULT_GOOD_RELIABILITY, found[n].getReliability());
            // Cents are 1200 times log2 of the ratio: 441 Hz gives about 3.9 cents and passes,
            // while 442 Hz gives about 7.8 and fails.
            double cents = 1200 * Math.log(found[n].getFrequency() / 440) / Math.log(2);
            assertEquals("cents off 440 Hz in result " + n, 0, cents, 5);
        }
        // From result 22 on, only silence is heard, so each frequency must be exactly 0.
        for (int n = 22; n < found.length; n++)
            assertEquals("silence in result " + n, 0, found[n].getFrequency(), 0);
    }

    /** The analyzers stopped as soon as they start, as a lesson that is left at once stops them. */
    @Test
    public void detectorStoppedRightAfterItsStartStops() throws Exception {
        PitchDetector detector = new PitchDetector("001_ipas/lib/settings/pitchRecognition.txt");
        detector.start();
        detector.stop();
        // The pause gives the detector's work time to end before isRunning is checked.
        Thread.sleep(500);
        assertTrue("still running after stop", !detector.isRunning());
    }
}
