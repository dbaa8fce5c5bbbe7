package ipas.ppt.utils;

import ipas.Performance;
import ipas.articles.Evaluation;
import ipas.commands.components.NavButton;
import ipas.crew.Decorator;
import ipas.crew.Evaluator;
import ipas.equipment.Equipment;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.media.Time;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridPanel;
import drasanor.py3dtools.perspective.PerspectiveWorld;
import drasanor.py3dtools.utils.Music;

/**
 * Swing panel that plays a drill for one spotlit performer, judges the user's cell choices each
 * beat and keeps the evaluation. The three Swing timers below all fire on the event thread, so the
 * counters are only touched there.
 */
public class SimPlayPanel extends JPanel
{
  private Performance performance; // the current performance
  private Equipment equipment;     // cache performance.getEquipment()
  private Drill drill;             // the script we're simulating
  private Music music;             // the drill's audio track
  private Evaluation evaluation;         // the evaluation gathered while simulating
  private PerspectiveWorld perspectiveWorld;      // 3D animation module
  private GridPanel gridPanel = null;             // 2D grid panel module
  private GridMetrics gridMetrics = null;         // grid dimensions
  private NavButton startButton;                  // gets relabeled Stop while animating
  private LineJudge lineJudge = new LineJudge();  // evaluate animation & rank performance
  private TempoTimer tempoTimer = new TempoTimer();// drill updater
  private PadPoller padPoller = new PadPoller();   // grab cell choices from hardware
  private DelayedKeypress delayedKeypress = new DelayedKeypress(); // delayed keyboard input

  private int pageIndex;       // current drill page being watched
  private int lastCell;        // track keyboard input
  private int evaluatedCounts; // shadows position in drill to keep tabs on performance
  private int correctCounts;   // total correct cells & sounds, versus,
  private int incorrectCounts; // mistakes which were noticed by musicians
  private int correctNoteCount;       // correct marcher motions not noticed by musicians
  private int correctRhythmCount;     // correct marcher motions noticed by musicians
  private int wrongNoteCount;         // incorrect (wrong pace) marcher motions not
  private int wrongRhythmCount;       // incorrect (wrong start point) marcher motions
  private boolean correctCellHit;  // set when user has hit correct cell this beat
  private int frame;                         // which frame of beat we are on
  private int pace;                         // pace of subject peformer
  private boolean performerMoved = false;   // is this performer moving (compare
                                            // this performer's location between pages)?
  private double cameraAzimuth = 0.0;       // original side view of field
  private double cameraElevation = 90.0;    // original side view of field
  private double cameraZoom = -9.0;         // zoomed out some
  private double cameraRoll = 0.0;          // head not tilted.
  private SimControlPanel controlPanel = new SimControlPanel();
  CardLayout cardLayout1 = new CardLayout();

  //////////////////////////// INNER CLASSES ////////////////////////////////////

  /**
   * this class waits a given delay before a keypress takes effect.
   */
  private class DelayedKeypress implements ActionListener
  {
    private Timer timer;
    private ActionEvent pendingEvent;

    /** initialize a Timer for this polling routine. */

    public DelayedKeypress()
    {
      // A delay of zero is only a placeholder; scheduleKeypress sets the initial delay before
      // every start.
      timer = new Timer(0, this);  // we'll set the delay directly on the event
      timer.setRepeats(false);
    }

    /**
     * execute the keypress after the timer has expired.
     *
     * @param e timer event (unused)
     */
    public void actionPerformed(ActionEvent e)
    {
      SimPlayPanel.this.handleKeypress(pendingEvent);
    }

    /**
     * Scheduling again before the timer fires replaces the pending event and restarts the delay,
     * so only the newest keypress takes effect.
     */
    private void scheduleKeypress(ActionEvent keyEvent, int delay)
    {
      pendingEvent = keyEvent;
      timer.setInitialDelay(delay);
      timer.start();
    }

    private void cancelKeypress()
    {
      timer.stop();
    }
  }

