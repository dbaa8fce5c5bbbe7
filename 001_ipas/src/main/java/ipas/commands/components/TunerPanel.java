/*
 * Builds a tuner screen that shows the detected pitch on a needle and a level bar, plays a
 * reference tone echoing each newly detected note, and runs a metronome click track. The
 * constructor lays out the widgets and loads saved settings; start opens a synthesizer, then a
 * sequencer wired to it, registers the pitch listener and builds the click sequence, and stop
 * undoes this and saves the settings. Pitch events from the Crew drive the needle, level bar, note
 * name and tone, while the Swing controls change tone volume, click volume, tempo and instrument.
 * One synthesizer is shared: channel 0 carries the tone and channel index 9 the clicks.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;
import ipas.crew.Decorator;
import ipas.equipment.InstrumentList;
import ipas.equipment.Instruments;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.sound.midi.Instrument;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcLongSpinButton;
import jbc.beans.JbcNeedleIndicator;
import jbc.beans.JbcProgressBar;

import drasanor.pyMusicTools.MusicInstrument;

/**
 * Also a MIDI meta event listener, registered on the sequencer in start and removed in stop, so it
 * can restart the click track when the track ends.
 */
public class TunerPanel extends JPanel implements MetaEventListener {

    /**
     * These three are status bytes without a channel; addMidiMessage passes the channel separately
     * to ShortMessage.setMessage, which combines them.
     */
    private static int programChangeStatus = 0xC0; // Program change id
    private static int noteOnStatus = 0x90;        // Note on id
    private static int noteOffStatus = 0x80;       // Note off id
    private static int clickNote = 76;             // Uses MIDI note 76, woodblock

    private Crew crew;
    private Instruments instruments;
    private CrewListener crewListener;

    private MidiChannel midiChannel;        // For reference tone
    private Synthesizer synthesizer = null; // Synthesizer for reference tone
    /**
     * Holds -1 whenever no reference note is sounding; stopReferenceTone and playPitchNote both
     * rely on that value.
     */
    private int currentNote = -1;           // Current note being played back.
    private Timer noteTimer;                // Stops playing reference tone
    private Track metronomeTrack;           // Sequencer click track
    private Sequencer sequencer;            // Sequencer for click track.
    /**
     * Solo instrument as it was when start ran, put back by stop, so a choice made in the combo
     * only lasts while the panel is running.
     */
    private MusicInstrument savedInstrument = null;
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JbcNeedleIndicator needleIndicator = new JbcNeedleIndicator();
    private BorderLayout centerLayout = new BorderLayout();
    private JPanel meterPanel = new JPanel();
    private JbcProgressBar levelBar = new JbcProgressBar();
    private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
    private Border levelBarBorder;
    private JPanel headerPanel = new JPanel();
    private JPanel headerSpacerPanel = new JPanel();
    private BorderLayout headerLayout = new BorderLayout();
    private JbcBevelText noteNameText = new JbcBevelText();
    private JbcBevelText metronomeLabel = new JbcBevelText();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel metronomePanel = new JPanel();
    private JPanel instrumentPanel = new JPanel();
    private JbcBevelText instrumentLabel = new JbcBevelText();
    private JComboBox instrumentCombo = new JComboBox();
    private JPanel referencePanel = new JPanel();
    private JCheckBox referenceToggle = new JCheckBox();
    private JPanel comboPanel = new JPanel();
    private JPanel noteDisplayPanel = new JPanel();
    private JPanel noteBox = new JPanel();
    private Border southBorder;
    private BorderLayout referenceLayout = new BorderLayout();
    private JPanel referenceVolumePanel = new JPanel();
    private JSlider referenceVolume = new JSlider();
    /**
     * Stays false while the constructor loads preferences, so the combo and metronome slider
     * listeners ignore the values being set then; becomes true just before decorate.
     */
    private boolean initialized = false;
    private JPanel noteNamePanel = new JPanel();
    private BorderLayout noteNameLayout = new BorderLayout();

