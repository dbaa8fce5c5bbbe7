/*
 * Puts a drill file manager panel on the stage while the command runs and removes it on stop.
 * Nothing here calls next() except the failure path in start, so the step ends only when stop() is
 * called from elsewhere.
 */
package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.utils.DrillFileMgr;

public class Cmd3DImport extends CmdBase {
    public static String ID = "3D_IMPORT_DRILL";

    private DrillFileMgr drillFileManager;

    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DImport(CmdParameters pi_oSource) {
        super(pi_oSource, ID);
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

        // A failure while building or starting the manager is printed and the script moves on.
        try {
            drillFileManager = new DrillFileMgr(getPerformance().getMainFrame());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(drillFileManager);

            drillFileManager.decorate(getCrew().getDecorator());
            drillFileManager.start();
        }
        catch(Exception eX) {
            eX.printStackTrace();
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

        Stage stage = getStage();
        if (drillFileManager != null) {
            stage.removeComponent(drillFileManager);
            drillFileManager.stop();
        }
        // The reference is cleared so a later start creates a new manager.
        drillFileManager = null;
        stage.setXYLayout();
    }
}
