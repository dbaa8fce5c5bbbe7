/*
 * Plays a loaded AmaSequence through a Java Sound sequencer or, for the accompaniment, through a
 * WaveSyncPlayer, and reports to listeners. loadPlayer sets the sequence, tempo factor, track
 * mutes and timing rate. play then rewinds and starts one engine, which usingWaveSyncPlayer picks
 * from the benchmark, click and accompaniment switches. Those switch fields are shared by
 * updateTrackMutes, usingWaveSyncPlayer and setTrackEnabled, and setTrackEnabled asks listeners
 * for a restart when a toggle changes the engine during play. State changes from both engines, and
 * from end-of-track meta events, reach listeners as MidiPlayerEvents.
 */
package drasanor.iPasToolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MidiPlayer {
    /////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////
    public static int STATE_CLOSED = 0;
    public static int STATE_OPENED = 1;
    public static int STATE_STARTED = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_FINISHED = 4;

    /////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////
    private Sequencer sequencer;
    private String[] generalMidiNames;
    /**
     * Starts at -1, which matches none of the STATE_ constants, and stays there until updateState
     * is first called.
     */
    private int state = -1;
    private String trackName = "";
    private String instrumentName = "";

    /**
     * Holds MidiPlayerListener objects; each fire method casts every element to that type.
     */
    private Vector listeners = new Vector();
    private AmaSequence amaSequence = null;
    private boolean benchmarkEnabled = false;
    private boolean accompanyEnabled = false;
    private boolean clickEnabled = false;
    /**
     * Applied only to the WaveSyncPlayer, by updateWaveSyncVolume while it plays; starts at 64.
     */
    private int volume = 64;
    /**
     * Stays 0.0 until a sequence is loaded, then is recomputed on load and on each tempo factor
     * change.
     */
    private double ticksPerMSec = 0.0;

    private WaveSyncPlayer waveSyncPlayer = new WaveSyncPlayer();
    private boolean waveSyncAllowed = true;

    /////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////
    public MidiPlayer(String filePath) throws Exception {
        try {
            sequencer = MidiSystem.getSequencer();
        } catch (MidiUnavailableException e) {
            // No sound device: the sequencer still runs the sequence, to no synthesizer.
            sequencer = MidiSystem.getSequencer(false);
        }
        // Needs a readable names file at filePath; a failure here aborts construction before any
        // listener is attached.
        readGeneralMidiNames(filePath);
        sequencer.addMetaEventListener(
            new MetaEventListener() {
                public void meta(MetaMessage meta) {
                    handleMetaMessage(meta);
                }
            }
        );
        // Errors and state changes from the wave player are passed on to this player's listeners,
        // so they see one event stream for both engines.
        waveSyncPlayer.addListener(
            new WaveSyncPlayerListener() {
                public void error(WaveSyncPlayerEvent e) {
                    fireError("WaveSyncPlayer Error\n" + e.getError());
                }

                public void stateChanged(WaveSyncPlayerEvent e) {
                    fireStateChanged(e.getState());
                }
            }
        );
    }

    public AmaSequence createAmaSequence(String fileName, int layout) throws Exception {
        return new AmaSequence(this, fileName, layout);
    }

    public AmaSequence createAmaSequence(Sequence sequence) {
        return new AmaSequence(this, sequence);
    }

    /**
     * Reports a failed load to listeners and still rethrows, so loadPlayer, which also reports,
     * produces two error events for one failure.
     */
    public void setWaveSyncFile(String fileName) throws Exception {
        try {
            waveSyncPlayer.setFileName(fileName);
        } catch (Exception ex) {
            fireError("Error loading WaveSync file.\n" + ex.getMessage());
            throw ex;
        }
    }

    /////////////////////////////////////////////////////////
    // Private method
    /////////////////////////////////////////////////////////
    private void readGeneralMidiNames(String filePath) throws Exception {
        URL url = new URL("file:" + filePath);
        InputStream stream = url.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String str;
        // Slot 0 is fixed, so program numbers 1 to 128 map to the first 128 lines of the file.
        // Further lines are ignored, and if the file is shorter the remaining entries stay null.
        generalMidiNames = new String[129];
        generalMidiNames[0] = "Undefined";
        int i = 1;
        while (((str = reader.readLine()) != null) && (i < 129)) {
            // Drops the first four characters of each line and trims, so "abc Name" becomes
            // "Name". A line shorter than four characters throws StringIndexOutOfBoundsException.
            generalMidiNames[i++] = str.substring(4).trim();
        }
        stream.close();
    }

    private void handleMetaMessage(MetaMessage meta) {
        int type = meta.getType();
        byte[] data = meta.getData();
        // An end-of-track message marks the player finished only when it counts as playing and the
        // sequencer has actually stopped, so one that arrives while the sequencer still runs
        // changes nothing.
        if (type == 0x2F && isPlaying() && !sequencer.isRunning()) {
            // End of Track
            updateState(STATE_FINISHED);
        }
        if (type == 0x58) {
            // Time signature
            int numerator = data[0];
            int denomonator = data[1] ^ 2;
        }
        if (type == 3) {
            // Sequence or track name
            trackName = new String(data);
        }
        if (type == 4) {
            // Instrument name
            instrumentName = new String(data);
        }
    }

    /**
     * Every transition goes through here, so listeners are notified even when the state is
     * unchanged.
     */
    private void updateState(int state) {
        this.state = state;
        fireStateChanged(state);
    }

    public boolean canUseWaveSyncPlayer() {
        return waveSyncAllowed && waveSyncPlayer.getFileName() != null;
    }

    public boolean usingWaveSyncPlayer() {
        // The audio file replaces the MIDI accompaniment only when accompaniment is on and neither
        // benchmark nor click is wanted, because play then starts only the wave player, not the
        // sequencer.
        return canUseWaveSyncPlayer()
            && !benchmarkEnabled
            && !clickEnabled
            && accompanyEnabled;
    }

    private synchronized void updateTrackMutes() {
        if (amaSequence == null) {
            return;
        }
        // Accompaniment tracks are muted while the wave file plays that part. Example: with
        // accompaniment on, a wave file set, and click and benchmark off, accompaniment is muted;
        // turning click on unmutes it.
        boolean playMidiAccompany = accompanyEnabled;
        if (usingWaveSyncPlayer()) {
            playMidiAccompany = false;
        }
        int len = amaSequence.getNumTracks();
        boolean[] enabledTracks = new boolean[len];
        // A track type that matches none of the cases stays false and is muted.
        for (int i = 0; i < len; i++) {
            int type = amaSequence.getTrackType(i);
            if (type == AmaSequence.TRACK_CONDUCTOR) {
                enabledTracks[i] = true;
            } else if (type == AmaSequence.TRACK_UNUSED_SOLO) {
                enabledTracks[i] = false;
            } else if (type == AmaSequence.TRACK_ACCOMPANY) {
                enabledTracks[i] = playMidiAccompany;
            } else if (type == AmaSequence.TRACK_BENCHMARK) {
                enabledTracks[i] = benchmarkEnabled;
            } else if (type == AmaSequence.TRACK_CLICK) {
                enabledTracks[i] = clickEnabled;
            }
        }
        // Track i of the loaded sequence is muted when its flag is false, so conductor tracks are
        // never muted and unused solo tracks always are.
        for (int i = 0; i < enabledTracks.length; i++) {
            sequencer.setTrackMute(i, !enabledTracks[i]);
        }
    }

    private synchronized void updateWaveSyncVolume() {
        if (waveSyncPlayer.isPlaying()) {
            waveSyncPlayer.setVolume(volume);
        }
    }

    /////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////
    public void open() {
        // If the sequencer is already open, returns without a state event.
        if (sequencer.isOpen()) {
            return;
        }
        try {
            // A failure leaves the state unchanged and is reported to listeners instead of being
            // thrown.
            sequencer.open();
            updateState(STATE_OPENED);
        } catch (Exception e) {
            fireError("Unable to open MIDI Player.");
            e.printStackTrace();
        }
    }

    public void close() {
        // Closes unconditionally and reports CLOSED even if the sequencer was never opened.
        sequencer.close();
        updateState(STATE_CLOSED);
    }

    public void play() {
        // Both engines are stopped first so a replay never overlaps the run before it.
        if (sequencer.isRunning()) {
            sequencer.stop();
        }
        if (waveSyncPlayer.isPlaying()) {
            waveSyncPlayer.stop();
        }
        // Every play starts from the beginning, not from where stop left off.
        sequencer.setTickPosition(0);
        if (usingWaveSyncPlayer()) {
            waveSyncPlayer.start();
        } else {
            sequencer.start();
        }
        // Mutes and volume are applied after starting; the volume reaches the wave player only if
        // it already reports playing.
        updateTrackMutes();
        updateWaveSyncVolume();
        updateState(STATE_STARTED);
    }

    public void stop() {
        if (sequencer.isRunning()) {
            sequencer.stop();
        }
        if (waveSyncPlayer.isPlaying()) {
            waveSyncPlayer.stop();
        }
        updateState(STATE_STOPPED);
    }

    /**
     * Same as stop, except that the reported state is FINISHED.
     */
    public void finish() {
        if (sequencer.isRunning()) {
            sequencer.stop();
        }
        if (waveSyncPlayer.isPlaying()) {
            waveSyncPlayer.stop();
        }
        updateState(STATE_FINISHED);
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        // The wave player counts as playing whatever the recorded state is. Otherwise only STARTED
        // counts, so STOPPED, FINISHED and the initial -1 do not.
        if (waveSyncPlayer.isPlaying()) {
            return true;
        }
        return (state == STATE_STARTED);
    }

    public boolean isWaveSyncPlaying() {
        return waveSyncPlayer == null ? false : waveSyncPlayer.isPlaying();
    }

    public long getTickPosition() {
        // Reads the position from whichever engine is running. When neither is playing it reports
        // 0, not the sequencer's last position.
        if (isWaveSyncPlaying()) {
            return waveSyncPlayer.getTickPosition();
        } else if (isPlaying()) {
            return sequencer.getTickPosition();
        } else {
            return 0;
        }
    }

    private void updateTicksPerMSec() {
        if (amaSequence == null) {
            return;
        }
        // Example: 480 ticks per beat at 120 BPM with tempo factor 1.0 gives 57600 ticks per
        // minute, 960 per second, and 0.96 per millisecond.
        double ticksPerBeat = amaSequence.getSequence().getResolution();
        float beatsPerMinute = getTempoBpm();
        double ticksPerMinute = beatsPerMinute * ticksPerBeat;
        double ticksPerSec = ticksPerMinute / 60;
        ticksPerMSec = ticksPerSec / 1000;
    }

    private float getTempoBpm() {
        // This is the effective tempo, so a factor of 0.5 halves the BPM used for ticksPerMSec.
        return sequencer.getTempoInBPM() * sequencer.getTempoFactor();
    }

    public void loadPlayer(AmaSequence sequence) {
        try {
            // amaSequence is set first because updateTrackMutes and updateTicksPerMSec return
            // early while it is null. The sequence goes to the sequencer before muting so that
            // track indexes refer to it.
            this.amaSequence = sequence;
            sequencer.setSequence(sequence.getSequence());
            sequencer.setTempoFactor(sequence.getTempoFactor());
            updateTrackMutes();
            updateTicksPerMSec();
            this.setWaveSyncFile(sequence.getWaveSyncFile());
        } catch (Exception e) {
            fireError("Unable to load MIDI Player.\nError:" + e.getMessage());
            e.printStackTrace();
        }
        this.firePlayerLoaded(sequencer);
    }

    public Sequencer getSequencer() {
        return sequencer;
    }

    public AmaSequence getSequence() {
        return amaSequence;
    }

    public double getTicksPerMSec() {
        return this.ticksPerMSec;
    }

    /**
     * Keeps ticksPerMSec in step with the new speed; calling sequencer.setTempoFactor directly
     * would leave it stale.
     */
    public void setTempoFactor(float value) {
        sequencer.setTempoFactor(value);
        updateTicksPerMSec();
    }

    public String getGeneralMidiName(int program) {
        // Valid programs are 0 to 128; anything outside that range gives null rather than an
        // exception.
        if (((program < 0) | (program >= generalMidiNames.length))) {
            return null;
        }
        return generalMidiNames[program];
    }

    public void setTrackEnabled(int trackType, boolean value) {
        // The old value is kept to detect when toggling a track changes which engine should
        // be playing.
        boolean wasUsingWaveSync = usingWaveSyncPlayer();
        // Other track types change no flag but still re-apply the mutes.
        if (trackType == AmaSequence.TRACK_ACCOMPANY) {
            accompanyEnabled = value;
        }
        if (trackType == AmaSequence.TRACK_CLICK) {
            clickEnabled = value;
        }
        if (trackType == AmaSequence.TRACK_BENCHMARK) {
            benchmarkEnabled = value;
        }
        updateTrackMutes();
        // Listeners are asked to restart only during playback and only when the engine choice
        // flipped. Example: while the accompaniment plays from the wave file, enabling clicks
        // makes usingWaveSyncPlayer false, so the sequencer must take over.
        if (isPlaying()
            && canUseWaveSyncPlayer()
            && (usingWaveSyncPlayer() != wasUsingWaveSync)) {
            fireRestartNeeded();
        }
    }

    /**
     * Conductor tracks always report enabled; unused solo tracks and unknown types report
     * disabled.
     */
    public boolean isTrackEnabled(int trackType) {
        if (trackType == AmaSequence.TRACK_ACCOMPANY) {
            return accompanyEnabled;
        }
        if (trackType == AmaSequence.TRACK_CLICK) {
            return clickEnabled;
        }
        if (trackType == AmaSequence.TRACK_BENCHMARK) {
            return benchmarkEnabled;
        }
        if (trackType == AmaSequence.TRACK_CONDUCTOR) {
            return true;
        }
        return false;
    }

    public void setVolume(int value) {
        // The value is stored even while the wave player is idle and is applied at the next play.
        volume = value;
        updateWaveSyncVolume();
    }

    public ActionListener getControlListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Matched by a case-insensitive prefix of the action command. The event source
                // must be a JCheckBox, or the cast throws ClassCastException.
                if (e.getActionCommand().toUpperCase().startsWith("BENCHMARK")) {
                    setTrackEnabled(
                        AmaSequence.TRACK_BENCHMARK,
                        ((JCheckBox) e.getSource()).isSelected()
                    );
                }
                if (e.getActionCommand().toUpperCase().startsWith("ACCOMPANIMENT")) {
                    setTrackEnabled(
                        AmaSequence.TRACK_ACCOMPANY,
                        ((JCheckBox) e.getSource()).isSelected()
                    );
                }
                if (e.getActionCommand().toUpperCase().startsWith("CLICKS")) {
                    setTrackEnabled(
                        AmaSequence.TRACK_CLICK,
                        ((JCheckBox) e.getSource()).isSelected()
                    );
                }
            }
        };
    }

    public ChangeListener getVolumeListener() {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The slider value is passed unscaled as the volume.
                setVolume(((JSlider) e.getSource()).getValue());
            }
        };
    }

    public boolean setSoundBand(String filePath) {
        // Returns true when the file parses as a soundbank and false on an I/O or invalid-data
        // error; other exceptions propagate.
        try {
            File file = new File(filePath);
            MidiSystem.getSoundbank(file);
            return true;
        }
        catch (IOException ex) {
            return false;
        }
        catch (InvalidMidiDataException ex) {
            return false;
        }
    }

    /////////////////////////////////////////////////////////
    // Event methods
    /////////////////////////////////////////////////////////
    private void fireError(String msg) {
        // Listeners are called in registration order, on the calling thread.
        MidiPlayerEvent e = MidiPlayerEvent.createErrorEvent(this, msg);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiPlayerListener) listeners.elementAt(i)).error(e);
        }
    }

    private void fireStateChanged(int state) {
        MidiPlayerEvent e = MidiPlayerEvent.createStateChangedEvent(this, state);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiPlayerListener) listeners.elementAt(i)).stateChanged(e);
        }
    }

    private void fireRestartNeeded() {
        MidiPlayerEvent e = MidiPlayerEvent.createRestartNeededEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiPlayerListener) listeners.elementAt(i)).restartNeeded(e);
        }
    }

    private void firePlayerLoaded(Sequencer sequencer) {
        MidiPlayerEvent e = MidiPlayerEvent.createPlayerLoadedEvent(this, sequencer);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiPlayerListener) listeners.elementAt(i)).playerLoaded(e);
        }
    }

    public synchronized void addListener(MidiPlayerListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(MidiPlayerListener listener) {
        listeners.removeElement(listener);
    }


}
