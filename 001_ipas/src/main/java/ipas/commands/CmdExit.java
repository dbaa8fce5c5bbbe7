package ipas.commands;

/**
 * The command EXIT ends the script: EXIT=LABEL names the SCRIPT command whose lesson is run
 * next; without one the lesson chain ends here.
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
        super.start();
        stop();
        getPerformance().finish(this);
    }

    public CmdScript getNextScriptCommand()
    {
        return (CmdScript) getDirector().getCommand(scriptLabel);
    }
}
