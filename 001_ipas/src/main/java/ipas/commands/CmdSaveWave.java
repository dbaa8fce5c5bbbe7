package ipas.commands;

import ipas.commands.components.SaveWavePanel;
import ipas.settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The command SAVEWAVE displays the panel that saves a copy of the recording picked in the play
 * list (PLAYLIST's buttons reach it through a script label)
 * 
 * @param <value> specifies the name of the panel to place at the top.  If none specified, the panel keeps its own title
 * 
 */
public class CmdSaveWave extends CmdBase
{
    /** designator for the class */
    public static String ID = "SAVEWAVE"; 

    private String   title;
    private SaveWavePanel savePanel = null;

//----------------------------------------------------------
    public CmdSaveWave(CmdParameters p) 
    {
        super(p, ID);
        this.title = p.getValue();
    }

//----------------------------------------------------------
    /**
     * Initialize the class and show the save panel when the command is started
     */
    public void start()
    {
        // A second start while running would add a second panel.
        if (isRunning()) return;

        // With the save restriction set, a notice is shown and the command is skipped.
        if (getCrew().getSecurity().isRestrictionSet(Settings.SAVE_RESTRICTION))
        {
            JOptionPane.showMessageDialog(getPerformance().getMainFrame(), "This is a demonstration version and does not save recordings.", "iPAS Demonstration", JOptionPane.INFORMATION_MESSAGE);
            // stop runs before any panel exists; it still resets the stage layout.
            stop();
            next();
            return;
        }

        this.savePanel = new SaveWavePanel(getPerformance().getMainFrame(), getCrew());
        if (this.title != null && this.title.length()>0)
            this.savePanel.setTitle(translateTextVars(this.title));

        // super.start comes after the panel is on the stage, so the navigation buttons appear with
        // it.
        this.savePanel.addListener(this.panelListener);
        getStage().setBorderLayout();
        getStage().addComponent(this.savePanel);

        super.start();
    }

//----------------------------------------------------------
    /**
     * Cleanup and hide the save panel when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // The panel is null when stop comes from the restricted path before it was built.
        if (this.savePanel!=null)
            getStage().removeComponent(this.savePanel);

        // The layout is reset on every stop, including the restricted path.
        getStage().setXYLayout();
        this.savePanel = null;
    }

 //----------------------------------------------------------
    /** The panel reports "save" after a copy was written and "cancel"; both end the command. */
    private ActionListener panelListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            getCrew().playEffect("MOUSE_CLICK");
            stop();
            next();
        }
    };
}
