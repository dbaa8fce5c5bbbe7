/*
 * Builds and runs the main application window: it lays out a left column of controls, a central
 * decorated stage and a right column of tuner, scores and timer, then drives them from events. The
 * crew and performers objects report device, pitch, evaluation and decoration changes, and each
 * Performance reports stage, title, timer, control, fingering and score changes; all of these
 * arrive through listeners that update the panels. Startup happens in a fixed order: the
 * constructor builds the hidden layout, the window-opened event starts the crew, and a one-shot
 * timer then loads the startup script. When a performance finishes, its exit command picks the
 * next script, and a new Performance replaces the old one under the same shared listener.
 */
package ipas;

import com.borland.jbcl.control.TransparentImage;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.articles.About;
import ipas.articles.Script;
import ipas.commands.CmdExit;
import ipas.commands.CmdScript;
import ipas.commands.CmdTimer;
import ipas.commands.components.NavButton;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;
import ipas.equipment.Equipment;
import ipas.fingering.Fingering;
import ipas.fingering.FingeringDisplay;
import ipas.mainPanels.AccuracyPanel;
import ipas.mainPanels.LogoPanel;
import ipas.mainPanels.MainGlassPane;
import ipas.mainPanels.ScoreCardPanel;
import ipas.mainPanels.SmallTunerPanel;
import ipas.mainPanels.SpeakerPanel;
import ipas.mainPanels.Stage;
import ipas.mainPanels.ThisScorePanel;
import ipas.mainPanels.TimerPanel;
import ipas.mainPanels.TitlePanel;
import ipas.performers.PerformerProfile;
import ipas.performers.Performers;
import ipas.settings.PreferenceEditor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

import net.roydesign.mac.MRJAdapter;

/**
 * This is the main window for the ipas application.  The ipas lesson
 * is performed on its stage.
 *
 */

public class Theater extends JFrame {

    /**
     * Stays null until the startup timer fires; it is set back to null if a script fails to load,
     * and is read when stamping evaluations with elapsed time.
     */
    private Performance currentPerformance = null;
    /**
     * The order of these field initializers matters, because performers is built from equipment
     * and crew from both.
     */
    private Equipment equipment = new Equipment(this);
    private Performers performers = new Performers(equipment);
    private Crew crew = new Crew(this, performers, equipment);

    /**
     * The stage now held in stageHolder; it is only replaced when a stage-change event brings a
     * different instance.
     */
    private Stage currentStage = null;
    /**
     * One listener instance is moved from performance to performance: it is removed from the old
     * one before being added to the next.
     */
    private PerformanceListener performanceListener;
    /**
     * Created in attachListeners but registered with the crew only when the window opens.
     */
    private CrewListener crewListener;
    /**
     * Fires once, four seconds after the window opens, to run the startup script.
     */
    private Timer startupTimer;

    private MainGlassPane glassPane = new MainGlassPane();

    private JPanel contentPane;
    private BorderLayout rootLayout = new BorderLayout();
    private BorderLayout contentLayout = new BorderLayout();
    private BorderLayout leftPanelLayout = new BorderLayout();
    private BorderLayout stagePanelLayout = new BorderLayout();
    private BorderLayout stageHolderLayout = new BorderLayout();
    private BorderLayout bottomSkinLayout = new BorderLayout();
    private BorderLayout leftSkinLayout = new BorderLayout();
    private BorderLayout topSkinLayout = new BorderLayout();
    private BorderLayout rightSkinLayout = new BorderLayout();
    private Border emptyBorder;
    private VerticalFlowLayout controlsLayout = new VerticalFlowLayout();
    private VerticalFlowLayout bottomControlsLayout = new VerticalFlowLayout();

