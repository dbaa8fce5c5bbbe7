package ipas.ppt;

import ipas.Constants;
import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;

import javax.swing.JOptionPane;

/**
 * Base for commands that need the 3D tools. It can redirect to an activation command identified by
 * label.
 */
public class Cmd3DBase extends CmdBase {

    private String activationLabel = null;

    /**
     * If the tools are not activated, the user is told. The command then stops and either jumps to
     * the activation label or advances. If the tools are activated, this returns and the command
     * keeps running.
     */
    public void verify3DToolActivation() {
        if (getCrew().getSecurity().are3DToolsActivated()) {
            // 3D Tools are activated
            return;
        }

        // Without an activation label there is nowhere to redirect, so only an information dialog
        // is shown.
        if (this.activationLabel == null) {
            // Alert using simple Swing message panel
            JOptionPane.showMessageDialog(getPerformance().getMainFrame(),
                                          "The Drill Book Printer is a feature of \n" + Constants.PLUGIN_3DJAVA + ".",
                                          "iPAS Plug-in Manager", JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            // Alert using Swing message panel - with redirect
            int nResponse = JOptionPane.showConfirmDialog(getPerformance().getMainFrame(),
                                                          "The Drill Book Printer is a feature of \n" + Constants.PLUGIN_3DJAVA + ".  \n\nDo you want to see more information?",
                                                          "iPAS Plug-in Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // A value of 0 is YES_OPTION. No, or closing the dialog, falls through to next().
            if (nResponse == 0) { // if yes
                stop();
                getDirector().gotoCommand(this.activationLabel);
                return;
            }
        }
        stop();
        next();
    }


    //------------------------------------------------------------------------------
    // Description:
    //    Constructor reads the activation command label, falling back to the
    //    label of the first activation command in the script
    //------------------------------------------------------------------------------
    public Cmd3DBase(CmdParameters p, String id) {
        super(p, id);

        // An explicit "Activation" parameter wins. Otherwise the first Cmd3DActivate in the script
        // is used, if any. If neither exists, the label stays null.
        this.activationLabel = p.getParamStr("Activation", null);

        if (this.activationLabel == null) {
            CmdBase cmd = null;
            // The class is loaded by name and cached in a static field, so later constructors
            // reuse it.
            cmd = getDirector().getFirstCommandOfClass((cmd3DActivateClass != null) ? cmd3DActivateClass : (cmd3DActivateClass = loadClass("ipas.ppt.Cmd3DActivate")));

            if (cmd != null)
                this.activationLabel = cmd.getLabel();
        }
    }


    // The activation command class is resolved by name on first use and cached here
    static Class cmd3DActivateClass;

    /**
     * A missing class surfaces as NoClassDefFoundError, rethrown unchecked, so callers need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The generic cast is erased, so any Throwable, checked or not, escapes unchanged. The
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
