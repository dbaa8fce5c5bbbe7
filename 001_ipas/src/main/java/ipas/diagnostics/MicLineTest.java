/*
 * Runs a timed microphone check inside a diagnostics panel. A button starts a countdown, then a
 * playing phase in which audio and detector callbacks are counted, and finally the outcome is
 * judged and reported to registered listeners. Two Swing timers drive the phases at four ticks per
 * second and share elapsedTicks and timeBar; the countdown timer hands over to the play timer when
 * its bar fills. setCrew must run before start or stop do anything.
 */
package ipas.diagnostics;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;
import jbc.beans.JbcProgressBar;

import drasanor.pitchRecog.AudioCatcher;
import drasanor.pitchRecog.events.AudioCatcherEvent;
import drasanor.pitchRecog.events.AudioCatcherListener;
import drasanor.pitchRecog.utils.AudioPacket;
import drasanor.pitchRecog.utils.DetectorPacket;

public class MicLineTest extends TestPanelAbstract {
	/**
	 * Passed as the fallback argument to the analyzer lookup in setCrew.
	 */
	private static int defaultSeconds = 5;

	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private Border outerBorder;
	private JPanel levelBarPanel = new JPanel();
	private JbcProgressBar levelBar = new JbcProgressBar();
	private JPanel sidePanel = new JPanel();
	private BorderLayout levelBarLayout = new BorderLayout();
	private BorderLayout sideLayout = new BorderLayout();
	private JLabel levelLabel = new JLabel();
	private Border levelBarBorder;
	private JPanel indicatorPanel = new JPanel();
	private GridLayout indicatorLayout = new GridLayout();
	private Border indicatorBorder;
	private JLabel badLabel = new JLabel();
	private JLabel goodLabel = new JLabel();
	private JPanel buttonPanel = new JPanel();
	private JbcEllipticPushButton actionButton = new JbcEllipticPushButton();
	private Border messageBorder;
	private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
	private JPanel titlePanel = new JPanel();
	private Border buttonBorder;
	private JPanel messagePanel = new JPanel();
	private JTextArea messageArea = new JTextArea();
	private JLabel resultLabel = new JLabel();
	private JbcProgressBar timeBar = new JbcProgressBar();
	private VerticalFlowLayout messageLayout = new VerticalFlowLayout();
	private JbcBevelText titleText = new JbcBevelText();
	private VerticalFlowLayout titleLayout = new VerticalFlowLayout();
	private Border titleBorder;
	
