package ipas.commands;

import ipas.commands.components.EMailPanel;
import ipas.settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The command EMAIL displays the panel that mails the recording picked in the play list
 * (PLAYLIST's buttons reach it through a script label)
 * 
 * @param <value> specifies the name of the panel to place at the top.  If none specified, the panel keeps its own title
 * 
 */
public class CmdEMail extends CmdBase
{
    /** designator for the class */
    public static String ID = "EMAIL"; 

    private String   title;
    private EMailPanel emailPanel = null;

//----------------------------------------------------------
    public CmdEMail(CmdParameters p) 
    {
        super(p, ID);
        this.title = p.getValue();
    }

//----------------------------------------------------------
    private void handleAction(String actionCommand)
    {
        // Send has started the mailer by the time this runs; both buttons end the command.
        if (actionCommand.startsWith("Send") || actionCommand.startsWith("Cancel"))
        {
            getCrew().playEffect("MOUSE_CLICK");
            stop();
            next();
        }
    }

//----------------------------------------------------------
    /**
     * Initialize the class and show the e-mail panel when the command is started
     */
    public void start()
    {
        // A second start while running would add a second panel.
        if (isRunning()) return;

        // With the e-mail restriction set, a notice is shown and the command is skipped.
        if (getCrew().getSecurity().isRestrictionSet(Settings.EMAIL_RESTRICTION))
        {
            // The dialog is modal, so the command moves on only after the notice is closed.
            JOptionPane.showMessageDialog(getPerformance().getMainFrame(), "This is a demonstration version and does not send e-mail.", "iPAS Demonstration", JOptionPane.INFORMATION_MESSAGE);
            // stop runs before any panel exists; it still resets the stage layout.
            stop();
            next();
            return;
        }

        this.emailPanel = new EMailPanel(getPerformance());
        if (this.title != null && this.title.length()>0)
            this.emailPanel.setTitle(translateTextVars(this.title));

        // super.start comes after the panel is on the stage, so the navigation buttons appear with
        // it.
        this.emailPanel.addButtonListener(this.buttonListener);
        getStage().setBorderLayout();
        getStage().addComponent(this.emailPanel);

        super.start();
    }

//----------------------------------------------------------
    /**
     * Cleanup and hide the e-mail panel when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // The panel is null when stop comes from the restricted path before it was built.
        if (this.emailPanel!=null)
        {
            // The panel is stopped before it is removed from the stage.
            this.emailPanel.stop();
            getStage().removeComponent(this.emailPanel);
        }
        // The layout is reset on every stop, including the restricted path.
        getStage().setXYLayout();
        this.emailPanel = null;
    }

 //----------------------------------------------------------
    private ActionListener buttonListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            handleAction(e.getActionCommand());
        }
    };
}
