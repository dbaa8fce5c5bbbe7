package ipas.commands;

import ipas.Constants;

/**
 * The command EXIT ends the script: EXIT=LABEL names the SCRIPT command whose lesson is run
 * next (one that names no lesson leads back to the startup script); without one the lesson chain
 * ends here.
 */
public class CmdExit extends CmdBase
{
    public static String ID = "EXIT";

    private String scriptLabel;

    public CmdExit(CmdParameters p)
    {
        super(p, ID);
        scriptLabel = p.getValue();
    }

    public void start()
    {
        // EXIT holds the turn only for a moment. The performance is finished with this command,
        // which it can ask for the next script.
        super.start();
        stop();
        getPerformance().finish(this);
    }

    public CmdScript getNextScriptCommand()
    {
        // The label must name a SCRIPT command, or the cast fails. An unknown label gives null,
        // and the lesson chain ends.
        CmdScript next = (CmdScript) getDirector().getCommand(scriptLabel);
        if (next != null && next.createScriptFilePath() == null) {
            // A fresh command with no params that points at the startup script.
            next = new CmdScript(null);
            next.setScriptFileName(Constants.STARTUP_SCRIPT_PATH);
        }
        return next;
    }
}
