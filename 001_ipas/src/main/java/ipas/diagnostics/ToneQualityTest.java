/*
 * Runs a timed tone-quality check: after a five-second countdown, the user plays and each pitch
 * detection from a Crew moves a reliability score up or down until a set number of valid tones is
 * counted. The start button drives the cycle: reset and countdownTimer lead to onCountdownTick,
 * which calls start() to register crewListener. handleDetection then updates the score and the
 * progress bar, and finishTest stops detection and reports. The message area, status label,
 * playProgress bar and button text are shared state that encode the current phase. Registered
 * MicTestListeners are told the outcome as PASSED, FAILED or CANCELED.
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

import drasanor.pitchRecog.utils.DetectorPacket;

/**
 * Tone Quality Test
 * verifies instrument tone quality using an external microphone
 * 
 * The instrument location message can also be specified by the calling application.
 */
public class ToneQualityTest extends TestPanelAbstract  {

    /**
     * Fallback passed to the clerk's getAnalyzerValue in the Crew constructor; whatever that call
     * returns becomes difficulty.
     */
    private static int analyzerDefault = 2;

    private BorderLayout mainLayout = new BorderLayout();
    // Center Panel
    private JPanel centerPanel = new JPanel();
    private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
    private Border outerBorder;
    // Gauge Panel
    private JPanel gaugePanel = new JPanel();
    private JbcProgressBar resultGauge = new JbcProgressBar();
    // Result Panel
    private JPanel resultPanel = new JPanel();
    private BorderLayout gaugeLayout = new BorderLayout();
    private BorderLayout resultLayout = new BorderLayout();
    private JLabel reliabilityLabel = new JLabel();
    private Border bevelBorder;
    private Border gaugeBorder;
    private Border sideMargin;
    // Legend Panel
    private JPanel legendPanel = new JPanel();
    private GridLayout legendLayout = new GridLayout();
    private Border legendBorder;
    // Test stuff
    private static int playMaxValue = 50; // valid tones to play
    /**
     * Source of detection events; while it is null, start and stop return at once.
     */
    private Crew crew;
    /**
     * Number of 250 ms countdown ticks since the countdown began; the countdown ends when it
     * equals playProgress's maximum, which reset sets to 20.
     */
    private int countdownTicks;
    /**
     * Count of detections with a nonzero frequency since the last reset, subtracted from
     * playProgress's maximum to show the tones still needed.
     */
    private int playedTicks;
    /**
     * handleDetection keeps this between 1 and 99, and the gauge shows it truncated to an int.
     */
    double resultValue = 50.0; // accumulates result
    /**
     * Each unreliable tone subtracts difficulty/20; at 40 that is 2 points per tone, at 2 it is
     * 0.1.
     */
    double difficulty = 40.0; // scales how much each unreliable tone lowers the result
    /**
     * Number of the message last passed to showMessage; the start button starts a run only while
     * this is 0.
     */
    private int messageState = -1; // not initialized
    /**
     * Text appended to message 0; setInstrumentLocation replaces it.
     */
    private String instrumentLocation =
        "A clip-on microphone is recommended for the best performance, " +
        "and it needs to be in the proper location for a good recording.";
    /**
     * Holds MicTestListener objects that fireTestCompleted notifies in order of registration.
     */
    private Vector listeners = new Vector();
    /**
     * Added in start and removed in stop, so detections reach handleDetection only during the play
     * phase.
     */
    private CrewListener crewListener = new CrewListener() {
        public void frequencyFound(CrewEvent e) { handleDetection(e.getDetectorPacket()); }
    }; // end of anonymous class
    private JLabel badLabel = new JLabel();
    private JLabel goodLabel = new JLabel();
    // Button Panel
    private JPanel buttonPanel = new JPanel();
    private JbcEllipticPushButton startButton = new JbcEllipticPushButton();
    private JbcEllipticPushButton quitButton = new JbcEllipticPushButton();
    // Message Panel
    private Border messageAreaBorder;
    // Title Panel
    private JPanel titlePanel = new JPanel();
    private JbcBevelText titleText = new JbcBevelText();
    private Border buttonBorder;
    //---- Timers ----------------------------------------------------
    private Timer countdownTimer = new Timer(250, new ActionListener()
    { public void actionPerformed(ActionEvent evt) { onCountdownTick(); } });
    private JPanel messagePanel = new JPanel();
    private JTextArea messageArea = new JTextArea();

    private JLabel statusLabel = new JLabel();
    private JbcProgressBar playProgress = new JbcProgressBar();
    private VerticalFlowLayout messageLayout = new VerticalFlowLayout();
    private Border titleBorder;
    private VerticalFlowLayout titleLayout = new VerticalFlowLayout();
    private Border whiteBorder;