  /**
   * this class polls the equipment's march pad looking for (cell number) choices.
   */
  private class PadPoller implements ActionListener
  {
    private Timer timer;
    private Vector cellQueue;

    /** initialize a Timer for this polling routine. */

    public PadPoller()
    {
      cellQueue = new Vector();
      timer = new Timer(0, this);
      timer.setDelay(25);
      timer.setRepeats(true);
    }

    /**
     * when the timer fires off, we update our cell selection count
     *
     * @param e timer event (unused)
     */
    public void actionPerformed(ActionEvent e)
    {
      Integer newQue = new Integer(equipment.getMarchPad().getCellChoices());
      cellQueue.add(newQue);

      // Keeps up to three newer pad readings queued, so each judged choice is the reading taken
      // about 75 ms (three 25 ms polls) earlier.
      if (cellQueue.size() > 3)
      {
        Integer oldQue = (Integer)cellQueue.remove(0);

        lastCell = oldQue.intValue();

        // Once a beat is marked correct it stays correct until renderFrame clears correctCellHit,
        // so later wrong readings in the same beat do not undo it.
        if (!correctCellHit)
          correctCellHit = lineJudge.isACorrectCellHit(lastCell, pace,
                                                       performerMoved);

        updateCellFeedback();
      }
    }

    private void startPolling()
    {
      // Without a march pad the timer never starts, and cell choices come only through
      // processUserKeypress.
      if (equipment.hasMarchPad())
        timer.start();
    }

    private void stopPolling()
    {
      timer.stop();
    }
  }

  /**
   * this Timer class does the animation for our 3D simulation; also, keeps
   * accuracy statistics and updates the control pane accordingly.
   */
  private class TempoTimer implements ActionListener
  {
    private Timer timer;
    private int tempo;
    private boolean stopped;
    private boolean advanced;    // did we advance 1 frame in time (i.e. has AudioSync ticked)?
    private boolean ticking;
    private Time nextSync;

    /** initialize a Timer for this execution thread. */
    public TempoTimer()
    {
      tempo = 500; // gets reset at startup (based on tempo)
      stopped = false; // only true if this timer has been stopped
      advanced = false; // is this to be a new beat evaluation?
      ticking = false; // guards against overlapping ticks

      timer = new Timer(0, this);  // we'll set the delay directly on the event
    }

    /**
     * when the timer fires off, we update the tempo and render the frame.
     *
     * @param e timer event (unused)
     */
    public void actionPerformed(ActionEvent e)
    {
      // A tick arriving while another is still running, or after stopTempo, is dropped rather than
      // queued.
      if (stopped || ticking)
        return;

      ticking = true; // we only allow one timer thread to be in play at a time.
      advanced = true;

      // with music playing, only advance once the music reaches the next
      // AudioSync point.
      if (music != null && music.isPlaying())
      {
        // Once the sync list is exhausted the run ends here even if pages remain; advanced is
        // cleared so the frame step below is skipped.
        if (drill.getAudioSyncList().endOfAudioSync())
        {
          // no more audio sync: stop.
          stopTempo();
          endEvaluation(true);
          reset();
          renderFrame(0, 0);
          advanced = false;
        }
        else
        {
          Time time = music.getPlace();
          // With music the timer fires every 10 ms, and only ticks at or past the next sync time
          // advance a frame; the rest only poll.
          if (time.getSeconds() >= nextSync.getSeconds())
            nextSync = new Time(drill.getAudioSyncList().getNextAudioSync());
          else
            advanced = false;
        }
      }

      // advance 1 frame
      if (advanced)
      {
        // frame starts at -1, so the first advancing tick renders frame 0 of page 0 without
        // bumping pageIndex.
        frame++;
        if (frame >= drill.getFramesPerCount())
        {
          frame = 0;
          pageIndex++;
        }

        if (frame == 0)
          evaluateBeat(pageIndex);
        renderFrame(pageIndex, frame);
        // The page one past the last is still evaluated and rendered before the run stops;
        // findPerformer then returns null.
        if (pageIndex >= drill.numPages())
        {
          stopTempo();
          endEvaluation(true);
          reset();
          renderFrame(0, 0);
        }
      }

      ticking = false;
    }

