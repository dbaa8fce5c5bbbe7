/*
 * Shows a score number in a label over a decorator-supplied background. setValue with effects asks
 * the crew to play the "SCORING" effect and starts a 40 ms timer that shows random numbers from 0
 * to 99 for 14 ticks, then shows the real score on the 15th tick and stops. Effects need the Crew
 * constructor, because crew is null otherwise.
 */
package ipas.mainPanels;

import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ThisScorePanel extends JPanel 
{
	//	____________________________________________________________________________________________
	//	Member Variables
	//	____________________________________________________________________________________________
	private JLabel scoreLabel = new JLabel();
    /**
     * 40 ms per tick, so the 15-tick roll-up lasts about 600 ms.
     */
    private Timer animationTimer = new Timer( 40, new ActionListener() {
        public void actionPerformed( ActionEvent evt ) {
            animateScore();
            }
        } );
    private Crew crew;
    /**
     * Counts down the ticks left in the current animation, and setValue resets it to 15.
     */
    private int remainingTicks = 0;
    private String scoreText;
    private ImageIcon backgroundIcon = null;
	//	____________________________________________________________________________________________
	//	Constructors
	//	____________________________________________________________________________________________
	public ThisScorePanel() {
		try{
			jbInit();
			}
		catch( Exception ex ){
			ex.printStackTrace();
			}
		}
    //	____________________________________________________________________________________________
    //	Constructor.
    //	____________________________________________________________________________________________
    public ThisScorePanel( Crew crew ) {
		this();
		this.crew = crew;
		crew.addListener( new CrewListener() {
            public void decoratorChanged( CrewEvent e ) {
                decorate( e.getDecorator() );
            }
        });
		}
	//	____________________________________________________________________________________________
	//	GUI Initialization.
	//	____________________________________________________________________________________________
	void jbInit() throws Exception {
		this.setPreferredSize(new Dimension(110, 65));
		this.setOpaque( false );
		// With a null layout the label relies on the absolute bounds set next.
		this.setLayout( null );
		scoreLabel.setText( "" );
		// The label fills the lower 41 px (24 + 41 = 65, the preferred height), leaving the top 24
		// px of the background image uncovered.
		scoreLabel.setBounds(new Rectangle(0, 24, 110,41));
		scoreLabel.setForeground(Color.green);
		scoreLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scoreLabel.setBackground( Color.darkGray );
		scoreLabel.setFont( new Font("Dialog", 1, 28));
		add(scoreLabel, null);
		}
    //	____________________________________________________________________________________________
    //	Animate the score when updated.
    //	____________________________________________________________________________________________
	private void animateScore() {
        // The count is decremented before the test, so starting at 15 gives 14 random frames and
        // then the final score on the 15th tick. Math.random()*100 lies in [0, 100), so intValue
        // gives 0 to 99.
        remainingTicks--;
        if( remainingTicks <= 0 ) {
            animationTimer.stop();
            scoreLabel.setText( scoreText );
            }
        else
            scoreLabel.setText( Integer.toString(
                new Double (Math.random()*100).intValue()));
		}
    //	____________________________________________________________________________________________
    //	Decorate with a specified decorator.
    //	____________________________________________________________________________________________
	public void decorate( Decorator decorator ) {
		backgroundIcon = new ImageIcon( decorator.getImage( "ThisScorePanel.png" ) );
		// The decorator's font and color replace the bold 28 pt green set in jbInit.
		scoreLabel.setFont( decorator.scoreFont );
		scoreLabel.setForeground( decorator.scoreFontColor );
		repaint();
		}
	//	____________________________________________________________________________________________
	//	Paint the panel.
	//	____________________________________________________________________________________________
	public void paint( Graphics g ) {
		// Drawn at its natural size from the top-left corner before the label paints.
		if( backgroundIcon != null )
			g.drawImage( backgroundIcon.getImage(), 0, 0, this );
		super.paint( g );
		}
	//	____________________________________________________________________________________________
	//	Set the current value of the score.
	//	____________________________________________________________________________________________
    public void setValue( int score, boolean effects ) {
        // The score is stored as text so each animation frame and the final frame can show it
        // without converting again.
        scoreText = score + "";
        scoreLabel.setText( "" );
        if( effects ) {
            // Dereferences crew, which is only set by the Crew constructor.
            crew.playEffect( "SCORING" );
            animationTimer.start();
            remainingTicks = 15;
            }
        else
            scoreLabel.setText( scoreText );
        }

	//	____________________________________________________________________________________________
	//	Clear the score display.
	//	____________________________________________________________________________________________
	public void clear() {
        // Only blanks the text and leaves the animation timer alone.
        scoreText = "";
        scoreLabel.setText( "" );
        }
}
