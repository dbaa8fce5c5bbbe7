/*
 * Runs a drill simulation on the stage, with presses of keys 1 to 9 passed to the sim panel. The
 * constructor takes the drill and music from the drill command named by the parameter value. Start
 * refuses productions that are too new, then builds the panel with Start and Help buttons, adds
 * them as controls and binds the number keys. Button clicks start or reset the simulation, and
 * stop undoes what start added. A version or setup failure jumps to the optional Fail command, or
 * else to the next command.
 */
package ipas.ppt;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.commands.CmdParameters;
import ipas.commands.components.NavButton;
import ipas.mainPanels.Stage;
import ipas.ppt.utils.SimPlayPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.media.Time;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import drasanor.ftp.URLLauncherII;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.Music;
import drasanor.py3dtools.utils.Param3D;

public class Cmd3DSimulate extends Cmd3DBase {

    public static String ID = "3D_SIMULATE";

    /**
     * Shared by all instances and passed along with each keypad press to the sim panel.
     */
    private static int keypadLimit = 100;

    private Frame frame = null;

    private SimPlayPanel simPanel = null;

    private GridMetrics gridMetrics = new GridMetrics();
    /**
     * Default drill built from createParams as a field initializer. The constructor replaces it
     * with the drill command's drill, so this one stays only if the lookup fails or throws first.
     */
    private Drill drill = new Drill(createParams());
    private Music music = null;
    private Cmd3DDrill cmdDrill = null;

    private NavButton startButton = null;
    private NavButton helpButton = null;

    /**
     * Stays true until the first time start reaches the panel start, so only that first call
     * passes true.
     */
    private boolean firstStart = true;
    /**
     * Name of the command to jump to when setup fails. Null means carry on with the next command.
     */
    private String failCommand = null;

    public Cmd3DSimulate(CmdParameters p) {
        super(p, ID);

        try {
            frame = getPerformance().getMainFrame();
            failCommand = p.getParamStr("Fail", null);

            cmdDrill = (Cmd3DDrill) getDirector().getCommand(p.getValue());
            if (cmdDrill == null) {
                getPerformance()
                        .dispatchError("3D_SIMULATE does not have an associated drill file");
                return;
            }
            drill = cmdDrill.getDrill();
            music = cmdDrill.getMusic();
        } catch (Exception ex) {
            getPerformance()
                    .dispatchError(
                            "Error initializing the 3D Simulator. \nReason: "
                                    + ex.getMessage());
        }
    }

