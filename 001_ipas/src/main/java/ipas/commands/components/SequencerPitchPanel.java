/*
 * Draws an 80-pixel-high pitch strip whose horizontal centre line means on pitch. The shaded grid,
 * measure lines and benchmark note spans are rendered into an off-screen image and reused until a
 * setter, resize or invalidate marks it stale. paint copies that image and then draws directly on
 * screen either the recorded pitch-bend dots or, once an evaluation is set, the evaluation bars.
 * All x positions come from the ticksPerPixel scale supplied by the owning panel.
 */
package ipas.commands.components;

import ipas.articles.Evaluation;
import ipas.articles.EvaluationItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiUtils;

//------------------------------------------------------------------------------------------------
public class SequencerPitchPanel extends JPanel {

	// off-screen drawing --------------
	private Image buffer = null;
	private java.awt.Graphics bufferGraphics = null;
	/**
	 * False makes the next paint rebuild the off-screen image.
	 */
	private boolean backgroundValid = false;

	// non-visual components -----------
	public static int PITCH_AREA_HEIGHT = 80;
	/**
	 * Computed once when the class loads, so it stays 40 even if PITCH_AREA_HEIGHT is reassigned
	 * later.
	 */
	public static int PITCH_AREA_HALF_HEIGHT = PITCH_AREA_HEIGHT / 2;
	private Track benchmarkTrack = null;
	private Track recordTrack = null;
	private AmaSequence sequence = null;
	private long ticksPerPixel = 0;
	private Evaluation evaluation = null;

