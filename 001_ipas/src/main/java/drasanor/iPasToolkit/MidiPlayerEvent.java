/*
 * Carries one notification from a MidiPlayer: a type tag set by a static factory, and a single
 * value whose meaning depends on that tag (a message, a state number or a Sequencer). Each getter
 * returns its value only for the matching type and otherwise gives null or -1, so a listener reads
 * the getter that fits the callback it received.
 */
package drasanor.iPasToolkit;

import javax.sound.midi.Sequencer;

public class MidiPlayerEvent {
    // Static constants
    public static int ERROR = 1;
    public static int STATE_CHANGED = 2;
    public static int SEQUENCER_LOADED = 3;
    public static int RESTART_NEEDED = 4;

    // Members
    private int type = 0;
    private Object value;
    private MidiPlayer player;

    public static MidiPlayerEvent createErrorEvent(MidiPlayer owner, String msg) {
        MidiPlayerEvent e = new MidiPlayerEvent();
        e.type = ERROR;
        e.value = msg;
        e.player = owner;
        return e;
    }

    public static MidiPlayerEvent createStateChangedEvent(MidiPlayer owner, int state) {
        MidiPlayerEvent e = new MidiPlayerEvent();
        e.type = STATE_CHANGED;
        // Boxed so that every kind can share the Object field; getState unboxes it.
        e.value = new Integer(state);
        e.player = owner;
        return e;
    }

    public static MidiPlayerEvent createPlayerLoadedEvent(MidiPlayer owner, Sequencer sequencer) {
        MidiPlayerEvent e = new MidiPlayerEvent();
        e.type = SEQUENCER_LOADED;
        e.value = sequencer;
        e.player = owner;
        return e;
    }

    public static MidiPlayerEvent createRestartNeededEvent(MidiPlayer owner) {
        MidiPlayerEvent e = new MidiPlayerEvent();
        // Carries no value; only the player is set.
        e.type = RESTART_NEEDED;
        e.player = owner;
        return e;
    }

    public String getError() {
        if (type == ERROR) {
            return (String) value;
        }
        return null;
    }

    public int getState() {
        if (type == STATE_CHANGED) {
            return ((Integer) value).intValue();
        }
        return -1;
    }

    public Sequencer getSequencer() {
        if (type == SEQUENCER_LOADED) {
            return (Sequencer) value;
        }
        return null;
    }

    public MidiPlayer getPlayer() {
        return player;
    }


}
