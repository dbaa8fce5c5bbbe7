package ipas.crew;

import java.util.EventListener;

/**
 * Receives the events of the crew. Every method is empty, so a listener overrides only the
 * events it cares about.
 */
public class CrewListener implements EventListener {
    /**
     * It is a class, not an interface: subclass it. Pitch and MIDI events arrive on the event
     * thread, the rest on the sender's thread.
     */
    public void crewError(CrewEvent e) {}
    public void notePitchFound(CrewEvent e) {}
    public void frequencyFound(CrewEvent e) {}
    public void evaluationChanged(CrewEvent e) {}
    public void analyzersStateChanged(CrewEvent e) {}
    public void decoratorChanged(CrewEvent e) {}
    public void registrationAction(CrewEvent e) {}
    public void midiPlayerActionOccurred(CrewEvent e) {}
    public void midiPlayerPositionChanged(CrewEvent e) {}
    public void mailProgress(CrewEvent e) {}
    public void mailStatusChanged(CrewEvent e) {}
}
