/*
 * Runs a two-question checkup of the march pad, showing a picture of the pad on which a timer
 * marks the cell the equipment reports while the user answers Yes/No prompts. A step code records
 * which prompt is on screen, and both buttons dispatch on it, so each show method sets step before
 * the next click can arrive. start() begins polling and the checkup, and stop() halts polling. The
 * checkup ends by sending a "PadTestPanel_done" ActionEvent to the listener given at construction.
 */
package ipas.ppt.diag;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;
import ipas.equipment.Equipment;
import ipas.ppt.utils.SimControlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;

/**
 * Panel for doing the pad test.
 */

public class PadTestPanel extends JPanel {

  private Frame parentFrame;
  private Equipment equipment;

  private PadTestPanel.PadPoller padPoller = new PadTestPanel.PadPoller();
  /**
   * Current prompt code: 0 before start(), 1 for test one, 2 for test two, 10 for retry or
   * problem, 20 for no pad. With any other value, both buttons do nothing.
   */
  private int step = 0;
  private SimControlPanel simControl = new SimControlPanel();
  private ActionListener testListener;


  Border border1;
  JbcBevelText jbcBevelText1 = new JbcBevelText();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel centerPanel = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel gamePadPanel = new JPanel();
  Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
  JPanel testMessagePanel = new JPanel();
  JTextArea testMsg = new JTextArea();
  JPanel pnlButtons = new JPanel();
  JButton btn2 = new JButton();
  JButton btn1 = new JButton();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel1 = new JPanel();


