package ipas.ppt;

import ipas.Constants;
import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.performers.PerformerProfile;
import ipas.ppt.utils.PickPerformerDialog;
import ipas.ppt.utils.PickPerformerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import drasanor.py3dtools.drill.CastList;
import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPackage;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.Music;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

/**
 * Script command that loads a 3D drill file, its music and production settings, then picks which
 * cast member the soloist performs.
 */
public class Cmd3DDrill extends CmdBase {
    public static String ID = "3D_DRILL";

    private Drill    drill = new Drill();
    private Music    music = null;
    private Performer pickedPerformer;
    private String   drillFilePath;
    private boolean   inProduction     = false;
    private String[]  productionDrillFiles = null;
    private boolean   guestChosen      = false;
    private IniFile   productionIni    = null;

    private CastMember        performingCastMember = null;
    private PickPerformerPanel performerPanel      = null;
    private boolean            noPerformer          = false;

    //----------------------------------------------------------------
    // Description: Action Listener to catch the performerPicked
    //    events
    //----------------------------------------------------------------
    private ActionListener performerPickedListener = new ActionListener() {
            public void actionPerformed(ActionEvent pi_oEvent) {
                if (pi_oEvent.getActionCommand().equals("performerPicked")) {
                    pickedPerformer = performerPanel.getSelectedPerformer();
                    guestChosen     = true;
                    // The chosen performer is marked as a guest, so isGuestPerformer reports true.
                    // Spotlight index 0 matches findSoloistCastMember.
                    drill.spotlightPerformer(pickedPerformer.getPerformerID(), 0);
                    performingCastMember = drill.findCastMember(pickedPerformer.getPerformerID());
                    stop();
                    next();
                }
            }
        };


    /**
     * Shows the performer picker after a single 1500 ms delay instead of immediately inside
     * start().
     */
    private class InitialStartTimer implements ActionListener { // used to initially load the PickPerformerPanel
        private Timer timer = null;

        public InitialStartTimer() {
            timer = new Timer(1500, this);
            timer.setRepeats(false);
        }

        public void actionPerformed(ActionEvent pi_oEvent) {
            GridMetrics   metrics = new GridMetrics();
            Stage stage = getStage();

            // The grid is sized to the stage at the moment the timer fires, not when start ran.
            metrics.setSize(stage.getWidth(), stage.getHeight());

            performerPanel = new PickPerformerPanel(performerPickedListener, metrics, drill);
            performerPanel.decorate(getCrew().getDecorator());

            stage.setBorderLayout();
            setNavButtonsVisible(true);
            stage.addComponent(performerPanel);
            performerPanel.setSize(stage.getWidth(), stage.getHeight());
            performerPanel.invalidate();
            // The soloist is passed so the panel can explain that no matching cast entry was
            // found. The soloist may be null.
            performerPanel.showNoCastMsg(getPerformers().getSoloist());
        }

