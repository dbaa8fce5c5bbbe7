/*
 * Carries one value from a Performance, or from Instruments, to its listeners, under the source
 * given at creation. The static factories build each event, and only the control-request and
 * left-column factories set the extra fields. The event does not record its kind: the listener
 * method it is passed to tells which typed getter applies, and each getter casts the same value.
 */
package ipas;

import ipas.articles.ScoreCard;
import ipas.commands.CmdExit;
import ipas.commands.CmdLogo;
import ipas.commands.CmdScript;
import ipas.commands.CmdSpeaker;
import ipas.commands.CmdTimer;
import ipas.equipment.Instruments;
import ipas.fingering.Fingering;
import ipas.mainPanels.Stage;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * An event of a performance: its kind and the one value it carries.
 */
public class PerformanceEvent extends EventObject {
    /**
     * Values meant for the location argument of createControlRequest, read back through
     * getControlLocation.
     */
    public static final int CONTROL_LOCATION_LEFT = 0;
    public static final int CONTROL_LOCATION_REVERSE_LEFT = 1;
    public static final int CONTROL_LOCATION_BOTTOM_LEFT = 2;

    /**
     * A getter for another kind of event throws ClassCastException on a non-null value of a
     * different type, and returns null when the value is null.
     */
    private Object value;
    /**
     * Stays 0 unless set by createControlRequest, which is also CONTROL_LOCATION_LEFT.
     */
    private int controlLocation;
    private boolean leftVisible;

    private PerformanceEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    /**
     * The instruments are both source and value, so getPerformance returns null for this event.
     */
    public static PerformanceEvent createSoloInstrumentChanged(Instruments instruments) {
        return new PerformanceEvent(instruments, instruments);
    }

    public static PerformanceEvent create(Object source, Object value) {
        return new PerformanceEvent(source, value);
    }

    public static PerformanceEvent createControlRequest(Performance performance, JComponent control, int location) {
        PerformanceEvent e = new PerformanceEvent(performance, control);
        e.controlLocation = location;
        return e;
    }

    public static PerformanceEvent createTheaterLeftVisible(Performance performance, boolean visible) {
        // The value is null here, so the value getters all return null; only getTheaterLeftVisible
        // carries the answer.
        PerformanceEvent e = new PerformanceEvent(performance, null);
        e.leftVisible = visible;
        return e;
    }

    public Performance getPerformance() {
        return (getSource() instanceof Performance) ? (Performance) getSource() : null;
    }

    public Object getValue() { return value; }
    public JComponent getControl() { return (JComponent) value; }
    public int getControlLocation() { return controlLocation; }
    public boolean getTheaterLeftVisible() { return leftVisible; }
    public String getErrorMsg() { return (String) value; }
    public CmdExit getExitCommand() { return (CmdExit) value; }
    public Fingering getFingering() { return (Fingering) value; }
    public CmdLogo getLogoCommand() { return (CmdLogo) value; }
    public CmdSpeaker getMidiControls() { return (CmdSpeaker) value; }
    public ScoreCard getScoreCard() { return (ScoreCard) value; }
    public Stage getStage() { return (Stage) value; }
    public CmdTimer getTimerCommand() { return (CmdTimer) value; }
    public CmdScript getTitleCommand() { return (CmdScript) value; }
    public Instruments getInstruments() { return (Instruments) value; }
}
