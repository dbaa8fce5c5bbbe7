/*
 * Offers the 3D account setup panel, skipping it when it is not needed. Start checks three cases
 * in order: an existing school account when IfNeeded is given, lab mode when the restricted-area
 * password check returns false, and a panel already shown when AskOnce is given. Each of these
 * cases stops the command and advances. Otherwise start records that the panel was shown, builds
 * it with the clerk and FTP job manager, and waits for its success event to advance. Stop removes
 * the panel and clears the field.
 */
package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.ftp.Setup3DAccountPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import drasanor.ftp.manager.FTPJobManager;

public class Cmd3DSetupAccount extends CmdBase {

    public static String ID = "3D_SETUP_ACCOUNT";

    private Setup3DAccountPanel accountPanel = null;

    private FTPJobManager fjm = null;

    private Frame frame = null;

    private boolean ifNeeded = false;
    private boolean askOnce = false;

    public Cmd3DSetupAccount(CmdParameters p) throws Exception {
        super(p, ID);
        frame = p.getPerformance().getMainFrame();
        fjm = p.getCrew().getFTPJobManager();
        ifNeeded = p.hasParam("IfNeeded");
        askOnce = p.hasParam("AskOnce");
    }

    private void decorateAccountPanel() {
        accountPanel.decorate(getCrew().getDecorator());
    }

    public void start() {
        if (isRunning())
            return;

        super.start();

        if (ifNeeded && getCrew().getClerk().hasSchoolAccount()) {
            stop();
            next();
            return;
        } else if (getCrew().getClerk().isLabModeEnabled()
                && !getCrew().getSecurity().checkForRestrictedAreaPassword()) {
            stop();
            next();
            return;
        }

        if (askOnce && getCrew().getSecretary().isRemembered("ACCOUNT_SETUP_SHOWN")) {
            stop();
            next();
            return;
        }
        // The flag is stored before the panel is built. With AskOnce, a later run skips the panel
        // even if this one failed or was never finished.
        getCrew().getSecretary().remember("ACCOUNT_SETUP_SHOWN", "true");

        try {
            accountPanel = new Setup3DAccountPanel(frame, getCrew().getClerk(), fjm);
            accountPanel.setSuccessListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only a success event with this command string, in any letter case, ends the
                    // command. Any other event leaves the panel up.
                    if (e.getActionCommand().equalsIgnoreCase("Setup3DAccount Passed")) {
                        stop();
                        next();
                    }
                }
            });

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(accountPanel);
            decorateAccountPanel();
            accountPanel.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            stop();
            next();
            return;
        }
    }

    public void stop() {
        if (!isRunning())
            return;

        super.stop();

        Stage stage = getStage();

        if (accountPanel != null)
            accountPanel.stop();

        stage.removeComponent(accountPanel);

        accountPanel = null;
        stage.setXYLayout();
    }

}
