/*
 * Shows a 3D viewer for a drill command's drill and music, driven by the arrow keys. The
 * constructor resolves the drill command named by the parameter value and binds the four arrow
 * keys to actions that forward key presses to the viewer. Start builds the viewer and schedules a
 * one-shot timer, which adds the viewer to the stage and its control panel to the controls 1500 ms
 * later. Stop removes both and clears the viewer, and a cleared viewer makes a pending attach do
 * nothing.
 */
package ipas.ppt;

import ipas.PerformanceEvent;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.utils.DrillViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.utils.Music;

public class Cmd3DView extends Cmd3DBase {

    public static String ID = "3D_VIEW";

    private DrillViewer viewer = null;
    /**
     * Empty default drill, kept if the drill command lookup fails.
     */
    private Drill drill = new Drill();

    private Music music = null;

    /**
     * Name of the command to jump to when setup fails. Null means go to the next command.
     */
    private String failCommand = null;

    /**
     * One-shot timer that attaches the viewer 1500 ms after start, unless the command was stopped
     * (and its viewer cleared) meanwhile.
     */
    private class InitialStartTimer implements ActionListener {
        private javax.swing.Timer timer;

        public InitialStartTimer() {
            timer = new javax.swing.Timer(1500, this);
            timer.setRepeats(false);
        }

        public void actionPerformed(ActionEvent e) {
            if (viewer == null)
                return;
            Stage stage = getStage();

            stage.addComponent(viewer);
            // Sized to the stage once added. Later stage resizes go through processStageResized.
            viewer.setSize(stage.getWidth(), stage.getHeight());
            viewer.invalidate();
            viewer.start();

            getPerformance().requestAddControl(viewer.getViewerControlPanel(),
                    PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT);
        }

        public void start() {
            timer.start();
        }
    }

    public Cmd3DView(CmdParameters p) {
        super(p, ID);

        // Extract out the parameters
        try {

            failCommand = p.getParamStr("Fail", null);

            Cmd3DDrill cmdDrill = (Cmd3DDrill) getDirector().getCommand(p.getValue());
            if (cmdDrill == null) {
                getPerformance().dispatchError(
                        "3D_VIEW does not have an associated drill file");
                return;
            }
            drill = cmdDrill.getDrill();
            music = cmdDrill.getMusic();
            // Arrow keys are bound only if the drill command was found, and only once for the life
            // of the command. Each action checks for a null viewer, so presses while stopped are
            // ignored.
            bindArrowKeys();
        } catch (Exception ex) {
            getPerformance()
                    .dispatchError(
                            "Error initializing the 3D Drill Viewer. \nReason: "
                                    + ex.getMessage());
        }
    }

    private void bindKey(String keyStrokeName) {
        // Each key gets its own action, named by the key, so the four bindings do not overwrite
        // one another in the action map.
        Action viewerAction = new AbstractAction(keyStrokeName) {
            public void actionPerformed(ActionEvent evt) {
                if (viewer != null) {
                    viewer.processUserKeypress(evt);
                }
            }
        };

        String str = keyStrokeName;
        // The string form parses names such as LEFT into key-pressed strokes.
        KeyStroke k1 = KeyStroke.getKeyStroke(str);
        // Key-binding events then carry the key name as their action command, since arrow keys
        // supply no character.
        viewerAction.putValue(Action.ACTION_COMMAND_KEY, keyStrokeName);
        Object key = viewerAction.getValue(Action.NAME);

        JFrame jf = (JFrame) getPerformance().getMainFrame();
        JPanel jp = (JPanel) jf.getContentPane();

        InputMap imap = jp.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
        imap.put(k1, key);

        ActionMap amap = jp.getActionMap();
        amap.put(key, viewerAction);
    }

    private void bindArrowKeys() {
        bindKey("LEFT");
        bindKey("RIGHT");
        bindKey("UP");
        bindKey("DOWN");
    }

    private void abortToFailCommand() {
        stop();
        if (failCommand == null) {
            next();
        } else {
            getDirector().gotoCommand(failCommand);
        }
    }

    public void processStageResized() {
        if (viewer != null) {
            viewer.setSize(getStage().getWidth(), getStage().getHeight());
        }
    }

    public void start() {
        if (isRunning())
            return;

        super.start();

        try {
            viewer = new DrillViewer(drill, music);
            viewer.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            // The viewer is built and styled now, but it reaches the stage only when the timer
            // fires.
            new InitialStartTimer().start();

            verify3DToolActivation();
        } catch (Exception ex) {
            getPerformance().dispatchError(
                    "Unable to setup 3D Java Field window.\n" + ex.getMessage());
            abortToFailCommand();
            return;
        }
    }

    public void stop() {
        if (!isRunning())
            return;

        super.stop();

        // Teardown runs only when a viewer exists. Nulling it also makes a timer that has not yet
        // fired skip the attach.
        if (viewer != null) {
            Stage stage = getStage();
            stage.removeComponent(viewer);
            viewer.stop();
            stage.setXYLayout();
            getPerformance().requestRemoveControl(viewer.getViewerControlPanel());
            viewer = null;
        }
    }

}