    private BorderLayout noteBoxLayout = new BorderLayout();
    private Border noteBorder;
    private JLabel referenceOffLabel = new JLabel();
    private BorderLayout referenceVolumeLayout = new BorderLayout();
    private JLabel referenceLoudLabel = new JLabel();
    private JPanel referenceTogglePanel = new JPanel();
    private BorderLayout referenceToggleLayout = new BorderLayout();
    private Border referenceToggleBorder;
    private JbcBevelText referenceToneLabel = new JbcBevelText();
    private BorderLayout metronomeLayout = new BorderLayout();
    private JCheckBox metronomeToggle = new JCheckBox();
    private JPanel metronomeTogglePanel = new JPanel();
    private Border metronomeToggleBorder;
    private BorderLayout metronomeToggleLayout = new BorderLayout();
    private JPanel metronomeVolumePanel = new JPanel();
    private JSlider metronomeVolume = new JSlider();
    private BorderLayout metronomeVolumeLayout = new BorderLayout();
    private JLabel metronomeLoudLabel = new JLabel();
    private JLabel metronomeOffLabel = new JLabel();
    private Border metronomeVolumeBorder;
    private BorderLayout instrumentLayout = new BorderLayout();
    private JbcLongSpinButton tempoSpinner = new JbcLongSpinButton();
    private JLabel bpmLabel = new JLabel();
    private JPanel tempoPanel = new JPanel();
    private JPanel instrumentLabelPanel = new JPanel();
    private Border centerBorder;
    private Frame frame;

