/*
 * Runs the step that offers to activate the 3D tools. It shows an activator panel with a "Skip For
 * Now" button and moves to the next command in any of these cases: the activator reports an
 * "Activation" change, the user clicks skip, the tools are already active, an AskOnce prompt was
 * already recorded, or setup throws. The flag "3DPPT_ENHANCE_ASK" is stored in the crew's
 * secretary and shared across runs; it decides whether an AskOnce prompt is shown again. Each exit
 * path calls stop() before next(), so the panel and button are cleared before the script moves on.
 */
package ipas.ppt;

import ipas.PerformanceEvent;
import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.commands.components.NavButton;
import ipas.mainPanels.Stage;
import ipas.ppt.activate.Activator3D;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

public class Cmd3DActivate extends CmdBase {
    public static String ID = "3D_ACTIVATE";

    private Activator3D activator;
    private NavButton skipButton = null;
    /**
     * True when the "AskOnce" parameter is present; the prompt is then shown only while the
     * secretary holds no record of an earlier ask.
     */
    private boolean askOnce = false;
    /**
     * True when the "AskAgain" parameter is present; the prompt is shown even if an earlier ask
     * was recorded.
     */
    private boolean askAgain = false;

    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DActivate(CmdParameters pi_oSource) {
        super(pi_oSource, ID);

        askOnce  = pi_oSource.hasParam("AskOnce");
        askAgain = pi_oSource.hasParam("AskAgain");
    }

    //----------------------------------------------------------------
    // Description: Handle the command button being clicked
    // Arguments:
    //    ActionEvent pi_oEvent - The event that caused the button
    //       to be clicked.
    // Returns: nothing
    //----------------------------------------------------------------
    public void processButtonClicked(ActionEvent pi_oEvent) {
        // The sender is matched by identity with the button this command created; any other button
        // falls through to the base class handling.
        if (pi_oEvent.getSource() == skipButton) {
            stop();
            next();
        }
        else{
        super.processButtonClicked(pi_oEvent);
        }
    }

    //----------------------------------------------------------------
    // Description: start the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void start() {
        // A second start while running is ignored, so a second activator and skip button are never
        // built.
        if (isRunning()) { return; }
        super.start();

        try {
            activator = new Activator3D(getPerformance().getMainFrame(), getCrew());
            // Any property change named "Activation", in any letter case, ends the step whatever
            // its new value is.
            activator.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getPropertyName().equalsIgnoreCase("Activation")) {
                            stop();
                            next();
                        }
                    }
                });

            // if the 3D tools are already activated, fall through to the next command
            if (getCrew().getSecurity().are3DToolsActivated()) {
                // The "already enhanced" notice appears only when neither ask flag is set; with
                // either flag, an active install is passed over silently.
                if (!askOnce && !askAgain) {
                    JOptionPane.showMessageDialog(getPerformance().getMainFrame(), "Your iPAS is already enhanced.", "Plug-In Manager", JOptionPane.INFORMATION_MESSAGE);
                }
                stop();
                next();
                return;
            }

            // For example, with AskOnce on the first run nothing is recorded, so the panel is
            // shown and "ASKED" is stored; on the next run the record is found and the step is
            // skipped. AskAgain clears the check, so the panel shows every time.
            if (askOnce | askAgain) {
                boolean wasAlreadyAsked = getCrew().getSecretary().isRemembered("3DPPT_ENHANCE_ASK");

                if (askAgain)
                    wasAlreadyAsked = false; // pretend it was not asked

                if (wasAlreadyAsked) {
                    stop();
                    next();        // silently skip this panel
                    return;
                }

                skipButton = createNavButton("Skip For Now", null);
                // The ask is recorded before the panel appears, so it counts as asked even if the
                // user then skips.
                getCrew().getSecretary().remember("3DPPT_ENHANCE_ASK", "ASKED");
            }
            else
                skipButton = createNavButton("Skip For Now", null);

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(activator);

            getPerformance().requestAddControl(skipButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
            activator.decorate(getCrew().getDecorator());
            // Decoration is applied before start so the panel is already styled when it begins.
            activator.start();
        }
        catch(Exception e) {
            // Any setup failure moves the script on instead of leaving a half-built stage.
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
        // The guard makes a repeated stop a no-op; this matters because the listener, the skip
        // button and start itself can each call stop.
        if (!isRunning()) { return; }
        super.stop();

        getPerformance().requestRemoveControl(skipButton);
        Stage stage = getStage();
        if (activator != null) {
            stage.removeComponent(activator);
            activator.stop();
            // Clearing the reference means the next start builds a new activator.
            activator = null;
        }
        // This restores the XY layout that start replaced with a border layout.
        stage.setXYLayout();
    }
}
