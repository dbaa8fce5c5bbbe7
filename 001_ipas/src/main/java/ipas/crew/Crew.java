/*
 * Crew builds every service in its constructor, links the microphone chain and the MIDI player to
 * its own handlers, and sends each outcome to CrewListener objects through one string-keyed
 * dispatch method. Events that start on player or detector threads are passed to the Swing event
 * thread with invokeLater before dispatch. Error, mail and evaluation events are dispatched on
 * whatever thread calls them. A caller is expected to construct, then call startup, then start and
 * stop the analyzers and playback as needed, and call shutdown last. The printer, FTP manager and
 * librarian are built lazily on first request.
 */
package ipas.crew;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.PerformanceListener;
import ipas.Theater;
import ipas.articles.Evaluation;
import ipas.articles.Mail;
import ipas.equipment.Equipment;
import ipas.performers.Performers;
import ipas.settings.Settings;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.utils.FTPSettingsShell;
import drasanor.iPasToolkit.MidiPlayer;
import drasanor.iPasToolkit.MidiPlayerEvent;
import drasanor.iPasToolkit.MidiPlayerListener;
import drasanor.iPasToolkit.NotePositioner;
import drasanor.iPasToolkit.SoundEffectPlayer;
import drasanor.iPasToolkit.WaveFilePlayer;
import drasanor.iPasToolkit.WaveFileRecorder;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.pitchRecog.AudioCatcher;
import drasanor.pitchRecog.PitchDetector;
import drasanor.pitchRecog.events.AudioCatcherEvent;
import drasanor.pitchRecog.events.AudioCatcherListener;
import drasanor.pitchRecog.events.PitchDetectorEvent;
import drasanor.pitchRecog.events.PitchDetectorListener;
import drasanor.pitchRecog.utils.DetectorPacket;
import drasanor.pyMusicTools.FreqConvertor;
import drasanor.pyMusicTools.MusicInstrument;
import drasanor.pyMusicTools.NoteNamer;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.PyPrinter;

/**
 * The people behind the stage. The crew owns the program's services (settings clerk, security,
 * mailer, audio, MIDI and wave players, pitch detector, printer, FTP and librarian...) and joins
 * them: microphone packets go to the pitch detector and the recorder, the detector's findings
 * and the players' states come back as crew events.
 */
public class Crew {
    /**
     * These are the values dispatchAnalyzerState writes into CrewEvent.analyzerState.
     */
    public static int ANALYZERS_STOPPED = 0;
    public static int ANALYZERS_RUNNING = 1;

    private Frame frame;
    private Performers performers;
    private Equipment equipment;
    /**
     * Guarded by this object's monitor. dispatch walks a clone, so a listener may add or remove
     * listeners during a dispatch without changing the current pass.
     */
    private Vector listeners = new Vector();

    private Settings settings;
    private Clerk clerk;
    private Security security;
    private Supervisor supervisor;
    private Secretary secretary = new Secretary();
    private Decorator decorator;
    private Evaluator evaluator;
    private MidiPlayer midiPlayer;
    private WaveFilePlayer waveFilePlayer;
    private WaveFileRecorder waveFileRecorder;
    private SoundEffectPlayer soundEffectPlayer;
    private AudioCatcher audioCatcher;
    private PitchDetector pitchDetector;
    private FreqConvertor freqConvertor = new FreqConvertor();
    private NotePositioner positioner = new NotePositioner();
    private NoteNamer noteNamer = new NoteNamer();
    /**
     * setInstrument never gives this namer an instrument, so it names the sounding pitch, while
     * noteNamer follows the solo instrument.
     */
    private NoteNamer concertNamer = new NoteNamer();
    private AudioTech audioTech;
    private Mailer mailer;
    private Janitor janitor;
    private PyPrinter printer;
    private FTPJobManager ftpJobManager;
    private IPasLibrarian librarian;
    /**
     * Lets startAnalyzers and stopAnalyzers ignore repeated calls, so each real change sends
     * exactly one state event.
     */
    private boolean analyzersRunning = false;

    /** While the MIDI player plays, its position is sent out every 50 ms. */
    private Timer positionTimer = new Timer(50, new ActionListener() {
        // A javax.swing.Timer fires on the event thread, so dispatch is called directly here with
        // no invokeLater. The timer only runs after startPlaying found a player, so midiPlayer is
        // set here.
        public void actionPerformed(ActionEvent e) {
            CrewEvent event = new CrewEvent(Crew.this);
            event.player = midiPlayer;
            event.playerTickPosition = midiPlayer.getTickPosition();
            dispatch("midiPlayerPositionChanged", event);
        }
    });

