package ipas.commands;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.articles.Evaluation;
import ipas.articles.EvaluationItem;
import ipas.commands.components.NavButton;
import ipas.commands.components.SequencerPanel;
import ipas.commands.components.TempoPanel;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JPanel;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiRecorder;
import drasanor.iPasToolkit.MidiUtils;
import drasanor.toolkit.FileUtils;

/**
 * Records and grades a take of a lesson sequence: <code>SEQUENCER=midi label/SpecialTSig/</code>.
 * The performer sets the tempo, presses Record and plays along with the sequence; the pitches the
 * analyzers hear become notes and pitch bends of a record track. When the sequence ends, each note
 * of the benchmark track is graded for pitch and rhythm, the grade goes to the score card, and the
 * take is saved (.wav, .png, .dat in the assessments folder) for the playlist.
 */
public class CmdSequencer extends CmdBase
{
    public static String ID = "SEQUENCER";

    /** Default tolerances: a quarter of a semitone, and a quarter of a beat. */
    private static double PITCH_TOLERANCE = 0.25;
    /**
     * Both defaults are used in percent form (25) and divided by 100 in grade.
     */
    private static double ATTACK_TOLERANCE = 0.25;

    private AmaSequence sequence;
    private boolean specialTSig;
    private JPanel holder;
    private SequencerPanel sequencerPanel;
    private TempoPanel tempoPanel;
    private NavButton recordButton;
    private NavButton stopButton;
    private MidiRecorder recorder = new MidiRecorder();
    private Track recordTrack;
    /**
     * -1 means no note is sounding. Any value of 0 or less is treated as silence.
     */
    private int recordedNote = -1;
    private long creationDate;

    private CrewListener crewListener = new CrewListener()
    {
        public void notePitchFound(CrewEvent e)
        {
            // Pitches are kept only during a take.
            if (recorder.isRecording())
                recordPitch(e.getNote(), e.getCent());
        }

        public void midiPlayerPositionChanged(CrewEvent e)
        {
            if (recorder.isRecording())
                sequencerPanel.moveSliderTo(e.getPlayerTickPosition());
        }

        public void midiPlayerActionOccurred(CrewEvent e)
        {
            // When the sequence plays to its end during a take, the take is finished as if Stop
            // were pressed.
            if (e.getAction() == CrewEvent.MIDI_PLAYER_FINISHED && recorder.isRecording())
                finishTake();
        }
    };

    public CmdSequencer(CmdParameters p)
    {
        super(p, ID);
        this.specialTSig = p.hasParam("SpecialTSig");
        // The label must name a MIDI file command that the director already knows, or the cast
        // fails. An unknown label leaves sequence null, so start does nothing.
        CmdMidiFile cmdMidiFile = (CmdMidiFile) getDirector().getCommand(p.getValue());
        if (cmdMidiFile == null)
        {
            getPerformance().dispatchError("Unknown track label:" + p.getScriptLine());
            return;
        }
        this.sequence = cmdMidiFile.getSequence();
        // The '*' makes Record flash. Record and Stop are handled in processButtonClicked, not
        // through labels.
        this.recordButton = createNavButton("*Record", null);
        this.stopButton = createNavButton("Stop", null);
    }

    public AmaSequence getSequence()
    {
        return sequence;
    }

    public boolean isSpecialTSig()
    {
        return specialTSig;
    }

    /**
     * The base path of a take's files in the assessments folder: the creation time in hex and the
     * performer's student ID, or name, as PLAYLIST looks them up.
     */
    public static String createTakePath(long creationDate, PerformerProfile performer)
    {
        // The student ID is preferred over the name. With no performer the owner part is empty.
        String owner = performer == null ? "" :
            performer.getStudentID().length() > 0 ? performer.getStudentID() : performer.getName();
        // A creationDate of 255 gives "ff." followed by the sanitized owner.
        return Constants.ASSESSMENTS_PATH + Long.toHexString(creationDate) + "."
            + FileUtils.sanatizeFTPDirName(owner);
    }

