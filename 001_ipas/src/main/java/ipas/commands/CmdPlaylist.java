package ipas.commands;

import ipas.commands.components.PlaylistPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------
/**
 * The command PLAYLIST displays the play list multi-audio display 
 * 
 * @param <value> provides the title
 * @param btn1:   (optional) setting for the first playlist button
 * @param btn2:   (optional) setting for the second playlist button
 * @param btn3:   (optional) setting for the third playlist button
 * 
 */
public class CmdPlaylist extends CmdBase
{
    /** designator for the class */
    public static String ID = "PLAYLIST"; 

    private String   title;
    private PlaylistPanel playlistPanel = null;
    private String button1Label;
    private String button2Label;
    private String button3Label;

//----------------------------------------------------------
    /**
     * Store the parametes 
     */
    public CmdPlaylist(CmdParameters p) 
    {
        super(p, ID);
        this.title = p.getValue();
        this.button1Label = p.getParamStr("btn1", null);
        this.button2Label = p.getParamStr("btn2", null);
        this.button3Label = p.getParamStr("btn3", null);
    }

//----------------------------------------------------------
    /**
     * Initialize the class and show the playlist panel
     */
    public void start()
    {
        if (isRunning()) return;
        
        // Text variables in the title are filled in on every start, not once in the constructor.
        this.playlistPanel = new PlaylistPanel(translateTextVars(this.title), getPerformance());
        this.playlistPanel.setupButtons(this.buttonListener, this.button1Label, this.button2Label, this.button3Label);
        this.playlistPanel.decorate(getCrew().getDecorator());
        
        getStage().setBorderLayout();
        getStage().addComponent(this.playlistPanel);
        
        // The panel is started after it is on the stage.
        this.playlistPanel.start();
        super.start();
    }

//----------------------------------------------------------
    /**
     * Cleanup and hide the playlist panel when the command is finished
     */
    public void stop() 
    {
        // Stop is only valid after start, since the panel is used without a null check.
        super.stop();
        this.playlistPanel.stop();
        
        getStage().removeComponent(this.playlistPanel);
        getStage().setXYLayout();
        this.playlistPanel = null;
    }
    
    //----------------------------------------------------------
    /**
     *  Jump to the indicated script when the user clicks on one of the buttons
     */
    private ActionListener buttonListener = new ActionListener() 
    {
        // Each button's action command names the command to jump to; stop runs first so this
        // command is not left running.
        public void actionPerformed(ActionEvent e) 
        {
            stop();
            getDirector().gotoCommand(e.getActionCommand());
        }
    };
}
