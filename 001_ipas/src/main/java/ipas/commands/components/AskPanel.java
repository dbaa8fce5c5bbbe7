/*
 * Shows a question typed out one character at a time over a screen image, with answer buttons
 * stacked underneath. jbInit builds the layout once. addChoice then appends buttons that carry
 * their point value as the action command, and addButtonListener wires one listener to the buttons
 * already added. startAnimation runs a Swing timer that calls advanceTyping. Each tick reveals one
 * more character and plays a sound through the crew, until the whole question is shown and the
 * timer stops itself.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Crew;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

/**
 *  Shows a question that is typed out in a green "terminal screen", with the answer
 *  choices listed below the question.
 *
 */
public class AskPanel extends JPanel {

   private VerticalFlowLayout layoutMain = new VerticalFlowLayout();
   /**
    * Holds the buttons created by addChoice, in order. The listener methods walk only this list,
    * so a listener reaches only the buttons added before it was registered.
    */
   private Vector choiceButtons = new Vector();

   private JPanel backHolder = new JPanel();
   private BackPanel backPanel = new BackPanel();
   private JTextArea questionArea = new JTextArea();
   private BorderLayout backLayout = new BorderLayout();
   private Border questionBorder;

   private JPanel choicePanelHolder = new JPanel();
   private JPanel choicePanel = new JPanel();
   private VerticalFlowLayout choiceLayout = new VerticalFlowLayout();

   /**
    * Fires every 40 ms while running. Each tick reveals one more character, so a 50-character
    * question needs 52 ticks, about two seconds, before the timer stops.
    */
   private Timer typingTimer = new Timer(40,
      new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            advanceTyping();
         }
      });

   /**
    * Number of characters shown on the next tick. It is never reset, so starting the animation
    * again after it has finished stops the timer on the first tick.
    */
   private int typedCount = 0;
   private String question = "";
   private Crew crew;

   private JbcBevelText answerLabel = new JbcBevelText();
   private JPanel titlePanel = new JPanel();
   private JbcBevelText titleLabel = new JbcBevelText();

   private Border paddingBorder;
   private Border spacingBorder;
   private Border shadowBorder;
   private Border insetBorder;
   private Border answerInsetBorder;


/**
 * Constructs the panel without a question or crew.
 */
public AskPanel() {
   try {
      jbInit();
      }
   catch(Exception ex) {
      ex.printStackTrace();
      }
   }


/**
 * Constructs the Panel.
 */
public AskPanel(String question, Crew crew) {
   // jbInit runs before question and crew are stored, so if it throws, the panel keeps an empty
   // question and no crew.
   try {
      jbInit();
      this.question = question;
      this.crew = crew;
      titlePanel.setVisible(true);
      }
   catch(Exception ex) {
      ex.printStackTrace();
      }
   }


/**
 * Draws the screen image behind the question area.
 */
public class BackPanel extends JPanel {

   /**
    * Loaded once when the panel is built. It is drawn at the origin without scaling, over the 250
    * by 130 preferred size set in jbInit.
    */
   private ImageIcon backImage = new ImageIcon(Constants.IMAGES_PATH + "Screen250x130.png");

   public BackPanel() {
      super();
      }


   /**
    * The image is drawn first, then super.paint. The panel is non-opaque, so the image is not
    * painted over by a background fill, and the transparent question area draws its text on top.
    */
   public void paint(Graphics g) {
      g.drawImage(backImage.getImage(), 0, 0, this);
      super.paint(g);
      }

   }


private void advanceTyping() {

   // The full text is shown when typedCount equals the length, so the timer stops on the tick
   // after that. A 3-character question shows 0, 1, 2 and 3 characters, and the fifth tick stops.
   if (typedCount > question.length()) {
      typingTimer.stop();
      return;
      }

   // Plays the sound on counts 0, 4, 8 and so on, not on every character. It uses the crew passed
   // to the two-argument constructor.
   if (typedCount % 4 == 0)
      crew.playEffect("TYPEWRITER");

   // The post-increment shows typedCount characters and then moves on, so the first tick shows an
   // empty string.
   questionArea.setText(question.substring(0, typedCount++));
   }


////////////////////////////////////////////////////////////////////////////////////////////////////
//   AppBuilder Code Below Here
////////////////////////////////////////////////////////////////////////////////////////////////////


