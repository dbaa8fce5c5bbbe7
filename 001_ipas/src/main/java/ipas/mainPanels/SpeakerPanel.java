/*
 * Shows three LED-style check boxes (solo line, accompaniment, metronome) and a vertical volume
 * slider in a bevelled panel, with a decorator-supplied title image centred above them. Box clicks
 * and slider changes go to listeners taken from the crew's MIDI player. setValues applies a
 * CmdSpeaker in one pass: selection, enabled state (which resets text colors), flashing, then
 * visibility. A 500 ms Swing timer turns flashing, enabled boxes green and yellow in turn until
 * stopAnimation halts it. When the player can use the wave sync player, mouse-click handlers
 * correct disallowed track combinations with doClick, so each correction also reaches the control
 * listener.
 */
package ipas.mainPanels;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import ipas.Constants;
import ipas.commands.CmdSpeaker;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiPlayer;

public class SpeakerPanel extends JPanel 
{
	//	____________________________________________________________________________________________
	//	Member Variables
	//	____________________________________________________________________________________________

	//  Listeners taken from the MIDI player that receive the control and volume events.
	private ActionListener controlListener = null;
	/**
	 * Stays null under the no-argument constructor, like controlListener and midiPlayer; the event
	 * handlers below dereference them without a check.
	 */
	private ChangeListener volumeListener = null;
	/**
	 * Set by flashButtons and read by flashTick on every timer tick; clearing them does not stop
	 * the timer.
	 */
	private boolean accompanimentFlashing = false;
	private boolean soloFlashing = false;
	private boolean metronomeFlashing = false;
	/**
	 * Null until the first decorate call, and paint skips the title while it is null.
	 */
	private ImageIcon titleIcon=null;

	private XYLayout mainLayout = new XYLayout();
	private JCheckBox soloLineCheckBox = new JCheckBox();
	private JCheckBox accompanimentCheckBox = new JCheckBox();
	private JCheckBox metronomeCheckBox = new JCheckBox();

	private JPanel controlsPanel = new JPanel();
	private XYLayout controlsLayout = new XYLayout();
	private JSlider volumeSlider = new JSlider();
	private JPanel spacerPanel = new JPanel();
	/**
	 * Queried by the mouse-click handlers to decide whether the combination rules apply.
	 */
	private MidiPlayer midiPlayer;
  //	____________________________________________________________________________________________
  //	Flasher
  //	____________________________________________________________________________________________
	private Timer flashTimer = new Timer( 500, new ActionListener() {
        // Runs on the Swing event thread every 500 ms while the timer runs, which is only after
        // flashButtons has started it.
        public void actionPerformed( ActionEvent evt ) {
            flashTick();
        }
    });

