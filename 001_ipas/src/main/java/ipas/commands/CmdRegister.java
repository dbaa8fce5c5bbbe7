package ipas.commands;

import ipas.articles.RegistrationDialog;
import ipas.commands.components.RegistrationPanel;
import ipas.crew.Mailer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * The command REGISTER shows the registration form in its dialog. Register mails the form, and the
 * sent mail marks the copy registered; Later and Never close the dialog. The command moves on
 * when the dialog closes.
 * 
 * @param Required:  (optional flag) only Register can close the form
 * 
 */
public class CmdRegister extends CmdBase
{
    /** designator for the class */
    public static String ID = "REGISTER"; 

    private boolean required;
    private RegistrationPanel registrationPanel = null;
    private RegistrationDialog registrationDialog = null;

//----------------------------------------------------------
    public CmdRegister(CmdParameters p) 
    {
        super(p, ID);
        this.required = p.hasParam("Required");
    }

//----------------------------------------------------------
    /**
     * Show the registration dialog; it is modal, so the command goes on once it is closed
     */
    public void start()
    {
        // A second start while running would open a second dialog.
        if (isRunning()) return;
        super.start();

        this.registrationPanel = new RegistrationPanel(getPerformance().getMainFrame(), getCrew());
        this.registrationPanel.setRequired(this.required);
        this.registrationPanel.decorate(getCrew().getDecorator());
        this.registrationPanel.setRegistrationListener(this.buttonListener);
        this.registrationDialog = new RegistrationDialog(this.registrationPanel, getPerformance());
        // The dialog is modal, so this call returns only once the dialog is hidden. The stop and
        // next below follow it.
        this.registrationDialog.setVisible(true);

        stop();
        next();
    }

//----------------------------------------------------------
    public void stop() 
    {
        super.stop();
        // stop disposes the dialog and drops both references, so a later start builds new ones.
        if (this.registrationDialog!=null)
            this.registrationDialog.dispose();
        this.registrationDialog = null;
        this.registrationPanel = null;
    }

 //----------------------------------------------------------
    /**
     * Register sends the registration mail; the dialog hides itself when the mail is sent. Later
     * and Never close the dialog at once.
     */
    private void handleButton()
    {
        getCrew().playEffect("MOUSE_CLICK");
        if (registrationPanel.getButtonPressed() == RegistrationPanel.REGISTER_CLICKED)
            getCrew().getMailer().send(registrationPanel.asMail(), null, Mailer.VERBOSE_FEEDBACK);
        else
            registrationDialog.setVisible(false);
    }

 //----------------------------------------------------------
    private ActionListener buttonListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            // A button calls its listeners last-added first, so the panel's own handler, which
            // records the button pressed, has run only once this event is over.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() { handleButton(); }
            });
        }
    };
}