void jbInit() throws Exception {

   questionBorder = BorderFactory.createCompoundBorder(
                                 BorderFactory.createBevelBorder(BevelBorder.LOWERED,
      new Color(130, 130, 130), new Color(91, 91, 91), new Color(30, 30, 30), new Color(44, 44, 44)),
      BorderFactory.createEmptyBorder(10, 10, 10, 10));

   spacingBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

   answerInsetBorder = BorderFactory.createEmptyBorder(12,24,10,24);

   backPanel.setBackground(Color.darkGray);
   backPanel.setOpaque(false);
   backPanel.setPreferredSize(new Dimension(250, 130));
   backPanel.setLayout(backLayout);
   this.setLayout(layoutMain);
   layoutMain.setAlignment(1);
   layoutMain.setHgap(0);
   layoutMain.setVgap(0);

   // Style 1 is Font.BOLD. Together with word wrap and a transparent background, the green text
   // appears on the screen image.
   questionArea.setFont(new Font("Dialog", 1, 16));
   questionArea.setForeground(Color.green);
   // The 12, 24, 10, 24 inset keeps the wrapped text inside the visible screen area of the
   // background image.
   questionArea.setBorder(answerInsetBorder);
   questionArea.setOpaque(false);
   questionArea.setLineWrap(true);
   questionArea.setWrapStyleWord(true);
   choicePanel.setBorder(BorderFactory.createRaisedBevelBorder());
   choicePanel.setPreferredSize(new Dimension(250, 145));
   choicePanel.setLayout(choiceLayout);
   choicePanelHolder.setOpaque(false);
   choicePanelHolder.setPreferredSize(new Dimension(400, 150));
   choiceLayout.setAlignment(1);
   this.setOpaque(false);
   this.setPreferredSize(new Dimension(400, 500));
   backHolder.setOpaque(false);
   answerLabel.setRaisedBevel(false);
   answerLabel.setText("Pick an Answer");
   answerLabel.setFont(new Font("Dialog", 0, 14));
   titlePanel.setOpaque(false);
   titleLabel.setFont(new Font("Dialog", 0, 22));
   backHolder.add(backPanel, null);
   backPanel.add(questionArea, "North");
   choicePanelHolder.add(choicePanel, null);
   // The label is added before any button, so it stays above every choice appended later by
   // addChoice.
   choicePanel.add(answerLabel, null);
   // The vertical flow layout stacks these in add order: title label, title panel, screen, then
   // the choice area.
   this.add(titleLabel, null);
   this.add(titlePanel, null);
   this.add(backHolder, null);
   this.add(choicePanelHolder, null);

   }


////////////////////////////////////////////////////////////////////////////////////////////////////
//   End of AppBuilder Code
////////////////////////////////////////////////////////////////////////////////////////////////////


/**
 * Adds an answer choice to the panel.
 */
public void addChoice(String text, String points) {

   JbcMetallicPushButton btn = new JbcMetallicPushButton(text);
   btn.setFont(new Font("Dialog", 0, 16));
   // The point value travels as the action command, so a listener reads it back with
   // getActionCommand when the button is pressed.
   btn.setActionCommand(points);
   choiceButtons.add(btn);
   choicePanel.add(btn, null);
   }


/**
 * Starts the "typewriter" effect for the question text.
 */
public void startAnimation() {
   // Resumes from the current typedCount, so stopAnimation followed by startAnimation continues
   // the text rather than restarting it.
   typingTimer.start();
   }


public void stopAnimation() {
   typingTimer.stop();
   }


/**
 * Sets the title of the panel to the specified string.
 * @param title The title string.
 */
public void setTitle(String title) {

   // An empty title returns early and leaves the current title text and panel visibility
   // unchanged.
   if (title.length() == 0)
      return;

   titlePanel.setVisible(true);
   titleLabel.setText(title);

   }


/**
 * Adds the ActionListener to each answer button.
 * @param listener The listener to add to each button.
 */
public void addButtonListener(ActionListener listener) {
   // Only buttons already in choiceButtons get the listener. Choices added later need another
   // call.
   for (int i = 0; i < choiceButtons.size(); i++) {
      JbcMetallicPushButton btn = (JbcMetallicPushButton)choiceButtons.elementAt(i);
      btn.addActionListener(listener);
      }
   }


/**
 * Removes the ActionListener from each answer button.
 * @param listener The listener to remove from each button.
 */
public void removeButtonListener(ActionListener listener) {
   for (int i = 0; i < choiceButtons.size(); i++) {
      JbcMetallicPushButton btn = (JbcMetallicPushButton)choiceButtons.elementAt(i);
      btn.removeActionListener(listener);
      }
   }


}
