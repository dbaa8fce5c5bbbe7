package ipas.commands;

import ipas.commands.components.UpdaterPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The command UPDATE displays the updater, which searches the update server for an update of
 * the program or its data sets and downloads it. Leave it with the Nav buttons.
 * 
 * @param Ask:  (optional flag) first asks whether to check online, with "ask later" and "don't ask
 *              anymore" buttons that end the command
 * 
 */
public class CmdUpdate extends CmdBase
{
    /** designator for the class */
    public static String ID = "UPDATE"; 

    private boolean ask;
    private UpdaterPanel updaterPanel = null;

//----------------------------------------------------------
    public CmdUpdate(CmdParameters p) 
    {
        super(p, ID);
        this.ask = p.hasParam("Ask");
    }

//----------------------------------------------------------
    /**
     * Initialize the class and show the updater when the command is started
     */
    public void start()
    {
        // Starting again while running returns at once, so no second updater is added to the
        // stage.
        if (isRunning()) return;

        this.updaterPanel = new UpdaterPanel(getPerformance().getMainFrame(), getCrew());
        this.updaterPanel.decorate(getCrew().getDecorator());
        // The listener field is set before the constructor body runs, so it exists here.
        this.updaterPanel.addButtonListeners(this.buttonListener);
        getStage().setBorderLayout();
        getStage().addComponent(this.updaterPanel);

        // With Ask the panel asks first and only then checks the server.
        this.updaterPanel.start(this.ask);
        super.start();
    }

//----------------------------------------------------------
    /**
     * Log off, cleanup and hide the updater when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // stop may come before start or come twice, once from a button and once from the Nav
        // buttons; the null check covers both.
        if (this.updaterPanel!=null)
        {
            this.updaterPanel.stop();
            getStage().removeComponent(this.updaterPanel);
        }
        getStage().setXYLayout();
        this.updaterPanel = null;
    }

 //----------------------------------------------------------
    /** "Ask later" and "don't ask anymore" end the command. */
    private ActionListener buttonListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            // stop comes before next so the updater is off the stage before the following command
            // starts.
            stop();
            next();
        }
    };
}