    /**
     * Both the layout and the wiring run inside one try, so any exception is printed and leaves a
     * partly built panel rather than propagating to the caller.
     */
    public TunerPanel(final Frame frame, Crew crew, Instruments equipment) {
        try {
            // jbInit runs before crew, instruments and frame are assigned; it only builds widgets
            // and attaches listeners, and those listeners do nothing harmful until initialized is
            // set.
            jbInit();
            // Save parameters
            this.crew = crew;
            instruments = equipment;
            this.frame = frame;

            // Load preferences
            loadPreferences();
            initialized = true;
            // Must follow the assignment of frame, since decorate reads the frame width.
            decorate(crew.getDecorator());

            // Load check box icons
            ImageIcon onIcon = new ImageIcon(Constants.IMAGES_PATH + "redOnLed.png");
            ImageIcon offIcon = new ImageIcon(Constants.IMAGES_PATH + "RedOffLed.png");
            referenceToggle.setIcon(offIcon);
            referenceToggle.setSelectedIcon(onIcon);
            metronomeToggle.setIcon(offIcon);
            metronomeToggle.setSelectedIcon(onIcon);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and nests every widget; only appearance and listener hookup happen here, with no MIDI
     * or crew access.
     */
    void jbInit() throws Exception {
        levelBarBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
            Color.white, Color.white, new Color(99, 99, 99), new Color(142, 142, 142)),
            BorderFactory.createEmptyBorder(0, 5, 0, 5));
        southBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
            Color.white, Color.white, new Color(99, 99, 99), new Color(142, 142, 142)),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
        noteBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
            Color.white, Color.white, new Color(99, 99, 99), new Color(142, 142, 142)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
        referenceToggleBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        metronomeToggleBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        metronomeVolumeBorder = BorderFactory.createEmptyBorder(0, 38, 0, 38);
        centerBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
        this.setLayout(mainLayout);
        this.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
        centerPanel.setLayout(centerLayout);
        needleIndicator.setRightRedLine(10);
        needleIndicator.setPreferredSize(new Dimension(512, 256));
        needleIndicator.setRightRedLineColor(Color.blue);
        needleIndicator.setLargeNeedle(true);
        needleIndicator.setMinorTickSpacing(1);
        // The needle receives the cent value from notePitchFound, so the warning lines sit at plus
        // or minus 5 and the red lines at plus or minus 10 in those units.
        needleIndicator.setRightWarningLine(5);
        needleIndicator.setLeftRedLineColor(Color.blue);
        needleIndicator.setMajorTickSpacing(5);
        needleIndicator.setRightWarningColor(Color.cyan);
        needleIndicator.setLeftRedLine(-10);
        needleIndicator.setBackground(SystemColor.control);
        needleIndicator.setLeftWarningLine(-5);
        needleIndicator.setLeftWarningColor(Color.cyan);
        this.setPreferredSize(new Dimension(600, 400));
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        centerPanel.setPreferredSize(new Dimension(10, 10));
        levelBar.setOrientation(1);
        levelBar.setPreferredSize(new Dimension(30, 150));
        levelBar.setBorder(levelBarBorder);
        levelBar.setMaximum(24575);
        meterPanel.setLayout(verticalLayout);
        verticalLayout.setAlignment(2);
        verticalLayout.setVgap(0);
        verticalLayout.setHorizontalFill(false);
        southPanel.setBorder(southBorder);
        southPanel.setPreferredSize(new Dimension(10, 80));
        southPanel.setLayout(southLayout);
        headerPanel.setLayout(headerLayout);
        headerSpacerPanel.setOpaque(false);
        headerSpacerPanel.setPreferredSize(new Dimension(40, 10));
        noteNameText.setPreferredSize(new Dimension(150, 41));
        noteNameText.setMinimumSize(new Dimension(120, 41));
        noteNameText.setText("...");
        noteNameText.setForeground(Color.green);
        noteNameText.setBackground(Color.darkGray);
        // Font style 0 is plain and 1 is bold in java.awt.Font, used the same way in the font
        // calls below.
        noteNameText.setFont(new java.awt.Font("Dialog", 0, 18));
        topPanel.setOpaque(false);
        meterPanel.setOpaque(false);
        headerPanel.setOpaque(false);
        metronomeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        metronomeLabel.setRequestFocusEnabled(false);
        metronomeLabel.setPreferredSize(new Dimension(10, 24));
        metronomeLabel.setText("Metronome");
        metronomeLabel.setFont(new java.awt.Font("Dialog", 0, 13));
        // Clicking the text label toggles the check box through doClick, which fires its action
        // listener as if the box itself were clicked.
        metronomeLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                lblMetronome_mouseClicked(e);
            }
        });
        metronomePanel.setBorder(BorderFactory.createEtchedBorder());
        metronomePanel.setMinimumSize(new Dimension(176, 53));
        metronomePanel.setPreferredSize(new Dimension(240, 72));
        metronomePanel.setLayout(metronomeLayout);
        instrumentPanel.setBorder(BorderFactory.createEtchedBorder());
        instrumentPanel.setLayout(instrumentLayout);
        instrumentLabel.setPreferredSize(new Dimension(104, 30));
        instrumentLabel.setMinimumSize(new Dimension(104, 30));
        instrumentLabel.setText("Instrument");
        instrumentLabel.setFont(new java.awt.Font("Dialog", 0, 13));
        instrumentCombo.setBackground(Color.darkGray);
        instrumentCombo.setForeground(Color.green);
        // Fires for both deselection and selection of an item; instrumentChanged reads the current
        // selection each time, so the double call only reloads the same instrument.
        instrumentCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                instrumentChanged(e);
            }
        });
        referenceToggle.setPreferredSize(new Dimension(23, 23));
        referenceToggle.setFocusPainted(false);
        referenceToggle.setFont(new java.awt.Font("Dialog", 0, 16));
        referenceToggle.setOpaque(false);
        referencePanel.setLayout(referenceLayout);
        referencePanel.setBorder(BorderFactory.createEtchedBorder());
        referencePanel.setPreferredSize(new Dimension(155, 75));
        noteDisplayPanel.setOpaque(false);
        noteDisplayPanel.setPreferredSize(new Dimension(260, 50));
        noteBox.setBorder(noteBorder);
        noteBox.setPreferredSize(new Dimension(250, 44));
        noteBox.setLayout(noteBoxLayout);
        comboPanel.setBackground(Color.gray);
        comboPanel.setOpaque(false);
        referenceVolumePanel.setOpaque(false);
        referenceVolumePanel.setPreferredSize(new Dimension(32, 32));
        referenceVolumePanel.setLayout(referenceVolumeLayout);
        // MIDI velocities and controller values top out at 127, which is why both volume sliders
        // stop there.
        referenceVolume.setMaximum(127);
        referenceVolume.setFont(new java.awt.Font("Dialog", 0, 9));
        referenceVolume.setOpaque(false);
        referenceVolume.setPreferredSize(new Dimension(100, 28));
        referenceVolume.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                referenceToneVolumeChanged(e);
            }
        });
        noteNamePanel.setBackground(Color.darkGray);
        noteNamePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        noteNamePanel.setPreferredSize(new Dimension(235, 30));
        noteNamePanel.setLayout(noteNameLayout);
        referenceOffLabel.setText(" Off ");
        referenceLoudLabel.setText(" Loud ");
        referenceTogglePanel.setBorder(referenceToggleBorder);
        referenceTogglePanel.setOpaque(false);
        referenceTogglePanel.setPreferredSize(new Dimension(142, 32));
        referenceTogglePanel.setLayout(referenceToggleLayout);
        referenceToneLabel.setHorizontalAlignment(SwingConstants.LEFT);
        referenceToneLabel.setText("Reference Tone");
        referenceToneLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        referenceToneLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                lblReferenceTone_mouseClicked(e);
            }
        });
        metronomeTogglePanel.setBorder(metronomeToggleBorder);
        metronomeTogglePanel.setOpaque(false);
        metronomeTogglePanel.setPreferredSize(new Dimension(127, 32));
        metronomeTogglePanel.setLayout(metronomeToggleLayout);
        metronomeToggle.setOpaque(false);
        // The metronome box uses an action listener, so only user clicks and doClick start or stop
        // the click track; setSelected calls elsewhere do not.
        metronomeToggle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cbMetronome_actionPerformed(e);
            }
        });
        metronomeVolumePanel.setLayout(metronomeVolumeLayout);
        metronomeVolumePanel.setPreferredSize(new Dimension(32, 32));
        metronomeVolumePanel.setBorder(metronomeVolumeBorder);
        metronomeVolumePanel.setOpaque(false);
        metronomeVolume.setMaximum(127);
        metronomeVolume.setFont(new java.awt.Font("Dialog", 0, 9));
        metronomeVolume.setOpaque(false);
        metronomeVolume.setPreferredSize(new Dimension(100, 28));
        metronomeVolume.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                metronomeVolumeChanged(e);
            }
        });
        metronomeLoudLabel.setText(" Loud ");
        metronomeOffLabel.setText(" Off ");
        tempoSpinner.setPreferredSize(new Dimension(70, 26));
        // The tempo range is 1 to 240 beats per minute; start still checks for a positive value
        // before starting the metronome.
        tempoSpinner.setMinimum(1L);
        tempoSpinner.setMaximum(240L);
        tempoSpinner.setForeground(Color.green);
        tempoSpinner.setBackground(Color.darkGray);
        tempoSpinner.setFont(new java.awt.Font("Dialog", 1, 18));
        tempoSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                onTempoChanged(e);
            }
        });
        bpmLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        bpmLabel.setText("b.p.m.");
        tempoPanel.setOpaque(false);
        instrumentLabelPanel.setOpaque(false);
        metronomeTogglePanel.add(metronomeToggle, BorderLayout.WEST);
        metronomeTogglePanel.add(metronomeLabel, BorderLayout.CENTER);
        metronomeTogglePanel.add(tempoPanel, BorderLayout.EAST);
        tempoPanel.add(tempoSpinner, null);
        tempoPanel.add(bpmLabel, null);
        metronomePanel.add(metronomeVolumePanel, BorderLayout.SOUTH);
        metronomeVolumePanel.add(metronomeOffLabel, BorderLayout.WEST);
        metronomeVolumePanel.add(metronomeVolume, BorderLayout.CENTER);
        metronomeVolumePanel.add(metronomeLoudLabel, BorderLayout.EAST);
        this.add(topPanel, BorderLayout.NORTH);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(needleIndicator, BorderLayout.CENTER);
        centerPanel.add(meterPanel, BorderLayout.EAST);
        meterPanel.add(levelBar, null);
        centerPanel.add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(headerSpacerPanel, BorderLayout.EAST);
        headerPanel.add(noteDisplayPanel, BorderLayout.CENTER);
        noteDisplayPanel.add(noteBox, null);
        noteBox.add(noteNamePanel, BorderLayout.CENTER);
        noteNamePanel.add(noteNameText, BorderLayout.CENTER);
        southPanel.add(metronomePanel, BorderLayout.EAST);
        metronomePanel.add(metronomeTogglePanel, BorderLayout.NORTH);
        southPanel.add(referencePanel, BorderLayout.WEST);
        referencePanel.add(referenceVolumePanel, BorderLayout.SOUTH);
        referenceVolumePanel.add(referenceOffLabel, BorderLayout.WEST);
        referenceVolumePanel.add(referenceVolume, BorderLayout.CENTER);
        referenceVolumePanel.add(referenceLoudLabel, BorderLayout.EAST);
        referencePanel.add(referenceTogglePanel, BorderLayout.NORTH);
        referenceTogglePanel.add(referenceToggle, BorderLayout.WEST);
        referenceTogglePanel.add(referenceToneLabel, BorderLayout.CENTER);
        southPanel.add(instrumentPanel, BorderLayout.CENTER);
        instrumentPanel.add(comboPanel, BorderLayout.CENTER);
        comboPanel.add(instrumentCombo, null);
        instrumentPanel.add(instrumentLabelPanel, BorderLayout.NORTH);
        instrumentLabelPanel.add(instrumentLabel, null);
    }

    /**
     * Picks label font size and reference panel width from the frame width: at 800 pixels the
     * labels get size 14 and the panel 155 wide, at 1024 pixels size 16 and 180 wide. The needle
     * line colours are then derived from the colour scheme, each brighter step used for a closer
     * zone.
     */
    public void decorate(Decorator deco) {

        // Set text size here
        if (frame.getWidth() < 820) {
            deco.setupStageFont(instrumentLabel, 14);
            deco.setupStageFont(referenceToneLabel, 14);
            deco.setupStageFont(metronomeLabel, 14);
            referencePanel.setPreferredSize(new Dimension(155, 75));
        }
        else {
            deco.setupStageFont(instrumentLabel, 16);
            deco.setupStageFont(referenceToneLabel, 16);
            deco.setupStageFont(metronomeLabel, 16);
            referencePanel.setPreferredSize(new Dimension(180, 75));
        }
        needleIndicator.setLeftRedLineColor(deco.colorScheme.brighter());
        needleIndicator.setRightRedLineColor(deco.colorScheme.brighter());
        needleIndicator.setLeftWarningColor(deco.colorScheme.brighter().brighter());
        needleIndicator.setRightWarningColor(deco.colorScheme.brighter().brighter());
        needleIndicator.setForeground(deco.colorScheme.brighter().brighter().brighter());
    }

    // Load the instrument list and the saved tone and metronome settings.
    private void loadPreferences() {
        // The instrument list object is itself the combo model, so the combo shows whatever that
        // list holds; selecting the solo instrument here does nothing else because initialized is
        // still false.
        InstrumentList instrumentList = instruments.getInstrumentList();
        instrumentCombo.setModel(instrumentList);
        instrumentCombo.setSelectedItem(instruments.getSoloInstrument());
        Clerk clerk = crew.getClerk();
        // Defaults apply when nothing is stored: tone and clicks off at volume 0, and a tempo of
        // 120.
        referenceVolume.setValue(clerk.getPreference("ReferenceVol", 0));
        referenceToggle.setSelected(clerk.getPreference("ReferenceOn", false));
        metronomeVolume.setValue(clerk.getPreference("MetronomeVol", 0));
        metronomeToggle.setSelected(clerk.getPreference("MetronomeOn", false));
        tempoSpinner.setValue(clerk.getPreference("MetronomeTempo", 120));
    }

    // Save the tone and metronome settings to preferences.
    private void savePreferences() {
        Clerk clerk = crew.getClerk();
        clerk.setPreference("ReferenceVol", referenceVolume.getValue());
        clerk.setPreference("ReferenceOn", referenceToggle.isSelected());
        clerk.setPreference("MetronomeVol", metronomeVolume.getValue());
        clerk.setPreference("MetronomeOn", metronomeToggle.isSelected());
        // The spinner holds a long; it is narrowed to int to match the integer preference written
        // by setTempo and read by loadPreferences.
        clerk.setPreference("MetronomeTempo", new Long(tempoSpinner.getValue()).intValue());
    }

    /**
     * Builds the two-second timer that cuts off the reference tone and subscribes to pitch events;
     * called from start, and stop removes the same listener.
     */
    private void setupListeners() {
        // Create timer but don't start it
        noteTimer = new Timer(2000, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                stopReferenceTone();
            }
        });
        crewListener = new CrewListener() {

            // Each pitch event moves the needle to its cent offset and the level bar to a smoothed
            // velocity; a note number of 0 updates the meters but plays nothing.
            public void notePitchFound(CrewEvent e) {
                needleIndicator.setValue(e.getCent());
                levelBar.setValue(crew.getAudioTech().smooth(e.getVelocity()));
                if (e.getNote() != 0)
                    playPitchNote(e); // Play back the same note harmonically correct
            }
        };
        crew.addListener(crewListener);
    }

    /**
     * getSequencer(false) returns a sequencer that is not connected to the default synthesizer, so
     * this explicit transmitter-to-receiver link is the only route for the clicks. The synthesizer
     * must therefore already be open, which start ensures by calling openSynthesizer first.
     */
    public void openSequencer() {
        try {
            sequencer = MidiSystem.getSequencer(false); // from Java Sound API
            // The clicks play through the reference tone's synthesizer, whose channels
            // setClickVolume sets.
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            sequencer.open(); // from Java Sound API
        }
        catch (Exception e) {
            // Failures are reported through the crew rather than thrown, so start carries on;
            // later code checks sequencer for null before using it.
            crew.dispatchError("Problem opening MIDI Sequencer " + e.getMessage());
        }
    }

    public void closeSequencer() {
        if (sequencer != null)
            sequencer.close();
        // Clearing the field makes onTempoChanged, meta and start skip the sequencer until it is
        // opened again.
        sequencer = null;
    }

    private void openSynthesizer() {
        try {
            synthesizer = MidiSystem.getSynthesizer(); // from Java Sound API
            // Channel 0 becomes the reference tone channel; if the synthesizer reports no
            // channels, midiChannel stays null and both loadInstrument and playPitchNote return at
            // once.
            synthesizer.open(); // must be opened to load instrument list
            MidiChannel[] midiChannels = synthesizer.getChannels();
            if (midiChannels != null) {
                if (midiChannels.length > 0)
                    midiChannel = midiChannels[0];
            }
            loadInstrument(instruments.getSoloInstrument());
        }
        catch (Exception ex) {
            crew.dispatchError("Problem opening MIDI Channels " + ex.getMessage());
        }
    }

    private void closeSynthesizer() {
        // Turn off all MIDI notes if any were on
        if (midiChannel != null)
            midiChannel.allNotesOff();
        if (synthesizer != null) // from Java Sound API
            synthesizer.close();
        synthesizer = null;
    }

    /**
     * Matches the instrument's General MIDI name against the default soundbank names, ignoring
     * case and surrounding spaces; if several match, the last one in the array is used. With no
     * channel, no soundbank or no match, the channel keeps its current program.
     */
    private void loadInstrument(MusicInstrument newInstrument) {
        if (midiChannel == null)
            return;
        Soundbank soundbank = synthesizer.getDefaultSoundbank();
        if (soundbank == null)
            return;

        // Find instrument based on standard General MIDI name
        int index = -1;
        String instrumentName = newInstrument.getGeneralMidiName().trim();
        Instrument[] soundbankInstruments = soundbank.getInstruments();
        for (int i = 0; i < soundbankInstruments.length; ++i) {
            if (soundbankInstruments[i].getName().trim().compareToIgnoreCase(instrumentName) == 0)
                index = i;
        }
        if (index == -1)
            return;
        synthesizer.loadInstrument(soundbankInstruments[index]);
        // The instrument's own patch gives the bank and program number.
        midiChannel.programChange(soundbankInstruments[index].getPatch().getBank(),
            soundbankInstruments[index].getPatch().getProgram());
    }

    /**
     * Does nothing when no note is sounding, so the timer, the volume slider and playPitchNote may
     * all call it freely; it also clears the note name display.
     */
    private void stopReferenceTone() {
        if (currentNote != -1) {
            noteTimer.stop();
            midiChannel.noteOff(currentNote);
            currentNote = -1;
            noteNameText.setText("");
        }
    }

    /**
     * Shows the name of each newly detected note and, when the tone is enabled, replaces the
     * sounding note with it at the slider volume. A repeat of the sounding note returns early,
     * which leaves both the display and the timer untouched, so a held pitch still stops after two
     * seconds.
     */
    private synchronized void playPitchNote(CrewEvent e) {

        // Ensure we have a MIDI channel and event to play
        if (midiChannel == null)
            return;
        if (e == null)
            return;

        // Play a harmonically correct note that matches the pitch input
        int noteNum = e.getNote();
        if (noteNum == currentNote)
            return;
        // With a written name the text reads, for example, "D   (Concert C)"; without one it is
        // just "Concert C".
        String name = "Concert " + e.getConcertNoteName();
        if (e.getNoteName() != null)
            name = e.getNoteName() + "   (" + name + ")";
        // The name is shown before the volume check, so the display follows the pitch even when
        // the tone is muted or off.
        noteNameText.setText(name);
        if (referenceVolume.getValue() == 0 | !referenceToggle.isSelected())
            return;
        // stopReferenceTone clears the display, so the name is written again straight after it.
        stopReferenceTone();
        noteNameText.setText(name);
        // The slider value is used directly as note-on velocity, within its 0 to 127 range.
        midiChannel.noteOn(noteNum, referenceVolume.getValue());
        noteTimer.restart();
        currentNote = noteNum;
    }

    private void onTempoChanged(ChangeEvent e) {
        // Applied only while a sequencer exists; otherwise the new tempo takes effect when
        // startMetronome or meta next reads the spinner.
        if (sequencer != null)
            sequencer.setTempoInBPM(tempoSpinner.getValue());
    }

    void instrumentChanged(ItemEvent e) {
        // Ignored during preference loading; afterwards the choice becomes the solo instrument and
        // is loaded onto the reference channel at once.
        if (initialized) {
            MusicInstrument selected = (MusicInstrument) instrumentCombo.getSelectedItem();
            instruments.setSoloInstrument(selected);
            loadInstrument(selected);
        }
    }

    /**
     * A volume of 0 silences any sounding note and unchecks the toggle, while any other value
     * checks it, so moving the slider up turns the tone on.
     */
    void referenceToneVolumeChanged(ChangeEvent e) {
        int volume = Math.min(referenceVolume.getValue(), 127);
        if (volume == 0)
            stopReferenceTone();
        referenceToggle.setSelected(volume != 0);
    }

    //--------------------------------------------------------------------------
    // Metronome/MIDI functions
    public void meta(MetaMessage event) {
        // Capture Track Completed by the Sequencer meta event type
        if (event.getType() == 47 && sequencer != null && sequencer.isOpen()) {
            sequencer.start(); // reset sequencer to restart time
            setClickVolume(metronomeVolume.getValue());
            sequencer.setTempoInBPM(tempoSpinner.getValue());
        }
    }

    // Add MIDI noteOn, noteOff, or programChange message to sequencer track
    private void addMidiMessage(int type, int chan, int num, long tick) {
        ShortMessage message = new ShortMessage();
        try {
            message.setMessage(type, chan, num, 127);
            MidiEvent event = new MidiEvent(message, tick);
            metronomeTrack.add(event);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the click volume on channel 10 (index 9), so that it is separate from
     * the volume of the note channels.
     */
    private synchronized void setClickVolume(int volume) {
        // Values above 127 are capped, so 200 becomes 127; the sliders never exceed 127 anyway.
        volume = Math.min(volume, 127);
        MidiChannel[] channels = synthesizer.getChannels();
        int clickChannel = 9; // Set channel
        // Controller 7 is the standard MIDI channel volume controller.
        channels[clickChannel].controlChange(7, volume); // Set volume
        // If reading the controller back does not give the value just sent, channel pressure is
        // set to the same value instead.
        if (channels[clickChannel].getController(7) != volume)
            channels[clickChannel].setChannelPressure(volume);
    }

    /**
     * Builds the click track and assigns the finished sequence to the sequencer.
     */
    private void buildMetronomeSequence() {
        Sequence sequence = null;
        try {
            // PPQ with a resolution of 1 means one tick per quarter note, so each tick below is
            // one beat at the sequencer tempo.
            sequence = new Sequence(Sequence.PPQ, 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Build time beat track
        metronomeTrack = sequence.createTrack();
        addMidiMessage(programChangeStatus, 9, 1, 0); // Set Instrument
        // Writes 4000 one-tick clicks, each note-on at tick i and its note-off at tick i plus 1,
        // so the track ends at tick 4000; at 120 bpm that is 2000 seconds before the end-of-track
        // event makes meta restart it.
        for (int i = 0; i < 4000; i += 1) {
            addMidiMessage(noteOnStatus, 9, clickNote, i);
            addMidiMessage(noteOffStatus, 9, clickNote, i + 1);
        }
        addMidiMessage(programChangeStatus, 9, 1, 15); // Reset Instrument

        // Set the track to created sequencer
        try {
            // Requires openSequencer to have run, since the finished sequence is handed to that
            // sequencer.
            sequencer.setSequence(sequence);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Volume and tempo are applied after start on each call, the same steps meta repeats when the
     * track ends.
     */
    private void startMetronome() {
        sequencer.start(); // Start metronome click track
        setClickVolume(metronomeVolume.getValue());
        sequencer.setTempoInBPM(tempoSpinner.getValue());
    }

    // Utility functions
    void lblReferenceTone_mouseClicked(MouseEvent e) {
        referenceToggle.doClick();
    }

    void lblMetronome_mouseClicked(MouseEvent e) {
        metronomeToggle.doClick();
    }

    /**
     * Unchecking the box stops the sequencer, which leaves the click track at its current
     * position.
     */
    void cbMetronome_actionPerformed(ActionEvent e) {
        if (metronomeToggle.isSelected())
            startMetronome();
        else
            sequencer.stop();
    }

    /**
     * After initialization, a volume of 0 stops the clicks and unchecks the box; any other value
     * starts the metronome if it is not running, or just updates the click volume if it is.
     */
    void metronomeVolumeChanged(ChangeEvent e) {
        if (!initialized)
            return;
        int volume = metronomeVolume.getValue();
        if (volume == 0)
            sequencer.stop();
        else {
            if (!sequencer.isRunning())
                startMetronome();
            else
                setClickVolume(metronomeVolume.getValue());
        }
        metronomeToggle.setSelected(volume != 0);
    }

    //--------------------------------------------------------------------------
    // Exposed properties
    public void setTempo(int tempo) {
        // Changing the spinner value fires onTempoChanged, so a running sequencer picks up the new
        // tempo at once.
        tempoSpinner.setValue(tempo);
    }

    public void showMetronome(boolean visible) {
        metronomePanel.setVisible(visible);
    }

    /**
     * Order matters: the synthesizer opens before the sequencer so the click route can be wired,
     * and the click sequence is built after the sequencer exists. The pitch detector starts only
     * after the listener is registered, and the metronome starts only when the box is checked and
     * a sequencer is present.
     */
    public void start() {
        savedInstrument = instruments.getSoloInstrument();
        openSynthesizer();
        openSequencer();
        setupListeners();
        buildMetronomeSequence();
        if (sequencer != null)
            sequencer.addMetaEventListener(this);
        crew.getPitchDetector().start();
        if (sequencer != null && metronomeToggle.isSelected() && tempoSpinner.getValue() > 0)
            startMetronome();
    }

    /**
     * Unsubscribes from pitch events and meta events before closing the synthesizer and sequencer,
     * so no listener call reaches a closed device. Settings are then saved and the solo instrument
     * recorded by start is put back.
     */
    public void stop() {
        crew.removeListener(crewListener);
        if (sequencer != null)
            sequencer.removeMetaEventListener(this);
        crew.stopAnalyzers();
        closeSynthesizer();
        closeSequencer();
        savePreferences();
        if (savedInstrument != null)
            instruments.setSoloInstrument(savedInstrument);
    }
}