    private Border messagePanelBorder;

    private Border centerBorder;
    private JPanel innerPanel = new JPanel();
    
    //---- Construction ----------------------------------------------------
    
    public ToneQualityTest() {

        // jbInit builds the component tree before anything else. Setting the gauge maximum to 100
        // puts the pass mark at 50. reset runs before any crew is set, so its stop call returns
        // early. The result panel stays hidden until start.
        try {
            jbInit();
            resultGauge.setMaximum(100);
            reset(); // updates text labels
            resultPanel.setVisible(false);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ToneQualityTest(Crew crew)  {
    	this();
        setCrew(crew);
        // setCrew has already read difficulty using 40 as the fallback; this second read, with
        // analyzerDefault as the fallback, is the value that remains.
        difficulty = (double) crew.getClerk().getAnalyzerValue("ToneQualityTest", analyzerDefault);
    }
    
    /**
     * Creates the borders, styles each component, then places the message panel in the center, the
     * gauge with its legend east, the buttons south and the title north.
     */
    void jbInit() throws Exception {
        outerBorder = BorderFactory.createEmptyBorder(10,30,10,30);
        bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,new Color(130, 130, 130),new Color(91, 91, 91),new Color(30, 30, 30),new Color(44, 44, 44));
        gaugeBorder = BorderFactory.createEmptyBorder(15,15,0,15);
        sideMargin = BorderFactory.createEmptyBorder(0,0,0,20);
        legendBorder = BorderFactory.createEmptyBorder(15,15,0,0);
        messageAreaBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,new Color(130, 130, 130),new Color(91, 91, 91),new Color(30, 30, 30),new Color(44, 44, 44)),BorderFactory.createEmptyBorder(10,10,10,10));
        buttonBorder = BorderFactory.createEmptyBorder(10,0,0,0);
        titleBorder = BorderFactory.createEmptyBorder(0,0,20,0);
        whiteBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(10,10,10,10));
        messagePanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(93, 93, 93),new Color(134, 134, 134)),BorderFactory.createEmptyBorder(10,0,0,0));
        centerBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,new Color(130, 130, 130),new Color(91, 91, 91),new Color(30, 30, 30),new Color(44, 44, 44)),BorderFactory.createEmptyBorder(10,10,10,10));
        centerLayout.setAlignment(1);
        centerLayout.setHgap(0);
        centerLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        this.setLayout(mainLayout);
        this.setBorder(outerBorder);
        this.setOpaque(false);
        gaugePanel.setLayout(gaugeLayout);
        gaugePanel.setBorder(gaugeBorder);
        gaugePanel.setOpaque(false);
        resultGauge.setOrientation(1);
        resultGauge.setPreferredSize(new Dimension(40, 150));
        resultGauge.setBorder(null);
        resultGauge.setForeground(Color.yellow);
        resultGauge.setBackground(Color.gray);
        resultPanel.setLayout(resultLayout);
        resultPanel.setBackground(Color.gray);
        resultPanel.setBorder(bevelBorder);
        resultPanel.setPreferredSize(new Dimension(105, 46));
        reliabilityLabel.setForeground(Color.white);
        reliabilityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        reliabilityLabel.setText("Reliability");
        centerPanel.setBackground(Color.gray);
        centerPanel.setBorder(centerBorder);
        legendPanel.setLayout(legendLayout);
        // Two rows put Good above Bad, matching their order of addition, beside the gauge.
        legendLayout.setRows(2);
        legendPanel.setBorder(legendBorder);
        legendPanel.setOpaque(false);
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
        startButton.setPreferredSize(new Dimension(140, 60));
        startButton.setFocusPainted(false);

        startButton.setBorderPainted(false);
        // The "." is a placeholder that the constructor's reset call replaces with "START TEST".
        startButton.setText(".");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { btnStart_actionPerformed(e); }
        });
        quitButton.setPreferredSize(new Dimension(140, 60));
        quitButton.setFocusPainted(false);
        quitButton.setBorderPainted(false);
        quitButton.setText("Quit Test");
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { btnQuit_actionPerformed(e); }
        });
        
        // Font style 1 is Font.BOLD.
        titleText.setFont(new Font("Dialog", 1, 20));
        titleText.setText("Tone Quality");
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setOpaque(false);
        buttonPanel.setPreferredSize(new Dimension(150, 75));
        titlePanel.setBorder(titleBorder);
        titlePanel.setOpaque(false);
        titlePanel.setPreferredSize(new Dimension(143, 40));
        titlePanel.setLayout(titleLayout);

        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        messageArea.setBackground(Color.darkGray);
        messageArea.setFont(new Font("Dialog", 1, 12));
        messageArea.setForeground(Color.green);
        messageArea.setBorder(messageAreaBorder);
        messageArea.setText("message");
        statusLabel.setFont(new Font("Dialog", 1, 24));
        statusLabel.setForeground(Color.green);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(".");
        // progress bar on message bevel panel
        playProgress.setBorderPainted(false);
        playProgress.setBorder(null);
        playProgress.setBackground(Color.lightGray);
        messagePanel.setLayout(messageLayout);
        messagePanel.setBackground(Color.lightGray);
        messagePanel.setBorder(messagePanelBorder);
        messagePanel.setPreferredSize(new Dimension(350, 250));
        innerPanel.setOpaque(false);
        messageLayout.setAlignment(1);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(innerPanel, null);
        innerPanel.add(messagePanel, null);
        messagePanel.add(messageArea, null);
        messagePanel.add(playProgress, null);
        messagePanel.add(statusLabel, null);
        this.add(resultPanel, BorderLayout.EAST);
        resultPanel.add(reliabilityLabel, BorderLayout.SOUTH);
        resultPanel.add(gaugePanel,  BorderLayout.CENTER);
        gaugePanel.add(resultGauge, BorderLayout.CENTER);
        resultPanel.add(legendPanel,  BorderLayout.WEST);
        legendPanel.add(goodLabel, null);
        legendPanel.add(badLabel, null);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(startButton, null);
        buttonPanel.add(quitButton, null);
        this.add(titlePanel, BorderLayout.NORTH);
        titlePanel.add(titleText, null);
    }

    //---- Event Handlers ----------------------------------------------------

    /**
     * Triggered by our startup timer to manage the countdown progress bar.
     * Pops the play state when it finishes
     */
    private void onCountdownTick() {
        // Each 250 ms tick advances the countdown bar by one.
        playProgress.setValue(++countdownTicks);
        // Integer division shows 5 for ticks 1 to 3, 4 for ticks 4 to 7, and so on; the 0 shown at
        // tick 20 is replaced at once below.
        setStatus( (5 - countdownTicks/4)+" seconds",false);
        // With the maximum of 20 set by reset, this fires after 5 seconds. The same bar is then
        // reused for the play phase, filled to 50 and counting down as tones arrive.
        if (countdownTicks == playProgress.getMaximum()) {
            countdownTimer.stop();
            setStatus( "Play Now!",false);
            playProgress.setMaximum(playMaxValue);
            playProgress.setValue(playMaxValue);
            startButton.setText("Stop Test");
            showMessage(2);
            // Must come after the bar is refilled; otherwise a detection would see value 0 and
            // finish the test at once.
            start();
        }
    }
    
    /** Handle all the detection events triggered by our listener. */ 
    private void handleDetection(DetectorPacket packet) {

        // measure detected frequencies
        double freq = packet.getFrequency();
        // Silent frames with zero frequency change neither the score nor the tone count.
        if (freq != 0.0) {
        
            // raise the result on reliable tones, lower it otherwise
            if (packet.getReliability() == 2) {
                // Each reliable tone adds one point, up to 99; from 50, fifty reliable tones in a
                // row give 99.
                resultValue = Math.min(resultValue + 1, 99);
            } else {
                // The floor of 1 keeps the score positive; at difficulty 40, 25 unreliable tones
                // from 50 bring it down to 1.
                resultValue = Math.max(resultValue - (difficulty / 20.0), 1);
            }
            // Truncates, so a score of 49.9 shows as 49 and fails the pass check.
            resultGauge.setValue(new Double(resultValue).intValue());
            
            // update progress on playProgressBar
            ++playedTicks; // count valid tones
            // After 10 valid tones the bar reads 50 - 10 = 40.
            playProgress.setValue(playProgress.getMaximum() - playedTicks);
        }
        // Checked even for zero-frequency packets, so the test ends as soon as the count reaches
        // the maximum of 50.
        if (playProgress.getValue() == 0) finishTest();
    }

    private void finishTest() {
        
        // finished test
        stop();
        // Detection is halted first, so no further packets change the score while the modal
        // dialogs below are open.
        showMessage(0);
        // This text does not start with "Stop" and messageState is 0, so the next press starts a
        // fresh run.
        startButton.setText("Test Again"); 
        
        // update messages
        if (resultGauge.getValue() >= resultGauge.getMaximum() / 2) {
            setStatus( "Test Passed" ,true);
            JOptionPane.showMessageDialog(this,
                    "Tone Quality Test passed.  Click OK to continue.",
                    "Tone Quality Test Passed", JOptionPane.INFORMATION_MESSAGE);
            fireTestCompleted(MicTestEvent.PASSED);
        } else {
            setStatus( "Test Failed" ,true);
            String msg =
                "The recording does not appear to be clear enough.\n" +
                "Do you want to try the test again?\n" +
                "Tip: Make sure you are using an external microphone and it is located\n" +
                "correctly.  Make sure you are playing full tones with good breath support.";
            // Only a NO answer reports FAILED; YES or closing the dialog leaves the panel ready
            // for "Test Again" without telling listeners.
            int rc = JOptionPane.showConfirmDialog(this, msg,
                "Tone Quality Test Failed", JOptionPane.YES_NO_OPTION);
            if (rc==JOptionPane.NO_OPTION) {
                fireTestCompleted(MicTestEvent.FAILED);
            }
        }
    }

    //---- Methods ----------------------------------------------------
    
    private void showMessage(int msgNum) {

        // Recorded for any number, although only 0, 1 and 2 change the text; the initial -1 leaves
        // the area showing "message".
        messageState = msgNum;

        if (msgNum == 0) {
            messageArea.setFont(new Font("Dialog", Font.BOLD, 12));
            messageArea.setText(
            "This test checks to see how well your tone can be analyzed " +
            "using the current microphone location.  The mircophone " +
            "needs to be in the proper location for a good recording.\n\n" +
                instrumentLocation
            );
        }
        if (msgNum ==1) {
            messageArea.setFont(new Font("Dialog", Font.BOLD, 24));
            messageArea.setText("Get ready to play!");
        }
        if (msgNum == 2) {
            messageArea.setFont(new Font("Dialog", Font.BOLD, 24));
            messageArea.setText("Play your instrument!\n\nKeep playing...");
        }
    }

    /**
     * Plain status is small and black for results and idle states; otherwise it is large and red
     * for countdown prompts.
     */
    private void setStatus(String msg, boolean plain) {
        if (plain) {
            statusLabel.setForeground(Color.black);
            statusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        } else {
            statusLabel.setForeground(Color.red);
            statusLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        }
        statusLabel.setText(msg);
    }
    
    //---- Properties ----------------------------------------------------
    
    public void setCrew(Crew crew) {
        this.crew = crew;
        // Uses the current difficulty, truncated, as the fallback when the clerk has no value.
        difficulty = (double) crew.getClerk().getAnalyzerValue("ToneQualityTest", new Double(difficulty).intValue());
    }
    public void setInstrumentLocation(String msg) {
        instrumentLocation = msg;
        // Redraws the current message so a new location shows at once when message 0 is displayed.
        showMessage(messageState);
    }
    public void setTitle2(String title) {
        titleText.setText(title);
    }
    /**
     * Shows the gauge, then starts the analyzers before attaching the listener that feeds
     * handleDetection.
     */
    public void start() {
        if (crew==null) return;
        resultPanel.setVisible(true);
        crew.startAnalyzers();
        crew.addListener(crewListener);
    }
    /**
     * With no crew this returns before the countdown timer is stopped.
     */
    public void stop() {
        if (crew==null) return;
        countdownTimer.stop();
        crew.removeListener(crewListener);
        crew.stopAnalyzers();
    }
    /**
     * Stops any run and restores the starting score, counters and text, returning the panel to
     * message 0.
     */
    public void reset() {
        stop();
        startButton.setText("START TEST");
        showMessage(0);
        resultValue = 50.0; // accumulates result
        playedTicks = 0;
        countdownTicks = 0;
        playProgress.setValue(0);
        // Twenty ticks at 250 ms give the five-second countdown.
        playProgress.setMaximum(20);
        // The gauge reads 0 even though the score is 50 until the first valid tone updates it.
        resultGauge.setValue(0);
        setStatus("Ready",true);
    }

    void btnStart_actionPerformed(ActionEvent e) {
        // "Stop Test" is set only when play begins, so a press during play aborts and resets
        // without notifying listeners.
        if (startButton.getText().startsWith("Stop")) {
            reset();
        } else {
            // Presses during the countdown are ignored because messageState is then 1.
            if (messageState == 0) {
                reset();
                countdownTimer.start();
                showMessage(1);
            }
        }
    }

    //  The usual JFC Listener implementation...

    void btnQuit_actionPerformed(ActionEvent e) {
        // Halts detection before reporting CANCELED, so no late detections reach a test that has
        // been abandoned.
        stop();
        fireTestCompleted(MicTestEvent.CANCELED);
    }
    public synchronized void addListener(MicTestListener currentMsg) {
        listeners.addElement(currentMsg);
    }
    public synchronized void removeListener(MicTestListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Builds one event and passes it to every registered listener in turn.
     */
    private void fireTestCompleted(int result) {
        MicTestEvent e = MicTestEvent.createTestCompleted(this,result);
        for (int i = 0; i < listeners.size(); ++i) {
            ((MicTestListener) listeners.elementAt(i)).testCompleted(e);
        }
    }
}
