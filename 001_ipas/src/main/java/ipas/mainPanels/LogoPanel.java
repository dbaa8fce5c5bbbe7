/*
 * Shows the decorator's logo and swaps it each time the decorator changes. A click plays the
 * mouse-click effect and then opens a modal dialog. The About box opens unless setLogoInfo has
 * stored a LOGO command whose action is a glossary and whose glossary path is valid; in that case
 * the glossary opens instead.
 */
package ipas.mainPanels;

import ipas.Theater;
import ipas.articles.About;
import ipas.articles.GlossaryDialog;
import ipas.commands.CmdLogo;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The logo above the controls. A click on it opens the About box, or the glossary a LOGO
 * command named.
 */
public class LogoPanel extends JPanel
{
	private Theater theater;
	private Crew crew;
	private CmdLogo logoInfo = null;
	private JLabel logoLabel = new JLabel();

	public LogoPanel( Theater theater, Crew crew ) {
		this.theater = theater;
		this.crew = crew;
		setOpaque( false );
		setLayout( new BorderLayout() );
		setPreferredSize( new Dimension( 140, 100 ) );
		logoLabel.setHorizontalAlignment( SwingConstants.CENTER );
		logoLabel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		add( logoLabel, BorderLayout.CENTER );
		logoLabel.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				showLogoAction();
			}
		});
		// The icon is set only on a decorator change, so the label stays empty until the first
		// such event arrives.
		crew.addListener( new CrewListener() {
			public void decoratorChanged( CrewEvent e ) {
				logoLabel.setIcon( new ImageIcon( e.getDecorator().getImage( "Logo.png" ) ) );
			}
		});
	}

	public void setLogoInfo( CmdLogo logoInfo ) {
		this.logoInfo = logoInfo;
	}

	/** Opens the glossary when the LOGO command named one that exists, else the About box. */
	public void showLogoAction() {
		crew.playEffect( "MOUSE_CLICK" );
		// The null check comes first, so a panel that never received a LOGO command falls through
		// to the About box.
		if( logoInfo != null && logoInfo.getActionType() == CmdLogo.GLOSSARY_ACTION
				&& logoInfo.isGlossaryPathValid() )
			new GlossaryDialog( theater, crew.getDecorator(),
				logoInfo.getGlossaryPath(), logoInfo.getGlossaryFile() ).setVisible( true );
		else
			new About( theater, crew ).setVisible( true );
	}
}
