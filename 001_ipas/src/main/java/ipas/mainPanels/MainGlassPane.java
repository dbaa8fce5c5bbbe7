package ipas.mainPanels;

import ipas.commands.components.SequencerSlider;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The window's glass pane: it draws the sequencer's play-position slider over the panels. It
 * is transparent and takes no mouse input, so clicks reach the panels below.
 */
public class MainGlassPane extends JComponent
{
	private SequencerSlider slider = null;

	public MainGlassPane() {
		setOpaque( false );
	}

	/**
	 * null removes the slider from view.
	 */
	public void setSequencerSlider( SequencerSlider slider ) {
		this.slider = slider;
		repaint();
	}

	/** Lets every point through to the panels below. */
	public boolean contains( int x, int y ) {
		return false;
	}

	public void paintComponent( Graphics g ) {
		// With no slider set, the pane draws nothing.
		if( slider != null )
			slider.paint( g );
	}
}
