package ipas.crew;

import ipas.articles.Evaluation;
import ipas.articles.Mail;

import java.util.EventObject;

import drasanor.iPasToolkit.MidiPlayer;
import drasanor.pitchRecog.utils.DetectorPacket;

/**
 * An event of the crew. Which getters carry a value depends on the event: pitch events carry
 * the note, cent error, velocity, names and the detector's packet; MIDI events the action and
 * the player's position; mail events the mail, its status or progress.
 */
public class CrewEvent extends EventObject {
    /**
     * Codes for getAction: the mail codes in mailStatusChanged events, the MIDI codes in
     * midiPlayerActionOccurred events.
     */
    public static final int MAIL_SENT = 1;
    public static final int MAIL_NOT_SENT = 2;
    public static final int MIDI_PLAYER_FINISHED = 3;
    public static final int MIDI_PLAYER_RESTART_REQUEST = 4;
    public static final int MIDI_PLAYER_STATE_CHANGED = 5;

    /**
     * Filled directly by the crew, which shares the package; listeners read them through the
     * getters.
     */
    int action;
    int analyzerState;
    int cent;
    int velocity;
    /**
     * Note and cent stay 0 when no reliable pitch was found.
     */
    int note;
    int progress;
    String noteName;
    String concertNoteName = "";
    String error;
    Decorator decorator;
    DetectorPacket detectorPacket;
    Evaluation evaluation;
    MidiPlayer player;
    long playerTickPosition;
    Mail mail;

    /**
     * Only classes of this package create events.
     */
    CrewEvent(Crew source) {
        super(source);
    }

    public int getAction() { return action; }
    public int getAnalyzerState() { return analyzerState; }
    public int getCent() { return cent; }
    public int getVelocity() { return velocity; }
    public int getNote() { return note; }
    public int getProgress() { return progress; }
    /** @return the written note name for a transposing instrument, else null */
    public String getNoteName() { return noteName; }
    /** @return the concert note name, "" when no pitch was found */
    public String getConcertNoteName() { return concertNoteName; }
    public String getError() { return error; }
    public Decorator getDecorator() { return decorator; }
    public DetectorPacket getDetectorPacket() { return detectorPacket; }
    public Evaluation getEvaluation() { return evaluation; }
    public MidiPlayer getPlayer() { return player; }
    public long getPlayerTickPosition() { return playerTickPosition; }
    public Mail getMail() { return mail; }
}
