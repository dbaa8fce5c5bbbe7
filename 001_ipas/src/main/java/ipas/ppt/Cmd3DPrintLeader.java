/*
 * Shows the leader-board print panel for a drill command, unless the drill disallows the leader
 * board. The constructor resolves the drill command from the parameter value. Start then does one
 * of two things: it shows an information dialog and skips ahead, or it builds the panel from the
 * drill, the script's ID and the shared files path and places it on the stage in border layout.
 * Stop stops the panel, removes it and puts the stage back in XY layout.
 */
package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.reports.LeaderPrintPanel;

import javax.swing.JOptionPane;

public class Cmd3DPrintLeader extends CmdBase {

    public static String ID = "3D_PRINT_LEADER";

    private LeaderPrintPanel leaderPanel = null;
    private Cmd3DDrill drill = null;

    public Cmd3DPrintLeader(CmdParameters p) {
        super(p, ID);

        drill = (Cmd3DDrill) getDirector().getCommand(p.getValue());
        if (drill == null) {
            getPerformance().dispatchError(
                    "3D_PRINT_LEADER does not have an associated drill file");
            return;
        }
    }

    public void start() {
        if (isRunning()) {
            return;
        }
        super.start();

        try {
            // When the leader board is disallowed, a modal dialog explains why, and then the
            // command stops and advances. The return keeps the panel from being built after the
            // command has already moved on.
            if (!drill.isLeaderBoardAllowed()) {
                JOptionPane
                        .showMessageDialog(
                                getPerformance().getMainFrame(),
                                "The Leader Board feature has been disabled \nfor this production by the drill designer or director.",
                                "Leader Board Disabled",
                                JOptionPane.INFORMATION_MESSAGE);
                stop();
                next();
                return;
            }

            String scriptID = getPerformance().getScriptDesc().getID();
            leaderPanel = new LeaderPrintPanel(drill, scriptID, getSharedFilesPath());
            leaderPanel.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(leaderPanel);
            leaderPanel.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            stop();
            next();
        }
    }

    public void stop() {
        if (!isRunning()) {
            return;
        }
        super.stop();

        if (leaderPanel != null) {
            leaderPanel.stop();
        }

        Stage stage = getStage();
        stage.removeComponent(leaderPanel);
        stage.setXYLayout();
    }

}
