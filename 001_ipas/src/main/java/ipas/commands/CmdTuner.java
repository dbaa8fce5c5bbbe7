package ipas.commands;

import ipas.commands.components.TunerPanel;

/**
 * The command TUNER displays the tuner (needle, note name, reference tone) and the metronome,
 * listening to the microphone while it runs. Leave it with the Nav buttons.
 * 
 * @param Tempo:        (optional) the metronome's beats per minute
 * @param NoMetronome:  (optional flag) hides the metronome
 * 
 */
public class CmdTuner extends CmdBase
{
    /** designator for the class */
    public static String ID = "TUNER"; 

    private int tempo;
    private boolean showMetronome;
    private TunerPanel tunerPanel = null;

//----------------------------------------------------------
    public CmdTuner(CmdParameters p) 
    {
        super(p, ID);
        this.tempo = p.getParamInt("Tempo", 0);
        this.showMetronome = !p.hasParam("NoMetronome");
    }

//----------------------------------------------------------
    /**
     * Initialize the class, show the tuner and start listening when the command is started
     */
    public void start()
    {
        // Starting again while running returns at once, so no second panel is built or added to
        // the stage.
        if (isRunning()) return;

        this.tunerPanel = new TunerPanel(getPerformance().getMainFrame(), getCrew(), getInstruments());
        // A tempo of 0 or less, the default when Tempo is absent, leaves the panel's own tempo.
        if (this.tempo > 0)
            this.tunerPanel.setTempo(this.tempo);
        this.tunerPanel.showMetronome(this.showMetronome);

        getStage().setBorderLayout();
        getStage().addComponent(this.tunerPanel);

        // The panel must be on the stage and its detector started before the analyzers feed it.
        this.tunerPanel.start();
        // The panel starts the pitch detector only; the microphone line feeds it once the crew's
        // analyzers run. The panel's stop ends them again.
        getCrew().startAnalyzers();
        super.start();
    }

//----------------------------------------------------------
    /**
     * Stop listening, cleanup and hide the tuner when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // stop may come before start has built the panel, or come twice; the null check covers
        // both.
        if (this.tunerPanel!=null)
        {
            this.tunerPanel.stop();
            getStage().removeComponent(this.tunerPanel);
        }
        // The stage returns to the XY layout even when no panel was shown.
        getStage().setXYLayout();
        this.tunerPanel = null;
    }
}
