package ipas.commands;

import ipas.Constants;

/**
 * The command SCRIPT names a lesson script. The first line of a script is its own SCRIPT line,
 * whose value is the script's title (ID= gives its lesson ID; the WideScreen flag gives the
 * stage the full width). Any later SCRIPT line is a pointer to another lesson that the pickers
 * (or its own Series=, Group= and File= parameters) fill and EXIT runs.
 */
public class CmdScript extends CmdBase
{
    public static String ID = "SCRIPT";

    private String scriptTitle;
    private String scriptID;
    private String seriesFolder;
    private String groupFolder;
    private String scriptFileName;
    private String groupHeading;
    private String scriptHeading;

    public CmdScript(CmdParameters p)
    {
        super(p, ID);
        // Null params (a command built by CmdExit) leave an empty title and ID, and no folders.
        scriptTitle = (p == null) ? "" : p.getValue();
        scriptID = (p == null) ? "" : p.getParamStr("ID", "");
        if (p != null) {
            seriesFolder = p.getParamStr("Series", null);
            groupFolder = p.getParamStr("Group", null);
            scriptFileName = p.getParamStr("File", null);
        }
    }

    public void start()
    {
        super.start();
        // The script's own title line puts its title on show.
        if (getPerformance().getScriptDesc() == this)
            getPerformance().dispatchTitleChanged(this);
        stop();
        next();
    }

    /**
     * @return Lessons/series/[group/]file, the file itself when it is given as a path, or null
     * while no series or file is set.
     */
    public String createScriptFilePath()
    {
        // Without a file name there is no path, even when a series is set.
        if (scriptFileName == null || scriptFileName.length() == 0)
            return null;
        // A name that contains either separator is used as given and needs no series.
        if (scriptFileName.indexOf('/') != -1 || scriptFileName.indexOf('\\') != -1)
            return scriptFileName;
        if (seriesFolder == null || seriesFolder.length() == 0)
            return null;
        // Series=S, Group=G and File=a.txt give LESSON_PATH + "S/G/a.txt"; without a group,
        // LESSON_PATH + "S/a.txt".
        StringBuffer path = new StringBuffer(Constants.LESSON_PATH).append(seriesFolder).append('/');
        if (groupFolder != null && groupFolder.length() > 0)
            path.append(groupFolder).append('/');
        return path.append(scriptFileName).toString();
    }

    public String getScriptTitle() { return scriptTitle; }
    public String getID() { return scriptID; }
    public boolean isWideScreen() { return getParams() != null && getParams().hasParam("WideScreen"); }

    public String getSeriesFolder() { return seriesFolder; }
    public void setSeriesFolder(String value) { seriesFolder = value; }
    public String getGroupFolder() { return groupFolder; }
    public void setGroupFolder(String value) { groupFolder = value; }
    public String getScriptFileName() { return scriptFileName; }
    public void setScriptFileName(String value) { scriptFileName = value; }
    public String getGroupHeading() { return groupHeading; }
    public void setGroupHeading(String value) { groupHeading = value; }
    public String getScriptHeading() { return scriptHeading; }
    public void setScriptHeading(String value) { scriptHeading = value; }
}
