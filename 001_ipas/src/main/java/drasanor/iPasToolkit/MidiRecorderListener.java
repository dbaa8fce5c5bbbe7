/*
 * Empty recorder callbacks; a subclass overrides only the events it handles.
 */
package drasanor.iPasToolkit;

public class MidiRecorderListener {
    public void stateChanged(MidiRecorderEvent e) {
    }

    public void trackLoaded(MidiRecorderEvent e) {
    }

    public void eventAdded(MidiRecorderEvent e) {
    }

}
