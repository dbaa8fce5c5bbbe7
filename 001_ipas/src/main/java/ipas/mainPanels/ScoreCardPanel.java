/*
 * Shows the score card as text, cut to MAX_LINES lines by its toString, in a read-only area. The
 * text colour follows the decorator's score font colour.
 */
package ipas.mainPanels;

import ipas.articles.ScoreCard;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * The score card of the running script: its latest scores, one line each.
 */
public class ScoreCardPanel extends JTextArea
{
	/**
	 * The field is public and not final, so changing it affects every later setValue on every
	 * score card panel.
	 */
	public static int MAX_LINES = 10;

	public ScoreCardPanel( Crew crew ) {
		setEditable( false );
		setFocusable( false );
		setBackground( Color.darkGray );
		setForeground( Color.green );
		setFont( new Font( "Monospaced", Font.BOLD, 11 ) );
		setBorder( BorderFactory.createLoweredBevelBorder() );
		setPreferredSize( new Dimension( 110, 160 ) );
		crew.addListener( new CrewListener() {
			public void decoratorChanged( CrewEvent e ) {
				decorate( e.getDecorator() );
			}
		});
	}

	private void decorate( Decorator decorator ) {
		setForeground( decorator.scoreFontColor );
	}

	public void setValue( ScoreCard scoreCard ) {
		// A null score card clears the text.
		setText( scoreCard == null ? "" : scoreCard.toString( MAX_LINES ) );
	}
}
