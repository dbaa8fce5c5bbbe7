/*
 * Collects MIDI events into a Track while in the recording state and tells listeners about state
 * changes, track loads and added events. A track must be set with setRecordTrack before events are
 * collected. flush ends a take by moving to FLUSHED and dropping the track, so a new track must be
 * set before recording again.
 */
package drasanor.iPasToolkit;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class MidiRecorder {
    // Static constants
    public static int STATE_STOPPED = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_FLUSHED = 2;

    // Members
    private int state = STATE_STOPPED;
    private Track recordTrack;
    private Vector listeners = new Vector();

    public void collectMidiEvent(MidiEvent event) {
        // Events that arrive outside RECORDING are dropped silently; each kept event is also
        // reported to listeners.
        if (isRecording()) {
            recordTrack.add(event);
            fireEventAdded(event);
        }
    }

    private void setState(int state) {
        // Repeating the current state sends no event.
        if (this.state == state) {
            return;
        }
        this.state = state;
        fireStateChanged(state);
    }

    public boolean isRecording() {
        return (state == STATE_RECORDING);
    }

    public int getState() {
        return state;
    }

    public void setRecordTrack(Track recordTrack) {
        this.recordTrack = recordTrack;
        this.fireTrackLoaded(recordTrack);
    }

    public Track getRecordTrack() {
        return recordTrack;
    }

    public synchronized void record() {
        if (isRecording()) {
            return;
        }
        setState(STATE_RECORDING);
    }

    public synchronized void stop() {
        // Only leaves RECORDING; from FLUSHED the state stays FLUSHED.
        if (isRecording()) {
            setState(STATE_STOPPED);
        }
    }

    /**
     * With true it ends in FLUSHED and drops the track reference; with false it just stops.
     */
    public synchronized void stop(boolean flush) {
        if (flush) {
            flush();
        } else {
            stop();
        }
    }

    public synchronized void flush() {
        // The event is sent before the track is cleared, so listeners called from it can still
        // reach the track through getRecordTrack.
        setState(STATE_FLUSHED);
        recordTrack = null;
    }

    /////////////////////////////////////////////////////////
    // Event methods
    /////////////////////////////////////////////////////////
    private void fireStateChanged(int state) {
        MidiRecorderEvent e = MidiRecorderEvent.createStateChangedEvent(this, state);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiRecorderListener) listeners.elementAt(i)).stateChanged(e);
        }
    }

    private void fireTrackLoaded(Track track) {
        MidiRecorderEvent e = MidiRecorderEvent.createTrackLoadedEvent(this, track);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiRecorderListener) listeners.elementAt(i)).trackLoaded(e);
        }
    }

    private void fireEventAdded(MidiEvent event) {
        MidiRecorderEvent e = MidiRecorderEvent.createTrackEventAdded(this, event);
        for (int i = 0; i < listeners.size(); i++) {
            ((MidiRecorderListener) listeners.elementAt(i)).eventAdded(e);
        }
    }

    public synchronized void addListener(MidiRecorderListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(MidiRecorderListener listener) {
        listeners.removeElement(listener);
    }


}
