package ipas;

import ipas.articles.ScoreCard;
import ipas.articles.Script;
import ipas.commands.CmdBase;
import ipas.commands.CmdExit;
import ipas.commands.CmdLogo;
import ipas.commands.CmdScript;
import ipas.commands.CmdSpeaker;
import ipas.commands.CmdTimer;
import ipas.crew.Crew;
import ipas.crew.Director;
import ipas.equipment.Equipment;
import ipas.equipment.Instruments;
import ipas.fingering.Fingering;
import ipas.mainPanels.Stage;
import ipas.performers.Performers;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * One run of one lesson script on the Theater's stage. The performance holds the script's
 * commands (through its director), the stage and the score card, and it is the hub of the
 * events the Theater listens for.
 */
public class Performance {
    private Theater theater;
    private Crew crew;
    private Performers performers;
    private Equipment equipment;
    private Director director;
    private Stage stage;
    /**
     * Field initializers run before the constructor body, so crew, director and stage are still
     * null when ScoreCard receives this.
     */
    private ScoreCard scoreCard = new ScoreCard(this);
    private Script script;
    private CmdScript scriptDesc;
    private long startTime = 0;
    private Vector listeners = new Vector();

    public Performance(Theater theater, Crew crew, Performers performers, Equipment equipment) {
        this.theater = theater;
        this.crew = crew;
        this.performers = performers;
        this.equipment = equipment;
        // The director is made before the stage because Stage takes it.
        this.director = new Director(this);
        this.stage = new Stage(director);
    }

    /**
     * True when a package of this program is present, e.g. the optional 3D plug-in. The package is
     * looked up through one of its classes, because a package is known only once loaded.
     */
    public static boolean isPackageImported(String packageName) {
        // The package name becomes a resource path, e.g. "a.b" becomes "a/b". The package counts
        // as present when the class loader finds that path.
        return Performance.class.getClassLoader().getResource(packageName.replace('.', '/')) != null;
    }

    /** Builds the script's commands, in file order. */
    public void loadScript(Script script) {
        this.script = script;
        director.loadScript(script);
        CmdBase first = director.getFirstCommand();
        // A script whose first command is not a CmdScript gets an empty one, so scriptDesc is
        // never null after loading.
        scriptDesc = (first instanceof CmdScript) ? (CmdScript) first : new CmdScript(null);
    }

    /** Puts the stage up and runs the first command. */
    public void start() {
        // Set before any listener is told, so getPerformanceTime is already running when the first
        // command starts.
        startTime = System.currentTimeMillis();
        // The stage shape is fixed before stageChanged, so listeners lay out the final stage.
        stage.setWideScreen(scriptDesc.isWideScreen());
        dispatch("stageChanged", stage);
        director.start();
    }

    /** The EXIT command ends the performance: running commands stop, then the Theater is told. */
    public void finish(CmdExit exit) {
        // Commands are stopped before listeners hear of the finish, so none still run while the
        // Theater reacts.
        director.stopAll();
        dispatch("performanceFinished", exit);
    }

    /** @return the milliseconds since the performance started */
    public long getPerformanceTime() {
        // Returns 0 until start() has run.
        return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }

    public synchronized void addListener(PerformanceListener l) { listeners.addElement(l); }
    public synchronized void removeListener(PerformanceListener l) { listeners.removeElement(l); }

    private void dispatch(String kind, Object value) {
        dispatch(kind, PerformanceEvent.create(this, value));
    }

    private void dispatch(String kind, PerformanceEvent e) {
        // Listeners are notified from a copy, so one may add or remove listeners while being
        // notified. The change applies from the next event.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            PerformanceListener l = (PerformanceListener) copy.elementAt(i);
            // The kind strings must match these exactly; an unknown kind reaches no listener
            // method.
            if (kind.equals("stageChanged")) l.stageChanged(e);
            else if (kind.equals("titleChanged")) l.titleChanged(e);
            else if (kind.equals("timerStateChanged")) l.timerStateChanged(e);
            else if (kind.equals("theaterLeftVisibleRequest")) l.theaterLeftVisibleRequest(e);
            else if (kind.equals("addControlRequest")) l.addControlRequest(e);
            else if (kind.equals("removeControlRequest")) l.removeControlRequest(e);
            else if (kind.equals("performanceFinished")) l.performanceFinished(e);
            else if (kind.equals("scoreCardChanged")) l.scoreCardChanged(e);
            else if (kind.equals("fingeringRequested")) l.fingeringRequested(e);
            else if (kind.equals("logoChanged")) l.logoChanged(e);
            else if (kind.equals("speakerChangeRequest")) l.speakerChangeRequest(e);
            else if (kind.equals("errorOccurred")) l.errorOccurred(e);
        }
    }

    public void dispatchError(String msg) { dispatch("errorOccurred", msg); }
    public void dispatchScoreCardChanged(ScoreCard card) { dispatch("scoreCardChanged", card); }
    public void dispatchLogoChanged(CmdLogo logo) { dispatch("logoChanged", logo); }
    /** A null fingering takes the fingering display away. */
    public void dispatchFingeringRequest(Fingering fingering) { dispatch("fingeringRequested", fingering); }
    public void dispatchTitleChanged(CmdScript title) { dispatch("titleChanged", title); }
    public void dispatchTimerStateChanged(CmdTimer timer) { dispatch("timerStateChanged", timer); }
    public void dispatchSpeakerChangeRequest(CmdSpeaker speaker) { dispatch("speakerChangeRequest", speaker); }

    /** Adds a control to the Theater's left column; a null control is ignored. */
    public void requestAddControl(JComponent control, int location) {
        // The location is one of PerformanceEvent's CONTROL_LOCATION values.
        if (control != null)
            dispatch("addControlRequest", PerformanceEvent.createControlRequest(this, control, location));
    }

    public void requestRemoveControl(JComponent control) {
        // Removal needs no location, so 0 is passed.
        if (control != null)
            dispatch("removeControlRequest", PerformanceEvent.createControlRequest(this, control, 0));
    }

    public void requestTheaterLeftVisible(boolean visible) {
        dispatch("theaterLeftVisibleRequest", PerformanceEvent.createTheaterLeftVisible(this, visible));
    }

    public ScoreCard getScoreCard() { return scoreCard; }
    public CmdScript getScriptDesc() { return scriptDesc; }
    /**
     * Returns "" before a script is loaded.
     */
    public String getScriptFilePath() { return script == null ? "" : script.getFilePath(); }
    public Frame getMainFrame() { return theater; }
    public Theater getTheater() { return theater; }
    public Crew getCrew() { return crew; }
    public Director getDirector() { return director; }
    public Performers getPerformers() { return performers; }
    public Equipment getEquipment() { return equipment; }
    public Instruments getInstruments() { return equipment.getInstruments(); }
    public Stage getStage() { return stage; }
}
