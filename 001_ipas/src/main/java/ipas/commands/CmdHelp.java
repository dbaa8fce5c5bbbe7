package ipas.commands;

import ipas.articles.HelpDialog;

/**
 * The command HELP opens the help window with an image, then moves on while it stays open
 * 
 * @param <value> the image: looked up beside the script, in the shared files' images, then in lib/images
 * 
 */
public class CmdHelp extends CmdBase
{
    /** designator for the class */
    public static String ID = "HELP"; 

    private String imageName;

//----------------------------------------------------------
    public CmdHelp(CmdParameters p) 
    {
        super(p, ID);
        this.imageName = p.getValue();
    }

//----------------------------------------------------------
    public void start()
    {
        super.start();
        // The dialog stays open while the script moves on to its next command.
        new HelpDialog(getPerformance(), this.imageName).setVisible(true);
        stop();
        next();
    }
}