    private void startTempo()
    {
      if (music == null)
      {
        // no music: use the drill's fixed tempo
        tempo = new Double(1000.0/((double)drill.fixedTempo) * 60.0).intValue();
        // Adjust Tempo to take animation into account
        tempo = tempo/(drill.getFramesPerCount());
      }
      else
      {
        music.play();
        tempo = 10;
      }

      pageIndex = 0;
      // get going... frame gets set to zero on first call.
      nextSync = new Time(drill.getAudioSyncList().getFirstAudioSync());
      // -1 so the first tick's increment lands on frame 0.
      frame = -1;
      timer.setDelay(tempo);

      timer.start();
      // Set after timer.start; harmless because ticks run on the event thread, which is busy
      // running this method.
      stopped = false;
    }

    private void stopTempo()
    {
      stopped = true;
      timer.stop();

      if (music != null)
        music.stop();

      frame = -1;
      tempo = 500; // reset for next time..
      startButton.setText("Start");
    }
  }

  ///////////////////////// end of  INNER CLASSES ////////////////////////////////

  public SimPlayPanel(GridMetrics metrics2D, Drill drill, Music music,
                      Performance performance, NavButton btnStart) throws Exception
  {
    // Any failure while building the view is reported in a dialog and swallowed, leaving the panel
    // partly built.
    try
    {
      this.gridMetrics = metrics2D;
      this.drill = drill;
      this.music  = music;
      this.performance = performance;
      equipment = performance.getEquipment();

      perspectiveWorld = new PerspectiveWorld();
      // Must be set before rebuildGridPanel, which builds the grid from perspectiveWorld.
      perspectiveWorld.useOldMethod = true;
      gridPanel = rebuildGridPanel();
      startButton = btnStart;

      initLayout();
      perspectiveWorld.setBackground(Color.black);
      perspectiveWorld.setHighlightedPerformerManaged(PerspectiveWorld.HIGHLIGHT_CENTER_PERFORMER);

      // reset uses startButton, so it must come after startButton is assigned.
      reset();

      drill.renderFramesPerCount(metrics2D); // means we've got an image for each frame
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(this,"Unable to create Perspective View.");
    }
  }

  private void initLayout() throws Exception
  {
    this.setLayout( cardLayout1 );
    this.setBackground( Color.black );
    gridPanel.setOpaque( false );
    this.add( perspectiveWorld ,"perspectiveWorld" );
    this.add( gridPanel, "perspectiveGridPanel" );
    cardLayout1.show(this,"perspectiveWorld");
  }

  /**
   * Releases any previous grid panel before asking for a new one; the caller must store and add
   * the result.
   */
  private GridPanel rebuildGridPanel()
  {
    if (gridPanel != null)
    {
      this.remove(gridPanel);
      gridPanel.dispose();
      gridPanel = null;
    }

    return perspectiveWorld.createPerspectiveFieldGridPanel(drill, gridMetrics, 1024, 1024);
  }

  /**
   * set this simulation to a known state so it can start fresh.
   */
  public void reset()
  {
    pageIndex = 0;
    lastCell = 0; // last cell chosen (valid for keyboard; picked up from polling for march pad).
    evaluatedCounts = 0; // shadows position in drill to keep tabs on performance
    correctCounts = 0;   // total correct cells & sounds, versus,
    incorrectCounts = 0; // mistakes which were noticed by musicians
    correctNoteCount = 0;       // correct marcher motions not noticed by musicians
    correctRhythmCount = 0;     // correct marcher motions noticed by musicians
    wrongNoteCount = 0;         // incorrect (wrong pace) marcher motions not
    wrongRhythmCount = 0;       // incorrect (wrong start point) marcher motions
    correctCellHit = false;     // set when user has hit correct cell this beat
    frame = -1;              // relatively good place to start sim..
    pace = Performer.PACE_STILL;
    performerMoved = false;
    if (music != null)
      music.setPlace(new Time(0L)); // rewind the music

    // Also called from the constructor, so startButton must already be set; music may be null.
    startButton.setText("Start");
    controlPanel.reset();
    lineJudge.reset();
  }

