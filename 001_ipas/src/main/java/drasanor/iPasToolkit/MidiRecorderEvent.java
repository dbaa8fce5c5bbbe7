/*
 * Wraps one MidiRecorder notification: a private kind tag set by a static factory, plus one value
 * that is a message, a boxed state, a Track or a MidiEvent. Each getter returns its value only
 * when the kind matches and gives null or -1 otherwise. The kind itself has no getter, so callers
 * tell events apart by which listener callback received them or by which getter yields a value.
 */
package drasanor.iPasToolkit;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class MidiRecorderEvent {
    // Static constants
    private static int errorKind = 1;
    private static int stateChangedKind = 2;
    private static int trackLoadedKind = 3;
    private static int trackEventAddedKind = 4;

    // Members
    private int kind = 0;
    private Object value;
    private MidiRecorder recorder;

    public static MidiRecorderEvent createErrorEvent(MidiRecorder owner, String msg) {
        MidiRecorderEvent e = new MidiRecorderEvent();
        e.kind = errorKind;
        e.value = msg;
        e.recorder = owner;
        return e;
    }

    public static MidiRecorderEvent createStateChangedEvent(MidiRecorder owner, int state) {
        MidiRecorderEvent e = new MidiRecorderEvent();
        e.kind = stateChangedKind;
        e.value = new Integer(state);
        e.recorder = owner;
        return e;
    }

    public static MidiRecorderEvent createTrackLoadedEvent(MidiRecorder owner, Track track) {
        MidiRecorderEvent e = new MidiRecorderEvent();
        e.kind = trackLoadedKind;
        e.value = track;
        e.recorder = owner;
        return e;
    }

    public static MidiRecorderEvent createTrackEventAdded(MidiRecorder owner, MidiEvent event) {
        MidiRecorderEvent e = new MidiRecorderEvent();
        e.kind = trackEventAddedKind;
        e.value = event;
        e.recorder = owner;
        return e;
    }

    public String getError() {
        if (kind == errorKind) {
            return (String) value;
        }
        return null;
    }

    public int getState() {
        if (kind == stateChangedKind) {
            return ((Integer) value).intValue();
        }
        // Returns -1 for every kind except state-changed.
        return -1;
    }

    public Track getTrack() {
        if (kind == trackLoadedKind) {
            return (Track) value;
        }
        return null;
    }

    public MidiEvent getEvent() {
        if (kind == trackEventAddedKind) {
            return (MidiEvent) value;
        }
        return null;
    }

    public MidiRecorder getRecorder() {
        return recorder;
    }


}