    /**
     * The order matters: settings must exist before the clerk, security and supervisor; the
     * evaluator needs the clerk; the catcher and detector must exist before joinAnalyzers links
     * them. With null equipment, no instrument is ever set and isTransposing is false.
     */
    public Crew(Theater theater, Performers performers, Equipment equipment) {
        this.frame = theater;
        this.performers = performers;
        this.equipment = equipment;
        settings = new Settings(Constants.APPLICATION_SETTINGS_PATH, Constants.APPLICATION_INIT_PATH);
        clerk = new Clerk(settings);
        security = new Security(frame, this, settings);
        supervisor = new Supervisor(frame, this, settings);
        decorator = new Decorator();
        evaluator = new Evaluator(clerk);
        waveFilePlayer = new WaveFilePlayer();
        waveFileRecorder = new WaveFileRecorder();
        soundEffectPlayer = new SoundEffectPlayer(Constants.EFFECTS_PATH);
        pitchDetector = new PitchDetector(Constants.PITCH_RECOG_PARAMETER_PATH);
        audioCatcher = new AudioCatcher();
        audioTech = new AudioTech(frame, this);
        mailer = new Mailer(frame, this);
        createMidiPlayer();
        joinAnalyzers();
        if (equipment != null) {
            equipment.getInstruments().addListener(new PerformanceListener() {
                public void soloInstrumentChanged(PerformanceEvent e) {
                    setInstrument(e.getInstruments().getSoloInstrument());
                }
            });
            // The listener only reacts to later changes, so the current solo instrument is applied
            // once here.
            setInstrument(equipment.getSoloInstrument());
        }
    }