  /**
   * a keyboard choice was made. Update appropriately according to whether we
   * need to hit a cell at all.
   */
  private void handleKeypress(ActionEvent keyEvent)
  {
    lastCell = equipment.getKeyPad().keypressToCell(keyEvent.getActionCommand());

    if (!correctCellHit)
      correctCellHit = lineJudge.isACorrectCellHit(lastCell, pace, performerMoved);

    updateCellFeedback();
  }

  public void processUserKeypress(ActionEvent keyEvent, int delay)
  {
    // A delay of zero handles the keypress now and leaves any pending delayed keypress untouched.
    if (delay == 0)
      handleKeypress(keyEvent);
    else
    delayedKeypress.scheduleKeypress(keyEvent, delay);
  }

  /**
   * Pass feedback to sim-control panel based upon the latest cell-choices.
   */
  private void updateCellFeedback()
  {
    if (correctCellHit)
      controlPanel.setCellPressedCorrect(lastCell, true);
    else
      controlPanel.setCellPressedIncorrect(lastCell, true);
  }

  /**
   * position us at the starting position for a sim run; also, add animation
   * sequence if requested.
   */
  private void animateCamera(boolean showFullEffect)
  {
    cameraAzimuth = 0.0;
    cameraElevation = 90.0;
    cameraZoom = -9.0;
    cameraRoll = 0.0;

    // Tilts the camera 20 degrees down from straight overhead, one degree per step.
    for (int i=0; i<20; i++)
    {
      cameraElevation -= 1.0;
      if (showFullEffect)
      {
        perspectiveWorld.moveCameraTo(cameraAzimuth,cameraElevation,cameraZoom,cameraRoll);
        perspectiveWorld.update(0, 0);
      }
    }

    // Swings the azimuth from 0 to 180 in 41 steps; integer division gives whole degrees, e.g. i =
    // 1 gives 4.
    for (int i=0; i<=40; i++)
    {
      cameraAzimuth = 180*i/40;
      if (showFullEffect)
      {
        perspectiveWorld.moveCameraTo(cameraAzimuth,cameraElevation,cameraZoom,cameraRoll);
        perspectiveWorld.update(0, 0);
      }
    }

    // Lowers elevation by 4 a step (never below 0) while zooming in by 0.25, from -9 to -3.75: 21
    // steps, ending at elevation 0.
    do
    {
      cameraElevation = Math.max(cameraElevation-4.0,0.0);
      cameraZoom += 0.25;

      if (showFullEffect)
      {
        perspectiveWorld.moveCameraTo(cameraAzimuth,cameraElevation,cameraZoom,cameraRoll);
        perspectiveWorld.update(0, 0);
      }
    } while (cameraZoom < -3.75);

    // Without the flyby only the end pose is kept, and the camera instead zooms from -50 to -3.75
    // in steps of 2, clamped on the last step.
    if (!showFullEffect)
    {
      cameraZoom = -50;
      do
      {
        cameraZoom = Math.min(cameraZoom+2,-3.75);
        perspectiveWorld.moveCameraTo(cameraAzimuth,cameraElevation,cameraZoom,cameraRoll);
        perspectiveWorld.update(0, 0);
      } while (cameraZoom < -3.75);
    }

  } // end animateCamera

  private Performer findPerformer(int count, int performerID)
  {
    DrillPage pg = drill.pageAt(count);
    return (pg == null) ? null : pg.searchByPerformerID(performerID);
  }