        public void start() {
            timer.start();
        }
    }


    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DDrill(CmdParameters pi_oSource) {
        super(pi_oSource, ID);

        try {
            // The drill is looked up in three places, in order: beside the script; in a same-named
            // folder beside the script (e.g. "a.3dj" becomes "a.3dj/a.3dj"); then in the shared
            // drills folder.
            String strFileName = pi_oSource.getValue();

            drillFilePath = FileUtils.extractPath(getPerformance().getScriptFilePath()) + strFileName;

            boolean is3dDrill = FileUtils.isValid(drillFilePath) && !FileUtils.isDir(drillFilePath);
            if (!is3dDrill) {
                drillFilePath = FileUtils.extractPath(getPerformance().getScriptFilePath()) + strFileName + File.separator + strFileName;
                is3dDrill     = FileUtils.isValid(drillFilePath);
            }

            if (!is3dDrill) {
                drillFilePath = getSharedFilesPathTo("drills/" + strFileName);
                is3dDrill     = FileUtils.isValid(drillFilePath);
            }

            if (!is3dDrill) {
                // When no file is found, the error is dispatched and construction stops early. The
                // drill stays empty and music and ini stay null.
                getPerformance().dispatchError("The iPAS can't find the 3D drill file. \nPath: " + drillFilePath);
                return;
            }

            noPerformer = pi_oSource.hasParam("NoPerformer");

            /*
            * Read the drill file
            */

            DrillPackage drillPackage = null;
            // A .3dz archive is unpacked to the temp folder, and the path is then redirected to
            // the .3dj inside it.
            if (DrillPackage.is3DZFile(drillFilePath)) {  // this is a 3dz compressed drill archive (asset pack)
                drillPackage = new DrillPackage(drillFilePath, Constants.TEMP_FOLDER_PATH);
                drillFilePath = drillPackage.get3DJFullFileName();
            }

            drill.readData(drillFilePath);
            drill.setDrillPackage(drillPackage);
            drill.setupCastListSymbols();

            /*
            * If there is music, open the audio file that is in the
            * same directory as the drill file.
            */
            if (drill.getAudioSyncList().hasAudioFileURL()) {
                // substring(5) drops a 5-character prefix such as "file:" from the URL. Only the
                // file name is kept and resolved beside the drill file.
                String music3DJ = FileUtils.extractFileName(drill.getAudioSyncList().getAudioFileURL().substring(5));
                String strMusicFullFileName = new File(drillFilePath).getParent() + File.separator + music3DJ;
                boolean bMusicFullFileNameValid = FileUtils.isValid(strMusicFullFileName);
                if (!bMusicFullFileNameValid) {
                    // The fallback appends the name a second time, e.g. "dir/song.mp3song.mp3".
                    strMusicFullFileName = strMusicFullFileName + music3DJ;
                    bMusicFullFileNameValid = FileUtils.isValid(strMusicFullFileName);
                }

                if (bMusicFullFileNameValid) {
                    music = new Music(Utils.isMacintosh());

                    // Music that fails to open is dropped, so the viewer and simulator are not
                    // timed by a player that never runs.
                    if (music.openFile("file:" + strMusicFullFileName) != Music.CREATED)
                        music = null;
                }
            }

            /*
            * Read the production settings.  We look in the lesson directory
            * for the special 'production.ini' file.  If it exists, the drill
            * is part of a production.  If that file is not found,
            * then it uses the default options.ini from the plugin library
            */
            String iniPath = FileUtils.extractPath(getPerformance().getScriptFilePath()) + "production.ini";

            // The presence of production.ini alone decides production mode. Otherwise the
            // library's options.ini supplies the settings.
            inProduction = FileUtils.isValid(iniPath);
            if (!inProduction) {
                iniPath = Constants.LIB_3D_PATH + "options.ini";
            }

            productionIni = new IniFile(iniPath);

            if (inProduction) {
                productionDrillFiles = buildProductionFileNames();
            }

            /*
            * Remember values if requested
            */
            String       newVarName = pi_oSource.getParamStr("RememberTitleAsVar", null);

            // Stores the drill title under the "RememberTitleAsVar" variable name, when one is given.
            if (newVarName != null)
                pi_oSource.getCrew().getSecretary().remember(newVarName, drill.getDrillTitle());
        }
        catch(Exception eX) {
            // Load errors are reported but not thrown, so the command is still constructed with
            // partial state.
            getPerformance().dispatchError("Error loading drill. \nReason: " + eX.getMessage());
        }
    }

    //------------------------------------------------------------------------------
    // Description:
    //    Build the full drill file names listed in the production settings
    //------------------------------------------------------------------------------
    private String[] buildProductionFileNames() {
        // Each ini entry gets the drill suffix and is nested in its own folder, e.g. "x.3dz"
        // becomes "<lessonDir>x<suffix>/x<suffix>".
        String pathIntoLessonDir = FileUtils.extractPath(getPerformance().getScriptFilePath());
        String[] fileList = productionIni.getStringList("Wizard", "3DZDrillFiles");
        String[] fullFileNameList = new String[fileList.length];

        for (int t = 0 ; t < fileList.length ; t++) {
            String shortName = FileUtils.replaceSuffix(fileList[t], Drill.DRILL_FILE_SUFFIX);

            fullFileNameList[t] = pathIntoLessonDir + shortName + File.separator + shortName;
        }

        return fullFileNameList;
    }

    //----------------------------------------------------------------
    // Description: find the performer to go with the soloist
    // Arguments:
    //   None
    // Returns:
    //   true if a cast member is found; false o/w
    //----------------------------------------------------------------
    private boolean findSoloistCastMember() {
        // Cleared first, so a false return leaves no stale cast member.
        performingCastMember = null;

        //
        // Find the soloist performer
        //
        PerformerProfile performer = getPerformers().getSoloist();
        CastList         castList  = drill.getCastList();
        CastMember       member    = null;

        String performerName = null;
        if (performer != null) {
            performerName = performer.getName();
        }

        //
        // See if this person is in the cast list - look by name
        //
        CastMember[] members = castList.findAllByName(performerName);

        // Only an exact unique name match is taken silently. No match, or several matches, fall
        // back to approximate matches chosen in a dialog.
        if (members.length == 1) {
            member = members[0];
        }
        else {
            CastMember[] bestGuess = castList.findApproximatesByName(performerName);

            if (bestGuess.length > 0) {
                member = new PickPerformerDialog(getPerformance().getMainFrame(), performer, bestGuess).pick();
            }

            // Returning false makes start show the full performer picker.
            if (member == null) { return false; }
        }

        guestChosen = false;
        drill.spotlightPerformer(member.getPerformerID(), 0);
        performingCastMember = member;

        return true;
    }