    // Create a Param3D and add parameters.
    private Param3D createParams() {
        Param3D params = new Param3D();

        params.setConstantFloat("INTERVAL", 2.0f);
        params.setConstantShort("FIXED_TEMPO", (short) 120);
        params.setConstantBool("COUNT_RESTRICTION", false);
        params.setConstantInt("COUNT_RESTRICTION_LIMIT", 80);
        params.setConstantShort("DRILL_FILE_MAJOR_VERSION", (short) 0);
        params.setConstantShort("DRILL_FILE_MINOR_VERSION", (short) 4);
        params.setConstantFont("SYMBOL_FONT", new Font("SansSerif", Font.PLAIN, 12));
        params.setConstantFont("LABEL_FONT", new Font("SansSerif", Font.PLAIN, 7));
        params.setConstantInt("LABEL_POSN", 0);
        params.setConstantBool("DESIGNER_CD_OPERATING_MODE", false);
        params.setConstantBool("OVERRIDE_SECURITY", false);
        params.setConstantStr("PRINT_TAG", "");
        params.setConstantStr("SPECIAL_3D_FONTNAME", "pyjava");
        params.setConstantStr("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
        params.setConstantStr("DRASANOR_3D_FONTNAME", "pyjava2");
        params.setConstantInt("SECONDARY_SYMBOL_SIZE", 12);
        params.setConstantColor("SECONDARY_SYMBOL_COLOR", Color.black);

        // Paths to the resources.
        params.setPath("Audio", "Audio/");
        params.setPath("Drills", "Drills/");
        params.setPath("Fonts", "Fonts/");
        params.setPath("Props", "Props/");
        params.setPath("TempDir", "Temp/");

        return params;
    }

    // keypad processing

    private Action keypadAction = new AbstractAction("keypad press") {

        // One action serves all nine keys and passes each event on unchanged, together with
        // keypadLimit.
        public void actionPerformed(ActionEvent evt) {
            simPanel.processUserKeypress(evt, keypadLimit);
        }

    };

    /**
     * getKeyStroke(char) yields a key-typed stroke. The stroke is put in the content pane's
     * WHEN_IN_FOCUSED_WINDOW map, so it fires whichever component has focus. All nine keys map to
     * the same action name, so they share one action-map entry. The main frame must be a JFrame
     * whose content pane is a JPanel, or the casts throw.
     */
    private void bindKey(char keyStroke) {
        KeyStroke k1 = KeyStroke.getKeyStroke(keyStroke);

        Object key = keypadAction.getValue(Action.NAME);

        JFrame jf = (JFrame) getPerformance().getMainFrame();
        JPanel jp = (JPanel) jf.getContentPane();

        InputMap imap = jp.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
        imap.put(k1, key);

        ActionMap amap = jp.getActionMap();
        amap.put(key, keypadAction);
    }

    private void bindNumberKeys() {
        bindKey('1');
        bindKey('2');
        bindKey('3');
        bindKey('4');
        bindKey('5');
        bindKey('6');
        bindKey('7');
        bindKey('8');
        bindKey('9');
    }

    /**
     * Removes only the number key bindings from the content pane's input and action maps, so
     * other bindings on that pane are kept.
     */
    private void unbindKeys() {
        JFrame jf = (JFrame) getPerformance().getMainFrame();
        JPanel jp = (JPanel) jf.getContentPane();

        InputMap imap = jp.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
        for (char c = '1'; c <= '9'; c++) {
            imap.remove(KeyStroke.getKeyStroke(c));
        }

        ActionMap amap = jp.getActionMap();
        amap.remove(keypadAction.getValue(Action.NAME));
    }

    /**
     * Stops the simulation, resets the panel and rewinds any music to time zero. Relabeling the
     * button to Start makes processButtonClicked treat the next click as a start.
     */
    private void resetSim() {
        simPanel.stopSim();
        simPanel.reset();
        if (music != null) {
            music.setPlace(new Time(0));
        }
        startButton.setText("Start");
    }

    /**
     * Stops the command first, then routes to the Fail command if one was given, or else to the
     * next command.
     */
    private void abortToFailCommand() {
        stop();
        if (failCommand == null) {
            next();
        } else {
            getDirector().gotoCommand(failCommand);
        }
    }

    /**
     * Keeps the panel the size of the stage. Before start or after stop there is no panel, so
     * nothing happens.
     */
    public void processStageResized() {

        if (simPanel != null)
            simPanel.setSize(getStage().getWidth(), getStage().getHeight());
    }

    public void processButtonClicked(ActionEvent e) {
        if (e.getSource() == startButton) {
            // The button's label holds the state. Start means idle, so a click starts the
            // simulation and relabels the button Stop. Any other label means a click resets.
            String str = startButton.getButtonText();
            if (str.equalsIgnoreCase("Start")) {
                simPanel.startSim();
                startButton.setText("Stop");
            } else {
                resetSim();
            }

        } else if (e.getSource() == helpButton) {

            // Show marchpad help or keypad help
            try {
                // The help page opened depends on whether a march pad is attached. A failure to
                // open it is only logged.
                if (getEquipment().hasMarchPad()) {
                    new URLLauncherII(frame)
                            .openURI(Constants.SIMULATOR_MARCHPAD_HELP);
                } else {
                    new URLLauncherII(frame)
                            .openURI(Constants.SIMULATOR_KEYPAD_HELP);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.processButtonClicked(e);
        }
    }

    public void start() {
        if (isRunning())
            return;

        super.start();

        // hide setup buttons.  don't allow user to back out
        setNavButtonsVisible(false);


        try {
            // Productions with a major version above 1 are refused with an error dialog and routed
            // to the Fail command.
            if (cmdDrill.getProductionMajorVersion() > 1) {
                JOptionPane
                        .showMessageDialog(
                                frame,
                                "This production was created on a more recent version of 3D Java.  \n"
                                        + "You need to update your version of " + Constants.PLUGIN_3DJAVA + " \n"
                                        + "before you can use it.  \n\n"
                                        + "Select \"Update My Software\" "
                                        + "from \"Setup & Troubleshoot\" of the Main Menu.",
                                "Plug-in Manager", JOptionPane.ERROR_MESSAGE);
                abortToFailCommand();
                return;
            }

            // The buttons must exist before the panel, because the panel is given the Start
            // button.
            startButton = createNavButton("*Start", null);
            if (getEquipment().hasMarchPad()) {
                helpButton = createNavButton("March Pad Help", null);
            } else {
                helpButton = createNavButton("Keypad Help", null);
            }

            simPanel = new SimPlayPanel(gridMetrics, drill, music, getPerformance(),
                    startButton);
            simPanel.decorate(getCrew().getDecorator());
            simPanel.setMarchPadEnabled(getEquipment().hasMarchPad());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(simPanel);

            // Only the first start of this command passes true. Any restart after a stop passes
            // false.
            simPanel.start(firstStart);
            firstStart = false;

            getPerformance().requestAddControl(helpButton,
                    PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT);
            getPerformance().requestAddControl(simPanel.getControlPanel(),
                    PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT);
            getPerformance().requestAddControl(startButton,
                    PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT);

            // The navigation buttons hidden above are shown again only after the panel and
            // controls are in place.
            setNavButtonsVisible(true);
            // Keys are bound only after simPanel is set, and stop unbinds them before clearing it.
            // So a keypress never reaches a null panel.
            bindNumberKeys();

            verify3DToolActivation();

        } catch (Exception ex) {
            getPerformance().dispatchError(
                    "Unable to setup 3D Java Field window.\n" + ex.getMessage());
            abortToFailCommand();
        }
    }

    public void stop() {
        if (!isRunning())
            return;

        super.stop();

        // Playback halts before the panel leaves the stage. The full panel stop comes later, after
        // its control panel is removed.
        if (simPanel != null) {
            simPanel.stopSim();
        }

        Stage stage = getStage();
        stage.removeComponent(simPanel);
        stage.setXYLayout();

        getPerformance().requestRemoveControl(startButton);
        getPerformance().requestRemoveControl(helpButton);
        unbindKeys();

        // Clearing the field means the next start builds a fresh panel, and it makes
        // processStageResized do nothing meanwhile.
        if (simPanel != null) {
            getPerformance().requestRemoveControl(simPanel.getControlPanel());
            simPanel.stop();
            simPanel = null;
        }
    }

}
