package ipas.crew;

import ipas.Performance;
import ipas.articles.DirectorsQues;
import ipas.articles.Script;
import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads a script into its commands and runs them. Each line is "[LABEL:] COMMAND=value/P=v/";
 * blank lines and comments (a leading "/" or a command starting with ".") are skipped, and a CONT
 * line is merged into the command before it. Commands are built in file order, so a command can
 * find the labels above it; an unknown command is looked up among the plug-ins (the secretary's
 * "Plugin_" + ID classes).
 */
public class Director {
    /** The commands of the program, found by their static ID. */
    private static String[] COMMAND_CLASSES = {
        "ipas.commands.CmdAsk", "ipas.commands.CmdAssignments", "ipas.commands.CmdBackdrop",
        "ipas.commands.CmdExit", "ipas.commands.CmdIfThen", "ipas.commands.CmdImage",
        "ipas.commands.CmdInfoPage", "ipas.commands.CmdLogOn", "ipas.commands.CmdLogo",
        "ipas.commands.CmdMicTest", "ipas.commands.CmdMidiFile", "ipas.commands.CmdOpenURL",
        "ipas.commands.CmdPickGroup", "ipas.commands.CmdPickScript", "ipas.commands.CmdPickSeries",
        "ipas.commands.CmdPlaySequence", "ipas.commands.CmdPlaylist", "ipas.commands.CmdPlugin",
        "ipas.commands.CmdPreferences", "ipas.commands.CmdPrint", "ipas.commands.CmdQueSet",
        "ipas.commands.CmdQuestionSet", "ipas.commands.CmdScript", "ipas.commands.CmdSequencer",
        "ipas.commands.CmdSpeaker", "ipas.commands.CmdTimer",
        "ipas.commands.CmdEMail", "ipas.commands.CmdSaveWave", "ipas.commands.CmdTuner",
        "ipas.commands.CmdUpdate", "ipas.commands.CmdRegister", "ipas.commands.CmdHelp",
        "ipas.ppt.Cmd3DActivate", "ipas.ppt.Cmd3DDownload", "ipas.ppt.Cmd3DDrill",
        "ipas.ppt.Cmd3DImport", "ipas.ppt.Cmd3DLeaderBoard", "ipas.ppt.Cmd3DPadTest",
        "ipas.ppt.Cmd3DPrintBook", "ipas.ppt.Cmd3DPrintCoords", "ipas.ppt.Cmd3DPrintLeader",
        "ipas.ppt.Cmd3DPrintThumbs", "ipas.ppt.Cmd3DSetupAccount", "ipas.ppt.Cmd3DSimulate",
        "ipas.ppt.Cmd3DView" };
    /**
     * A line with this command continues the command above it.
     */
    public static String CONTINUATION = "CONT";

    /**
     * Shared by all directors; built once, on first use.
     */
    private static HashMap commandClasses = null;

    private Performance performance;
    private Vector commands = new Vector();
    private Vector queSets = new Vector();
    private CmdBase currentCommand = null;
    private CmdBase previousCommand = null;

    public Director(Performance performance) {
        this.performance = performance;
    }

    /** Maps each command ID to its class; classes that are not installed are left out. */
    private static synchronized HashMap getCommandClasses() {
        if (commandClasses == null) {
            commandClasses = new HashMap();
            for (int i = 0; i < COMMAND_CLASSES.length; i++) {
                try {
                    Class c = Class.forName(COMMAND_CLASSES[i]);
                    // IDs are stored upper-cased so the lookup ignores case. A missing class, or
                    // one without a public static String ID, is skipped; of two classes with the
                    // same ID the later one wins.
                    commandClasses.put(((String) c.getField("ID").get(null)).toUpperCase(), c);
                }
                catch (Throwable t) { }
            }
        }
        return commandClasses;
    }