	//----------------------------------------------------------------------------------------------
	public SequencerPitchPanel() {

		try {
			initComponents();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------------
	private void initComponents() throws Exception {
		setBorder( BorderFactory.createEtchedBorder() );
		setDoubleBuffered( false );
		// Only the height matters here: the owner places this panel in BorderLayout.SOUTH, which
		// keeps the preferred height and stretches the width.
		setPreferredSize( new Dimension( -1, PITCH_AREA_HEIGHT ) );
	}

	//----------------------------------------------------------------------------------------------
	public void processComponentEvent( ComponentEvent e ) {
		// Resize, show and move each call invalidate, which also drops the cached background so
		// the next paint rebuilds it at the new size.
		super.processComponentEvent( e );
		if ( e.getID() == ComponentEvent.COMPONENT_RESIZED ) {
			invalidate();
		}
		if ( e.getID() == ComponentEvent.COMPONENT_SHOWN ) {
			invalidate();
		}
		if ( e.getID() == ComponentEvent.COMPONENT_MOVED ) {
			invalidate();
		}
	}

	//----------------------------------------------------------------------------------------------
	public void invalidate() {
		super.invalidate();
		invalidateBackground();
	}

	// drawing -------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private int tickToX( long tick ) {
		// Floating-point division, then truncation. At 16 ticks per pixel, both tick 960 and tick
		// 970 map to x 60.
		return new Double( (double) tick / ticksPerPixel ).intValue();
	}

	//----------------------------------------------------------------------------------------------
	private int pitchBendToY( MidiEvent event ) {
		return centsToY( MidiUtils.pitchBendToCents( event ) );
	}

	//----------------------------------------------------------------------------------------------
	private int centsToY( double cent ) {
		cent *= 2; // increase range
		// Computes y = 40 - 2·value·40. An input of 0.25 gives 20 and 0 gives the centre line at
		// 40, while ±0.5 reach the bottom and top edges; larger magnitudes fall outside the strip,
		// and positive values plot upward.
		return new Double( PITCH_AREA_HALF_HEIGHT - cent * PITCH_AREA_HALF_HEIGHT ).intValue();
	}

	//----------------------------------------------------------------------------------------------
	private void drawPitchGrid( Graphics g ) {

		int w = ( getWidth() - 3 );
		int x = 2;
		int y = 0;
		int adj;
		Color c;

		// draw shading ----------------------------------------------------------------------------
		for ( y = 2; y < PITCH_AREA_HALF_HEIGHT; y++ ) {
			// adj runs from 6 at y=2 to 124 at y=39, so the colour goes from (133,133,255) at the
			// outer edges to (251,251,255) near the centre. Each row is drawn at y and mirrored at
			// 80 - y.
			adj = y * 128 / PITCH_AREA_HALF_HEIGHT;
			c = new Color( 127 + adj, 127 + adj, 255 );
			g.setColor( c );
			g.drawLine( x, y, w, y );
			g.drawLine( x, PITCH_AREA_HEIGHT - y, w, PITCH_AREA_HEIGHT - y );
		}

		// reset color -----------------------------------------------------------------------------
		g.setColor( Color.green );

		// draw center line ------------------------------------------------------------------------
		g.drawLine( x, PITCH_AREA_HALF_HEIGHT, w, PITCH_AREA_HALF_HEIGHT );
	}

	//----------------------------------------------------------------------------------------------
	private void drawBenchmarkNotes( Graphics g ) {
		if ( benchmarkTrack == null ) {
			return;
		}

		MidiEvent e;
		g.setColor( Color.blue );

		int i;
		int vertSize = 8;
		int n = benchmarkTrack.size();
		Rectangle r = null;
		int xOn = 0;
		int xOff = 0;
		// Each note-off is joined by a centre line to the x of the most recent note-on in track
		// order. Both ends get a tick reaching 8 pixels above and below the centre.
		for ( i = 0; i < n; i++ ) {
			e = benchmarkTrack.get( i );
			if ( MidiUtils.isNoteOn( e ) ) {
				int note = MidiUtils.getData1( e );
				xOn = tickToX( e.getTick() );
				g.drawLine( xOn, PITCH_AREA_HALF_HEIGHT - vertSize, xOn,
					PITCH_AREA_HALF_HEIGHT + vertSize );
			}
			else
			if ( MidiUtils.isNoteOff( e ) ) {
				xOff = tickToX( e.getTick() );
				g.drawLine( xOn, PITCH_AREA_HALF_HEIGHT, xOff, PITCH_AREA_HALF_HEIGHT );
				g.drawLine( xOff, PITCH_AREA_HALF_HEIGHT - vertSize, xOff,
					PITCH_AREA_HALF_HEIGHT + vertSize );
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	private void drawRecordedBends( Graphics g ) {

		if ( recordTrack == null ) {
			return;
		}
		MidiEvent e;
		g.setColor( Color.green );
		for ( int i = 0; i < recordTrack.size(); i++ ) {
			e = recordTrack.get( i );
			if ( MidiUtils.isMidiCommand( e, ShortMessage.PITCH_BEND ) ) {
				int x = tickToX( e.getTick() );
				int y = pitchBendToY( e );
				// 3×3 square centred on the bend's position.
				g.fillRect( x - 1, y - 1, 3, 3 );
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	private void drawEvaluation( Graphics g ) {

		if ( evaluation == null ) {
			return;
		}
		
		EvaluationItem item;
		int i;
		int j;
		int size = 5;
		int x1;
		int x2;

		// plot min tolerance
		int y1;
		int y2;
		// Tolerance lines at plus and minus the tolerance, on the same scale as the bars.
		y1 = centsToY( evaluation.gradeIntonationTolerance );
		g.setColor( Color.lightGray );
		g.drawLine( 0, y1, getWidth(), y1 );

		// plot max tolerance
		y1 = centsToY( -evaluation.gradeIntonationTolerance );
		g.drawLine( 0, y1, getWidth(), y1 );

		for ( i = 0; i < evaluation.totalItems(); i++ ) {

			item = evaluation.evaluationItemAt( i );
			double centError = item.getCentError();
			x1 = tickToX( item.getRecordStart() );
			x2 = tickToX( item.getRecordStop() );
			int intonationStatus = item.getIntonationStatus();

			// don't draw not-played or wrong note ------------------------------------------
			if ( item.wasPlayed() &&
				( intonationStatus != EvaluationItem.INTONATION_WRONG_NOTE ) &&
				( x1 != x2 ) ) {

				// Reaching here means the item was played, was not a wrong note and spans more
				// than one x; the bar is centred vertically on its cent error.
				y1 = centsToY( centError );
				y2 = y1;

				// Rows 0 to 3 above and below the centre take the status colour: green when
				// passed, red for other statuses, and for not-enough-data green only in rows 2 and
				// 3 with white nearer the centre. Row 4 is the blue outline, and every row runs
				// from x1+5 to x2-5.
				for ( j = 0; j < size; j++ ) {
					if ( j == size - 1 ) {
						g.setColor( Color.blue ); // top & bottom sides
					}
					else
					if ( intonationStatus == EvaluationItem.INTONATION_PITCH_PASSED ) {
						g.setColor( Color.green );
					}
					else
					if ( intonationStatus == EvaluationItem.INTONATION_NOT_ENOUGH_DATA ) {
						if ( ( j == size - 2 ) | ( j == size - 3 ) ) {
							g.setColor( Color.green );
						}
						else {
							g.setColor( Color.white );
						}
					}
					else {
						g.setColor( Color.red );
					}
					g.drawLine( x1 + size, y1 - j, x2 - size, y2 - j );
					g.drawLine( x1 + size, y1 + j, x2 - size, y2 + j );
				}

				// interior sides
				g.setColor( Color.white );
				// A white line just above and a gray line just below the bar, 5 pixels from its
				// centre.
				g.drawLine( x1 + size, y1 - size, x2 - size, y2 - size );
				g.setColor( Color.gray );
				g.drawLine( x1 + size, y1 + size, x2 - size, y2 + size );

				// ends
				g.setColor( Color.blue );
				// At offset j the vertical line spans ±j, so the blue ends narrow to a point at x1
				// and x2 and fill the 5 pixels the rows leave free.
				for ( j = 0; j < size; j++ ) {
					g.drawLine( x1 + j, y1 - j, x1 + j, y1 + j );
					g.drawLine( x2 - j, y2 - j, x2 - j, y2 + j );
				}

			} // end if

		} // end for loop

	} // end function

	//---------------------------------------------------------------------------------------------
	private void drawMeasureLines( Graphics g ) {
		if ( sequence == null ) {
			return;
		}
		g.setColor( Color.gray );
		int i;
		int x;
		int len = sequence.getTotalMeasures();
		// Full-height gray lines at each measure start, from index 2 up to one below
		// getTotalMeasures.
		for ( i = 2; i < len; i++ ) {
			x = tickToX( sequence.getMeasureTime( i ) );
			g.drawLine( x, 2, x, getHeight() - 2 );
		}
	}

	// manipulation --------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public void setTicksPerPixel( long ticks ) {
		// The scale is baked into the cached image, so it must be rebuilt.
		this.ticksPerPixel = ticks;
		invalidateBackground();
	}

	//----------------------------------------------------------------------------------------------
	public void setBenchmarkTrack( AmaSequence sequence, Track benchmark ) {
		this.sequence = sequence;
		this.benchmarkTrack = benchmark;
		invalidateBackground();
	}

	//----------------------------------------------------------------------------------------------
	public void setRecordTrack( Track recording ) {
		this.recordTrack = recording;
		invalidateBackground();
	}

	//----------------------------------------------------------------------------------------------
	public void setEvaluation( Evaluation evaluation ) {
		this.evaluation = evaluation;
		invalidateBackground();
	}

	// buffering -----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private synchronized void createBackBuffer() {

		// The old graphics context and image are released before they are replaced.
		if ( bufferGraphics != null ) {
			bufferGraphics.dispose();
		}
		if ( buffer != null ) {
			buffer.flush();
		}

		// createImage returns null while the component is not displayable, and bufferGraphics then
		// stays null.
		buffer = createImage( this.getWidth(), this.getHeight() );
		bufferGraphics = ( buffer == null ) ? null : buffer.getGraphics();
	}

	//----------------------------------------------------------------------------------------------
	public void dispose() {
		if ( bufferGraphics != null ) {
			bufferGraphics.dispose();
		}
		// validateBackground recreates both if the panel is painted again.
		bufferGraphics = null;
		if ( buffer != null ) {
			buffer.flush();
		}
		buffer = null;
	}

	//----------------------------------------------------------------------------------------------
	public void invalidateBackground() {
		this.backgroundValid = false;
		repaint();
	}

	//----------------------------------------------------------------------------------------------
	public synchronized void validateBackground() {
		if ( backgroundValid ) {
			return;
		}
		backgroundValid = false;
		createBackBuffer();
		// Without a graphics context the flag stays false, so the next paint retries.
		if ( bufferGraphics == null ) {
			return;
		}
		// The panel's own background and border go into the image first, then the grid, then
		// measure lines, with benchmark notes on top.
		super.paint( bufferGraphics );
		drawPitchGrid( bufferGraphics );
		drawMeasureLines( bufferGraphics );
		drawBenchmarkNotes( bufferGraphics );
		backgroundValid = true;
	}

	//----------------------------------------------------------------------------------------------
	public void paint( java.awt.Graphics g ) {
		validateBackground();
		if ( buffer != null ) {
			g.drawImage( buffer, 0, 0, this );
		}
		// Recorded bends are drawn only when there is no evaluation, and drawEvaluation returns at
		// once when none is set, so exactly one overlay appears. Neither overlay is cached; both
		// are redrawn on every paint.
		if ( evaluation == null ) {
			drawRecordedBends( g );
		}
		drawEvaluation( g );
	}

}
//------------------------------------------------------------------------------------------------