    public void start()
    {
        if (isRunning() || sequence == null)
            return;
        sequencerPanel = new SequencerPanel(this);
        sequencerPanel.decorate(getCrew().getDecorator());
        tempoPanel = new TempoPanel();
        tempoPanel.decorate(getCrew().getDecorator());
        // The tempo panel uses the first time signature of the sequence.
        tempoPanel.setBeatPulseFactor(sequence.getNumerator(0), sequence.getDenomonator(0));
        // The tempo can be set from half the sequence tempo up to the full tempo.
        tempoPanel.setMinMaxValue(sequence.getTempo() / 2, sequence.getTempo());
        holder = new JPanel(new BorderLayout());
        holder.setOpaque(false);
        holder.add(tempoPanel, BorderLayout.NORTH);
        holder.add(sequencerPanel, BorderLayout.CENTER);
        getStage().setBorderLayout();
        getStage().addComponent(holder);
        // Record is not one of the base class's navigation buttons, so stop removes it, and Stop,
        // itself.
        getPerformance().requestAddControl(recordButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
        getCrew().addListener(crewListener);
        super.start();
    }

    public void stop()
    {
        super.stop();
        // A take cut short by stop is not graded or saved.
        if (recorder.isRecording())
        {
            recorder.stop(true);
            getCrew().getWaveFileRecorder().stop(true);
            getCrew().stopAnalyzers();
            getCrew().stopPlaying();
        }
        getCrew().removeListener(crewListener);
        getPerformance().requestRemoveControl(recordButton);
        getPerformance().requestRemoveControl(stopButton);
        // holder is null when start returned early, so there is nothing to remove.
        if (holder != null)
        {
            getStage().removeComponent(holder);
            sequencerPanel.dispose();
            holder = null;
        }
        getStage().setXYLayout();
    }

    public void processButtonClicked(ActionEvent e)
    {
        // Any other button goes to the base class, which stops the command.
        if (e.getSource() == recordButton)
            record();
        else if (e.getSource() == stopButton)
            finishTake();
        else
            super.processButtonClicked(e);
    }

    /** Starts a take: the sequence plays at the chosen tempo while the analyzers listen. */
    private void record()
    {
        Crew crew = getCrew();
        // One timestamp names all of the take's files (.wav, .dat, .png) and the evaluation.
        creationDate = System.currentTimeMillis();
        recordedNote = -1;
        // The tempo factor is set before the player loads the sequence.
        sequence.setTempoFactor(tempoPanel.getTempoFactor());
        crew.getMidiPlayer().loadPlayer(sequence);
        // Each take records into a fresh, empty track.
        recordTrack = sequence.createEmptySequence().createNewTrack();
        recorder.setRecordTrack(recordTrack);
        sequencerPanel.setRecordTrack(recordTrack);
        sequencerPanel.setEvaluation(null);
        sequencerPanel.showSlider();
        try
        {
            crew.getWaveFileRecorder().setRecordFile(crew.getAudioCatcher().getAudioFormat(),
                createTakePath(creationDate, getPerformers().getSoloist()) + ".wav");
            crew.getWaveFileRecorder().record();
        }
        catch (Exception ex)
        {
            // A failed wave recording is reported, but the MIDI take still runs and is graded.
            crew.dispatchError("The take cannot be recorded: " + ex.getMessage());
        }
        // The recorder starts before the analyzers and the player, so the first pitches heard pass
        // the isRecording check.
        recorder.record();
        getPerformance().requestRemoveControl(recordButton);
        getPerformance().requestAddControl(stopButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
        crew.startAnalyzers();
        crew.startPlaying();
    }

    /**
     * Adds what the analyzers heard at the player's position: a note change becomes note-off and
     * note-on events, and each heard pitch a pitch bend of its error (a bend of 1 is a semitone).
     */
    private void recordPitch(int note, int cent)
    {
        long tick = getCrew().getMidiPlayer().getTickPosition();
        if (note != recordedNote)
        {
            // The previous note is closed at the same tick the new one opens.
            if (recordedNote > 0)
                addEvent(ShortMessage.NOTE_OFF, recordedNote, 0, tick);
            if (note > 0)
                addEvent(ShortMessage.NOTE_ON, note, 64, tick);
            recordedNote = note;
        }
        if (note > 0)
        {
            // Cents map onto the 14-bit bend range 0..16383, centred on 8192. +50 cents gives 8192
            // + 4096 = 12288; ±100 cents or more is clamped to 16383 or 0.
            int bend = Math.max(0, Math.min(16383, 8192 + (int) Math.round(cent / 100.0 * 8192)));
            // The low 7 bits go in data1 and the high 7 bits in data2: 12288 is sent as 0 and 96.
            addEvent(ShortMessage.PITCH_BEND, bend & 0x7f, bend >> 7, tick);
        }
    }

    private void addEvent(int command, int data1, int data2, long tick)
    {
        try
        {
            ShortMessage message = new ShortMessage();
            // Every event goes on channel 0.
            message.setMessage(command, 0, data1, data2);
            MidiEvent event = new MidiEvent(message, tick);
            recorder.collectMidiEvent(event);
            sequencerPanel.recordingUpdated(event);
        }
        catch (InvalidMidiDataException ex)
        {
            getCrew().dispatchError(ex.getMessage());
        }
    }

    /** Ends the take, grades it, adds the grade to the score card and saves the take. */
    private void finishTake()
    {
        Crew crew = getCrew();
        // The player's end and a click on Stop can both reach here, so only the first one finishes
        // the take.
        if (!recorder.isRecording())
            return;
        long tick = crew.getMidiPlayer().getTickPosition();
        // A note still sounding is closed at the current tick so it can be graded.
        if (recordedNote > 0)
            addEvent(ShortMessage.NOTE_OFF, recordedNote, 0, tick);
        recordedNote = -1;
        recorder.stop();
        crew.stopAnalyzers();
        crew.stopPlaying();
        crew.getWaveFileRecorder().stop();
        sequencerPanel.hideSlider();
        getPerformance().requestRemoveControl(stopButton);
        getPerformance().requestAddControl(recordButton, PerformanceEvent.CONTROL_LOCATION_LEFT);

        Evaluation evaluation = grade(sequence.getBenchmarkTrack(), recordTrack);
        evaluation.creationDate = creationDate;
        evaluation.performer = getPerformers().getSoloist();
        evaluation.tempoFactor = sequence.getTempoFactor();
        evaluation.soundEffects = crew.getClerk().getPreference("SoundEffects", true);
        if (getPerformance().getScriptDesc() != null)
        {
            evaluation.scriptTitle = getPerformance().getScriptDesc().getScriptTitle();
            evaluation.scriptID = getPerformance().getScriptDesc().getID();
        }
        sequencerPanel.setEvaluation(evaluation);
        // The score is recorded before saving, so it counts even if the files cannot be written.
        getPerformance().getScoreCard().addScore(evaluation);
        crew.dispatchEvaluationChanged(evaluation);
        try
        {
            String path = createTakePath(creationDate, evaluation.performer);
            // If writing the .dat file fails, the panel's save is skipped as well.
            evaluation.save(path + ".dat");
            sequencerPanel.save(creationDate, evaluation.performer);
        }
        catch (Exception ex)
        {
            crew.dispatchError("The take cannot be saved: " + ex.getMessage());
        }
    }

    /**
     * Grades each note of the benchmark against the record track. A note counts as played when a
     * recorded note sounds during it; its pitch is right when that note is the benchmark's and the
     * mean of its bends lies within the pitch tolerance; its rhythm is right when it starts within
     * the attack tolerance of the benchmark note. The grade weighs notes, pitch and rhythm alike.
     */
    Evaluation grade(Track benchmark, Track recording)
    {
        Evaluation evaluation = new Evaluation();
        // The tolerance is given in percent of a semitone: 25 becomes 0.25.
        evaluation.gradeIntonationTolerance = getTolerance("PitchTolerance", PITCH_TOLERANCE * 100) / 100;
        // The tolerance is a percent of a beat, converted to ticks. At a resolution of 480, 25%
        // gives 120 ticks.
        long attackTolerance = Math.round(getTolerance("AttackTolerance", ATTACK_TOLERANCE * 100) / 100
            * sequence.getSequence().getResolution());
        int notes = 0, rightNotes = 0, inTune = 0, onTime = 0;
        for (int i = 0; i < benchmark.size(); i++)
        {
            MidiEvent on = benchmark.get(i);
            if (!MidiUtils.isNoteOn(on))
                continue;
            MidiEvent off = MidiUtils.findNextNoteOff(benchmark, on);
            long start = on.getTick();
            long end = off == null ? sequence.getTickLength() : off.getTick();
            int noteNum = MidiUtils.getData1(on);
            notes++;
            EvaluationItem item = gradeNote(recording, noteNum, start, end, attackTolerance,
                evaluation.gradeIntonationTolerance);
            evaluation.addItem(item);
            // Unplayed and wrong notes still count in notes, but in no accuracy.
            if (!item.wasPlayed() || item.getIntonationStatus() == EvaluationItem.INTONATION_WRONG_NOTE)
                continue;
            rightNotes++;
            // A note with too little pitch data counts as in tune.
            if (item.getIntonationStatus() != EvaluationItem.INTONATION_PITCH_FAILED)
                inTune++;
            if (Math.abs(item.getRecordStart() - start) <= attackTolerance)
                onTime++;
        }
        evaluation.totalNotes = notes;
        // With no benchmark notes, all accuracies stay 0 and the grade is 0.
        if (notes > 0)
        {
            evaluation.noteAccuracy = (double) rightNotes / notes;
            evaluation.pitchAccuracy = (double) inTune / notes;
            evaluation.rhythmAccuracy = (double) onTime / notes;
        }
        // Accuracies of 0.9, 0.8 and 0.6 give 100 * 2.3 / 3 = 76.7, rounded to 77.
        evaluation.grade = (int) Math.round(100 * (evaluation.noteAccuracy + evaluation.pitchAccuracy
            + evaluation.rhythmAccuracy) / 3);
        return evaluation;
    }

    /** The recorded note that starts nearest to the benchmark note while it sounds, graded. */
    private EvaluationItem gradeNote(Track recording, int noteNum, long start, long end,
        long attackTolerance, double pitchTolerance)
    {
        MidiEvent best = null;
        for (int i = 0; i < recording.size(); i++)
        {
            MidiEvent e = recording.get(i);
            // A recorded note may start up to the attack tolerance before the benchmark note, and
            // must start before the benchmark note ends.
            if (!MidiUtils.isNoteOn(e) || e.getTick() < start - attackTolerance || e.getTick() >= end)
                continue;
            // On a tie, the event found first in the track is kept.
            if (best == null || Math.abs(e.getTick() - start) < Math.abs(best.getTick() - start))
                best = e;
        }
        if (best == null)
            return new EvaluationItem(noteNum);
        MidiEvent off = MidiUtils.findNextNoteOff(recording, best);
        // Without a recorded note-off, the note is taken to last until the benchmark note ends.
        long stop = off == null ? end : off.getTick();
        // Only the nearest recorded note decides. A wrong nearest note fails even if the right
        // note was also played.
        if (MidiUtils.getData1(best) != noteNum)
            return new EvaluationItem(noteNum, best.getTick(), stop, 0, EvaluationItem.INTONATION_WRONG_NOTE);
        double sum = 0;
        int bends = 0;
        for (int i = 0; i < recording.size(); i++)
        {
            MidiEvent e = recording.get(i);
            // Bends count from the recorded note-on through its stop tick, inclusive.
            if (e.getTick() >= best.getTick() && e.getTick() <= stop
                && MidiUtils.isMidiCommand(e, ShortMessage.PITCH_BEND))
            {
                sum += MidiUtils.pitchBendToCents(e);
                bends++;
            }
        }
        // Fewer than two bends are too few to grade pitch.
        if (bends < 2)
            return new EvaluationItem(noteNum, best.getTick(), stop, 0, EvaluationItem.INTONATION_NOT_ENOUGH_DATA);
        double centError = sum / bends;
        return new EvaluationItem(noteNum, best.getTick(), stop, centError,
            Math.abs(centError) <= pitchTolerance ? EvaluationItem.INTONATION_PITCH_PASSED
                : EvaluationItem.INTONATION_PITCH_FAILED);
    }

    /** A tolerance an assignment's grading scheme set (in percent), or the default. */
    private double getTolerance(String key, double defaultValue)
    {
        Object value = getCrew().getSecretary().recallObj(key);
        // A missing or non-numeric value falls back to the default.
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }
}
