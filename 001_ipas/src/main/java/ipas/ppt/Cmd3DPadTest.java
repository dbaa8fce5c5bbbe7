package ipas.ppt;

import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.diag.PadNotFoundPanel;
import ipas.ppt.diag.PadTestPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Script command with two modes. "FOUND" shows a march pad warning at most once; any other value
 * runs the interactive pad test.
 */
public class Cmd3DPadTest extends CmdBase {

    public static String ID = "3D_PADTEST";

    private PadTestPanel     padTestPanel     = null;
    private PadNotFoundPanel padNotFoundPanel = null;

    /**
     * The panel can be used to show that the march pad is found, or that it is not found.
     * This value holds which panel is being used.
     */
    private boolean expectFound;

    //----------------------------------------------------------------
    // Description: handler for the done button
    //----------------------------------------------------------------
    private ActionListener doneListener = new ActionListener() {
        public void actionPerformed(ActionEvent pi_oEvent) {
            if (pi_oEvent.getActionCommand().equalsIgnoreCase("PadTestPanel_done")) {
                stop();
                next();
            }
        }
    };

    //----------------------------------------------------------------
    // Description: Create the command
    // Arguments:
    //    CmdParameters pi_oSource - The paramater source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DPadTest(CmdParameters pi_oSource) {
        super(pi_oSource, ID);

        // The command value must be non-null; the comparison ignores case.
        expectFound = pi_oSource.getValue().equalsIgnoreCase("FOUND");
    }

    //----------------------------------------------------------------
    // Description: Start the commmand
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void start() {
        if (isRunning()) { return; }
        super.start();
        Stage stage = getStage();
        stage.setBorderLayout();

        if (expectFound) {
            // The secretary key limits the not-found warning to one showing. A present pad, or a
            // warning already shown, skips silently.
            if (!getEquipment().hasMarchPad() && (getCrew().getSecretary().recall("PAD_NOT_FOUND_MESSAGE") == null)) {
                padNotFoundPanel = new PadNotFoundPanel(getCrew().getDecorator());
                padNotFoundPanel.start();
                stage.addComponent(padNotFoundPanel);
                // The key is remembered as soon as the warning is displayed, not when it is
                // dismissed.
                getCrew().getSecretary().remember("PAD_NOT_FOUND_MESSAGE", "true");
            }
            else {
                // has a march pad or the PAD_NOT_FOUND_MESSAGE has already been displayed
                stop();
                next(); // no message;
            }
        }
        else {
            padTestPanel = new PadTestPanel(getPerformance().getMainFrame(), doneListener, getCrew().getDecorator(), getPerformance().getEquipment());
            padTestPanel.start();
            stage.addComponent(padTestPanel);
        }
    }

    //----------------------------------------------------------------
    // Description: End the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void stop() {
        // There is no running guard, so stop runs its full teardown even when called twice. Both
        // panels are checked for null because only one of them exists.
        super.stop();
        if (padTestPanel != null) { padTestPanel.stop(); }
        if (padNotFoundPanel != null) { padNotFoundPanel.stop(); }
        Stage stage = getStage();
        stage.removeComponent(padTestPanel);
        stage.removeComponent(padNotFoundPanel);
        stage.setXYLayout();
    }
}
