/*
 * Shows an evaluation's accuracy report, one line per entry, in a read-only text area, and passes
 * the grade and sound effects to the this-score panel. A null evaluation clears both panels.
 */
package ipas.mainPanels;

import ipas.articles.Evaluation;
import ipas.crew.Crew;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * The accuracies of the latest take; its grade goes to the this-score panel.
 */
public class AccuracyPanel extends JTextArea
{
	private ThisScorePanel thisScorePanel;

	public AccuracyPanel( Crew crew, ThisScorePanel thisScorePanel ) {
		this.thisScorePanel = thisScorePanel;
		setEditable( false );
		setFocusable( false );
		setBackground( Color.darkGray );
		setForeground( Color.green );
		setFont( new Font( "Monospaced", Font.BOLD, 11 ) );
		setBorder( BorderFactory.createLoweredBevelBorder() );
		setPreferredSize( new Dimension( 110, 50 ) );
	}

	/** A null evaluation clears the panels. */
	public void setValue( Evaluation evaluation ) {
		if( evaluation == null ) {
			clear();
			thisScorePanel.clear();
			return;
		}
		StringBuffer text = new StringBuffer();
		String[] report = evaluation.getAccuracyReport();
		// A newline goes only between entries, so there is no trailing blank line; an empty report
		// leaves the text empty, but the grade is still passed on.
		for( int i = 0; i < report.length; i++ )
			text.append( i > 0 ? "\n" : "" ).append( report[i] );
		setText( text.toString() );
		thisScorePanel.setValue( evaluation.grade, evaluation.soundEffects );
	}

	public void clear() {
		setText( "" );
	}
}
