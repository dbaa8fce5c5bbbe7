/*
 * Shows a drill animating on a StagePanel, with playback driven by a Swing timer that steps frames
 * within each count and can follow the music's audio-sync times. Buttons, sliders and checkboxes
 * on the control panel all reach handleControlAction, which starts, stops, pauses or resumes
 * playback, moves the marker, zooms, or changes what the stage draws. Each timer tick can advance
 * the frame, move the control panel's count, and call updateMarker, which redraws the marker and,
 * when zoomed, re-centres on the spotlit performer. start() must run before playback or zooming,
 * because it sizes and renders the grid and records horzMax.
 */
package ipas.ppt.utils;

import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.Time;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.stage.StagePanel;
import drasanor.py3dtools.utils.FloatPoint;
import drasanor.py3dtools.utils.Music;

//////////////////////////////////////////////////////////////
public class DrillViewer extends JPanel
//////////////////////////////////////////////////////////////
{
   private Drill drill;
	private Music music;
   private StagePanel stagePanel;
	/**
	 * Shared by the StagePanel and by drill rendering; zooming and centring change its horizontal
	 * yards and XY offsets, so frames are re-rendered after each change.
	 */
	private GridMetrics perspectiveParams = null;
	/**
	 * Timer ticks return at once while this is set, so pausing leaves the timer running but stops
	 * the frames from moving.
	 */
	private boolean paused = false;
   private DrillViewerControlPanel controlPanel;
   private TempoTimer tempoTimer = new TempoTimer();
   private boolean animating = false;                 // playing or paused
	/**
	 * The count that playback started from; stopSim returns to it unless a range is selected.
	 */
	private int savedCount = 0;
   /**
    * -1 means no frame shown yet, so the first tick increments it to 0, which also moves the count
    * on by one.
    */
   private int currentFrame = -1;
   /**
    * Set in start() from the grid metrics; applyZoom scales down from it, so it is 0 until start()
    * has run.
    */
   private int horzMax;
	private BorderLayout layout = new BorderLayout();

//////////////////////////////////////////////////////////////
private class TempoTimer implements ActionListener
//////////////////////////////////////////////////////////////
{
   /**
    * Its delay is set by startPlayback before it is started, so the 0 given to the constructor is
    * never used for ticking.
    */
   private Timer timer;
   private int delay;
   private boolean stopped;
   private boolean advance;
   /**
    * Set for the length of a tick so that a tick arriving while another is still running does
    * nothing.
    */
   private boolean busy;
   /**
    * The next audio-sync time; while music plays, frames are held until the music's place reaches
    * it.
    */
   private Time musicTime;

//////////////////////////////////////////////////////////////
public TempoTimer()
{
   delay = 500;
   stopped = false;
   advance = false;
   busy = false;
   timer = new Timer(0, this);
}

//////////////////////////////////////////////////////////////
public void actionPerformed(ActionEvent e)
//////////////////////////////////////////////////////////////
{
   if(stopped) return;
   if(busy) return;
   if(paused) return;
   busy = true;
   advance = true;

   // With audio selected and music playing, a frame advances only once the music passes the
   // current sync time, and that time then moves to the next sync; if the music is missing or not
   // playing, the frame advances every tick.
   if(controlPanel.isAudioSelected()) {
      if(music==null) {
         advance = true;
      } else {

         if(music.isPlaying()) {
            Time currentPlace = music.getPlace();
            if(currentPlace.getSeconds() >= musicTime.getSeconds()) {
               musicTime = new Time(drill.getAudioSyncList().getNextAudioSync());
            } else {
               advance = false;
            }
         }
      }
   }

   // Frames wrap from framesPerCount-1 back to 0, and each wrap moves the count. With 4 frames per
   // count, starting from -1 the frames go 0 (count moves), 1, 2, 3, 0 (count moves).
   if(advance) {
      currentFrame++;
      if(currentFrame >= drill.getFramesPerCount()) {
         currentFrame = 0;
      }
      if(currentFrame == 0) {
         // Stops when the next count would reach the stop count; for example, at count 9 with a
         // stop count of 10, 10 >= 10 stops, and with repeat on, a click of play starts again from
         // the saved count.
         if(controlPanel.getCount()+1 >= controlPanel.getStopCount()) {
            controlPanel.doClickStopButton();
            if(controlPanel.isRepeatSelected())
               controlPanel.doClickPlayButton();
         } else {
            controlPanel.setRelativeCount(1, true);
         }
      }
      updateMarker(controlPanel.getCount(), currentFrame);
   }
   busy = false;
}

//////////////////////////////////////////////////////////////
private void startPlayback(int startCount)
//////////////////////////////////////////////////////////////
{
   if(controlPanel.isAudioSelected() && music != null) {
      setMusicPlaceByCount(startCount);
      music.play();
      delay = 10;   // Fast as possible; rely on JMF to keep time
   } else {
      // One count lasts 60000/tempo milliseconds, split over the frames of a count; for example,
      // tempo 120 gives 500 ms, and with 4 frames per count the delay is 125 ms. Both steps
      // truncate to whole milliseconds.
      delay = new Double((1000. / drill.fixedTempo)*60.).intValue();
      delay /= drill.getFramesPerCount();
   }
   timer.setDelay(delay);
   timer.start();
   stopped = false;
   animating = true;
}

//////////////////////////////////////////////////////////////
private void stopPlayback()
//////////////////////////////////////////////////////////////
{
   stopped = true;
   timer.stop();
   if(music != null) music.stop();
   // Going back to -1 makes the next start show frame 0 on its first tick.
   currentFrame = -1;
   delay = 500;
   animating = false;
}

/**
 * Places the music at the sync time for startCount, and makes that time the next target for ticks.
 * aTime ends as the value from the startCount-th getNextAudioSync call after getFirstAudioSync;
 * for startCount 2 that is first, next, next. Count 0 starts the music at 0 seconds rather than at
 * the first sync, though musicTime is still the first sync.
 */
public void setMusicPlaceByCount(int startCount) {

   if(music == null) return;
   currentFrame = -1;
   double aTime = drill.getAudioSyncList().getFirstAudioSync();
   for(int i=0; i<startCount; i++) {
      aTime = drill.getAudioSyncList().getNextAudioSync();
   }
   musicTime = new Time(aTime);
   Time startTime;
   if(startCount == 0) startTime = new Time(0.0);
   else                startTime = new Time(aTime);
   music.setPlace(startTime);
}

}
//////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////
public DrillViewer(Drill drill, Music music) throws Exception
//////////////////////////////////////////////////////////////
{
	// Any exception while building the stage or controls is reported in a dialog and not rethrown,
	// so the panel may be only partly built.
	try {

		perspectiveParams = new GridMetrics();

      this.drill = drill;
      this.music = music;
      stagePanel = new StagePanel(perspectiveParams, drill);
      controlPanel = new DrillViewerControlPanel(drill, new ActionListener() {
      	public void actionPerformed(ActionEvent e) {
      		handleControlAction(e); }
      	});
		initLayout();
		drill.clearScreenPoints();
		paused = false;

      // The audio checkbox starts ticked only when music was supplied.
      controlPanel.setAudioSelected(music != null);

      // Puts the displayed count at the control panel's start count.
      controlPanel.setAbsoluteCount(controlPanel.getStartCount());
	}
	catch(Exception ex) {
		JOptionPane.showMessageDialog(this, "Unable to create Perspective View.");
	}
}

//////////////////////////////////////////////////////////////
private void initLayout() throws Exception
//////////////////////////////////////////////////////////////
{

   // Top-level layout
   setLayout(layout);
	setBackground(Color.black);
   add(stagePanel, BorderLayout.CENTER);

}

//////////////////////////////////////////////////////////////
private void restartAnimation() {
//////////////////////////////////////////////////////////////

   if(controlPanel.valuesAreAdjusting()) return;

	// Playback restarts only if it was running, so changes to the audio or range settings take
	// effect without starting a stopped viewer.
	boolean wasAnimating = animating;
   stopSim();
	if(wasAnimating) startSim();
}

//////////////////////////////////////////////////////////////
private void centerOnSpotlight() {
//////////////////////////////////////////////////////////////

	if(!controlPanel.isZoomed()) return;

	// Does nothing unless zoomed or if no performer is spotlit; otherwise it re-centres only when
	// the performer's screen point leaves the middle two-thirds of the stage. For example, with a
	// width of 600, x must stay within 100..500.
	DrillPage drillPage = drill.pageAt(controlPanel.getCount());
	Performer spotlitPerformer = drillPage.searchByPerformerID(drill.getSpotlitPerformer());
	if(spotlitPerformer == null) return;
	Point pt = spotlitPerformer.getScreenPoint(perspectiveParams);

	int w = stagePanel.getWidth();
	int h = stagePanel.getHeight();
	int wMin = w/6;
	int wMax = w/6*5;
	int hMin = h/6;
	int hMax = h/6*5;
	boolean center = false;
	if(pt.x < wMin) center = true;
	if(pt.x > wMax) center = true;
	if(pt.y < hMin) center = true;
	if(pt.y > hMax) center = true;

	if(center) {
		FloatPoint spotlitWorldPt = spotlitPerformer.location;
		// Offsetting by the negated world location puts the performer at the view origin; frames
		// are then re-rendered so their screen points match the new offset.
		perspectiveParams.setXYoffset(-Math.round(spotlitWorldPt.x), -Math.round(spotlitWorldPt.y));
		drill.renderFramesPerCount(perspectiveParams);
		stagePanel.invalidateGrid();
	}

}

//////////////////////////////////////////////////////////////
private void applyZoom(float pctg) {
//////////////////////////////////////////////////////////////


	perspectiveParams.setHorzYards(horzMax - Math.round(horzMax*pctg));

	// Center the spotlighted performer
	DrillPage drillPage = drill.pageAt(controlPanel.getCount());
	// pctg is a fraction of horzMax to remove; for example, with horzMax 120 and pctg 0.25,
	// horizontal yards become 120 - 30 = 90. A zoom of 0 resets the offset to the origin, and any
	// other zoom centres on the spotlit performer when there is one.
	Performer spotlitPerformer = drillPage.searchByPerformerID(drill.getSpotlitPerformer());
	FloatPoint spotlitWorldPt = (spotlitPerformer==null) ? null : spotlitPerformer.location;
	int xOffset = (spotlitWorldPt==null) ? 0 : -Math.round(spotlitWorldPt.x);
	int yOffset = (spotlitWorldPt==null) ? 0 : -Math.round(spotlitWorldPt.y);
	if(pctg==0) perspectiveParams.setXYoffset(0, 0);
	else        perspectiveParams.setXYoffset(xOffset, yOffset);

	// Only the current page's screen points are cleared while the slider moves; the whole drill is
	// cleared and re-rendered on zoomSliderFinished.
	drillPage.clearScreenPoints();

	stagePanel.invalidateGrid();

}

//////////////////////////////////////////////////////////////
private void handleControlAction(ActionEvent e)
//////////////////////////////////////////////////////////////
{
   // Commands match case-insensitively; each check is separate, so a command string runs the
   // branch whose name it matches.
   if(e.getActionCommand().equalsIgnoreCase("play")) {
		if(paused)  resumeSim();
		else        startSim();
   }
   if(e.getActionCommand().equalsIgnoreCase("stop")) stopSim();
   if(e.getActionCommand().equalsIgnoreCase("pause")) pauseSim();
   if(e.getActionCommand().equalsIgnoreCase("audio")) restartAnimation();
   if(e.getActionCommand().equalsIgnoreCase("startRange")) restartAnimation();
   if(e.getActionCommand().equalsIgnoreCase("countSlider")) {
      // Dragging the count slider moves the marker at the current frame and puts the music at the
      // new count's sync time.
      updateMarker(controlPanel.getCount(), currentFrame);
      tempoTimer.setMusicPlaceByCount(controlPanel.getCount());
   }

   if(e.getActionCommand().equalsIgnoreCase("zoomSlider")) applyZoom(controlPanel.getZoomPctg());
   if(e.getActionCommand().equalsIgnoreCase("zoomSliderFinished")) {
      drill.clearScreenPoints();
      drill.renderFramesPerCount(perspectiveParams);
   }
   if(e.getActionCommand().equalsIgnoreCase("labels")) updateDisplayOptions(false);
   if(e.getActionCommand().equalsIgnoreCase("props")) updateDisplayOptions(false);
   if(e.getActionCommand().equalsIgnoreCase("text")) updateDisplayOptions(false);

};

//////////////////////////////////////////////////////////////
private void updateDisplayOptions(boolean prepareForAnimation)
//////////////////////////////////////////////////////////////
{

	// During animation turn off labels, props, and text
	if(prepareForAnimation) {
		// Labels, props and text are hidden while animating; otherwise they follow the control
		// panel's checkboxes.
		stagePanel.setShowLabels(false);
		stagePanel.setShowProps(false);
		stagePanel.setShowText(false);
	}

	else {
		stagePanel.setShowLabels(controlPanel.isShowLabels() | prepareForAnimation);
		stagePanel.setShowProps(controlPanel.isShowProps() | prepareForAnimation);
		stagePanel.setShowText(controlPanel.isShowText() | prepareForAnimation);
	}

   stagePanel.setViewMode(1);

};

//////////////////////////////////////////////////////////////
private void updateMarker(int count, int frame)
//////////////////////////////////////////////////////////////
{
   stagePanel.processMarkerMoved(count, frame, drill.getFramesPerCount());
	centerOnSpotlight();
}

//////////////////////////////////////////////////////////////
public void processUserKeypress(ActionEvent keyEvent) {
//////////////////////////////////////////////////////////////
   String key = keyEvent.getActionCommand();
   // LEFT and RIGHT step one count and UP and DOWN step a whole set; whatever the key, the marker
   // is redrawn at frame 0 and the music is moved to the resulting count.
   if(key.equalsIgnoreCase("LEFT"))  controlPanel.setRelativeCount(-1, false);
   if(key.equalsIgnoreCase("RIGHT")) controlPanel.setRelativeCount(1, false);
   if(key.equalsIgnoreCase("UP"))    controlPanel.advanceSet(1);
   if(key.equalsIgnoreCase("DOWN"))  controlPanel.advanceSet(-1);
   updateMarker(controlPanel.getCount(), 0);
   tempoTimer.setMusicPlaceByCount(controlPanel.getCount());
}

//////////////////////////////////////////////////////////////
public void setSize(int width, int height) {
//////////////////////////////////////////////////////////////
   super.setSize(width, height);
}

//////////////////////////////////////////////////////////////
public void startSim()
//////////////////////////////////////////////////////////////
{
   paused = false;
	// The count is saved before playback changes it, so stopSim can return to it.
	savedCount = controlPanel.getCount();
   tempoTimer.startPlayback(controlPanel.getCount());
	updateDisplayOptions(true);
}

//////////////////////////////////////////////////////////////
public void stopSim()
//////////////////////////////////////////////////////////////
{
   tempoTimer.stopPlayback();
   paused = false;
	// With a range selected, stopping returns to the range start instead of the count where play
	// began.
	if(controlPanel.isRangeSelected()) savedCount = controlPanel.getStartCount();
   updateMarker(savedCount, 0);
   controlPanel.setAbsoluteCount(savedCount);  // restores display count if not specifying a range
	updateDisplayOptions(false);
}

//////////////////////////////////////////////////////////////
public void pauseSim()
//////////////////////////////////////////////////////////////
{
	paused = true;
	// Only the music is stopped; the timer keeps firing, and ticks are held by the paused flag.
	if(music != null && music.isPlaying()) music.stop();
}

//////////////////////////////////////////////////////////////
public void resumeSim()
//////////////////////////////////////////////////////////////
{
	paused = false;
	// Music plays again only if it is open; frames resume on the next tick.
	if(music != null && music.isOpened()) music.play();
}

//////////////////////////////////////////////////////////////
public DrillViewerControlPanel getViewerControlPanel() {
//////////////////////////////////////////////////////////////
   return controlPanel;
}

//////////////////////////////////////////////////////////////
public void decorate(Decorator decorator)
//////////////////////////////////////////////////////////////
{
   controlPanel.decorate(decorator);
}

//////////////////////////////////////////////////////////////
public void start() {
//////////////////////////////////////////////////////////////
   stagePanel.setGridSize(getWidth(), getHeight());
   // The grid is sized to the panel, then drill frames are rendered before horzMax is read,
   // because zooming depends on it.
   stagePanel.setModel(drill.getGridModel());
   stagePanel.validateGrid();
	drill.renderFramesPerCount(perspectiveParams);
	horzMax = perspectiveParams.getHorzMax();
	updateDisplayOptions(false);
}

//////////////////////////////////////////////////////////////
public void stop() {
//////////////////////////////////////////////////////////////
	stopSim();
	// Playback is stopped before the stage is disposed, so no tick runs against a disposed stage.
	stagePanel.dispose();
}

}
