/*
 * Checks the wave recorder and players by their output. The first test records a 440 Hz tone
 * caught from the microphone into a take and plays the take back at volume 50. It then checks,
 * from the speaker WAV file, the tone's frequency by counting zero crossings and its peak level.
 * The second test checks the RIFF size field of a take, and the third restarts wave-sync music
 * mid-play and expects it to reach FINISHED without errors. heard() decodes the speaker file, and
 * waitFor() drains listener state queues.
 */
package drasanor.iPasToolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pitchRecog.AudioCatcher;
import drasanor.pitchRecog.MicrophonePitchTest;
import drasanor.pitchRecog.events.AudioCatcherEvent;
import drasanor.pitchRecog.events.AudioCatcherListener;
import drasanor.pitchRecog.utils.AudioPacket;

/**
 * A recording from the microphone played back through the sound card stand-in's loudspeaker,
 * which plays into a WAV file (16 bit mono 22050 Hz, silence left out).
 */
public class SpeakerPlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File speaker;

    @Before
    public void plugInSpeaker() {
        speaker = new File(folder.getRoot(), "speaker.wav");
        // The soundcard.output property sends playback into speaker.wav under the test's temporary
        // folder.
        System.setProperty("soundcard.output", speaker.getPath());
    }

    @After
    public void unplug() {
        // Both sound card properties are cleared, so no test leaves its output or capture setting
        // behind for the next.
        System.clearProperty("soundcard.output");
        System.clearProperty("soundcard.capture");
    }

    /** The speaker file's samples. */
    private short[] heard() throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(speaker);
        // The speaker file must be 16-bit signed little-endian mono at 22050 Hz, matched by
        // comparing format strings.
        assertEquals(new AudioFormat(22050f, 16, 1, true, false).toString(), in.getFormat().toString());
        // Sized at two bytes per 16-bit mono frame. The loop keeps reading because one read may
        // return fewer bytes than asked.
        byte[] data = new byte[(int)in.getFrameLength() * 2];
        int n = 0, got;
        while (n < data.length && (got = in.read(data, n, data.length - n)) > 0)
            n += got;
        in.close();
        short[] samples = new short[n / 2];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short)((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
        return samples;
    }

    /**
     * Each poll waits up to 10 seconds, and states other than the one sought are consumed and
     * dropped. The method returns -1 once a poll times out, so the callers' assertEquals fails
     * instead of hanging.
     */
    private static int waitFor(BlockingQueue<Integer> states, int state) throws InterruptedException {
        Integer next;
        while ((next = states.poll(10, TimeUnit.SECONDS)) != null)
            if (next.intValue() == state)
                return state;
        return -1;
    }

    @Test
    public void recordingFromTheMicrophonePlaysBack() throws Exception {
        AudioCatcher catcher = new AudioCatcher();
        // The catcher reads from a 440 Hz tone file through MicrophonePitchTest's helpers.
        catcher.openLine(MicrophonePitchTest.plugInMicrophone(
                MicrophonePitchTest.writeTone(folder.newFile("a4.wav"), 440, 1), catcher));
        final WaveFileRecorder recorder = new WaveFileRecorder();
        final BlockingQueue<Integer> recorderStates = new LinkedBlockingQueue<Integer>();
        recorder.addListener(new WaveRecorderListener() {
            public void stateChanged(WaveRecorderEvent e) {
                recorderStates.add(new Integer(e.getState()));
            }
        });
        File take = new File(folder.getRoot(), "take.wav");
        // The take is named without an extension; the test later opens the recording as take.wav.
        recorder.setRecordFile(catcher.getAudioFormat(), new File(folder.getRoot(), "take").getPath());
        recorder.record();
        assertEquals(4, waitFor(recorderStates, 4));   // recording
        catcher.addListener(new AudioCatcherListener() {
            public void audioPacketAvailable(AudioCatcherEvent e) {
                // Every packet's low-res sample is passed to the recorder, which is already
                // recording at this point.
                recorder.collectSample(e.getAudioPacket().getLowResSample());
            }
        });
        BlockingQueue<AudioPacket> packets = MicrophonePitchTest.listen(catcher);
        // The test waits for 21 packets, up to 2 seconds each. The length check below expects at
        // least 1024 frames per packet.
        for (int n = 0; n < 21; n++)
            packets.poll(2, TimeUnit.SECONDS);
        catcher.stop();
        recorder.stop();
        assertEquals(6, waitFor(recorderStates, 6));   // stopped, file written
        AudioInputStream recording = AudioSystem.getAudioInputStream(take);
        // The take is expected to be 8-bit unsigned mono at 22050 Hz.
        assertEquals(new AudioFormat(22050f, 8, 1, false, false).toString(), recording.getFormat().toString());
        long frames = recording.getFrameLength();
        recording.close();
        // 21 × 1024 = 21504 frames, which is about 0.975 s at 22050 Hz.
        assertTrue(frames + " frames recorded", frames >= 21 * 1024);

        final WaveFilePlayer player = new WaveFilePlayer();
        final BlockingQueue<Integer> playerStates = new LinkedBlockingQueue<Integer>();
        player.addListener(new WavePlayerListener() {
            public void stateChanged(WavePlayerEvent e) {
                // Volume is set as soon as playback starts, which is why the peak heard is
                // expected to be halved.
                if (e.getState() == WaveFilePlayer.PLAYING)
                    player.setVolume(50);
                playerStates.add(new Integer(e.getState()));
            }
        });
        player.setFileName(take.getPath());
        long start = System.nanoTime();
        player.start();
        assertEquals(WaveFilePlayer.PLAYING, waitFor(playerStates, WaveFilePlayer.PLAYING));
        assertEquals(WaveFilePlayer.STOPPED, waitFor(playerStates, WaveFilePlayer.STOPPED));
        double elapsedSec = (System.nanoTime() - start) / 1e9;
        // A take of at least 21504 frames at 22050 Hz lasts about 0.975 s, so playing it should
        // take more than 0.9 s.
        assertTrue("played in " + elapsedSec + " s", elapsedSec > 0.9);

        // The tone comes back at 440 Hz, at half its recorded amplitude (8000 of 32767) for 50%.
        short[] samples = heard();
        int crossings = 0, loudest = 0;
        assertTrue(samples.length + " samples heard", samples.length >= 21 * 1024);
        for (int i = 1; i < samples.length; i++) {
            if (samples[i - 1] < 0 && samples[i] >= 0)
                crossings++;
            loudest = Math.max(loudest, Math.abs(samples[i]));
        }
        // Upward zero crossings per sample, times 22050, gives the frequency. For example, 440
        // crossings in 22050 samples is 440 Hz, and the result must be within 5 Hz.
        assertEquals(440.0, crossings * 22050.0 / samples.length, 5.0);
        // The peak must be within 300 of 4000.
        assertEquals(4000, loudest, 300);
    }

    /** A take's WAV file gives its RIFF size as the file's length less the 8 bytes of the RIFF header. */
    @Test
    public void aTakeTellsItsTrueRiffSize() throws Exception {
        WaveFileRecorder recorder = new WaveFileRecorder();
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        recorder.addListener(new WaveRecorderListener() {
            public void stateChanged(WaveRecorderEvent e) {
                states.add(new Integer(e.getState()));
            }
        });
        // The take is recorded as 16-bit signed big-endian mono, and 1000 zero bytes are fed in
        // before stopping.
        recorder.setRecordFile(new AudioFormat(22050f, 16, 1, true, true), new File(folder.getRoot(), "take").getPath());
        recorder.record();
        assertEquals(4, waitFor(states, 4));   // recording
        recorder.collectSample(new byte[1000]);
        recorder.stop();
        assertEquals(6, waitFor(states, 6));   // stopped, file written
        byte[] wav = Files.readAllBytes(new File(folder.getRoot(), "take.wav").toPath());
        // Bytes 4 to 7 of a WAV file hold the RIFF size, little-endian, which must equal the
        // file's length less 8.
        assertEquals(wav.length - 8, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
    }

    /** Wave-sync music started again while it plays, as MidiPlayer.play does, plays anew to its end. */
    @Test
    public void waveSyncMusicStartedAgainPlaysToItsEnd() throws Exception {
        // 22050 frames a second × 2 s × 2 bytes per stereo 8-bit frame gives 88200 bytes.
        byte[] data = new byte[22050 * 2 * 2];   // 2 s of 8 bit stereo: the tone, then the beat channel
        for (int i = 0; i < data.length; i += 2)
            data[i] = (byte)(128 + 60 * Math.sin(2 * Math.PI * 440 * i / 2 / 22050));
        File song = new File(folder.getRoot(), "song.wvs");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(22050f, 8, 2, false, false),
                data.length / 2), AudioFileFormat.Type.WAVE, song);
        WaveSyncPlayer player = new WaveSyncPlayer();
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        final StringBuffer errors = new StringBuffer();
        player.addListener(new WaveSyncPlayerListener() {
            public void stateChanged(WaveSyncPlayerEvent e) {
                states.add(new Integer(e.getState()));
            }
            public void error(WaveSyncPlayerEvent e) {
                errors.append(e.getError()).append('\n');
            }
        });
        player.setFileName(song.getPath());
        player.start();
        assertEquals(WaveSyncPlayer.PLAYING, waitFor(states, WaveSyncPlayer.PLAYING));
        // Waiting 600 ms makes the stop and restart happen while the first playback is still under
        // way.
        Thread.sleep(600);
        player.stop();
        player.start();
        assertEquals(WaveSyncPlayer.FINISHED, waitFor(states, WaveSyncPlayer.FINISHED));
        // Any error event would have been appended here, so an empty string means none arrived.
        assertEquals("", errors.toString());
        // What was played before the restart (0.6 s, and what the line holds), then the whole 2 s.
        assertTrue(heard().length + " samples heard", heard().length > 2.5 * 22050);
    }
}
