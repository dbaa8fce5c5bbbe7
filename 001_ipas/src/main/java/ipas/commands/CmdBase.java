package ipas.commands;

import ipas.Performance;
import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.crew.Crew;
import ipas.crew.Director;
import ipas.equipment.Equipment;
import ipas.equipment.Instruments;
import ipas.mainPanels.Stage;
import ipas.performers.Performers;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * The base of every script command. A command is built from its script line when the script is
 * loaded, and the director starts it when its turn comes. A command ends its turn with next(),
 * or by jumping to a label through the director.
 *
 * The generic navigation buttons of any command come from the Nav parameter, in the form
 * Nav=Title:LABEL;Title2:LABEL2 (a title starting with '*' flashes); they are shown while the
 * command runs, and a click stops the command and goes to the label (or the next command).
 */
public class CmdBase {
    /** Script coordinates (Pos=x,y) are given on a 640 x 480 stage and scaled to the real one. */
    public static final int SCRIPT_STAGE_WIDTH = 640;
    /**
     * Coordinates are multiplied before dividing so integer division keeps precision. On a
     * 1024-wide stage, x = 320 maps to 320 * 1024 / 640 = 512.
     */
    public static final int SCRIPT_STAGE_HEIGHT = 480;

    private CmdParameters params;
    private String commandID;
    private boolean running = false;
    /**
     * Built once in the constructor. They are added to the performance on start and removed on
     * stop.
     */
    private Vector navButtons = new Vector();

    private ActionListener navListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            processButtonClicked(e);
        }
    };

    public CmdBase(CmdParameters params, String id) {
        this.params = params;
        this.commandID = id;
        // With null params (as CmdExit builds) or no performance, the command gets no navigation
        // buttons.
        if (params != null && params.getPerformance() != null) {
            String nav = params.getParamStr("Nav", null);
            if (nav != null) {
                List titles = CmdParameters.parseNavButtonTitles(nav);
                List labels = CmdParameters.parseNavButtonLabels(nav);
                // Titles and labels are paired by index, so both lists must hold an entry for
                // every title.
                for (int i = 0; i < titles.getItemCount(); i++)
                    navButtons.addElement(createNavButton(titles.getItem(i), labels.getItem(i)));
            }
        }
    }

    public void start() {
        running = true;
        setNavButtonsVisible(true);
    }

    public void stop() {
        running = false;
        setNavButtonsVisible(false);
    }

    /** Hands the turn to the command after this one in the script. */
    public void next() {
        getDirector().next(this);
    }

    public boolean isRunning() {
        return running;
    }

    /** Takes the text of a merged (CONT) line. Commands that collect such lines override it. */
    public void mergeParams(CmdParameters nextParams) {
    }

    public void processStageResized() {
    }

    /** A navigation button stops this command and goes to its label, or on when it has none. */
    public void processButtonClicked(ActionEvent e) {
        getCrew().playEffect("MOUSE_CLICK");
        String label = e.getActionCommand();
        // Stopping first removes this command's buttons before the director moves on.
        stop();
        // The empty label comes from a button created with a null label.
        if (label == null || label.length() == 0)
            next();
        else
            getDirector().gotoCommand(label);
    }

    public NavButton createNavButton(String title, String label) {
        boolean flashing = title.startsWith("*");
        if (flashing)
            title = title.substring(1);
        NavButton button = new NavButton(title, getCrew());
        // A null label is stored as "", which processButtonClicked reads as "go on to the next
        // command".
        button.setActionCommand(label == null ? "" : label);
        button.addActionListener(navListener);
        if (flashing)
            button.setFlashing(true);
        return button;
    }

    public void setNavButtonsVisible(boolean visible) {
        for (int i = 0; i < navButtons.size(); i++) {
            NavButton button = (NavButton) navButtons.elementAt(i);
            if (visible)
                getPerformance().requestAddControl(button, PerformanceEvent.CONTROL_LOCATION_LEFT);
            else
                getPerformance().requestRemoveControl(button);
        }
    }

    /** Replaces each %NAME% with the value the secretary remembers under NAME. */
    public String translateTextVars(String text) {
        // A text without '%' is returned as it is, including null.
        if (text == null || text.indexOf('%') == -1)
            return text;
        StringBuffer out = new StringBuffer();
        int pos = 0;
        int start;
        while ((start = text.indexOf('%', pos)) != -1) {
            int end = text.indexOf('%', start + 1);
            // An unpaired '%' ends the scan, and the rest of the text is copied unchanged.
            if (end == -1)
                break;
            String value = getCrew().getSecretary().recall(text.substring(start + 1, end));
            // For an unknown name, the text up to the closing '%' is copied and that '%' may open
            // the next variable. In "10% of %N%", " of " is looked up first; if unknown, "10% of "
            // is kept and %N% is still replaced.
            if (value == null) {
                out.append(text.substring(pos, end));
                pos = end;
                continue;
            }
            out.append(text.substring(pos, start)).append(value);
            pos = end + 1;
        }
        out.append(text.substring(pos));
        return out.toString();
    }

    /** The "shared files" folder beside the folder of the running script. */
    public String getSharedFilesPath() {
        String scriptDir = new File(getPerformance().getScriptFilePath()).getParent();
        // This is the parent of the script's folder: a script at Lessons/S/a.txt gives
        // Lessons/shared files/.
        return new File(scriptDir == null ? "." : scriptDir).getParent() + "/shared files/";
    }

    public String getSharedFilesPathTo(String name) {
        return getSharedFilesPath() + name;
    }

    public int xCoordToScreen(int x) {
        return x * getStage().getWidth() / SCRIPT_STAGE_WIDTH;
    }

    public int yCoordToScreen(int y) {
        return y * getStage().getHeight() / SCRIPT_STAGE_HEIGHT;
    }

    public String getLabel() {
        return params == null ? "" : params.getLabel();
    }

    public String getCommandID() {
        return commandID;
    }

    public boolean isCommand(String id) {
        // The match ignores case, and a command with a null ID matches nothing.
        return commandID != null && commandID.equalsIgnoreCase(id);
    }

    public CmdParameters getParams() {
        return params;
    }

    public Performance getPerformance() {
        // The accessors below need params that carry a performance.
        return params.getPerformance();
    }

    public Crew getCrew() {
        return getPerformance().getCrew();
    }

    public Director getDirector() {
        return getPerformance().getDirector();
    }

    public Performers getPerformers() {
        return getPerformance().getPerformers();
    }

    public Equipment getEquipment() {
        return getPerformance().getEquipment();
    }

    public Instruments getInstruments() {
        return getPerformance().getInstruments();
    }

    public Stage getStage() {
        return getPerformance().getStage();
    }
}