  private int computeMotionAngle(int count, Performer previous, Performer current)
  {
    double angle;

    // -1000 is the value this class passes to the line judge for "no direction": the first count
    // and standing still.
    if (count == 0)
      return -1000;

    // avoid a null pointer exception; map current to direction north.
    if (previous == null | current == null)
      return 0;

    // check for standing still: avoid divide by zero error.
    if (previous.location.equalPt(current.location))
      return -1000;

    angle = previous.location.angleOf(current.location);
    // circle now is measured like an astrolabe, with 0 pointing straight up and
    // increasing clockwise.

    long lAngle = Math.round(angle / Math.PI * 180.0 + 90.0) % 360;

    return (int)lAngle;
  }

  private int computeScore()
  {
    double scorePt1, scorePt2, score;
    Evaluator evaluator;

    // With no counts on either side this divides 0 by 0 and gives NaN, not an exception.
    evaluation.rhythmAccuracy =
        (double)correctRhythmCount / (correctRhythmCount + wrongRhythmCount);

    evaluation.noteAccuracy =
        (double)correctNoteCount / (correctNoteCount + wrongNoteCount);

    evaluator = performance.getCrew().getEvaluator();

    scorePt1 = evaluation.rhythmAccuracy * evaluator.getSim3DChangeDirectionWt();
    scorePt2 = evaluation.noteAccuracy * evaluator.getSim3DPaceWt();

    // Weighted mean of the two accuracies; a grade of 1000 means both are perfect. Both weights
    // zero gives NaN.
    score = (scorePt1 + scorePt2) /
            (evaluator.getSim3DChangeDirectionWt() + evaluator.getSim3DPaceWt());

    return new Long(Math.round(score * 1000.0)).intValue();
  }

  private void endEvaluation(boolean addToScoreCard)
  {
    // Recomputed here so a run cut short still carries a grade for what was judged.
    evaluation.grade = computeScore(); // in case they stopped us

    if (addToScoreCard)
    {
      evaluation.soundEffects = true;
      performance.getScoreCard().addScore(evaluation);
    }

    performance.getCrew().dispatchEvaluationChanged(evaluation);
  }

  /**
   * evaluates the current beat (triggered at beat time).
   */
  private void evaluateBeat(int count)
  {
    int grade;

    // Count 0 has no previous page to move from, so it is never judged.
    if (!lineJudge.isAngleOfMotionSet() | count == 0)
      return;

    evaluatedCounts++;

    if (!lineJudge.usingMarchPad())
    {
      // with the keyboard, standing still counts as a correct hit.
      if (! correctCellHit && pace == Performer.PACE_STILL && !performerMoved )
        correctCellHit = true;
    }

    if (correctCellHit)
    {
      correctCounts++;
      // Beats just after a big direction change go to the rhythm tallies; all others to the note
      // tallies.
      if (! lineJudge.isRecentDirectionChange(LineJudge.DIRECTION_CHANGE_BIG))
        correctNoteCount ++;
      else
        correctRhythmCount ++;
    }
    else
    {
      incorrectCounts++;
      if (! lineJudge.isRecentDirectionChange(LineJudge.DIRECTION_CHANGE_BIG))
        wrongNoteCount++;
      else
        wrongRhythmCount++;

      // Keyboard only: a beat with no correct key is shown as a miss on lastCell. Pad readings
      // already show their own feedback on each poll.
      if (!lineJudge.usingMarchPad())
        updateCellFeedback();
    }

    grade = computeScore();
    controlPanel.setProgress(grade);
    evaluation.grade = grade;

    // dispatch the evaluation every 8 counts.
    if (count % 8 == 0)
      performance.getCrew().dispatchEvaluationChanged(evaluation);
  }