    private JPanel leftPanel = new JPanel();
    private JPanel stagePanel = new JPanel();
    private JPanel controlsPanel = new JPanel();
    private JPanel rightSkinPanel = new JPanel();
    private JPanel skinPanel = new JPanel();
    private JPanel leftSkinPanel = new JPanel();
    private JPanel bottomSkinPanel = new JPanel();
    private JPanel topSkinPanel = new JPanel();
    private JPanel bottomControlsPanel = new JPanel();
    private JPanel stageHolder = new JPanel();
    private LogoPanel logoPanel = new LogoPanel(this,crew);

    private TransparentImage topLeftImage = new TransparentImage();
    private TransparentImage leftImage = new TransparentImage();
    private TransparentImage topImage = new TransparentImage();
    private TransparentImage rightImage = new TransparentImage();
    private TransparentImage topRightImage = new TransparentImage();
    private TransparentImage bottomImage = new TransparentImage();
    private TransparentImage lowerRightImage = new TransparentImage();
    private TransparentImage lowerLeftImage = new TransparentImage();
    private FingeringDisplay fingeringDisplay = new FingeringDisplay(crew);
    private TitlePanel titlePanel = new TitlePanel(crew);
    private SpeakerPanel speakerPanel = new SpeakerPanel(crew);
    private TimerPanel timerPanel = new TimerPanel();
    private SmallTunerPanel tunerPanel = new SmallTunerPanel(crew);
    private ThisScorePanel thisScorePanel = new ThisScorePanel(crew);
    private AccuracyPanel accuracyPanel = new AccuracyPanel(crew, thisScorePanel);
    private BorderLayout scoreLayout = new BorderLayout();
    private ScoreCardPanel scoreCardPanel = new ScoreCardPanel(crew);
    private JPanel scorePanel = new JPanel();
    private VerticalFlowLayout scoreFlowLayout = new VerticalFlowLayout();
    private JPanel rightColumnPanel = new JPanel();




    /**
     * Window events are enabled so that processWindowEvent receives open and close events. An
     * exception during setup is only printed, so the frame can still be built partly laid out.
     */
    public Theater() {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            initComponents();
            // These panels start hidden and are shown later by events: the stage by
            // applyDecorator, the tuner by the analyzer state, the right column by a stage change,
            // and the timer by a timer START command.
            stagePanel.setVisible(false);
            tunerPanel.setVisible(false);
            rightColumnPanel.setVisible(false);
            speakerPanel.setVisible(false);
            timerPanel.setVisible(false);
            attachListeners();
            createStartupTimer();
            this.pack();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     *     This is the guts of the this class.  This method
     * initializes the visual components that appear in the
     * frame.  It, in effect, lays out the interface, but creates
     * no listeners.
     */

    private void initComponents() throws Exception {
        // Gives the four border panels of the stage frame a 30-by-30 preferred size, which sets
        // the thickness of the decorated edge.
        Dimension skinSize = new Dimension(30,30);

        contentPane = (JPanel) this.getContentPane();

        emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);

        contentPane.setLayout(rootLayout);

        // Starts with the default colour; applyDecorator replaces it with the decorator's scheme.
        getContentPane().setBackground(Constants.DEFAULT_COLOR_SCHEME);
        this.setSize(new Dimension(800, 600));
        this.setTitle(Constants.APPLICATION_NAME+"    STARTING UP...");
        
        
        leftPanel.setMinimumSize(new Dimension(140,122));
        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new Dimension(140,10));
        leftPanel.setLayout(leftPanelLayout);
        controlsPanel.setLayout(controlsLayout);
        controlsPanel.setBackground(Color.lightGray);
        controlsPanel.setOpaque(false);
        controlsLayout.setAlignment(1);
        controlsLayout.setHgap(0);
        controlsLayout.setVgap(0);
        stagePanel.setLayout(stagePanelLayout);
        skinPanel.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
        skinPanel.setLayout(contentLayout);
        contentPane.setBorder(emptyBorder);
        contentPane.setPreferredSize(new Dimension(800, 700));
        topSkinPanel.setPreferredSize(skinSize);
        topSkinPanel.setLayout(topSkinLayout);
        leftSkinPanel.setPreferredSize(skinSize);
        leftSkinPanel.setLayout(leftSkinLayout);
        bottomSkinPanel.setPreferredSize(skinSize);
        bottomSkinPanel.setLayout(bottomSkinLayout);
        rightSkinPanel.setPreferredSize(skinSize);
        rightSkinPanel.setLayout(rightSkinLayout);
        stagePanel.setOpaque(false);
        lowerLeftImage.setDrawEdge(false);
        leftImage.setDrawEdge(false);
        topLeftImage.setDrawEdge(false);
        topImage.setDrawEdge(false);
        rightImage.setDrawEdge(false);
        topRightImage.setDrawEdge(false);
        bottomImage.setDrawEdge(false);
        lowerRightImage.setDrawEdge(false);

