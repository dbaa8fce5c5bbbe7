/*
 * Counts down whole seconds on a bevelled label under a "Timer" title. setTime stores the seconds,
 * and start and stop control a one-second Swing timer. Each tick decrements the count, clamps it
 * at zero and shows minutes and seconds as m:ss. The label changes only on ticks, never in
 * setTime.
 */
package ipas.mainPanels;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;

import jbc.beans.JbcBevelText;

public class TimerPanel extends JPanel 
{
	//	____________________________________________________________________________________________
	//	Member Variables
	//	____________________________________________________________________________________________
	private JbcBevelText timeLabel = new JbcBevelText();
	private JbcBevelText titleLabel = new JbcBevelText();
	private VerticalFlowLayout layout = new VerticalFlowLayout();
	private Timer tickTimer = new Timer( 1000, new ActionListener() {
        public void actionPerformed( ActionEvent evt ) {
            tick();
            }
        } );
	/**
	 * Set by setTime and reduced once per tick, never below zero.
	 */
	private int secondsRemaining = 0;
	//	____________________________________________________________________________________________
	//	Constructors
	//	____________________________________________________________________________________________
	public TimerPanel() {
		try{
			jbInit();
			}
		catch( Exception ex ){
			ex.printStackTrace();
			}
		}
	//	____________________________________________________________________________________________
	//	GUI Initialization.
	//	____________________________________________________________________________________________
	void jbInit() throws Exception {
		titleLabel.setFont( new java.awt.Font("Dialog", 0, 18));
		titleLabel.setText("Timer");
		timeLabel.setFont( new java.awt.Font("Dialog", 0, 24));
		timeLabel.setBackground( Color.darkGray );
		timeLabel.setForeground( Color.green );
		// The initial text pads the minutes to two digits, but ticks do not, so the next text
		// looks like "0:59".
		timeLabel.setText( "00:00" );
		timeLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		timeLabel.setPreferredSize(new Dimension(99, 30));
		timeLabel.setOpaque( true );
		this.setLayout( layout );
		layout.setHgap( 0 );
		layout.setVgap( 0 );
		this.setOpaque( false );
		this.add( titleLabel, null );
		this.add( timeLabel, null );
		}
	//	____________________________________________________________________________________________
	//	Tick the seconds away.
	//	____________________________________________________________________________________________
	private void tick() {
		int min;
		int sec;

		// Clamped at zero, so a timer left running keeps showing 0:00 instead of going negative.
		secondsRemaining--;
		secondsRemaining = Math.max( secondsRemaining, 0 );
		// For example, 125 becomes 124 after a tick, giving min 2 and sec 4, which sec < 10
		// formats as "2:04".
		min = secondsRemaining / 60;
		sec = secondsRemaining % 60;
		if( sec < 10 )
			timeLabel.setText( new StringBuffer().append( min ).append( ":0" ).
							   append( sec ).toString());
		else
			timeLabel.setText( new StringBuffer().append( min ).append( ":" ).
							   append( sec ).toString());
		}
	//	____________________________________________________________________________________________
	//	Set the current value of the timer.
	//	____________________________________________________________________________________________
    public void setTime( int time ) {
        // The label is not refreshed here, so the first tick after start shows time minus one.
        secondsRemaining = time;
        }
	//	____________________________________________________________________________________________
	//	Start the timer ticking.
	//	____________________________________________________________________________________________
    public void start() {
        // Ticks keep coming every second until stop is called, even after the count reaches zero.
        tickTimer.start();
        }
	//	____________________________________________________________________________________________
	//	Stop the timer from ticking.
	//	____________________________________________________________________________________________
    public void stop() {
        tickTimer.stop();
        }
}