  /**
   * updates the frame being displayed.
   */
  private void renderFrame(int count, int frame)
  {
    Performer previous;
    boolean oddCount;

    // use count to determine "position", e.g. even/odd.
    oddCount = (count % 2 == 1);

    Performer performer = findPerformer(count, drill.getSpotlitPerformer());

    if (performer == null)
    {
      // With no spotlit performer on this page any choice counts, and the clearing below is
      // skipped.
      correctCellHit = true;   // choice must be automatically considered correct
      return;
    }

    boolean resetCorrectCellHitTrigger = false;
    int pace = performer.getPace();

    // Decides when the per-beat hit flag is cleared: each count for one step per beat and for
    // still, every second count (odd) for half pace, and every frame for two steps per beat.
    if (frame == 0 && pace == Performer.PACE_ONE_PER_BEAT)
      resetCorrectCellHitTrigger = true;

    if (frame == 0 && pace == Performer.PACE_HALF_PER_BEAT && oddCount)
      resetCorrectCellHitTrigger = true;

    if (frame == 0 && pace == Performer.PACE_STILL)
      resetCorrectCellHitTrigger = true;

    // two steps per beat: reset on every frame.
    if (pace == Performer.PACE_TWO_PER_BEAT)
      resetCorrectCellHitTrigger = true;

    if (resetCorrectCellHitTrigger)
    {
      lastCell = 0;
      correctCellHit = false;
    }

    // place performer... change angle of motion if a cross point coming up.

    if (frame == 0)
    {
      // For count 0 this looks up page -1, but computeMotionAngle returns -1000 for count 0 before
      // using it.
      previous = findPerformer(count - 1, drill.getSpotlitPerformer());
      lineJudge.setNextAngleOfMotion(computeMotionAngle(count, previous, performer));
      // The field pace and performerMoved change only at frame 0, so judging uses the values for
      // the whole count.
      this.pace = pace;

      if (previous != null && performer != null)
        performerMoved = ! previous.location.equalPt(performer.location);
    }

    perspectiveWorld.update(count, frame);
  } // end renderFrame

  /**
   * open a scoring system for this run to use.
   */
  private void createEvaluation()
  {
    evaluation = new Evaluation();
    evaluation.gradeMethod = Evaluation.METHOD_SIM3D1;
    evaluation.scriptTitle = performance.getScriptDesc().getScriptTitle();
    evaluation.scriptID = performance.getScriptDesc().getID();
    evaluation.soundEffects = false;
  }

  /**
   * start the 3D animated tour of the field.
   *
   * @param showEffect should we show the aerial flyby from overhead?
   */
  public void start(boolean showEffect)
  {
    // The grid must be sized to the panel before its offscreen image is handed to the 3D view.
    gridPanel.setGridSize(getWidth(), getHeight());
    gridPanel.validateGrid();
    perspectiveWorld.loadFieldImage(gridPanel.getOffscreenGrid());

    animateCamera(showEffect);
    // Sets the start button back to "Start" after the camera move.
    reset();
  }

  /**
   * remove resources as we prepare to vacate the scene.
   */
  public void stop()
  {
    perspectiveWorld.destroy();
    gridPanel.dispose();
  }

  public void setSize(int width, int height)
  {
    super.setSize(width,height);
    gridPanel.setGridSize(width,height);
  }

  /**
   * called when user hits app button.
   */
  public void startSim()
  {
    // reset before createEvaluation; reset does not touch the evaluation, and the new one starts
    // with zero counts.
    reset();
    createEvaluation();
    padPoller.startPolling();
    tempoTimer.startTempo();
    startButton.setText("Stop");
  }

  /**
   * called when user hits app button.
   */
  public void stopSim()
  {
    padPoller.stopPolling();
    tempoTimer.stopTempo();
    reset();
    // Shows page 0 after stopping. evaluation is not scored or dispatched here, unlike a run that
    // reaches its end.
    renderFrame(0,0);
  }

  public SimControlPanel getControlPanel()
  {
    return controlPanel;
  }

  /**
   * update line-judge so it knows that we use the hardware march pad instead
   * of the keyboard, and switch the control panel's mode accordingly.
   */
  public void setMarchPadEnabled(boolean enabled)
  {
    lineJudge.setMarchPadInUse(enabled);

    if (enabled)
      controlPanel.setMode(SimControlPanel.MARCH_PAD_MODE);
    else
      controlPanel.setMode(SimControlPanel.KEY_PAD_MODE);
  }

  public void decorate( Decorator decorator )
  {
    // pass this down to the control panel so it gets the details correct.
    controlPanel.decorate(decorator);
  }

}