        stageHolder.setLayout(stageHolderLayout);
        stageHolder.setBackground(Color.gray);
        stageHolder.setOpaque(false);

        bottomControlsPanel.setLayout(bottomControlsLayout);
        bottomControlsPanel.setOpaque(false);
        bottomControlsLayout.setAlignment(2);
        bottomControlsLayout.setHgap(0);
        bottomControlsLayout.setVgap(0);
        titlePanel.setPreferredSize(new Dimension(40, 50));
        scorePanel.setLayout(scoreFlowLayout);
        scorePanel.setOpaque(false);
        scorePanel.setPreferredSize(new Dimension(120, 353));
        scoreFlowLayout.setAlignment(1);
        scoreFlowLayout.setHgap(0);
        rightColumnPanel.setOpaque(false);
        rightColumnPanel.setPreferredSize(new Dimension(110, 10));
        rightColumnPanel.setLayout(scoreLayout);

        leftPanel.add(controlsPanel, BorderLayout.CENTER);
        leftPanel.add(logoPanel, BorderLayout.NORTH);
        leftPanel.add(bottomControlsPanel, BorderLayout.SOUTH);
        bottomControlsPanel.add(speakerPanel, null);

            // The content pane holds the control column in WEST, the stage in CENTER and the score
            // column in EAST; the indenting below follows how the panels nest.
            contentPane.add(leftPanel, BorderLayout.WEST);
            contentPane.add(stagePanel, BorderLayout.CENTER);
            // The skin panel wraps the stage holder in eight edge and corner images, which
            // applyDecorator fills in.
            skinPanel.add(topSkinPanel, BorderLayout.NORTH);
                topSkinPanel.add(topLeftImage, BorderLayout.WEST);
                topSkinPanel.add(topImage, BorderLayout.CENTER);
                topSkinPanel.add(topRightImage, BorderLayout.EAST);
            skinPanel.add(bottomSkinPanel, BorderLayout.SOUTH);
                bottomSkinPanel.add(lowerLeftImage, BorderLayout.WEST);
                bottomSkinPanel.add(bottomImage, BorderLayout.CENTER);
                bottomSkinPanel.add(lowerRightImage, BorderLayout.EAST);
            skinPanel.add(rightSkinPanel, BorderLayout.EAST);
                rightSkinPanel.add(rightImage, BorderLayout.CENTER);
            skinPanel.add(leftSkinPanel, BorderLayout.WEST);
                leftSkinPanel.add(leftImage, BorderLayout.CENTER);
            stagePanel.add(titlePanel, BorderLayout.NORTH);
            stagePanel.add(skinPanel, BorderLayout.CENTER);
            skinPanel.add(stageHolder, BorderLayout.CENTER);

            // The right column holds the tuner (north), the score panel (center), which
            // showFingering can swap for the fingering display, and the lesson timer (south).
            contentPane.add(rightColumnPanel, BorderLayout.EAST);
                rightColumnPanel.add(timerPanel, BorderLayout.SOUTH);
                rightColumnPanel.add(scorePanel, BorderLayout.CENTER);
                    scorePanel.add(thisScorePanel, null);
                    scorePanel.add(accuracyPanel, null);
                    scorePanel.add(scoreCardPanel, null);
                rightColumnPanel.add(tunerPanel, BorderLayout.NORTH);