    //---------------------------------------------------------------------
    // Description: Process the stage resized event
    // Arguments:
    //    None
    // Returns: nothing
    //---------------------------------------------------------------------
    public void processStageResized() {
        if (performerPanel != null) {
            performerPanel.setSize(getStage().getWidth(), getStage().getHeight());
        }
    }

    //----------------------------------------------------------------
    // Description: start the command
    // Arguments:
    //    None
    // Returns: nothing
    //----------------------------------------------------------------
    public void start() {
        if (isRunning()) { return; }
        super.start();
        // With NoPerformer set, the command ends at once. No cast member is selected.
        if (noPerformer) { stop(); next(); return; } // NoPerformer parm is set - skip performer selection

        // Nav buttons stay hidden until the delayed picker appears.
        setNavButtonsVisible(false);
        if (!findSoloistCastMember()) {
            InitialStartTimer initStartTmr = new InitialStartTimer();   // defer loading of the PickPerformerPanel
            initStartTmr.start();
            return;
        }

        stop();
        next();
    }

    //----------------------------------------------------------------
    // Description: stop the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void stop() {
        if (!isRunning()) { return; }
        super.stop();
        Stage stage = getStage();
        // performerPanel is null when no picker was shown, e.g. after an automatic match.
        stage.removeComponent(performerPanel);
        if (performerPanel != null) { performerPanel.stop(); }
        performerPanel = null;
        stage.setXYLayout();
    }

    //----------------------------------------------------------------
    // Description: Get the drill that was opened
    // Arguments:
    //   None
    // Returns:
    //   The drill
    //----------------------------------------------------------------
    public Drill getDrill() {
        return drill;
    }

    /**
     * Is there any music
     *
     * @return true if there is music
     */
    public boolean hasMusic() {
        return music != null;
    }

    /**
     * Get the music player
     *
     * @return  The music player
     */
    public Music getMusic() {
        return music;
    }

    /**
     * Get the cast member that is performing the drill
     *
     * @return The cast member
     */
    public CastMember getPerformingCastMember() {
        if (performingCastMember == null) {
            // With no chosen cast member, a guest entry is built from the spotlit performer and
            // the soloist's name, when a soloist is logged on.
            PerformerProfile soloist = getPerformers().getSoloist();
            String guestName = (soloist == null) ? "Guest Performer" : soloist.getName() + " (Guest Performer)";
            return new CastMember(drill.getSpotlitPerformer(), "no cast info", guestName);
        }
        else {
            return performingCastMember;
        }
    }

    /**
     * Is the performance for a guest.
     *    Note: the performance for a guest is one that had a performer
     *    that was not in the cast.  Essentially, it is a 'practice'
     *    drill.
     *
     * @return true if a guest performer
     */
    public boolean isGuestPerformer() { return guestChosen; }

    /**
     * Is this a production-level book?
     *
     * @return boolean
     */
    public boolean isInAProduction() { return inProduction; }

    /**
     * Get the files that are in the production
     *
     * @return An array of all the files (null if isInAProduction is false)
     */
    public String[] getProductionDrillFullFileNames() {
        return productionDrillFiles;
    }

    public IniFile getDrillSettings() { return productionIni; }

    /**
     * Get the title for the production book
     *
     * @return the title or "Untitled" if not found in inifile
     */
    public String getProductionTitle() { return productionIni.getLine("Wizard", "Title", "Untitled"); }

    /**
     * Get the version number for this building block
     *
     * @return the version
     */
    public int getProductionMajorVersion() { return productionIni.getIntLine("Wizard", "MajorVersion", 1); }

    public boolean isPrintable() {
        // In a production, printing must be enabled in the ini and the drill must not forbid it.
        // Otherwise only the drill flag counts.
        if (isInAProduction()) { return productionIni.getBoolLine("Wizard", "Printing", false) && !drill.dontPrint; }
        else { return !drill.dontPrint; }
    }

    public boolean isLeaderBoardAllowed() {
        // The leader board is never allowed outside a production. Inside one it defaults to
        // allowed.
        if (isInAProduction()) { return productionIni.getBoolLine("Wizard", "LeaderBoard", true); }
        else { return false; }
    }
}
