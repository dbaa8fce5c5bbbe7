/*
 * Shows a sequencer view: a clef panel and zoom buttons on the left, and a horizontally scrolling
 * content panel with a rhythm panel above a pitch panel. The CmdSequencer constructor passes the
 * sequence and benchmark track to the child panels and then applies the saved zoom.
 * applyPixelsPerBeat turns that zoom into one ticks-per-pixel scale shared by both drawing panels,
 * sizes the content and the playback slider, and stores the zoom through the secretary. During
 * playback moveSliderTo keeps the current position in view, either by scrolling the content or by
 * moving the slider that sits on the glass pane.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.articles.Evaluation;
import ipas.commands.CmdSequencer;
import ipas.crew.Decorator;
import ipas.crew.Secretary;
import ipas.mainPanels.MainGlassPane;
import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.toolkit.Utils;

//------------------------------------------------------------------------------------------------
public class SequencerPanel extends JPanel {

	/**
	 * Scale in force at the previous handled moveSliderTo call. Because it starts at 0, the first
	 * call always takes the rescale branch, and a later zoom change is detected by comparing it
	 * with ticksPerPixel.
	 */
	private double lastTicksPerPixel = 0;

	// non-visual members --------------
	private Frame mainFrame;
	private Track benchmarkTrack = null;
	private AmaSequence sequence = null;
	/**
	 * Sequence ticks per screen pixel, derived from pixelsPerBeat in applyPixelsPerBeat and never
	 * below 1.
	 */
	private int ticksPerPixel;
	/**
	 * Current zoom. Every application is saved under "PixelsPerBeat", and the CmdSequencer
	 * constructor recalls it.
	 */
	private int pixelsPerBeat = Constants.PIXELS_PER_BEAT;
	private Secretary secretary;

	// visual components ---------------
	private BorderLayout mainLayout = new BorderLayout();
	private JScrollPane scrollPane = new JScrollPane();
	private ClefPanel clefPanel = new ClefPanel();
	private SequencerRhythmPanel rhythmPanel = new SequencerRhythmPanel(clefPanel);
	private SequencerPitchPanel pitchPanel = new SequencerPitchPanel(
		);
	private JPanel contentPanel = new JPanel();
	private JPanel keyboardPanel = new JPanel();
	private JPanel sidePanel = new JPanel();
	private JbcBevelText flatLabel = new JbcBevelText();
	private JbcBevelText sharpLabel = new JbcBevelText();
	private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
	private JPanel spacerPanel = new JPanel();
	/**
	 * The slider is not placed in this panel's layout; sequencerPanelAncestorAdded hands it to the
	 * root pane's glass pane.
	 */
	private SequencerSlider slider = new SequencerSlider( this );
	private JbcMetallicPushButton zoomInButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton zoomOutButton = new JbcMetallicPushButton();
	private JPanel zoomPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private BorderLayout keyboardLayout = new BorderLayout();
	private JPanel separatorPanel = new JPanel();

	// slider control processed variables -------------
	private long lastTick = 0;
	/**
	 * Together with lastTick, the last position handled by moveSliderTo, in content pixels. Moves
	 * within 4 pixels of it are skipped, and -1 lets the first move past 3 pixels through.
	 */
	private double lastXPosition = 0;

	// flags ---------------------------
	private boolean adjustingZoom = false;

	// constructors --------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public SequencerPanel() {
		super();
		// Any exception while building is printed and swallowed, which can leave a partly built
		// panel.
		try {
			initComponents();
			loadIcons();
		} catch    (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------------
	public SequencerPanel( CmdSequencer cmdSequencer ) {
		// The UI is built first and the model wired afterwards. applyPixelsPerBeat uses sequence
		// and secretary, and only this constructor sets them, so it has to come last.
		this();
		this.mainFrame = cmdSequencer.getPerformance().getMainFrame();
		this.sequence = cmdSequencer.getSequence();
		this.benchmarkTrack = sequence.getBenchmarkTrack();
		this.secretary = cmdSequencer.getCrew().getSecretary();
		rhythmPanel.setPerformance(cmdSequencer.getPerformance());
		clefPanel.setPerformance ( cmdSequencer.getPerformance() ) ;
		clefPanel.setSequence(sequence, cmdSequencer.isSpecialTSig());
		rhythmPanel.setBenchmarkTrack(sequence, benchmarkTrack);
		pitchPanel.setBenchmarkTrack(sequence, benchmarkTrack);
		// The recalled value still passes through fitPixelsPerBeat, so the zoom actually applied
		// can differ from the stored one.
		applyPixelsPerBeat( secretary.recallInt( "PixelsPerBeat", Constants.PIXELS_PER_BEAT ) );
	}

	// initialization ------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private void initComponents() throws Exception  {

		setLayout( mainLayout );
		rhythmPanel.setBorder( BorderFactory.createEtchedBorder() );
		rhythmPanel.setLayout( null );
		contentPanel.setLayout( contentLayout );
		keyboardPanel.setLayout( keyboardLayout );
		sidePanel.setLayout( verticalLayout );
		sharpLabel.setRaisedBevel( false );
		sharpLabel.setText( "SHARP" );
		sharpLabel.setFont( new java.awt.Font( "Dialog", Font.PLAIN, 12 ) );
		flatLabel.setRaisedBevel( false );
		flatLabel.setText( "FLAT" );
		flatLabel.setFont( new java.awt.Font( "Dialog", Font.PLAIN, 12 ) );
		pitchPanel.setDoubleBuffered( false );
		pitchPanel.setMinimumSize( new Dimension( 4, 100 ) );
		pitchPanel.setLayout( null );
		spacerPanel.setPreferredSize( new Dimension( 75, 31 ) );
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		scrollPane.setBorder( BorderFactory.createLineBorder( Color.black ) );
		// Every resize reapplies the current zoom, because both the fitted zoom and the content
		// height depend on this panel's size.
		addComponentListener( new java.awt.event.ComponentAdapter() {
			public void componentResized( ComponentEvent e ) {
				applyPixelsPerBeat( pixelsPerBeat );
			}
		} );
		addAncestorListener( new javax.swing.event.AncestorListener() {
			public void ancestorAdded( AncestorEvent e ) {
				sequencerPanelAncestorAdded( e );
			}

			public void ancestorRemoved( AncestorEvent e ) {}
			public void ancestorMoved( AncestorEvent e ) {}
		} );
		zoomInButton.setPreferredSize (new Dimension( 25, 25 ));
		zoomInButton.setToolTipText( "" );
		zoomInButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				btnZoomIn_actionPerformed( e );
			}
		} );
		zoomOutButton.setPreferredSize (new Dimension( 25, 25 ));
		zoomOutButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				btnZoomOut_actionPerformed( e );
			}
		} );
		keyboardPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
		setPreferredSize( new Dimension( 10, 210 ) );
		sidePanel.setPreferredSize( new Dimension( 75, 104 ) );
		verticalLayout.setHgap( 0 );
		verticalLayout.setVgap( 0 );
		separatorPanel.setBackground( Color.green );
		separatorPanel.setPreferredSize( new Dimension( 65, 1 ) );
		contentPanel.setDoubleBuffered( false );
		add( scrollPane, BorderLayout.CENTER );

		add( keyboardPanel, BorderLayout.WEST );
		keyboardPanel.add( clefPanel, BorderLayout.CENTER );
		keyboardPanel.add( sidePanel, BorderLayout.SOUTH );

		// add content pane -------------------------------
		scrollPane.getViewport().add( contentPanel, null );
		contentPanel.add( rhythmPanel, BorderLayout.CENTER );
		contentPanel.add( pitchPanel, BorderLayout.SOUTH );

		// side panel -----------------------------
		sidePanel.add( spacerPanel, null );
		sidePanel.add( sharpLabel, null );
		sidePanel.add( separatorPanel, null );
		sidePanel.add( flatLabel, null );
		sidePanel.add( zoomPanel, null );
		zoomPanel.add( zoomInButton, null );
		zoomPanel.add( zoomOutButton, null );
	}

	//----------------------------------------------------------------------------------------------
	private void loadIcons() {
		ImageIcon magDn = new ImageIcon( Utils.loadImage (
			this, Constants.IMAGES_PATH + "MagDn.png" ) );
		ImageIcon magUp = new ImageIcon( Utils.loadImage (
			this, Constants.IMAGES_PATH + "MagUp.png" ) );
		zoomInButton.setIcon( magUp );
		zoomOutButton.setIcon( magDn );
	}

	//----------------------------------------------------------------------------------------------
	public void decorate( Decorator decorator ) {
		decorator.setupStageFont( sharpLabel, 12 );
		decorator.setupStageFont( flatLabel, 12 );
	}

	//----------------------------------------------------------------------------------------------
	public void dispose() {
		pitchPanel.dispose();
		rhythmPanel.dispose();
	}

	//----------------------------------------------------------------------------------------------
	// event handlers ------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	void sequencerPanelAncestorAdded( AncestorEvent e ) {
		// The root pane's glass pane is cast to MainGlassPane to register the slider. The zoom is
		// then reapplied now that the panel is in a window and has sizes.
		MainGlassPane glassPane = ( MainGlassPane ) getRootPane().getGlassPane();
		glassPane.setSequencerSlider( slider );
		applyPixelsPerBeat( pixelsPerBeat );
	}

	//----------------------------------------------------------------------------------------------
	public void invalidate() {
		// While the slider is shown, this returns before invalidating anything. As a result the
		// pitch panel's invalidate, which discards its cached background, is not reached either,
		// including from setRecordTrack and setEvaluation.
		if ( slider.isVisible() ) {
			return;
		}
		super.invalidate();
		pitchPanel.invalidate();
		rhythmPanel.invalidate();
	}

	// manipulation --------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private int fitPixelsPerBeat( int pixPerBeat ) {

		// ignore zero - used when panel is not laid out
		if ( scrollPane.getWidth() == 0 ) {
			return pixPerBeat;
		}

		// ignore if scroll pane is changing size in itself
		if ( adjustingZoom ) {
			// While adjustingZoom is set, the request passes through unchanged. The first call
			// that finds a laid-out scroll pane sets it.
			return pixPerBeat;
			
		}
		else {
			adjustingZoom = true;
		}

		// see if sequence is longer than view ------------------------------------------
		double beats = sequence.getTickLength() / sequence.getSequence().getResolution();

		// beats comes from integer division of a long by an int, so a partial last beat is
		// dropped. Example: 9600 ticks at 480 per beat is 20 beats; at 50 pixels per beat that is
		// 1000 px, and a 500 px view gives xZoom 2, so the zoom becomes 25 and the whole sequence
		// fits.
		double totalPix = pixPerBeat * beats;
		double xZoom = totalPix / scrollPane.getWidth();
		if ( xZoom > 1 ) {
			pixPerBeat = new Double( pixPerBeat / xZoom ).intValue();
		}

		// adjust irregular note minimum size to 5 or more pixels -----------------------
		int smallestPix;
		// The loop then widens the zoom by 2 until the shortest rhythm-panel duration spans at
		// least 5 pixels, which may undo the fit above. With 480 ticks per beat and a shortest
		// note of 80 ticks: 25 px gives 19 ticks per pixel and 4 px, 27 gives 17 and 4 px, and 29
		// gives 16 and 5 px, which is returned.
		do {
			int tixPerPixl = sequence.getSequence().getResolution() / pixPerBeat;
			// Once the zoom exceeds the resolution, integer ticks-per-pixel reaches 0 and the loop
			// stops with the current value.
			if ( tixPerPixl == 0 ) {
				break;
			}
			smallestPix = rhythmPanel.getSmallestDuration() / tixPerPixl;
			if ( smallestPix < 5 ) {
				pixPerBeat = pixPerBeat + 2;
			}
		}
		while ( smallestPix < 5 );

		return pixPerBeat;
	}

	// manipulation --------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private void applyPixelsPerBeat( int pixelsPerBeat ) {

		// The request is fitted, the fitted value is persisted, and the shared scale is derived
		// from it. Both child panels receive the same ticksPerPixel, so their x positions line up.
		pixelsPerBeat = fitPixelsPerBeat( pixelsPerBeat );
		secretary.remember( "PixelsPerBeat", pixelsPerBeat );
		this.pixelsPerBeat = pixelsPerBeat;

		// calculate scale --------------------------------------------------------------------------------------
		ticksPerPixel = Math.max( 1, sequence.getSequence().getResolution() / pixelsPerBeat );
		rhythmPanel.setTicksPerPixel( ticksPerPixel );
		pitchPanel.setTicksPerPixel( ticksPerPixel );
		int width = new Long( sequence.getTickLength() / ticksPerPixel ).intValue();
		int height = getHeight();

		// adjust slider ----------------------------------------------------------------
		slider.setWidth( width );
		// The slider is 14 pixels taller than this panel and placed 7 above it, so it overhangs
		// both edges. Its x starts after the clef panel, over the left edge of the scrolling
		// content.
		slider.setHeight( getHeight() + 14 );
		slider.setLocation( clefPanel.getWidth(), -7 );
		if ( sequence != null ) {
			slider.setMaxValue( sequence.getTickLength() );
		}
		slider.setWidth( width );
		// Every zoom change scrolls the view back to the start.
		scrollPane.getHorizontalScrollBar().setValue( 0 );
		contentPanel.setSize( new Dimension( width + 4, height - 20 ) );
		// The viewport sizes its view from the preferred size, so that is set along with the
		// current size.
		contentPanel.setPreferredSize( new Dimension( width + 4, height - 20 ) );
		scrollPane.getHorizontalScrollBar().setMaximum( width + 4 );

		// This does nothing while the slider is visible; see invalidate.
		invalidate();
		repaint();
	}

	// interface operations ------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public void setRecordTrack( Track track ) {
		// Both drawing panels receive the same track, so rhythm and pitch views always show one
		// recording.
		rhythmPanel.setRecordTrack( track );
		pitchPanel.setRecordTrack( track );
		invalidate();
	}

	//----------------------------------------------------------------------------------------------
	public void setEvaluation( Evaluation evaluation ) {
		rhythmPanel.setEvaluation( evaluation );
		pitchPanel.setEvaluation( evaluation );
		invalidate();
	}

	//----------------------------------------------------------------------------------------------
	public void moveSliderTo( long ticks ) {

		// Aims the horizontal scroll so the playback position sits in the middle of the visible
		// area.
		JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
		if ( ticks < lastTick ) {
			// Moving backwards, as on a restart, returns the view to the start and clears the last
			// position, so the 4-pixel check cannot swallow the moves that follow.
			scrollBar.setValue( 0 );
			lastXPosition = -1;
		}

		double sequenceTicks = sequence.getTickLength();
		double sequencePixels = contentPanel.getWidth() + 4;
		double visiblePixels = Math.min( scrollPane.getWidth(), sequencePixels );
		double halfVisiblePixels = visiblePixels / 2.0;
		double pct = ticks / sequenceTicks;
		// Ticks map proportionally onto the content width. With 2004 px of content, a 500 px view
		// and a position halfway through, xPosn is 1002, and the centred scroll value is 1002 -
		// 250 + 0.5 truncated, which is 752.
		double xPosn = sequencePixels * pct;

		// skip until the position has advanced more than 4 pixels ------------------------
		if ( xPosn <= lastXPosition + 4 ) {
			return;
		}

		int scrollBarValue = new Double( xPosn - halfVisiblePixels + 0.5 ).intValue();

		if ( lastTicksPerPixel != ticksPerPixel ) {
			// After a zoom change both the scroll and the slider are moved, whatever the range.
			scrollBar.setValue( scrollBarValue );
			slider.setValue( scrollBar.getValue(), ticks );
		}
		else
		if ( ( scrollBarValue >= 0 ) && ( scrollBarValue <= ( sequencePixels - visiblePixels ) ) ) {
			// Centring is possible here (752 lies within 0..1504 in the example), so only the
			// content scrolls and the slider keeps its place.
			scrollBar.setValue( scrollBarValue );
		}
		else {
			// Near the start or end centring is impossible (xPosn 100 gives -150), so the scroll
			// stays where it is and the slider travels across the view instead.
			slider.setValue( scrollBar.getValue(), ticks );
			if ( !slider.isVisible() ) {
				slider.setVisible( true );
			}
		}
		lastTicksPerPixel = ticksPerPixel;
		lastTick = ticks;
		lastXPosition = xPosn;
	}

	//----------------------------------------------------------------------------------------------
	public void showSlider() {
		// make sure slider moves on first advance ---------
		lastTick = -1;
		lastXPosition = -1;
		moveSliderTo( 0 );
		// The scrollbar stays disabled while the slider is in use; hideSlider re-enables it and
		// hides the slider, which also lets invalidate work again.
		scrollPane.getHorizontalScrollBar().setEnabled( false );
	}

	//----------------------------------------------------------------------------------------------
	public void hideSlider() {
		slider.setVisible( false );
		scrollPane.getHorizontalScrollBar().setEnabled( true );
	}

	//----------------------------------------------------------------------------------------------
	public void recordingUpdated( MidiEvent event ) {
		rhythmPanel.recordingUpdated( event );
	}

	// GUI event -----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	void btnZoomIn_actionPerformed( ActionEvent e ) {
		// The step grows with the zoom: 2 up to 10 pixels per beat, 3 up to 20, 4 up to 40 and 6
		// above, so 25 becomes 29. The result is capped at three times the default and still
		// passes through fitPixelsPerBeat.
		int inc = 2;
		if ( pixelsPerBeat > 10 ) {
			inc = 3;
		}
		if ( pixelsPerBeat > 20 ) {
			inc = 4;
		}
		if ( pixelsPerBeat > 40 ) {
			inc = 6;
		}
		applyPixelsPerBeat( Math.min( pixelsPerBeat + inc, Constants.PIXELS_PER_BEAT * 3 ) );
	}

	//----------------------------------------------------------------------------------------------
	void btnZoomOut_actionPerformed( ActionEvent e ) {
		// Same steps as zooming in, subtracted, with the result floored at a third of the default.
		int inc = 2;
		if ( pixelsPerBeat > 10 ) {
			inc = 3;
		}
		if ( pixelsPerBeat > 20 ) {
			inc = 4;
		}
		if ( pixelsPerBeat > 40 ) {
			inc = 6;
		}
		applyPixelsPerBeat( Math.max( pixelsPerBeat - inc, Constants.PIXELS_PER_BEAT / 3 ) );
	}

	//---------------------------------------------------------------------------------------------
	public synchronized void save( long creationDate, PerformerProfile performer )
		throws Exception {
		// Delegates to the rhythm panel while holding this panel's lock.
		rhythmPanel.save( creationDate, performer );
	}

	//---------------------------------------------------------------------------------------------
	public void setSpecialTimeSig( boolean value ) {
		clefPanel.setSpecialTimeSig( value );
	}

}
//------------------------------------------------------------------------------------------------