  //	____________________________________________________________________________________________
  //	Constructors
  //	____________________________________________________________________________________________
	public SpeakerPanel() {
		// Exceptions from building the GUI or loading the icons are printed and not rethrown, so
		// construction still completes.
		try{
			jbInit();
			loadIcons();
			}
		catch( Exception ex ){
			ex.printStackTrace();
			}
		}
    //	____________________________________________________________________________________________
    //	Constructor.
    //	____________________________________________________________________________________________
	public SpeakerPanel( Crew crew ) {
		// The GUI is built first and the player's listeners are fetched only afterwards, so
		// nothing may forward an event during jbInit.
		this();
		crew.addListener( new CrewListener() {
            public void decoratorChanged( CrewEvent e ) {
                decorate( e.getDecorator() );
            }
        });
        // From here on, the check box and slider handlers have listeners to forward to.
        midiPlayer = crew.getMidiPlayer();
		controlListener = midiPlayer.getControlListener();
		volumeListener = midiPlayer.getVolumeListener();
		}
  //	____________________________________________________________________________________________
  //	GUI intialization.
  //	____________________________________________________________________________________________
	void jbInit() throws Exception {
		this.setBackground(new Color(204, 204, 204));
		// The panel is not opaque, so its background color is never filled and the title image
		// painted in paint stays visible.
		this.setOpaque( false );
		this.setLayout(mainLayout);
		soloLineCheckBox.setFont(new Font("Dialog", 0, 10));
		soloLineCheckBox.setForeground(Color.green);
		soloLineCheckBox.setOpaque(false);
		// Each box gets a distinct action command, and that command travels in the ActionEvent
		// forwarded to the one shared control listener.
		soloLineCheckBox.setActionCommand("Benchmark");
		soloLineCheckBox.setFocusPainted( false );
		soloLineCheckBox.setText("Solo Line");
		soloLineCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				cbSoloLine_mouseClicked(e);
			}
		});
		soloLineCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbSoloLine_actionPerformed(e);
			}
		});
		accompanimentCheckBox.setFocusPainted( false );
		accompanimentCheckBox.setText("Accompaniment");
		accompanimentCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				cbAccompany_mouseClicked(e);
			}
		});
		accompanimentCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbAccompany_actionPerformed(e);
			}
		});
		accompanimentCheckBox.setFont(new java.awt.Font("Dialog", 0, 10));
		accompanimentCheckBox.setForeground(Color.green);
		accompanimentCheckBox.setOpaque(false);
		accompanimentCheckBox.setActionCommand("Accompaniment");
		metronomeCheckBox.setFont(new Font("Dialog", 0, 10));
		metronomeCheckBox.setForeground(Color.green);
		metronomeCheckBox.setOpaque(false);
		metronomeCheckBox.setActionCommand("Clicks");
		metronomeCheckBox.setFocusPainted( false );
		metronomeCheckBox.setText("Metronome");
		metronomeCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				cbMetronome_mouseClicked(e);
			}
		});
		metronomeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbMetronome_actionPerformed(e);
			}
		});
		controlsPanel.setBackground( Color.darkGray );
		controlsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		controlsPanel.setMinimumSize(new Dimension(130, 60));
		controlsPanel.setPreferredSize(new Dimension(130, 60));
		controlsPanel.setLayout(controlsLayout);
		volumeSlider.setOrientation( JSlider.VERTICAL );
		// The slider runs from 16 to 127 and starts at 64; 127 is the largest 7-bit MIDI data
		// value.
		volumeSlider.setMaximum(127);
		volumeSlider.setMinimum(16);
		volumeSlider.setValue(64);
		// The listener is added after setValue(64), so that initial value is never forwarded to
		// volumeListener, which is still null at this point.
		volumeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sliderVolume_stateChanged(e);
			}
		});

		volumeSlider.setBackground(new Color(10, 80, 161));
		volumeSlider.setOpaque(false);
		spacerPanel.setOpaque(false);
		// XY rows sit at y 0, 18 and 36 (solo, accompaniment, metronome), and a width or height of
		// -1 leaves that dimension at the component's preferred size.
		controlsPanel.add(metronomeCheckBox, new XYConstraints(4, 36, -1, -1));
		controlsPanel.add(soloLineCheckBox, new XYConstraints(4, 0, -1, -1));
		controlsPanel.add(accompanimentCheckBox, new XYConstraints(4, 18, -1, -1));
		controlsPanel.add(volumeSlider, new XYConstraints(110, 5, -1, 50));
		// The controls start at y 25, leaving a 25 px band for the title image. The spacer starts
		// where the controls end (25 + 65 = 90).
		add(spacerPanel, new XYConstraints(0, 90, 8, 8));
		add(controlsPanel, new XYConstraints(0, 25, 140, 65));
		}
   //	____________________________________________________________________________________________
   //	Decorate with a specified decorator.
   //	____________________________________________________________________________________________
	public void decorate( Decorator decorator )
	{
		// The title image and the darker shade of the scheme color both come from the decorator,
		// and repaint makes the new title show.
		titleIcon = new ImageIcon( decorator.getImage( "SpeakerTitle.png" ) );
		controlsPanel.setBackground( decorator.colorScheme.darker() );
		repaint();
	}
  //	____________________________________________________________________________________________
  //	Load the icons into the check boxes.
  //	____________________________________________________________________________________________
	private void loadIcons() {
		// The same two icons are shared by all three boxes. Disabled icons match the enabled ones,
		// so a disabled box still shows its LED state; only the gray text from updateButtonColors
		// marks it as disabled.
		ImageIcon onIcon = new ImageIcon(new StringBuffer().append(Constants.IMAGES_PATH).
											 append("redOnLed.png").toString());
		ImageIcon offIcon = new ImageIcon(new StringBuffer().append(Constants.IMAGES_PATH).
											  append("RedOffLed.png").toString());
		soloLineCheckBox.setSelectedIcon(onIcon);
		soloLineCheckBox.setDisabledSelectedIcon(onIcon);
		soloLineCheckBox.setIcon(offIcon);
		soloLineCheckBox.setDisabledIcon(offIcon);
		accompanimentCheckBox.setSelectedIcon(onIcon);
		accompanimentCheckBox.setDisabledSelectedIcon(onIcon);
		accompanimentCheckBox.setIcon(offIcon);
		accompanimentCheckBox.setDisabledIcon(offIcon);
		metronomeCheckBox.setSelectedIcon(onIcon);
		metronomeCheckBox.setDisabledSelectedIcon(onIcon);
		metronomeCheckBox.setIcon(offIcon);
		metronomeCheckBox.setDisabledIcon(offIcon);
		}
  //	____________________________________________________________________________________________
  //	Toggle the foreground of a check box between green and yellow.
  //	____________________________________________________________________________________________
	private void toggleForeground( JCheckBox item ) {
		// Compares by reference with the Color.green constant, which is only reliable because this
		// class sets only the green, yellow and gray constants. Any non-green color, gray
		// included, becomes green.
		if( item.getForeground() == Color.green )
			item.setForeground( Color.yellow );
		else
			item.setForeground( Color.green );
		}
  //	____________________________________________________________________________________________
  //	Perform a flashing tick that periodically refresh the flashing check boxes.
  //	____________________________________________________________________________________________
	private void flashTick() {
		// Disabled boxes are skipped so they keep the gray text set by updateButtonColors.
		if( soloFlashing && soloLineCheckBox.isEnabled()) toggleForeground( soloLineCheckBox );
		if( accompanimentFlashing && accompanimentCheckBox.isEnabled()) toggleForeground( accompanimentCheckBox );
		if( metronomeFlashing && metronomeCheckBox.isEnabled()) toggleForeground( metronomeCheckBox );
		}
  //	____________________________________________________________________________________________
  //	Set the selected / unselected condition of the buttons.
  //	____________________________________________________________________________________________
	public void setButtons( boolean solo, boolean accompaniment, boolean metronome ) {
		// Changing the selection in code fires no ActionEvent, so the control listener is not told
		// about these changes.
		soloLineCheckBox.setSelected( solo );
		accompanimentCheckBox.setSelected( accompaniment );
		metronomeCheckBox.setSelected( metronome );
		}
  //	____________________________________________________________________________________________
  //	Set the enabled / disabled condition of the buttons.
  //	____________________________________________________________________________________________
	public void enableButtons( boolean solo, boolean accompaniment, boolean metronome ) {
		soloLineCheckBox.setEnabled( solo );
		accompanimentCheckBox.setEnabled( accompaniment );
		metronomeCheckBox.setEnabled( metronome );
		// Resetting the colors also turns any box caught yellow mid-flash back to green or gray.
		updateButtonColors();
		}
  //	____________________________________________________________________________________________
  //	Set the visible hidden buttons.
  //	____________________________________________________________________________________________
	public void hideButtons( boolean solo, boolean accompaniment, boolean metronome ) {
		// The arguments mean "hidden", so each one is inverted before being passed to setVisible.
		soloLineCheckBox.setVisible( !solo);
		accompanimentCheckBox.setVisible( !accompaniment );
		metronomeCheckBox.setVisible( !metronome );
		}
  //	____________________________________________________________________________________________
  //	Set the button colors based on the enabled state.
  //	____________________________________________________________________________________________
	private void updateButtonColors() {
		// Overwrites any flash color: enabled boxes go green and disabled boxes go gray.
		if (soloLineCheckBox.isEnabled())
			soloLineCheckBox.setForeground(Color.green);
		else
			soloLineCheckBox.setForeground(Color.gray);
		if (accompanimentCheckBox.isEnabled())
			accompanimentCheckBox.setForeground(Color.green);
		else
			accompanimentCheckBox.setForeground(Color.gray);
		if (metronomeCheckBox.isEnabled())
			metronomeCheckBox.setForeground(Color.green);
		else
			metronomeCheckBox.setForeground(Color.gray);
		}
  //	____________________________________________________________________________________________
  //	Paint method for the component.
  //	____________________________________________________________________________________________
	public void paint( Graphics g ) {
		int xPos;
			
		// The title is centred horizontally, for example a panel 140 wide with a 100 px icon gives
		// xPos 20. An icon wider than the panel gets a negative xPos and is clipped on both sides.
		if( titleIcon != null )
        {
			xPos=(this.getWidth()-titleIcon.getIconWidth())/2;
            g.drawImage( titleIcon.getImage(), xPos,0, this );
        }
		// super.paint runs after the title is drawn, so the child controls paint over it.
		super.paint(g);
		}
  //	____________________________________________________________________________________________
  //	Set the flashing condition of the buttons.
  //	____________________________________________________________________________________________
	public void flashButtons( boolean solo, boolean accompaniment, 
		boolean metronome ) {
		soloFlashing = solo;
		accompanimentFlashing = accompaniment;
		metronomeFlashing = metronome;
		// The non-short-circuit | binds tighter than &&, so this reads as "not running and any
		// flag set". The timer is only started here, and passing all false leaves a running timer
		// ticking with nothing to toggle.
		if (!flashTimer.isRunning() && soloFlashing | accompanimentFlashing | metronomeFlashing )
			flashTimer.start();
		}
  //	____________________________________________________________________________________________
  //	Stop any animations on the speaker panel.
  //	____________________________________________________________________________________________
	public void stopAnimation() {
		// The flash flags stay as they were, so a later flashButtons call with any flag true
		// restarts flashing.
		flashTimer.stop();
		updateButtonColors();
		}
  //	____________________________________________________________________________________________
  //	Fool the slider into revalidating its layout.
  //	____________________________________________________________________________________________
	public void jSliderBugPatch() {
		// Widens the slider by one pixel and then restores the width, revalidating after each
		// change so the slider lays itself out again at an unchanged final size.
		Dimension dim = volumeSlider.getSize();
		dim.width++;
		volumeSlider.setSize(dim);
		volumeSlider.revalidate();
		dim.width--;
		volumeSlider.setSize(dim);
		volumeSlider.revalidate();
		}
  //	____________________________________________________________________________________________
  //	Set the values of the speaker panel based on command data.
  //	____________________________________________________________________________________________
	public void setValues( CmdSpeaker cmdSpeaker ) {
		// Flashing is set after enableButtons has reset the colors, so each flash starts from
		// green.
		setVisible( cmdSpeaker.isVisible() );
		setButtons( 
			cmdSpeaker.isTrackSelected( AmaSequence.TRACK_BENCHMARK ),
			cmdSpeaker.isTrackSelected( AmaSequence.TRACK_ACCOMPANY ),
			cmdSpeaker.isTrackSelected( AmaSequence.TRACK_CLICK ) );
		enableButtons(
			cmdSpeaker.isTrackEnabled( AmaSequence.TRACK_BENCHMARK ),
			cmdSpeaker.isTrackEnabled( AmaSequence.TRACK_ACCOMPANY ),
			cmdSpeaker.isTrackEnabled( AmaSequence.TRACK_CLICK ) );
		flashButtons(
			cmdSpeaker.isTrackFlashing( AmaSequence.TRACK_BENCHMARK ),
			cmdSpeaker.isTrackFlashing( AmaSequence.TRACK_ACCOMPANY ),
			cmdSpeaker.isTrackFlashing( AmaSequence.TRACK_CLICK ) );
		hideButtons(
			cmdSpeaker.isTrackHidden( AmaSequence.TRACK_BENCHMARK ),
			cmdSpeaker.isTrackHidden( AmaSequence.TRACK_ACCOMPANY ),
			cmdSpeaker.isTrackHidden( AmaSequence.TRACK_CLICK ) );
		}
  //	____________________________________________________________________________________________
  //	Call the control listener when the solo line button is activated.
  //	____________________________________________________________________________________________
	void cbSoloLine_actionPerformed(ActionEvent e) 
        {
        	// Requires controlListener from the Crew constructor, because this handler
        	// dereferences it without a null check.
        	controlListener.actionPerformed(e);
        }
  //	____________________________________________________________________________________________
  //	Call the control listener when the accompaniment button is activated.
  //	____________________________________________________________________________________________
	void cbAccompany_actionPerformed(ActionEvent e) 
        {
        	controlListener.actionPerformed(e);
        }
  //	____________________________________________________________________________________________
  //	Call the control listener when the metonome button is activated.
  //	____________________________________________________________________________________________
	void cbMetronome_actionPerformed(ActionEvent e) 
        {
        	controlListener.actionPerformed(e);
        }
  //	____________________________________________________________________________________________
  //	Call the volume listener when the volume slider is activated.
  //	____________________________________________________________________________________________
	void sliderVolume_stateChanged(ChangeEvent e) 
        {
        	// Fires on every slider value change, including each intermediate value while the user
        	// drags.
        	volumeListener.stateChanged(e);
        }
  //	____________________________________________________________________________________________
  //	*****************************************************************************************
  //	CLICK HANDLERS:
  //		In order to prevent illegal combinations of tracks being played, we need to respond to
  //		MouseClicked events (which are issued when the user physically clicks on a 
  //		checkbox) to detect when the user selects track combinations that aren't allowed and
  //		adjust the selection to make sure only legal combinations occur.
  //	*****************************************************************************************  
  //	____________________________________________________________________________________________
  //	LEGALITY PATCH FOR SOLO LINE: 
  //		Make sure only one of Accompaniment and Solo Line can be active at any time.
  //	____________________________________________________________________________________________
    void cbSoloLine_mouseClicked(MouseEvent e) 
    {
    	// Without the wave sync player the rules are skipped, and any combination passes.
    	// mouseClicked arrives after the click has changed the selection, so isSelected already
    	// shows the new state.
    	if(!midiPlayer.canUseWaveSyncPlayer())
    		return;
 
        // If solo is turned on while accompaniment is on, accompaniment is clicked off. doClick
        // fires an ActionEvent to the control listener but no mouse event, so these handlers do
        // not call each other.
        if(soloLineCheckBox.isSelected()) 
        {
	    	if(accompanimentCheckBox.isSelected()) 
	       		accompanimentCheckBox.doClick();
        }
    }
  //	____________________________________________________________________________________________
  //	LEGALITY PATCH FOR ACCOMPANIMENT: 
  //		Make sure only one of Accompaniment and Solo Line can be active at any time,
  //		and only Metronome OR Accompaniment
  //	____________________________________________________________________________________________
    void cbAccompany_mouseClicked(MouseEvent e) 
    {
    	if(!midiPlayer.canUseWaveSyncPlayer())
    		return;
    	
	 	// If accompaniment is turned on, solo and metronome are cleared. If it is turned off, both
	 	// of them are switched on. So accompaniment on gives only accompaniment, and accompaniment
	 	// off gives solo plus metronome.
	 	if(accompanimentCheckBox.isSelected()) 
	 	{
	       	if(soloLineCheckBox.isSelected() )
	    		soloLineCheckBox.doClick();
	        if(metronomeCheckBox.isSelected() )    	
       		metronomeCheckBox.doClick();
	 	}
	 	else 
	 	{
	        //	if solo line is off then turn it on
	       	if(!soloLineCheckBox.isSelected()) 
	    	    soloLineCheckBox.doClick();
	        //	If metronome isn't on, then turn it on
	       	if(!metronomeCheckBox.isSelected()) 
	    		metronomeCheckBox.doClick();
	    }
    }
  //	____________________________________________________________________________________________
  //	LEGALITY PATCH FOR METRONOME: 
  //		Make sure only Metronome OR Accompaniment can be active at any time.
  //	____________________________________________________________________________________________

    void cbMetronome_mouseClicked(MouseEvent e) 
    {
    	// Turning the metronome on while accompaniment is on clears accompaniment. Turning it off
    	// changes nothing.
    	if(!midiPlayer.canUseWaveSyncPlayer())
    		return;

        // doClick sends the change through the action listener to the player, as in the
        // handlers above.
        if(metronomeCheckBox.isSelected() && accompanimentCheckBox.isSelected()) 
  			accompanimentCheckBox.doClick();
     }

}
