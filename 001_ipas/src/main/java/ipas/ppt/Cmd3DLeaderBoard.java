/*
 * Shows a leader board for the drill command named by this command's value. At start it asks that
 * drill command whether leader boards are allowed. If they are not, it shows a notice and moves
 * on; if they are, it sets up the leader board panel with the script's title and ID and places it
 * on the stage.
 */
package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.ftp.LeaderBoardPanel;

import javax.swing.JOptionPane;

public class Cmd3DLeaderBoard extends CmdBase {
    public static String ID = "3D_LEADER_BOARD";

    private LeaderBoardPanel leaderBoardPanel = null;
    private Cmd3DDrill         drillCommand;

    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DLeaderBoard(CmdParameters pi_oSource) {
        super(pi_oSource, ID);

        String commandLabel = pi_oSource.getValue();
        // The drill command is looked up once, by label, when this command is constructed, and
        // cast to Cmd3DDrill.
        drillCommand = (Cmd3DDrill)getDirector().getCommand(commandLabel);

        if (drillCommand == null) {
            getPerformance().dispatchError("3D_LEADER_BOARD does not have an associated drill file");
            return;
        }
    }

    //----------------------------------------------------------------
    // Description: start the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void start() {
        if (isRunning()) { return; }
        super.start();

        try {
            // Cmd3DDrill returns false outside a production; inside one it reads the Wizard
            // LeaderBoard setting, which defaults to true.
            boolean allowed = drillCommand.isLeaderBoardAllowed();

            if (!allowed) {
                String title = "Leader Board Disabled";
                String msg   = "The Leader Board feature has been disabled \n" +
                               "for this production by the drill designer or director.";
                JOptionPane.showMessageDialog(getPerformance().getMainFrame(), msg, title, JOptionPane.INFORMATION_MESSAGE);
                stop();
                next();
                return;
            }

            leaderBoardPanel = new LeaderBoardPanel(getPerformance(), drillCommand);
            String scriptTitle = getPerformance().getScriptDesc().getScriptTitle();
            String scriptID    = getPerformance().getScriptDesc().getID();

            // The panel gets the script title and ID before it is decorated and added to the
            // stage.
            leaderBoardPanel.setup(scriptTitle, scriptID);
            leaderBoardPanel.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(leaderBoardPanel);
            leaderBoardPanel.start();
        }
        catch(Exception eX) {
            // Any exception here, including a missing drill command, skips ahead to the next
            // command without printing anything.
            stop();
            next();
        }
    }

    //----------------------------------------------------------------
    // Description: stop the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void stop() {
        if (!isRunning()) { return; }
        super.stop();
        // The panel is stopped before it is taken off the stage, and then the XY layout is
        // restored.
        if (leaderBoardPanel != null) { leaderBoardPanel.stop(); }
        Stage stage = getStage();
        stage.removeComponent(leaderBoardPanel);
        stage.setXYLayout();
    }
}