    public void loadScript(Script script) {
        // Loading replaces the commands; the que sets are kept.
        commands.removeAllElements();
        // A CONT line merges into the last command built; one at the top, or after a line that
        // failed to build, is dropped.
        CmdBase last = null;
        for (String line = script.getFirstLine(); line != null; line = script.getNextLine()) {
            if (line.trim().length() == 0) continue;
            CmdParameters p = new CmdParameters(performance, line);
            if (p.isComment()) continue;
            if (p.isCommand(CONTINUATION)) {
                if (last != null) last.mergeParams(p);
                continue;
            }
            last = createCommand(p);
            if (last != null) commands.addElement(last);
        }
    }

    /** A line that fails to build its command is reported and left out of the run. */
    private CmdBase createCommand(CmdParameters p) {
        String id = p.getCommand().trim();
        // Built-in commands come first, then a plug-in under the ID as written, then upper-cased.
        Class c = (Class) getCommandClasses().get(id.toUpperCase());
        if (c == null)
            c = (Class) performance.getCrew().getSecretary().recallObj("Plugin_" + id);
        if (c == null)
            c = (Class) performance.getCrew().getSecretary().recallObj("Plugin_" + id.toUpperCase());
        if (c == null) {
            performance.dispatchError("Unknown command " + id + " in script line:\n" + p.getScriptLine());
            return null;
        }
        try {
            // Every command class needs a public constructor taking CmdParameters.
            Constructor constructor = c.getConstructor(new Class[] { CmdParameters.class });
            return (CmdBase) constructor.newInstance(new Object[] { p });
        }
        catch (Exception e) {
            // Reports the exception the command's constructor threw, not its reflective wrapper.
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            cause.printStackTrace();
            performance.dispatchError(cause + " in script line:\n" + p.getScriptLine());
            return null;
        }
    }

    public CmdBase getFirstCommand() {
        return commands.isEmpty() ? null : (CmdBase) commands.firstElement();
    }

    public void start() {
        if (!commands.isEmpty())
            startCommand(getFirstCommand());
    }

    private void startCommand(CmdBase command) {
        // At the first start the previous command is the command itself.
        previousCommand = (currentCommand == null) ? command : currentCommand;
        currentCommand = command;
        command.start();
    }

    /** Starts the command after the given one; after the last command nothing more runs. */
    public void next(CmdBase command) {
        // A command not in the list, or the last one, starts nothing.
        int index = commands.indexOf(command);
        if (index != -1 && index + 1 < commands.size())
            startCommand((CmdBase) commands.elementAt(index + 1));
    }

    public void gotoCommand(String label) {
        CmdBase command = getCommand(label);
        if (command == null)
            performance.dispatchError("Unknown label: " + label);
        else
            startCommand(command);
    }

    /** @return the command with that label (case ignored), or null */
    public CmdBase getCommand(String label) {
        if (label == null) return null;
        for (int i = 0; i < commands.size(); i++) {
            CmdBase command = (CmdBase) commands.elementAt(i);
            // Both labels are trimmed; a command's label must not be null.
            if (command.getLabel().trim().equalsIgnoreCase(label.trim()))
                return command;
        }
        return null;
    }

    /** @return the command started before the current one (the first command at first) */
    public CmdBase getPreviousCommand() {
        return previousCommand;
    }

    public CmdBase getFirstCommandOfClass(Class c) {
        // Script order; subclasses of c count.
        for (int i = 0; i < commands.size(); i++)
            if (c.isInstance(commands.elementAt(i)))
                return (CmdBase) commands.elementAt(i);
        return null;
    }

    /**
     * Que sets are stopped by stopAll along with the commands.
     */
    public void addQueSet(DirectorsQues queSet) {
        queSets.addElement(queSet);
    }

    public void processStageResized() {
        for (int i = 0; i < commands.size(); i++) {
            CmdBase command = (CmdBase) commands.elementAt(i);
            // Only running commands hear of the new stage size.
            if (command.isRunning())
                command.processStageResized();
        }
    }

    /** Stops the commands still running; a stopped command is not stopped twice. */
    public void stopAll() {
        for (int i = 0; i < commands.size(); i++) {
            CmdBase command = (CmdBase) commands.elementAt(i);
            if (command.isRunning())
                command.stop();
        }
        for (int i = 0; i < queSets.size(); i++)
            ((DirectorsQues) queSets.elementAt(i)).stop();
    }
}
