package ipas.mainPanels;

import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A small tuner over the right column: the note heard as its title, a needle for its cent
 * error (-50 to +50) and a bar for its loudness (0 to 100).
 */
public class SmallTunerPanel extends JPanel
{
	private String title = "Tuner";
	private int cent = 0;
	private int velocity = 0;
	private Color fontColor = Color.white;
	private Color barColor = Color.green;

	public SmallTunerPanel( Crew crew ) {
		// Not opaque, so the column's background shows around the scale.
		setOpaque( false );
		setPreferredSize( new Dimension( 110, 70 ) );
		crew.addListener( new CrewListener() {
			public void decoratorChanged( CrewEvent e ) {
				decorate( e.getDecorator() );
			}
		});
	}

	private void decorate( Decorator decorator ) {
		fontColor = decorator.stageFontColor;
		barColor = decorator.scoreFontColor;
		repaint();
	}

	public void setTitle( String title ) {
		this.title = title;
		repaint();
	}

	public void setCent( int cent ) {
		// Clamped so the needle stays on the scale: -80 shows as -50.
		this.cent = Math.max( -50, Math.min( 50, cent ) );
		repaint();
	}

	public void setVelocity( int velocity ) {
		this.velocity = Math.max( 0, Math.min( 100, velocity ) );
		repaint();
	}

	public int getCent() { return cent; }
	public int getVelocity() { return velocity; }
	public String getTitle() { return title; }

	public void paintComponent( Graphics g ) {
		int w = getWidth();
		g.setColor( fontColor );
		g.drawString( title, 5, 14 );
		// The scale: a line with a mark in the middle for "in tune".
		int scaleY = 40;
		g.setColor( Color.darkGray );
		g.fillRect( 5, 20, w - 10, 30 );
		g.setColor( Color.lightGray );
		g.drawLine( 10, scaleY, w - 10, scaleY );
		g.drawLine( w / 2, 24, w / 2, 46 );
		// The needle.
		int x = w / 2 + cent * ( w / 2 - 10 ) / 50;
		// Within ±10 cents the needle is green, otherwise red.
		g.setColor( Math.abs( cent ) <= 10 ? Color.green : Color.red );
		g.fillRect( x - 1, 22, 3, 26 );
		// The level bar.
		g.setColor( barColor );
		// Example: at width 110, velocity 50 gives a 50 px bar.
		g.fillRect( 5, 55, ( w - 10 ) * velocity / 100, 8 );
	}
}