  public PadTestPanel() {
    try {
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Calls this() first so the widgets exist before they are styled; dec and equipment are
   * dereferenced here and must not be null.
   */
  public PadTestPanel(Frame parentFrame, ActionListener testListener, Decorator dec, Equipment equipment) {
    this();

    this.parentFrame = parentFrame;
    this.equipment = equipment;
    this.testListener = testListener;

    jbcBevelText1.setForeground(dec.colorScheme);

    simControl.setProgressVisible(false);
    simControl.setMode(SimControlPanel.MARCH_PAD_MODE);

    // The search runs here, before start() asks hasMarchPad(), so polling and beginCheckup both
    // see its outcome.
    equipment.getMarchPad().searchForMarchPad();
  }


  private void buildUi() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    jbcBevelText1.setText("Drasanor March Pad Checkup");
    this.setLayout(borderLayout1);
    centerPanel.setBorder(border1);
    centerPanel.setOpaque(false);
    centerPanel.setLayout(verticalFlowLayout1);
    this.setOpaque(false);
    gamePadPanel.setOpaque(false);
    // simControl is the pad picture that the polling timer marks cells on.
    simControl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    simControl.setPreferredSize(new Dimension(140, 140));
    testMessagePanel.setBorder(BorderFactory.createRaisedBevelBorder());
    testMessagePanel.setOpaque(true);
    testMessagePanel.setPreferredSize(new Dimension(525, 70));
    testMessagePanel.setLayout(borderLayout3);
    testMsg.setFont(new java.awt.Font("Dialog", 1, 12));
    testMsg.setOpaque(false);
    testMsg.setMargin(new Insets(5, 5, 5, 5));
    testMsg.setText("test msg");
    testMsg.setLineWrap(true);
    testMsg.setWrapStyleWord(true);
    btn2.setFont(new java.awt.Font("Dialog", 1, 12));
    btn2.setFocusPainted(false);
    btn2.setText("btn2");
    btn2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButton2Clicked(e);
      }
    });
    btn1.setFont(new java.awt.Font("Dialog", 1, 12));
    btn1.setFocusPainted(false);
    btn1.setText("btn1");
    btn1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButton1Clicked(e);
      }
    });
    pnlButtons.setLayout(verticalFlowLayout2);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(20);
    jPanel1.setOpaque(false);
    this.add(jbcBevelText1, BorderLayout.NORTH);
    this.add(centerPanel, BorderLayout.CENTER);
    gamePadPanel.add(simControl);
    jPanel1.add(testMessagePanel);



    centerPanel.add(gamePadPanel);
    centerPanel.add(jPanel1);
    pnlButtons.add(btn1);
    pnlButtons.add(btn2);
    testMessagePanel.add(testMsg, BorderLayout.CENTER);
    testMessagePanel.add(pnlButtons, BorderLayout.EAST);
  }


  /**
   * A null title hides that button, so a prompt can offer one or two choices; for example,
   * showProblemState passes null for btn2 and leaves only "Try Again".
   */
  private void showMessage(String msg, String btn1title, String btn2title) {
    testMsg.setText(msg);
    btn1.setVisible(btn1title != null);
    btn1.setText(btn1title);
    btn2.setVisible(btn2title != null);
    btn2.setText(btn2title);
  }


  private void showNoPadState() {
    step = 20;
    showMessage("No Drasanor March Pad is found.  \nCheck your connections and restart the program.", "Exit", "Details");
  }


  private void showProblemState() {
    step = 10;
    showMessage("There is a problem with the pad.  \nEither a pad cell is stuck, bent, or there is something resting on it.", "Try Again", null);
  }


  private void showRetryState() {
    step = 10;
    showMessage("There may be a problem with the pad.  \nCheck the connections and try again.", "Try Again", null);
  }


  private void showTest1() {
    step = 1;
    showMessage("TEST 1\n   Do not step on the Drasanor March Pad.\n   Is there any cell in the picture flashing?", "Yes", "No");
  }


  private void showTest2() {
    step = 2;
    showMessage("TEST 2\n   Step on each cell on the Drasanor March Pad.\n   When you step on each cell, does the correct cell flash in picture?", "Yes", "No");
  }



  /**
   * Button 1 is "Yes" during the tests, "Try Again" in step 10 and "Exit" in step 20. Yes on test
   * 1 (a cell flashes while untouched) leads to the problem prompt, and yes on test 2 finishes.
   */
  private void onButton1Clicked(ActionEvent e) {
    if (step == 1)
      showProblemState();
    else if (step == 2)
      fireDone();
    else if (step == 10)
      beginCheckup();
    else if (step == 20)
      fireDone();
  }


  /**
   * Button 2 is "No" during the tests and "Details" in step 20. Both step-10 prompts pass null for
   * it, which hides it, and that branch restarts the checkup like button 1. No on test 1 advances
   * to test 2, and no on test 2 leads to the retry prompt.
   */
  private void onButton2Clicked(ActionEvent e) {
    if (step == 1)
      showTest2();
    else if (step == 2)
      showRetryState();
    else if (step == 10)
      beginCheckup();
    else if (step == 20) {
      // The controller list is shown in a modal dialog, and the done event fires only after the
      // dialog is dismissed.
      String msg = equipment.getMarchPad().getControllerListStr();
      JOptionPane.showMessageDialog(this, msg, "Controller List", JOptionPane.INFORMATION_MESSAGE);

      fireDone();
    }
  }



  /**
   *  Called when this PadTestPanel should start the test.
   */

  private void beginCheckup() {
    // When a pad is present, each call restarts from test 1, so "Try Again" repeats both tests.
    if (!equipment.hasMarchPad())
      showNoPadState();
    else
      showTest1();
  }


  /**
   *  Fires an ActionEvent indicating the test is finished.
   */

  private void fireDone() {
    // The event carries id 0 and this panel as its source; the command string is what lets the
    // listener recognise it.
    testListener.actionPerformed(new ActionEvent(this, 0, "PadTestPanel_done"));
  }




  /**
   *  Called when this panel is to be shown.
   */

  public void start() {
    // Polling starts before the first prompt so the picture is live for test 1; it stays off when
    // no pad is present.
    padPoller.startPolling();

    beginCheckup();
  }


  /**
   *  Called when this panel is no longer shown.
   */

  public void stop() {
    padPoller.stopPolling();
  }









  /**
   * Polls the pad and flashes the currently pressed cell in the picture.
   */

  private class PadPoller implements ActionListener {

    private Timer timer;
    private boolean toggled = false;

    public PadPoller() {
      // Timer(0, ...) also sets the initial delay to 0, so after setDelay(200) the first tick
      // fires immediately and later ticks follow every 200 ms.
      timer = new Timer(0, this);
      timer.setDelay(200);
      timer.setRepeats(true);
    }

    public void actionPerformed(ActionEvent e) {
      // Ticks alternate between passing 0 and passing the polled cell, so with the 200 ms delay
      // the polled value reaches the picture every 400 ms.
      int cell = equipment.getMarchPad().getCellChoices();
      if (toggled == false)
      {
        simControl.setCellPressedIncorrect(0, true);
      } else {
        simControl.setCellPressedIncorrect(cell, true);
      }
      toggled = !toggled;
    }



    private void startPolling() {
      // The timer only starts when a pad is present; stopping a timer that never started has no
      // effect, so stopPolling needs no matching check.
      if (equipment.hasMarchPad())
        timer.start();
    }



    private void stopPolling() {
      timer.stop();
    }
  }
}
