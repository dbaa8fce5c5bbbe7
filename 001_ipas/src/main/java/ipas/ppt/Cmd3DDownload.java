/*
 * Shows a drill download panel and routes its outcome. The panel reports back through the listener
 * with action commands: "cancelled" and "failed" go to onFailure, and "succeeded" goes to
 * onSuccess. Failure jumps to the label given by the "Fail" parameter, or when there is none it
 * continues as if the download worked. The left theater area is hidden while the panel is up and
 * shown again in stop().
 */
package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.ftp.DrillDownloaderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Cmd3DDownload extends CmdBase {
    public static String ID = "3D_DOWNLOAD_DRILL";

    private DrillDownloaderPanel downloaderPanel;
    /**
     * This is the label of the command to jump to on failure; null means a failure just advances
     * like a success.
     */
    private String failCommand = null;

    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DDownload(CmdParameters pi_oSource) {
        super(pi_oSource, ID);
        failCommand = pi_oSource.getParamStr("Fail", null);
    }

    //----------------------------------------------------------------
    // Description: Handle a failure
    // Arguments:
    //    None
    // Returns: nothing
    //----------------------------------------------------------------
    private void onFailure() {
        // stop() runs first so the panel is removed before the director changes command.
        stop();

        // if there is no fail command, then act as if success;
        //    else, go to the fail command
        if (failCommand == null) { next(); }
        else { getDirector().gotoCommand(failCommand); }
    }

    //----------------------------------------------------------------
    // Description: Handle a success
    // Arguments:
    //    None
    // Returns: nothing
    //----------------------------------------------------------------
    private void onSuccess() {
        stop();
        next();
    }

    //----------------------------------------------------------------
    // Description: Action listener to receive messages from the
    //    DrillDownloaderPanel
    //----------------------------------------------------------------
    private ActionListener downloadListener = new ActionListener() {
            public void actionPerformed(ActionEvent pi_oEvent) {
                // The command names are matched without regard to case; any other action command
                // is ignored, and the step keeps running.
                if (pi_oEvent.getActionCommand().equalsIgnoreCase("DrillDownloaderPanel_cancelled")) {
                    onFailure();
                }
                else if (pi_oEvent.getActionCommand().equalsIgnoreCase("DrillDownloaderPanel_failed")) {
                    onFailure();
                }
                else if (pi_oEvent.getActionCommand().equalsIgnoreCase("DrillDownloaderPanel_succeeded")) {
                    onSuccess();
                }
            }
        };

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
            // The listener is handed to the panel so the panel itself decides when this step ends.
            downloaderPanel = new DrillDownloaderPanel(getPerformance(), downloadListener);
            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(downloaderPanel);
            // This hides the left theater area; stop() makes it visible again.
            getPerformance().requestTheaterLeftVisible(false);

            downloaderPanel.decorate(getCrew().getDecorator());
            downloaderPanel.start();
        }
        catch(Exception e) {
            // A setup exception advances to the next command, not to the Fail label.
            e.printStackTrace();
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
        // Repeated stops do nothing, so the theater and stage are restored only once.
        if (!isRunning()) { return; }
        super.stop();
        getPerformance().requestTheaterLeftVisible(true);
        Stage stage = getStage();
        if (downloaderPanel != null) {
            stage.removeComponent(downloaderPanel);
            downloaderPanel.stop();
            downloaderPanel = null;
        }
        stage.setXYLayout();
    }
}
