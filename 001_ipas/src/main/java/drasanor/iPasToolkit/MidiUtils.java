package drasanor.iPasToolkit;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Helpers over javax.sound.midi events; every accessor answers -1 when the event's message is not
 * a ShortMessage.
 */
public class MidiUtils {

  public static int getMidiCommand(MidiEvent event) {
    // Stays -1 for meta and sysex messages, which never match a real command byte.
    int retval = -1;
    if (ShortMessage.class.isInstance( event.getMessage() )) {
      ShortMessage msg = (ShortMessage) event.getMessage();
      retval = msg.getCommand();
    }
    return retval;
  }
  /**
   * Gets a boolean that indicates whether a MIDI event is a particular command.
   * @param event javax.sound.midi.MidiEvent
   * @param shortMessageCommand int
   * @return boolean
   */
  public static boolean isMidiCommand(MidiEvent event, int shortMessageCommand) {
    // A -1 from a non-short message is rejected here, so it cannot accidentally equal a caller's
    // command value.
    int command = getMidiCommand( event );
    if (command == -1 ) return false;
    return (command == shortMessageCommand);
  }

  public static int getData1(MidiEvent event) {
    int retval = -1;
    if (ShortMessage.class.isInstance( event.getMessage() ) ) {
      ShortMessage msg = (ShortMessage) (event.getMessage());
      retval = msg.getData1();
    }
    return retval;
  }

  public static int getData2(MidiEvent event) {
    int retval = -1;
    if (ShortMessage.class.isInstance( event.getMessage() ) ) {
      ShortMessage msg = (ShortMessage) (event.getMessage());
      retval = msg.getData2();
    }
    return retval;
  }

  /**
   * isNoteOn
   *
   * @param event MidiEvent
   * @return boolean
   */
  public static boolean isNoteOn(MidiEvent event) {
    if (event == null) return false;
    // A NOTE_ON with velocity 0 is not counted here; isNoteOff claims it, so each event is at most
    // one of the two.
    return (isMidiCommand( event, ShortMessage.NOTE_ON ) && getData2( event ) > 0);
  }

  /**
   * Determines if is a note off event (or a note on event with zero velocity).
   * @param event MidiEvent
   * @return boolean
   */
  public static boolean isNoteOff(MidiEvent event) {
    if (event == null) return false;
    // Running-status files often encode releases as NOTE_ON with velocity 0, so these count as
    // note-off.
    if (isMidiCommand( event, ShortMessage.NOTE_ON ) && getData2( event ) == 0) return true;
    return (isMidiCommand( event, ShortMessage.NOTE_OFF ));
  }

  public static double pitchBendToCents(MidiEvent event) {
    if (!isMidiCommand( event, ShortMessage.PITCH_BEND )) return 0.0;
    MidiMessage msg = event.getMessage();
    byte[] data = msg.getMessage();
    // Rebuilds the 14-bit bend from LSB data[1] and MSB data[2], centred at 8192; for example LSB
    // 0, MSB 64 gives 0.
    int val = data[ 1 ] + (data[ 2 ] * 128) - 8192;

    // Scales the offset to the range -1.0 to just under 1.0 (8191/8192); the result is a fraction
    // of full bend, not cents.
    return (val / 8192.0);
  }

  public static MidiEvent findNextNoteOff(Track track, MidiEvent noteOn) {
    if (!isNoteOn( noteOn )) return null;
    // If noteOn is not in the track the index is -1 and the scan starts at index 0.
    return findNoteOffAfter( track, noteOn, midiTrackIndexOf( track, noteOn ) );
  }

  /** The first note-off after the note-on's index in the track that matches its key and channel. */
  private static MidiEvent findNoteOffAfter(Track track, MidiEvent noteOn, int noteOnIndex) {
    for (int i = (noteOnIndex + 1); i < track.size(); i++) {
      // Takes the first note-off matching the note-on's key and channel.
      MidiEvent e = track.get( i );
      if (isNoteOff( e ) && getData1( e ) == getData1( noteOn )
          && ((ShortMessage) e.getMessage()).getChannel() == ((ShortMessage) noteOn.getMessage()).getChannel()) return e;
    }
    return null;
  }

