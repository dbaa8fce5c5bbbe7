/*
 * Plays a MIDI sequence taken from a track command named by this command's value, moving on to the
 * next command when the player reports it has finished. The constructor looks up that track
 * command and reads the Enable and ShowFingering options, and start() loads the sequence into the
 * crew's player, applies any track flags, registers a crew listener and begins playback. The
 * listener ends the command when playback finishes, and it handles restart requests by hiding the
 * nav buttons and restarting a one-shot 500 ms timer that shows them again and resumes playing.
 * Position events from the player drive the fingering display through the benchmark track.
 */
package ipas.commands;

import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.crew.Crew;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.Timer;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiPlayer;
import drasanor.iPasToolkit.MidiUtils;

public class CmdPlaySequence extends CmdBase
{
	public static String ID = "PLAY";
	private String trackLabel; 
	private NavButton replayButton = null;
	private boolean hasEnableFlags;
	private boolean accompanimentEnabled;
	private boolean benchmarkEnabled;
	private boolean clicksEnabled;
	private CrewListener crewListener;
	private AmaSequence sequence;
	private boolean showFingering = false;
	private int lastNoteNumber = -1;
	
	/**
	 * After its 500 ms delay this shows the nav buttons again and starts the crew playing; both a
	 * replay click and a restart request use it.
	 */
	private Timer replayTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent evt) 
		{
			setNavButtonsVisible(true);
			getCrew().startPlaying();
		}
	});

//----------------------------------------------------------
    public CmdPlaySequence(CmdParameters p) 
    {
        super(p, ID);
        this.trackLabel = p.getValue();
        
        if (p.hasParam("btnReplay"))
       	{
        	this.replayButton = createNavButton ("Replay", p.getParamStr("btnReplay", null));
       	}
        
        // Flags are matched as upper-cased substrings, so "Benchmark,Clicks" turns on benchmark
        // and clicks and turns off accompaniment; with no Enable option, hasEnableFlags is false
        // and start() leaves the track states as the player has them.
        String includeStr = p.getParamStr("Enable", "").toUpperCase();
        this.hasEnableFlags = includeStr.length()>0;
        this.benchmarkEnabled = includeStr.indexOf("BENCHMARK")!=-1;
        this.accompanimentEnabled = includeStr.indexOf("ACCOMPANIMENT")!=-1;
        this.clicksEnabled = includeStr.indexOf("CLICKS")!=-1;

        this.showFingering = p.hasParam("ShowFingering");
        
        CmdMidiFile cmdMidiFile = (CmdMidiFile)getDirector().getCommand(this.trackLabel);
        // An unknown label is reported with the whole script line, and the constructor returns
        // before the sequence or listener is set.
        if (cmdMidiFile==null)
        {
        	getPerformance().dispatchError("Unknown track label:" + p.getScriptLine());
        	return;
        }
        
        this.sequence = cmdMidiFile.getSequence();
        
        createCrewListener();
        // One-shot, so each start() or restart() gives one delayed resume, not a repeating one.
        this.replayTimer.setRepeats(false);
    }

//----------------------------------------------------------
    private void createCrewListener()
    {
        this.crewListener = new CrewListener() 
        {
            public void midiPlayerActionOccurred(CrewEvent e)
            {
                int action = e.getAction();
                // Any player action resets the remembered note, so the next position event sends
                // the fingering again even if the note is the same.
                lastNoteNumber = -1;
                
                if (action == CrewEvent.MIDI_PLAYER_FINISHED)
                {
                	stop();
                	next();
                }
                
                if (action==CrewEvent.MIDI_PLAYER_RESTART_REQUEST)
                {
                	if (getCrew().getMidiPlayer().isPlaying())
                	{
                	    setNavButtonsVisible(false);
                		// restart() resets the delay when a resume is already pending, so repeated
                		// requests give a single resume 500 ms after the last one.
                		replayTimer.restart();
                	}
                }
            }

            public void midiPlayerPositionChanged(CrewEvent e) 
            {
            	updateFingering(e);
            }
        };
    }
    
    //----------------------------------------------------------
    /**
     * The Crew generates event 'midiPlayerPositionChanged' whenever it plays an event.  
     * If showFingering set, look at the Benchmark track to determine which note is playing,
     * then find the fingering (if any) and request the performance to display it.  
     */
    private void updateFingering(CrewEvent e)
    {
    	if (!isRunning()) return;
    	
        MidiPlayer player = e.getPlayer();
        long tick =  e.getPlayerTickPosition();      
        
        Track benchmark = player.getSequence().getBenchmarkTrack();
		if (benchmark!=null)
		{
			MidiEvent event = MidiUtils.findNoteOnAt(benchmark, tick);
			if (event!=null)
			{
				int noteNum = MidiUtils.getData1(event);   
				// The fingering is sent only when the note changes; for example, ticks 0 and 120
				// both on note 60 send one request.
				if (noteNum!=this.lastNoteNumber && this.showFingering)
				{
				    getPerformance().dispatchFingeringRequest(getPerformance().getInstruments().getFingering(noteNum));
				}
				this.lastNoteNumber = noteNum;
			}
		}
    }
    
    //----------------------------------------------------------
    /**
     * Called if user clicks on one of the control buttons.  
     * replayButton - restart the music after a short delay
     */
    public void processButtonClicked(ActionEvent e)
    {
    	if (e.getSource()==this.replayButton) 
    	{
    		getCrew().stopPlaying();
    		// Playing stops at once, and the timer resumes it half a second later.
    		this.replayTimer.start();
    	}
    	else
    	{
    		super.processButtonClicked(e);
    	}
    }
    
    //----------------------------------------------------------
    public void start()
    {
        if (isRunning()) return;
        getPerformance().requestAddControl(this.replayButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
        
        Crew crew = getCrew();
        MidiPlayer player = crew.getMidiPlayer();
        player.loadPlayer(this.sequence);
        
        if (this.hasEnableFlags)  
        {
            player.setTrackEnabled(AmaSequence.TRACK_ACCOMPANY,   this.accompanimentEnabled);
            player.setTrackEnabled(AmaSequence.TRACK_BENCHMARK,   this.benchmarkEnabled);
            player.setTrackEnabled(AmaSequence.TRACK_CLICK,       this.clicksEnabled);
        }

        crew.addListener(this.crewListener);
        crew.startPlaying();
        
        super.start();
    }

//----------------------------------------------------------
    public void stop()
    {
        // The timer is stopped here so that a pending resume cannot start playback again after the
        // command has ended.
        super.stop();
        this.replayTimer.stop();
        getCrew().removeListener(this.crewListener);
        getCrew().stopPlaying();
        if (this.showFingering)getPerformance().dispatchFingeringRequest(null);
        
        getPerformance().requestRemoveControl(this.replayButton);
    }
}
