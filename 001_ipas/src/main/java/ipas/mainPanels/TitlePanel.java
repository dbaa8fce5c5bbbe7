/*
 * Shows the running script's title, centred, in bevelled text that the decorator styles at size
 * 24, and restyles it whenever the decorator changes.
 */
package ipas.mainPanels;

import ipas.commands.CmdScript;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jbc.beans.JbcBevelText;

/**
 * The title above the stage: the title of the running script.
 */
public class TitlePanel extends JPanel
{
	private JbcBevelText titleText = new JbcBevelText();

	public TitlePanel( Crew crew ) {
		setOpaque( false );
		setLayout( new BorderLayout() );
		titleText.setHorizontalAlignment( SwingConstants.CENTER );
		add( titleText, BorderLayout.CENTER );
		// Styling once with the current decorator sets the font before any change event arrives.
		decorate( crew.getDecorator() );
		crew.addListener( new CrewListener() {
			public void decoratorChanged( CrewEvent e ) {
				decorate( e.getDecorator() );
			}
		});
	}

	private void decorate( Decorator decorator ) {
		decorator.setupStageFont( titleText, 24 );
	}

	public void setTitle( CmdScript titleCommand ) {
		// A null command clears the title.
		titleText.setText( titleCommand == null ? "" : titleCommand.getScriptTitle() );
	}
}