  /**
   * findNoteOnAt
   *
   * @param track Track
   * @param timestamp long
   * @return MidiEvent
   */
  public static MidiEvent findNoteOnAt(Track track, long timestamp) {
    if (track == null) return null;
    int len = track.size();
    MidiEvent event = null;
    MidiEvent lastNoteOn = null;

    for (int i = 0; i < len; i++) {
      event = track.get( i );
      // Setting i past the end ends the loop, so events at or after the timestamp are never
      // examined.
      if (event.getTick() >= timestamp) {
        i = track.size();

      }else {
        if (isNoteOn( event )) {
          // Only a note-on whose own note-off is missing or not before the timestamp is still
          // sounding there, so only such a note-on is returned.
          MidiEvent noteOff = findNoteOffAfter( track, event, i );
          if (noteOff == null || noteOff.getTick() >= timestamp) lastNoteOn = event;
        }
      }
    }
    return lastNoteOn;
  }

  public static int midiTrackIndexOf(Track track, MidiEvent event) {
    for (int i = 0; i < track.size(); i++) {
      // Uses MidiEvent.equals, which is identity unless overridden, so a copied event with the
      // same tick and message returns -1.
      if (track.get( i ).equals( event )) return i;
    }
    return -1;
  }

  public static void dumpTrack(Track track, String msg) {
    System.out.println( "Track NoteOn/Off Dump" );
    if (msg != null && msg.length() > 0) System.out.println( msg );
    System.out.println( "Index\tNote#\tMIDI#\tNoteOn\tNoteOff" );
    MidiEvent e;
    int count = 0;
    for (int i = 0; i < track.size(); i++) {
      e = track.get( i );
      if (isNoteOn( e )) {
        // Prints without a newline so the next note-off's tick completes the row; an unpaired
        // note-on runs into the following row.
        System.out.print( "" + i + "\t" + (count++) + "\t" + getData1( e ) + "\t" + e.getTick() + "\t" );
      }
      if (isNoteOff( e )) System.out.print( "" + e.getTick() + "\n" );
    }
  }

  /**
   * Converts a value in real (wall clock) time in Msec to time-ticks,
   * based upon the tempo as specified by the containing sequencer and
   * the highest resolution in ticks-per-beat as sourced from the current
   * <code>Sequencer</code>.
   * @param sequencer Sequencer
   * @param mSec long
   * @return int
   */
  public static int mSecToTicks(Sequencer sequencer, long mSec) {
    // Applies the tempo factor so the tick count follows the effective playback speed.
    float tempo       = sequencer.getTempoInBPM() * sequencer.getTempoFactor();
    int resolution    = sequencer.getSequence().getResolution();
    float divisionType = sequencer.getSequence().getDivisionType();
    return mSecToTicks( tempo, resolution, divisionType, mSec );
  }

  /**
   * Converts a value in real (wall clock) time in Msec to time-ticks,
   * based upon the given tempo, resolution in ticks-per-beat and
   * division type. Only PPQ division is converted; otherwise 0 is returned.
   * @param tempo float
   * @param resolution int
   * @param divisionType float
   * @param mSec long
   * @return int
   */
  public static int mSecToTicks(float tempo, int resolution, float divisionType, long mSec) {
    float fTicks = 0;
    if (divisionType == Sequence.PPQ) {
      // For example 120 BPM gives 0.002 beats per ms; 500 ms at resolution 480 is 1 beat, which is
      // 480 ticks.
      float beatsPerMsec = tempo / 60 / 1000;
      float ticksPerBeat = resolution;
      float beats = (mSec * beatsPerMsec);
      fTicks = (beats * ticksPerBeat);
    }
    // Truncates toward zero, so partial ticks are dropped; SMPTE divisions always yield 0.
    return new Float( fTicks ).intValue();
  }

  /**
   * Determines the min and max note values used in the given Track.
   * @param track Track
   * @return TrackExtents
   */
  public static TrackExtents getTrackExtents(Track track) {
    // Starts past the valid range so that, with no note-ons, min 128 above max 0 marks an empty
    // track.
    int minNoteNum = 128;
    int maxNoteNum = 0;
    MidiEvent e;
    for (int i = 0; i < track.size(); i++) {
      e = track.get( i );
      if (isNoteOn( e )) {
        int noteNum = getData1( e );
        minNoteNum = Math.min( noteNum, minNoteNum );
        maxNoteNum = Math.max( noteNum, maxNoteNum );
      }
    }
    return new TrackExtents(minNoteNum, maxNoteNum);
  }
}