            // The glass pane is installed and made visible here, after the rest of the layout is
            // built.
            this.getRootPane().setGlassPane(glassPane);
            glassPane.setVisible(true);
    }//initComponents

    /**
     * Applies a decoration set: it refreshes the title, the background colour and each of the
     * eight frame images, which are looked up by file name. It then reveals the stage panel, so
     * the stage first appears once a decorator has been applied. If any step throws, the exception
     * is printed and the steps after it are skipped.
     */
    private void applyDecorator(Decorator decorator) {
        try {
        updateTitle();
        getContentPane().setBackground(decorator.colorScheme);
        lowerLeftImage.setImage(decorator.getImage("LowerLeft.jpg"));
        topLeftImage.setImage(decorator.getImage("TopLeft.jpg"));
        topRightImage.setImage(decorator.getImage("TopRight.jpg"));
        lowerRightImage.setImage(decorator.getImage("LowerRight.jpg"));
        leftImage.setImage(decorator.getImage("Left.jpg"));
        rightImage.setImage(decorator.getImage("Right.jpg"));
        topImage.setImage(decorator.getImage("Top.jpg"));
        bottomImage.setImage(decorator.getImage("Bottom.jpg"));
        stagePanel.setVisible(true);
        this.invalidate();
        }
        catch(Exception e) { e.printStackTrace(); }

    }

    /**
     * Wires three sources of events: the Mac application menu items through MRJAdapter, crew
     * events, and performance events. Only the performers listener is registered here; the other
     * two listeners are stored and registered later.
     */
    private void attachListeners() {

        MRJAdapter.addAboutListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showAbout();  }
        });

        MRJAdapter.addQuitApplicationListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { quitApplication();  }
        });

        MRJAdapter.addPreferencesListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showPreferences();  }
        });

        crewListener = new CrewListener() {
            public void crewError(CrewEvent e) { showCrewError(e.getError()); }
            public void notePitchFound(CrewEvent e) { showPitch(e); }
            // The evaluation is stamped with the integer quotient of the performance time by
            // 60000, so 150000 becomes 2; when there is no evaluation or no performance, the value
            // passes to the accuracy panel unchanged.
            public void evaluationChanged(CrewEvent e) {
                if (e.getEvaluation() != null && currentPerformance != null)
                    e.getEvaluation().timer =
                        new Long(currentPerformance.getPerformanceTime() / 60000L).intValue();
                accuracyPanel.setValue(e.getEvaluation());
            }
            // The small tuner is visible only while the analyzers are running.
            public void analyzersStateChanged(CrewEvent e) {
                tunerPanel.setVisible(
                    e.getAnalyzerState() == Crew.ANALYZERS_RUNNING);
            }
            public void decoratorChanged(CrewEvent e) {
               applyDecorator(e.getDecorator());
            }
        };

        // This listener stays on performers for the life of the window, so the title follows
        // soloist changes even between performances.
        performers.addListener(new PerformanceListener() {
            public void soloistChanged(PerformanceEvent e) { updateTitle();  }
        });

        // Each handler here forwards one kind of performance event to the panel or method that
        // shows it.
        performanceListener = new PerformanceListener() {
            public void soloistChanged(PerformanceEvent e) { updateTitle();  }
            public void stageChanged(PerformanceEvent e) { onStageChanged(e); }
            public void titleChanged(PerformanceEvent e) {
                                    titlePanel.setTitle(e.getTitleCommand()); }
            public void timerStateChanged(PerformanceEvent e) {
                                          onTimerStateChanged(e); }
            public void theaterLeftVisibleRequest(PerformanceEvent e) {
                                       setLeftPanelVisible(e); }
            public void addControlRequest(PerformanceEvent e) {
                                          addControl(e);
            }
            public void removeControlRequest(PerformanceEvent e) {
                                          removeControl(e);
            }
            public void performanceFinished(PerformanceEvent e) {
                                          onPerformanceFinished(e); }
            public void scoreCardChanged(PerformanceEvent e) {
                                   scoreCardPanel.setValue(e.getScoreCard()); }
            public void fingeringRequested(PerformanceEvent e) {
                                          showFingering(e.getFingering()); }
            public void logoChanged(PerformanceEvent e) {
                                      logoPanel.setLogoInfo(e.getLogoCommand()); }
            public void speakerChangeRequest(PerformanceEvent e) {
                                      speakerPanel.setValues(e.getMidiControls()); }
            public void errorOccurred(PerformanceEvent e) {
                                        showError(e.getErrorMsg());
            }
        };
    }


    private void showAbout() {  new About(this,crew).setVisible(true); }

    /**
     * Warns when the mailer is still busy, because exiting cancels the email. It then shuts the
     * crew down and ends the process.
     */
    private void quitApplication() {
        if (crew.getMailer().isMailerBusy())
            JOptionPane.showMessageDialog(this, "The email currently being sent has been cancelled.", "iPAS eMailer", JOptionPane.INFORMATION_MESSAGE);
        crew.shutdown();
        System.exit(0);
    }

    private void showPreferences() { new PreferenceEditor(this, crew).setVisible(true); }

    /**
     * A non-repeating Swing timer, so startPerformance runs once on the event thread four seconds
     * after it is started.
     */
    private void createStartupTimer() {
        startupTimer = new Timer(4000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) { startPerformance(); }});
        startupTimer.setRepeats(false);
    }


    /**
     * Allow the application to shutdown when the user clicks on "close".
     * @param e the window event
     */
    protected void processWindowEvent(WindowEvent e) {

        // On open, the crew listener is added before startup so that events raised during startup,
        // such as the first decorator change, reach the window; the script starts later, through
        // the timer.
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            crew.addListener(crewListener);
            crew.getSecurity().patrol();
            crew.startup();
            this.invalidate();
            startupTimer.start();
        }
        else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // rslt starts at 0, the value of JOptionPane.YES_OPTION, so when the mailer is idle
            // the close goes ahead without asking. If the user answers No, nothing runs, not even
            // the superclass handler, so the window stays open.
            int rslt = 0;
            if (crew.getMailer().isMailerBusy()) {
                crew.getMailer().showPrompt();
                rslt = JOptionPane.showConfirmDialog(this,
                                    "Your email is still being processed\nQuitting now will cancel the email.\nDo you want to quit now?",
                                    "iPAS eMailer",JOptionPane.YES_NO_OPTION);
            }
            if (rslt == JOptionPane.YES_OPTION) {
                quitApplication();
                super.processWindowEvent(e);
                System.exit(0);
            }
        }
        else super.processWindowEvent(e);
    }



    /**
     * Builds the title from the application name, adding a demo marker when any security
     * restriction is set and a version description in beta builds. For example, name "App" with a
     * restriction and no soloist gives "App Demo "; with a soloist it adds " - Performer: " and
     * the soloist's name, " on " and the instrument name.
     */
    private void updateTitle() {
        PerformerProfile soloist = performers.getSoloist();
        String appName = crew.getClerk().getApplicationName();
        if (crew.getSecurity().isAnyRestrictionSet()) {
            appName = appName + " Demo ";
        }
        if (Constants.BETA_BUILD > 0) {
            appName = appName+' '+Constants.APPLICATION_VERSION_DESCRIPTION;
        }

        if (soloist == null) { this.setTitle(appName);  }
        else { this.setTitle( appName + " - Performer: " + soloist.getName() + " on " + soloist.getInstrument().getName() ); }
    }


    /**
     * Loads the startup script into a new Performance. The listener is attached before loadScript
     * and start, so events fired while loading reach the window.
     */
    private void startPerformance() {
        try {
            Script script = new Script(Constants.STARTUP_SCRIPT_PATH);
            currentPerformance = new Performance(this, crew, performers, equipment);
            currentPerformance.addListener(performanceListener);
            currentPerformance.loadScript(script);
            currentPerformance.start();
            // Shrinking the frame by one pixel and restoring it forces a real resize, so the
            // layout is recomputed after the first stage is added.
            this.setSize(this.getWidth()-1,this.getHeight()-1);
            this.setSize(this.getWidth()+1,this.getHeight()+1);
            this.invalidate();
        }
        catch(Exception e) {
            // When startup fails, no performance is current and the exception is printed.
            currentPerformance = null;
            e.printStackTrace();
        }
    }

    /**
     * Follows a finished performance's exit command to its next script. When the command has no
     * next script, it returns and no new performance starts. When loading fails, it detaches the
     * listener, clears the performance and falls back to the startup script.
     */
    private void loadNextScript(CmdExit exit) {
        try {
            CmdScript scriptCommand = exit.getNextScriptCommand();
            if (scriptCommand == null) return;
            Script script = new Script(scriptCommand.createScriptFilePath());
            // Detaching here keeps a previous performance from still driving the panels once the
            // new one takes over.
            if (currentPerformance != null)
                currentPerformance.removeListener(performanceListener);
            currentPerformance = new Performance(this, crew, performers, equipment);
            // The score card is taken from the new performance and the accuracy and current-score
            // panels are cleared before its script starts, so no earlier values remain on screen.
            scoreCardPanel.setValue(currentPerformance.getScoreCard());
            accuracyPanel.clear();
            thisScorePanel.clear();
            currentPerformance.addListener(performanceListener);
            currentPerformance.loadScript(script);
            currentPerformance.start();
        }
        catch(Exception e) {
            if (currentPerformance != null)
                currentPerformance.removeListener(performanceListener);
            currentPerformance = null;
            startPerformance();
            e.printStackTrace();
        }
    }

    /**
     * Updates the tuner needle and the smoothed velocity and picks the title. An empty concert
     * note name gives "Tuner". A null written name gives "Concert" and the concert name. Otherwise
     * the written name comes first and the concert name follows in parentheses, e.g. "D (Concrt
     * C)".
     */
    private void showPitch(CrewEvent e) {
        tunerPanel.setCent(e.getCent());
        tunerPanel.setVelocity(crew.getAudioTech().smooth(e.getVelocity()));
        String title;
        if (e.getConcertNoteName().length() == 0)
            title = "Tuner";
        else
        if (e.getNoteName() == null)
            title = "Concert " + e.getConcertNoteName();
        else
            title = e.getNoteName() + " (Concrt " + e.getConcertNoteName() + ')';
        tunerPanel.setTitle(title);
    }

    private void showError(String msg) {
        JOptionPane.showMessageDialog(this,
            "Sorry, there is a problem. \n\n" + msg, "iPAS Error",
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The finished performance is detached before the next script loads, so any late events from
     * it are ignored.
     */
    private void onPerformanceFinished(PerformanceEvent e) {
        Performance oldPerformance = e.getPerformance();
        oldPerformance.removeListener(performanceListener);
        oldPerformance = null;
        loadNextScript(e.getExitCommand());
    }

    /**
     * Swaps in the stage carried by the event. An event that repeats the current stage leaves it
     * in place and only updates the right column and layout. The event's stage must not be null,
     * because isWideScreen is called on it.
     */
    private void onStageChanged(PerformanceEvent e) {
        Stage newStage = e.getStage();
        if (currentStage != null && currentStage != newStage) {
            stageHolder.remove(currentStage);
            currentStage = null;
        }

        // A wide-screen stage hides the right column, so the stage gets that space.
        rightColumnPanel.setVisible(! newStage.isWideScreen());

        if (currentStage == null) {
            currentStage = newStage;
            stageHolder.add(newStage, BorderLayout.CENTER);
        }
        this.validate();
    }

    /**
     * Handles the three timer actions separately. SET loads getTime() times 60 plus one into the
     * panel, so 5 gives 301. START shows and runs the timer only when the LessonTimers preference
     * is on (default off). STOP hides and stops it.
     */
    private void onTimerStateChanged(PerformanceEvent e) {
        Clerk clerk = crew.getClerk();
        CmdTimer cmdTimer = e.getTimerCommand();
        if (cmdTimer.getAction() == CmdTimer.SET) {
            timerPanel.setTime(cmdTimer.getTime() * 60 + 1);
        }
        if (cmdTimer.getAction() == CmdTimer.START &&
            clerk.getPreference("LessonTimers", false)) {
            timerPanel.setVisible(true);
            timerPanel.start();
        }
        if (cmdTimer.getAction() == CmdTimer.STOP) {
            timerPanel.setVisible(false);
            timerPanel.stop();
        }
        this.repaint();
    }

    private void setLeftPanelVisible(PerformanceEvent e) {
        leftPanel.setVisible(e.getTheaterLeftVisible());
    }

    /**
     * Places a control by location code. LEFT appends it to the control column, REVERSE_LEFT puts
     * it first in that column, and BOTTOM_LEFT puts it first in the bottom panel. With any other
     * code it is enabled but added nowhere.
     */
    private void addControl(PerformanceEvent e) {
        JComponent component = e.getControl();
        int location = e.getControlLocation();
        component.setEnabled(true);
        if (location ==  PerformanceEvent.CONTROL_LOCATION_LEFT)
            controlsPanel.add(component);
        if (location == PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT)
            controlsPanel.add(component, 0);
        if (location == PerformanceEvent.CONTROL_LOCATION_BOTTOM_LEFT)
            bottomControlsPanel.add(component,0);
        // A flashing navigation button requests keyboard focus, so the highlighted button has the
        // focus.
        if (component instanceof NavButton)
        {
            if (((NavButton) component).isFlashing())
                component.requestFocus();
        }
        // Both panels are revalidated because the component may have gone into either.
        controlsPanel.revalidate();
        bottomControlsPanel.revalidate();
        this.repaint();

    }

    /**
     * Disables the control and removes it from both panels, since the event gives no location.
     * Container.remove does nothing for a panel that is not the component's parent.
     */
    private void removeControl(PerformanceEvent e) {
        JComponent component = e.getControl();
        component.setEnabled(false);
        controlsPanel.remove(component);
        bottomControlsPanel.remove(component);
        controlsPanel.revalidate();
        bottomControlsPanel.revalidate();
        this.repaint();
    }

    /**
     * Crew errors are written to standard error as well as shown in a modal dialog.
     */
    private void showCrewError(String msg) {
        System.err.println ("Crew Error: " + msg);
        JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Swaps the right column's center between the score panel and the fingering display, using
     * isShowing to tell which is in place. A null fingering puts the scores back. A non-null
     * fingering updates the display, swapping it in first if it is not on screen. A null fingering
     * while the display is not showing does nothing.
     */
    private void showFingering(Fingering fingering) {
            if (fingering == null && fingeringDisplay.isShowing()) {
                rightColumnPanel.remove(fingeringDisplay);
                rightColumnPanel.add(scorePanel, BorderLayout.CENTER);
                rightColumnPanel.revalidate();
                rightColumnPanel.repaint();
            }
            else if (fingering != null && fingeringDisplay.isShowing()) {
                fingeringDisplay.setFingering(fingering);
            }
            else if (fingering != null && ! fingeringDisplay.isShowing()) {
                fingeringDisplay.setFingering(fingering);
                rightColumnPanel.remove(scorePanel);
                rightColumnPanel.add(fingeringDisplay, BorderLayout.CENTER);
                rightColumnPanel.revalidate();
                rightColumnPanel.repaint();
            }
    }

}