    /** A machine without a MIDI device still gets a player; it reports its errors when used. */
    private void createMidiPlayer() {
        // If construction throws, midiPlayer stays null and no listener is attached. getMidiPlayer
        // then returns null, and startPlaying and stopPlaying leave the player alone.
        try {
            midiPlayer = new MidiPlayer(Constants.GENERAL_MIDI_TABLE_PATH);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        midiPlayer.addListener(new MidiPlayerListener() {
            public void error(MidiPlayerEvent e) { dispatchError(e.getError()); }
            public void stateChanged(MidiPlayerEvent e) {
                // Only the finished state is forwarded. Stopping the timer here ends the position
                // updates when the sequence runs out by itself, not only through stopPlaying.
                if (e.getState() == MidiPlayer.STATE_FINISHED) {
                    positionTimer.stop();
                    dispatchMidiAction(CrewEvent.MIDI_PLAYER_FINISHED);
                }
            }
            public void restartNeeded(MidiPlayerEvent e) { dispatchMidiAction(CrewEvent.MIDI_PLAYER_RESTART_REQUEST); }
        });
        // Opened now rather than at the first play: the sequencer's play thread, which open
        // starts, can miss a start that follows open at once, and the music then never ends.
        midiPlayer.open();
    }

    private void dispatchMidiAction(int action) {
        // Final so the Runnable can capture it. The tick is read now on the player's thread, so
        // listeners get the position at the time of the action, not when the runnable runs.
        final CrewEvent event = new CrewEvent(this);
        event.action = action;
        event.player = midiPlayer;
        event.playerTickPosition = midiPlayer.getTickPosition();
        // The player reports from its own thread; the listeners run on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { dispatch("midiPlayerActionOccurred", event); }
        });
    }

    /** Microphone packets go to the pitch detector and the recorder; findings come back as events. */
    private void joinAnalyzers() {
        audioCatcher.addListener(new AudioCatcherListener() {
            public void audioPacketAvailable(AudioCatcherEvent e) {
                // Runs on the catcher's thread for every packet and feeds both consumers. The
                // recorder receives only the packet's low-res sample.
                pitchDetector.collectAudioPacket(e.getAudioPacket());
                waveFileRecorder.collectSample(e.getAudioPacket().getLowResSample());
            }
        });
        pitchDetector.addListener(new PitchDetectorListener() {
            public void frequencyFound(PitchDetectorEvent e) { onFrequencyFound(e.getDetectorPacket()); }
            // Instrument, state and log-playback events from the detector are not passed on to
            // crew listeners.
            public void instrumentChanged(PitchDetectorEvent e) { }
            public void stateChanged(PitchDetectorEvent e) { }
            public void error(PitchDetectorEvent e) { dispatchError(e.getErrorMsg()); }
            public void logPlaybackFinished() { }
        });
    }

    /**
     * Runs on the detector's thread. If the reliability is not good or the frequency is 0 or less,
     * the event still goes out, carrying velocity and the packet but note 0, cent 0,
     * concertNoteName "" and noteName null. Listeners therefore also see silent or unreliable
     * readings. A note of 0 or below gets no names.
     */
    private void onFrequencyFound(DetectorPacket packet) {
        final CrewEvent event = new CrewEvent(this);
        event.detectorPacket = packet;
        event.velocity = packet.getVelocity();
        if (packet.getReliability() == DetectorPacket.RESULT_GOOD_RELIABILITY && packet.getFrequency() > 0) {
            event.note = freqConvertor.getNearestNote(packet.getFrequency());
            event.cent = freqConvertor.getCentError(event.note, packet.getFrequency());
            if (event.note > 0) {
                event.concertNoteName = concertNamer.getName(event.note);
                if (isTransposing())
                    event.noteName = noteNamer.getName(event.note);
            }
        }
        // Both kinds share the same event object, and frequencyFound goes first, so a listener
        // that changes the event affects what notePitchFound listeners receive.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dispatch("frequencyFound", event);
                dispatch("notePitchFound", event);
            }
        });
    }

    /**
     * No equipment or no solo instrument counts as non-transposing. The C keys (plain, down, up)
     * and voice are non-transposing, and every other key gets a written note name.
     */
    private boolean isTransposing() {
        MusicInstrument instrument = equipment == null ? null : equipment.getSoloInstrument();
        if (instrument == null) return false;
        int key = instrument.getInstKey();
        return key != MusicInstrument.INST_KEY_C && key != MusicInstrument.INST_KEY_C_DOWN
            && key != MusicInstrument.INST_KEY_C_UP && key != MusicInstrument.INST_KEY_VOICE;
    }

    /** The analyzers, the staff positions and the note names follow the soloist's instrument. */
    private void setInstrument(MusicInstrument instrument) {
        // A null instrument is ignored, so the previous instrument stays on the detector,
        // positioner and namer.
        if (instrument == null) return;
        pitchDetector.setInstrument(instrument);
        positioner.setInstrument(instrument);
        noteNamer.setInstrument(instrument);
    }

    // Listeners and events

    public synchronized void addListener(CrewListener l) { listeners.addElement(l); }
    public synchronized void removeListener(CrewListener l) { listeners.removeElement(l); }

    /**
     * Runs on the caller's thread. A kind string that matches no branch calls nothing and reports
     * nothing. A new event kind needs a method in CrewListener and a branch here.
     */
    private void dispatch(String kind, CrewEvent e) {
        Vector copy;
        synchronized (this) { copy = (Vector) listeners.clone(); }
        for (int i = 0; i < copy.size(); i++) {
            CrewListener l = (CrewListener) copy.elementAt(i);
            if (kind.equals("crewError")) l.crewError(e);
            else if (kind.equals("notePitchFound")) l.notePitchFound(e);
            else if (kind.equals("frequencyFound")) l.frequencyFound(e);
            else if (kind.equals("evaluationChanged")) l.evaluationChanged(e);
            else if (kind.equals("analyzersStateChanged")) l.analyzersStateChanged(e);
            else if (kind.equals("decoratorChanged")) l.decoratorChanged(e);
            else if (kind.equals("registrationAction")) l.registrationAction(e);
            else if (kind.equals("midiPlayerActionOccurred")) l.midiPlayerActionOccurred(e);
            else if (kind.equals("midiPlayerPositionChanged")) l.midiPlayerPositionChanged(e);
            else if (kind.equals("mailProgress")) l.mailProgress(e);
            else if (kind.equals("mailStatusChanged")) l.mailStatusChanged(e);
        }
    }

    /**
     * Called from the MIDI player and detector listeners, so those errors reach listeners on the
     * player's or detector's thread, not the Swing thread.
     */
    public void dispatchError(String msg) {
        CrewEvent e = new CrewEvent(this);
        e.error = msg;
        dispatch("crewError", e);
    }

    public void dispatchEvaluationChanged(Evaluation evaluation) {
        CrewEvent e = new CrewEvent(this);
        e.evaluation = evaluation;
        dispatch("evaluationChanged", e);
    }

    public void dispatchMailProgress(Mail mail, int progress) {
        CrewEvent e = new CrewEvent(this);
        e.mail = mail;
        e.progress = progress;
        dispatch("mailProgress", e);
    }

    /** A registration mail that was sent marks the copy registered. */
    public void dispatchMailStatusChanged(Mail mail, int status) {
        CrewEvent e = new CrewEvent(this);
        e.mail = mail;
        e.action = status;
        dispatch("mailStatusChanged", e);
        // Any other status, or a mail of another type, only sends mailStatusChanged. The
        // registration event reuses the same event object and is sent after the clerk has saved,
        // so listeners already see the registered state.
        if (status == CrewEvent.MAIL_SENT && mail.getType() == Mail.REGISTRATION) {
            clerk.setRegistered();
            clerk.saveChanges();
            dispatch("registrationAction", e);
        }
    }

    // Running

    /** Puts the skin on, opens the microphone line and cleans up after the last run. */
    public void startup() {
        // The decorator event goes first so listeners can apply the skin before the rest of
        // startup. The janitor is created here; shutdown creates its own if startup never ran.
        CrewEvent e = new CrewEvent(this);
        e.decorator = decorator;
        dispatch("decoratorChanged", e);
        janitor = new Janitor(this);
        janitor.checkMacJVMPatch(frame);
        audioTech.openAudioInputLine();
    }

    public void shutdown() {
        // The analyzers and playback stop and the mail is cancelled before the janitor's final
        // cleanup. Each stop call does nothing when that part is not running.
        stopAnalyzers();
        stopPlaying();
        mailer.cancel();
        if (janitor == null) janitor = new Janitor(this);
        janitor.cleanupFinish();
    }

    public void startAnalyzers() {
        if (analyzersRunning) return;
        analyzersRunning = true;
        // The detector starts before the catcher, so it is running when the first packets arrive.
        // stopAnalyzers reverses this and stops the feed before the detector.
        pitchDetector.start();
        audioCatcher.start();
        dispatchAnalyzerState(ANALYZERS_RUNNING);
    }

    public void stopAnalyzers() {
        if (!analyzersRunning) return;
        analyzersRunning = false;
        audioCatcher.stop();
        pitchDetector.stop();
        dispatchAnalyzerState(ANALYZERS_STOPPED);
    }

    private void dispatchAnalyzerState(int state) {
        CrewEvent e = new CrewEvent(this);
        e.analyzerState = state;
        dispatch("analyzersStateChanged", e);
    }

    /** Plays the sequence loaded into the MIDI player from its start. */
    public void startPlaying() {
        // With no MIDI player this returns quietly and dispatches no error.
        if (midiPlayer == null) return;
        midiPlayer.open();
        midiPlayer.play();
        positionTimer.start();
    }

    public void stopPlaying() {
        // The timer stops even when there is no player or nothing is playing. The player itself is
        // stopped only while it plays.
        positionTimer.stop();
        if (midiPlayer != null && midiPlayer.isPlaying())
            midiPlayer.stop();
    }

    /** Plays a sound effect of the sound bank (MOUSE_CLICK, SCORING...) when effects are on. */
    public void playEffect(String name) {
        // The preference defaults to true, so effects play unless SoundEffects is set to false.
        if (clerk.getPreference("SoundEffects", true))
            soundEffectPlayer.play(name);
    }

    // Members

    public Frame getFrame() { return frame; }
    public Performers getPerformers() { return performers; }
    public Clerk getClerk() { return clerk; }
    public Security getSecurity() { return security; }
    public Supervisor getSupervisor() { return supervisor; }
    public Secretary getSecretary() { return secretary; }
    public Decorator getDecorator() { return decorator; }
    public Evaluator getEvaluator() { return evaluator; }
    public MidiPlayer getMidiPlayer() { return midiPlayer; }
    public WaveFilePlayer getWaveFilePlayer() { return waveFilePlayer; }
    public WaveFileRecorder getWaveFileRecorder() { return waveFileRecorder; }
    public AudioCatcher getAudioCatcher() { return audioCatcher; }
    public PitchDetector getPitchDetector() { return pitchDetector; }
    public FreqConvertor getFreqConvertor() { return freqConvertor; }
    public NotePositioner getPositioner() { return positioner; }
    public AudioTech getAudioTech() { return audioTech; }
    public Mailer getMailer() { return mailer; }

    /**
     * Synchronized so concurrent first callers share one printer.
     */
    public synchronized PyPrinter getPrinter() {
        if (printer == null) printer = new PyPrinter();
        return printer;
    }

    public synchronized FTPJobManager getFTPJobManager() {
        // On failure the error is dispatched and null is returned. The field stays null, so the
        // next call tries again and may report the error again.
        if (ftpJobManager == null) {
            try {
                ftpJobManager = new FTPJobManager(Constants.FTP_PARAMETERS_PATH, new Decoder(), new FTPSettingsShell(settings));
            }
            catch (Exception e) {
                dispatchError("The online services cannot start: " + e.getMessage());
            }
        }
        return ftpJobManager;
    }

    public synchronized IPasLibrarian getLibrarian() {
        // The librarian is built with whatever getFTPJobManager returns, null included, and is
        // then kept for later calls.
        if (librarian == null) librarian = new IPasLibrarian(getFTPJobManager(), Constants.LESSON_PATH);
        return librarian;
    }
}
