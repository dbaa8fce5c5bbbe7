package drasanor.pitchRecog;

import static org.junit.Assert.assertEquals;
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
import drasanor.pitchRecog.utils.AudioPacket;

/**
 * The microphone path: a tone in a WAV file, heard through the sound card stand-in's capture
 * line (stubs/soundcard), caught by the AudioCatcher.
 */
public class MicrophonePitchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unplugMicrophone() {
        System.clearProperty("soundcard.capture");
    }

    /** Writes a 22050 Hz 16 bit mono WAV file holding a sine tone. */
    static File writeTone(File file, double frequency, double seconds) throws Exception {
        AudioFormat format = new AudioFormat(22050f, 16, 1, true, false);
        int frames = (int)(22050 * seconds);
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            int sample = (int)(8000 * Math.sin(2 * Math.PI * frequency * i / 22050));
            data[2 * i] = (byte)sample;
            data[2 * i + 1] = (byte)(sample >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Plugs in a microphone that hears the file, and finds its line as AudioTech does. */
    static TargetDataLine plugInMicrophone(File wav, AudioCatcher catcher) throws Exception {
        System.setProperty("soundcard.capture", wav.getPath());
        DataLine.Info wanted = new DataLine.Info(TargetDataLine.class, catcher.getAudioFormat());
        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixers.length; i++) {
            Mixer mixer = AudioSystem.getMixer(mixers[i]);
            Line.Info[] lines = mixer.getTargetLineInfo(wanted);
            if (lines.length > 0)
                return (TargetDataLine)mixer.getLine(lines[0]);
        }
        fail("no microphone line");
        return null;
    }

    /** Starts the catcher and collects its packets. */
    static BlockingQueue<AudioPacket> listen(AudioCatcher catcher) {
        final BlockingQueue<AudioPacket> packets = new LinkedBlockingQueue<AudioPacket>();
        catcher.addListener(new AudioCatcherListener() {
            public void audioPacketAvailable(AudioCatcherEvent e) {
                packets.add(e.getAudioPacket());
            }
        });
        catcher.start();
        return packets;
    }

    @Test
    public void catcherHandsOnTheMicrophoneInRealTimePackets() throws Exception {
        AudioCatcher catcher = new AudioCatcher();
        catcher.openLine(plugInMicrophone(writeTone(folder.newFile("a4.wav"), 440, 2), catcher));
        long start = System.nanoTime();
        BlockingQueue<AudioPacket> packets = listen(catcher);
        int crossings = 0, samples = 0, previous = 0;
        for (int n = 0; n < 10; n++) {
            AudioPacket packet = packets.poll(2, TimeUnit.SECONDS);
            short[] sample = packet.getSample();
            assertEquals(1024, packet.getSampleLength());
            for (int i = 0; i < sample.length; i++, samples++) {
                if (previous < 0 && sample[i] >= 0)
                    crossings++;
                previous = sample[i];
            }
        }
        double elapsedMSec = (System.nanoTime() - start) / 1e6;
        catcher.stop();
        assertTrue("10 packets came in " + elapsedMSec + " ms", elapsedMSec > 10 * catcher.getMSecPerSample() * 0.9);
        assertEquals(440.0, crossings * 22050.0 / samples, 5.0);
    }
}