	/**
	 * Length of each phase in seconds. With four timer ticks per second, the time bar maximum
	 * becomes secondsToPlay*4, which is 20 ticks for 5 seconds.
	 */
	static private int secondsToPlay = 5;
	private Crew crew;
	private AudioCatcher audioCatcher;
	/**
	 * goodCount counts qualifying detector packets in the current run. elapsedTicks counts timer
	 * ticks in the current phase and is set back to 0 between the countdown and the play phase.
	 */
	private int messageState = -1, goodCount, elapsedTicks;
		// messageState values:
		//  -1	none
		//  0	nothing played yet
		//  1	countdown tick
		//  2	playing
	private String instrumentLocation = "A clip-on microphone is recommended for the best performance, and it needs to be in the proper location for a good recording.";
	/**
	 * Holds MicTestListener objects, which are added and removed under the panel's lock and walked
	 * in fireTestCompleted.
	 */
	private Vector listeners = new Vector();
	private boolean signalDetected = false; // set once any microphone signal is seen
	private AudioCatcherListener audioListener = new AudioCatcherListener() {
		public void audioPacketAvailable(AudioCatcherEvent e) {
			AudioPacket packet = e.getAudioPacket();
			short[] sample = packet.getSample();
			// Look for a clear negative swing so that small DC offsets are ignored.
			int min = Integer.MAX_VALUE;
			// min starts at Integer.MAX_VALUE, so an empty sample never sets the flag. A sample of
			// all zeros gives min 0, which is also above the threshold.
			for (int i=0; i < sample.length; i++) min = Math.min(sample[i], min);
			if (min < -1500) signalDetected = true;
		}
	};
	private CrewListener crewListener = new CrewListener() {
		public void frequencyFound(CrewEvent e) {
			DetectorPacket packet = e.getDetectorPacket();
			// Only packets with reliability 2 and positive velocity raise the level bar, one step
			// per packet, so passing depends on how many such packets arrive during play. A
			// positive velocity alone still marks a signal as detected.
			if (packet.getReliability() == 2 && packet.getVelocity() > 0)
				levelBar.setValue(++goodCount);
			if (packet.getVelocity() > 0) signalDetected = true;
		}
		public void notePitchFound(CrewEvent e) {
		}
	};
	/**
	 * Both timers fire every 250 ms on the Swing event thread, so four ticks make one second and
	 * the tick methods can update components directly.
	 */
	private Timer countdownTimer = new Timer(250, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			tickCountdown();
		}
	});
	private Timer playTimer = new Timer(250, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			tickPlay();
		}
	});

	private Border darkBorder;
	private Border lightBorderInner;
	private Border lightBorderOuter;
	private JPanel innerPanel = new JPanel();

	/**
	 * Builds only the layout. With no crew set, start and stop return early until setCrew is
	 * called.
	 */
	public MicLineTest() {
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The time bar maximum is set before reset, and the side panel stays hidden until start shows
	 * it. reset runs before setCrew, so its stop call returns at the null crew check.
	 */
	public MicLineTest(Crew crew) {
		this();
		timeBar.setMaximum(secondsToPlay*4);
		sidePanel.setVisible(false);
		reset();
		setCrew(crew);
	}

	/**
	 * Creates the border objects first because the setBorder calls below read these fields. It
	 * then styles each component and assembles the tree: messages, time bar and result in the
	 * center, the level bar with Good/Bad labels east, the button south and the title north.
	 */
	void jbInit() throws Exception {
		// generate borders
		outerBorder = BorderFactory.createEmptyBorder(10, 30, 10, 30);
		levelBarBorder = BorderFactory.createEmptyBorder(15, 15, 0, 15);
		indicatorBorder = BorderFactory.createEmptyBorder(15, 15, 0, 0);
		messageBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(
						BevelBorder.LOWERED,
						new Color(130,130,130),
						new Color(91,91,91),
						new Color(30,30,30),
						new Color(44,44,44)),
				BorderFactory.createEmptyBorder(10,10,10,10)
				);
		buttonBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
		titleBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);

		darkBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(
						BevelBorder.LOWERED,
						new Color(130,130,130),
						new Color(91,91,91),
						new Color(30,30,30),
						new Color(44,44,44)),
				BorderFactory.createEmptyBorder(10,10,10,10)
				);
		lightBorderInner = BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(
						BevelBorder.RAISED,
						Color.white,
						new Color(182,182,182),
						new Color(62,62,62),
						new Color(89,89,89)),
				BorderFactory.createEmptyBorder(10, 0, 0, 0));
		lightBorderOuter = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
					BevelBorder.LOWERED,
					Color.white,
					new Color(182,182,182),
					new Color(62,62,62),
					new Color(89,89,89)),
			BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.setLayout(centerLayout);
		this.setLayout(mainLayout);
		this.setBorder(outerBorder);
		this.setOpaque(false);

		this.setPreferredSize(new Dimension(600, 500));
		levelBarPanel.setLayout(levelBarLayout);
		levelBarPanel.setBorder(levelBarBorder);
		levelBarPanel.setOpaque(false);
		levelBar.setOrientation(1);
		levelBar.setPreferredSize(new Dimension(40, 150));
		levelBar.setBorder(null);
		levelBar.setForeground(Color.yellow);
		levelBar.setBackground(Color.gray);
		sidePanel.setLayout(sideLayout);
		sidePanel.setBackground(Color.gray);
		sidePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		sidePanel.setPreferredSize(new Dimension(105, 46));
		levelLabel.setForeground(Color.white);
		levelLabel.setHorizontalAlignment(SwingConstants.CENTER);
		levelLabel.setText("Level");

		centerPanel.setBackground(Color.gray);
		centerPanel.setBorder(lightBorderOuter);
		centerPanel.setMinimumSize(new Dimension(400, 139));
		indicatorPanel.setLayout(indicatorLayout);
		indicatorLayout.setRows(2);
		indicatorPanel.setBorder(indicatorBorder);
		indicatorPanel.setOpaque(false);
		badLabel.setBackground(Color.red);
		badLabel.setForeground(Color.white);
		badLabel.setOpaque(true);
		badLabel.setPreferredSize(new Dimension(41, 50));
		badLabel.setHorizontalAlignment(SwingConstants.CENTER);
		badLabel.setText("Bad");
		goodLabel.setBackground(Color.green);
		goodLabel.setForeground(Color.black);
		goodLabel.setOpaque(true);
		goodLabel.setPreferredSize(new Dimension(41, 20));
		goodLabel.setHorizontalAlignment(SwingConstants.CENTER);
		goodLabel.setText("Good");
		actionButton.setPreferredSize(new Dimension(140, 60));
		actionButton.setFocusPainted(false);
		actionButton.setBorderPainted(false);
		actionButton.setText(".");
		actionButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnStart_actionPerformed(e);
			}
		});
		centerLayout.setAlignment(1);
		centerLayout.setHgap(0);
		centerLayout.setVgap(0);
		buttonPanel.setBorder(buttonBorder);
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(150, 75));
		titlePanel.setBorder(titleBorder);
		titlePanel.setOpaque(false);
		titlePanel.setPreferredSize(new Dimension(172, 40));
		titlePanel.setLayout(titleLayout);
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setBackground(Color.darkGray);
		// Font style 1 is bold.
		messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
		messageArea.setForeground(Color.green);
		messageArea.setBorder(messageBorder);
		messageArea.setEditable(false);
		messageArea.setText("message");
		resultLabel.setForeground(Color.green);
		resultLabel.setHorizontalAlignment(SwingConstants.CENTER);
		resultLabel.setText(".");
		timeBar.setBorderPainted(false);
		timeBar.setBorder(null);
		timeBar.setBackground(Color.lightGray);
		messagePanel.setLayout(messageLayout);
		messagePanel.setBackground(Color.lightGray);
		messagePanel.setBorder(lightBorderInner);
		messagePanel.setPreferredSize(new Dimension(350, 250));
		titleText.setText("Recording Level");
		titleText.setFont(new java.awt.Font("Dialog", 1, 20));
		innerPanel.setOpaque(false);
		messageLayout.setAlignment(1);
		this.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(innerPanel, null);
		innerPanel.add(messagePanel, null);
		messagePanel.add(messageArea, null);
		messagePanel.add(timeBar, null);
		messagePanel.add(resultLabel, null);
		this.add(sidePanel, BorderLayout.EAST);
		sidePanel.add(levelLabel, java.awt.BorderLayout.SOUTH);
		sidePanel.add(levelBarPanel, java.awt.BorderLayout.CENTER);
		levelBarPanel.add(levelBar, java.awt.BorderLayout.CENTER);
		sidePanel.add(indicatorPanel, java.awt.BorderLayout.WEST);
		indicatorPanel.add(goodLabel, null);
		indicatorPanel.add(badLabel, null);
		this.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(actionButton, null);
		this.add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleText, null);
	}

	private void tickPlay() {
		// Counts the bar down from its maximum: with a maximum of 20, tick 1 shows 19 and tick 20
		// shows 0. The seconds text uses integer division, so tick 3 gives 5-0=5, tick 4 gives
		// 5-1=4 and tick 20 gives 0.
		timeBar.setValue(timeBar.getMaximum()-(++elapsedTicks));
		showResult("Play "+(secondsToPlay-elapsedTicks/4)+" more seconds",false);
		// The equality check ends the run on the last tick. evaluateResult stops the play timer,
		// so elapsedTicks does not run past the maximum.
		if (elapsedTicks == timeBar.getMaximum()) evaluateResult();
	}

	private void tickCountdown() {
		// Fills the bar upward, using the same integer arithmetic for the seconds text as
		// tickPlay.
		timeBar.setValue(++elapsedTicks);
		showResult("Play in "+(secondsToPlay-elapsedTicks/4)+" seconds",false);
		// Listeners are attached and analyzers started only after the countdown ends, so sound
		// during the countdown adds nothing to goodCount or signalDetected. elapsedTicks is zeroed
		// so that tickPlay starts from tick 1.
		if (elapsedTicks == timeBar.getMaximum()) {
			countdownTimer.stop();
			elapsedTicks = 0;
			playTimer.start();
			crew.addListener(crewListener);
			audioCatcher.addListener(audioListener);
			crew.startAnalyzers();
			showMessage(2);
		}
	}

	private void evaluateResult() {
		// Stops first because the dialogs below are modal and wait for an answer. Until then Swing
		// timers would keep firing ticks and callbacks would keep counting.
		stop(); // stop timers and analyzers/listeners
		showMessage(0);
		actionButton.setText("Test Again");
		// Checks run in order: no signal at all, then a level of at least half the maximum, then
		// low level. Example: a maximum of 25 gives half 12 by integer division, so goodCount 12
		// passes and 11 fails.
		if (!signalDetected) { // worse case first...
			showResult("Test Failed",true);
			// Only the No answer fires CANCELED. Yes, or closing the dialog (which returns
			// CLOSED_OPTION), falls to the else branch and fires NO_INPUT.
			if (JOptionPane.showConfirmDialog(this,
				"Have not found the microphone yet.\n" +
				"Tips:\n" +
				"  1. Make sure you are using an external microphone and it is plugged into the correct connection.\n" +
				"  2. If there is a switch on the microphone, make sure it is ON.\n" +
				"  3. Turn up the Master Microphone Volume Level found in your Operating System.\n\n" +
				"Would you like iPAS to restart and look again for a microphone?",
				"Recording Level Test Failed", JOptionPane.YES_NO_OPTION)
					== JOptionPane.NO_OPTION) fireTestCompleted(MicTestEvent.CANCELED);
			else fireTestCompleted(MicTestEvent.NO_INPUT);
		} else if (levelBar.getValue() >= levelBar.getMaximum()/2) {
			showResult("Test Passed",true);
			JOptionPane.showMessageDialog(this,
				"Recording Level Test passed.  Click OK to continue.",
				"Recording Level Test Passed", JOptionPane.INFORMATION_MESSAGE);
			fireTestCompleted(MicTestEvent.PASSED); // test passed - continue with iPAS
		} else {
			showResult("Test Failed",true);
			// In the low-level case only No fires an event (CANCELED). Yes or closing the dialog
			// fires nothing and leaves the button reading "Test Again".
			if (JOptionPane.showConfirmDialog(this,
				"The microphone level does not appear to be high enough.\n" +
				"Tips:\n" +
				"  1. Make sure you are using an external microphone and it is located correctly.\n" +
				"  2. Make sure you are playing full tones with good breath support.\n" +
				"  3. Turn up the Master Microphone Volume Level found in your Operating System.\n\n" +
				"Do you want to try the test again?",
				"Recording Level Test Failed", JOptionPane.YES_NO_OPTION)
					== JOptionPane.NO_OPTION) fireTestCompleted(MicTestEvent.CANCELED);
		}
	}

	private void showMessage(int msgNum) {
		// Stores the state so setInstrumentLocation can redraw it. Values outside 0 to 2, such as
		// -1, record the state but leave the text unchanged.
		messageState = msgNum;
		if (msgNum == 0) {
			messageArea.setFont(new Font("Dialog", 1, 12));
			messageArea.setText("This test checks to see if the microphone is picking you up.  The microphone needs to be in the proper location for a good recording.\n\n"+instrumentLocation);
		}
		if (msgNum == 1) {
			messageArea.setFont(new Font("Dialog", 1, 24));
			messageArea.setText("Get ready to play!");
		}
		if (msgNum == 2) {
			messageArea.setFont(new Font("Dialog", 1, 24));
			messageArea.setText("Play your instrument!\n\nKeep playing...");
		}
	}

	/**
	 * finalResult=true gives small green text for final results. finalResult=false gives large red
	 * text for the running countdown.
	 */
	private void showResult(String msg, boolean finalResult) {
		if (finalResult) {
			resultLabel.setForeground(Color.green);
			resultLabel.setFont(new Font("Dialog", 1, 12));
		} else {
			resultLabel.setForeground(Color.red);
			resultLabel.setFont(new Font("Dialog", 1, 24));
		}
		resultLabel.setText(msg);
	}

	public void setInstrumentLocation(String msg) {
		instrumentLocation = msg;
		// Redraws so the new text appears at once when message 0 is showing; other states do not
		// use instrumentLocation.
		showMessage(messageState);
	}
	public void setCrew(Crew c) {
		crew = c;
		// crew must not be null here. Both it and audioCatcher are used later by stop and
		// tickCountdown.
		audioCatcher = crew.getAudioCatcher();
		// The level bar maximum is the analyzer value multiplied by secondsToPlay. For example, a
		// value of 5 with 5 seconds gives 25.
		int level = crew.getClerk().getAnalyzerValue("RecordLevelTest", defaultSeconds);
		level *= secondsToPlay;
		levelBar.setMaximum(level);
		titleText.setForeground(crew.getDecorator().stageFontColor);
	}
	public void setTitle2(String title) {
		titleText.setText(title);
	}
	public void start() {
		if (crew == null) return; // wait until crew is set
		// The side panel is shown here, so the level bar becomes visible only once a test has
		// started.
		sidePanel.setVisible(true);
		countdownTimer.start();
	}
	public void stop() {
		if (crew == null) return; // wait until crew is set
		// Detaches the listeners, stops the analyzers and then stops both timers. This works in
		// any phase, including when nothing is running.
		audioCatcher.removeListener(audioListener);
		crew.removeListener(crewListener);
		crew.stopAnalyzers();
		playTimer.stop();
		countdownTimer.stop();
	}
	public void reset() {
		// Stops first, so no timer tick or callback changes the counters after they are zeroed.
		stop();
		actionButton.setText("START TEST");
		showMessage(0);
		goodCount = 0;
		elapsedTicks = 0;
		timeBar.setValue(0);
		levelBar.setValue(0);
		// An empty final-style result clears any leftover countdown text and resets the label's
		// color and size.
		showResult("",true);
	}

	// handles the start/stop button
	void btnStart_actionPerformed(ActionEvent e) {
		// The state is read from the button text. During countdown and play it reads "Stop Test",
		// after evaluation "Test Again", and after reset "START TEST". That last case falls to the
		// messageState check, which passes because reset set the state to 0.
		if (actionButton.getText().startsWith("Stop")) {
			reset();
		} else if (actionButton.getText().startsWith("Test Again")) {
			reset();
			// Set after reset, because reset itself writes "START TEST".
			actionButton.setText("Stop Test");
			showMessage(1);
			start();
		} else if (messageState == 0) {
			actionButton.setText("Stop Test");
			showMessage(1);
			start();
		}
	}

	public synchronized void addListener(MicTestListener listener) {
		listeners.addElement(listener);
	}

	public synchronized void removeListener(MicTestListener listener) {
		listeners.removeElement(listener);
	}

	private void fireTestCompleted(int result) {
		int i;
		// Builds one event and delivers it to each listener in registration order on the calling
		// thread, which here is the Swing event thread from the play timer.
		MicTestEvent e = MicTestEvent.createTestCompleted(this, result);
		for (i = 0; i < listeners.size(); i++)
			((MicTestListener)listeners.elementAt(i)).testCompleted(e);
	}
}
