package drasanor.iPasToolkit;

import java.io.File;
import java.util.Hashtable;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import drasanor.pyMusicTools.MusicConstants;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

/**
 * A version of a Sequence object that contains extra information about the MIDI music
 * for the part tracking algorithm. This class also contains converter methods from MIDI
 * to IPAS specific concepts.
 */
public class AmaSequence {
    /**
     * Track categories returned by getTrackType.
     */
    public static int
            TRACK_CONDUCTOR=0,
            TRACK_BENCHMARK=1,
            TRACK_ACCOMPANY=2,
            TRACK_CLICK=3,
            TRACK_UNUSED_SOLO=4;

    /**
     * How track names are found. NO_LAYOUT and PROGRAM_LAYOUT both name tracks from their program
     * changes. They differ only in that PROGRAM_LAYOUT also looks for a click track by its
     * program.
     */
    public static int
            NO_LAYOUT = 0,
            PROGRAM_LAYOUT = 1,
            LABEL_LAYOUT = 2,
            PROGRAM2_LAYOUT = 3;  //like PROGRAM_LAYOUT, with additional brass band track names

    private int layoutMode = NO_LAYOUT;

    /**
     * Programs in the numbering that readTrackPrograms stores, which is the program change data
     * byte plus one. They are compared against those stored values, not against raw MIDI data
     * bytes.
     */
    private static int clickProgram = 0x74;
    private static int clarinetProgram = 0x48;
    private static int tromboneProgram = 0x3A;
    private static int hornProgram =  0x3D;
    private static int tubaProgram =  0x3B;

    private MidiPlayer player;
    private Sequence sequence;
    private String[] trackNames;
    private int[] trackPrograms;
    /**
     * Millis per beat and tempo stay 0 until a tempo meta-message is read.
     */
    private long millisPerBeat = 0;
    private int tempo = 0;
    /**
     * -1 means no benchmark track has been set.
     */
    private int benchmarkTrack = -1;
    /**
     * -1 means no click track was found. getTrackType and getInstrumentNames both depend on this
     * value.
     */
    private int clickTrack = -1;
    private float tempoFactor = 1;
    /**
     * Stays 0 when the conductor track has no key signature in the -7..7 range.
     */
    private int keySig = 0;
    private long creationDate = System.currentTimeMillis();
    private long tickLength = 0;
    private String waveSyncFile = null;

    private MeasureList measures = new MeasureList();

    /**
     * Create a new AmaSequence from a file. This constructor takes care of reading in
     * the track names. Depending on the layout, the track names are either read from
     * the track labels or derived from the program changes of the tracks.
     *
     * @param player    The MidiPlayer that this file is associated with.
     * @param fileName  The name of the file to open
     * @param layoutMode One of NO_LAYOUT, PROGRAM_LAYOUT, LABEL_LAYOUT or PROGRAM2_LAYOUT.
     * @throws Exception If there was a problem reading the file
     */
    public AmaSequence(MidiPlayer player, String fileName, int layoutMode) throws Exception {
        this.layoutMode = layoutMode;
        this.player = player;
        sequence = loadSequence(fileName);
        waveSyncFile = findWaveSyncFile(fileName);
        // Must be read before the layout is initialised, because readTimeSignatures closes the
        // measure list at getTickLength().
        tickLength = sequence.getTickLength();
        if (layoutMode == LABEL_LAYOUT)
            initLabelLayout();
        else if (layoutMode == PROGRAM2_LAYOUT)
            initProgram2Layout();
        else
            initDefaultLayout();

        float ticksPerDiv;
        // Only pulses-per-quarter timing is supported. The check runs after the layout has been
        // read, so an SMPTE file is fully parsed and then rejected.
        if ((ticksPerDiv = sequence.getDivisionType()) != sequence.PPQ)
            throw new Exception("SMPTE time codes in MIDI file not implemented.");
        // Runs last because it needs the track programs or names filled in by the layout step.
        clickTrack = findClickTrack();
    }

    /**
     * Create a new instance of an AmaSequence from an existing Sequence object. This
     * constructor does not initialize most of the internal data of this object,
     * and should be used with extreme care.
     *
     * @param player   The MidiPlayer that this file is associated with.
     * @param sequence The sequence file to associate with this object.
     */
    public AmaSequence(MidiPlayer player, Sequence sequence) {
        // This constructor leaves track names, programs, tempo, key signature and measures unread.
        this.sequence = sequence;
        this.player = player;
        tickLength = sequence.getTickLength();
        // layoutMode keeps its NO_LAYOUT default here, so findClickTrack returns -1 without
        // touching the unread program and name arrays.
        clickTrack = findClickTrack();
    }

    /**
     * Reads the MIDI file. When MidiFileEncryptor reports it as encrypted, it is first decrypted
     * to temp.mid in the working directory, and that copy is removed when the JVM exits. Returns
     * null when the file is not valid or reading fails; the stack trace is printed and nothing is
     * thrown.
     */
    private Sequence loadSequence(String fileName) {
        try { //open and read the midi file
            boolean isDeleteOnExit = false;

            if (MidiFileEncryptor.isEncrypted(fileName)) {
                MidiFileEncryptor.decrypt(fileName, "temp.mid");
                fileName = "temp.mid";
                isDeleteOnExit = true;
            }

            if (FileUtils.isValid(fileName) == false)
                return null;
            File file = new File(fileName);
            if (isDeleteOnExit)
                file.deleteOnExit();
            return MidiSystem.getSequence(file);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the name of a file with the same base name and the wvs suffix. That name is returned
     * only if the file exists, otherwise null.
     */
    private String findWaveSyncFile(String fileName) { //see if there is a wave sync file
        String s = FileUtils.removeSuffix(fileName);
        s = FileUtils.appendSuffix(s, "wvs");
        if ((new File(s)).exists())
            return s;
        return null;
    }

    /**
     * Track names come from the track-name meta-messages, but programs are still read as in the
     * other layouts.
     */
    private void initLabelLayout() {
        readTrackPrograms(); //read in program changes
        readTrackNamesFromLabels(); //read in track labels
        readTimeSignatures(); //read in meta-messages
        readTempo();
        readKeySignature();
    }

    private void initDefaultLayout() {
       readTrackPrograms(); //read in program changes
       assignDefaultTrackNames();
       readTimeSignatures(); //read in meta-messages
       readTempo();
       readKeySignature();
    }

    private void initProgram2Layout() {
        readTrackPrograms(); //read in program changes
        assignProgram2TrackNames();
        readTimeSignatures(); //read in meta-messages
        readTempo();
        readKeySignature();
    }

    /**
     * Names tracks by their first program. The nth clarinet track gets the nth clarinet name, and
     * any further ones reuse the last name. Four clarinet tracks give Bb Clarinet, Eb Alto
     * Clarinet, Bb Bass Clarinet, Bb Bass Clarinet. Trombone tracks follow the same rule with
     * names2. Other programs take their General MIDI name from the player.
     */
    private void assignDefaultTrackNames() {
        String names[] = {"Bb Clarinet", "Eb Alto Clarinet", "Bb Bass Clarinet"};
        String names2[] = {"Trombone", "Baritone BC", "Bb Baritone TC"};
        int clarinW=0, clarinE=0;
        trackNames = new String[trackPrograms.length];
        for (int i=0; i<trackPrograms.length; i++) {
            int track = trackPrograms[i];
            if (track == clarinetProgram) {
                trackNames[i] = names[Math.min(clarinW++, names.length-1)];
            }
            else if (track == tromboneProgram) {
                trackNames[i] = names2[Math.min(clarinE++, names2.length-1)];
            }
            else if (track == 0) {
                trackNames[i] = null;
            }
            else {
                trackNames[i] = player.getGeneralMidiName(track);
            }
        }
    }

    /**
     * Same scheme as assignDefaultTrackNames, with horn and tuba groups and brass band variants
     * added. Two horn tracks, for example, give French Horn and then Eb Horn (Brass Band).
     */
    private void assignProgram2TrackNames() {
        String names[] = {"Bb Clarinet", "Eb Alto Clarinet", "Bb Bass Clarinet"};
        String names2[] = {"Trombone", "Trombone TC (Brass Band)", "Baritone BC", "Bb Baritone TC"};
        String names3[] = {"French Horn", "Eb Horn (Brass Band)"};
        String names4[] = {"Tuba", "Eb Tuba (Brass Band)", "Bb Tuba TC (Brass Band)"};
        int clarinW=0, tromboneE=0, hornR=0, tubaT=0;
        trackNames = new String[trackPrograms.length];
        for (int i=0; i<trackPrograms.length; i++) {
            int track = trackPrograms[i];
            if (track == clarinetProgram) {
                trackNames[i] = names[Math.min(clarinW++, names.length-1)];
            }
            else if (track == tromboneProgram) {
                trackNames[i] = names2[Math.min(tromboneE++, names2.length-1)];
            }
            else if (track == hornProgram) {
                trackNames[i] = names3[Math.min(hornR++, names3.length-1)];
            }
            else if (track == tubaProgram) {
                trackNames[i] = names4[Math.min(tubaT++, names4.length-1)];
            }
            else if (track == 0) {
                trackNames[i] = null;
            }
            else {
                trackNames[i] = player.getGeneralMidiName(track);
            }
        }
    }

    /**
     * Returns the index of the first click track, or -1. The program layouts match the click
     * program. The label layout matches names starting with CLICK in any case. NO_LAYOUT never
     * finds one, even though its names are read the same way as PROGRAM_LAYOUT.
     */
    private int findClickTrack() {
        if (layoutMode == PROGRAM_LAYOUT) {
            for (int i=0; i<trackPrograms.length; i++)
                if (trackPrograms[i] == clickProgram)
                    return i;
        }
        if (layoutMode == PROGRAM2_LAYOUT) {
            for (int i=0; i<trackPrograms.length; i++)
                if (trackPrograms[i] == clickProgram)
                    return i;
        }
        if (layoutMode == LABEL_LAYOUT) {
            for (int i=0; i<trackNames.length; i++)
                if (trackNames[i] != null && trackNames[i].toUpperCase().startsWith("CLICK"))
                    return i;
        }
        return -1;
    }

    /**
     * Records the first program change found in each track, stored as the data byte plus one so
     * that 0 means none. getCommand drops the channel, so a program change on any channel counts.
     */
    private void readTrackPrograms() {
        Track tracks[] = sequence.getTracks();
        trackPrograms = new int[tracks.length];

        for (int tr=0; tr<tracks.length; tr++) {
            Track track = tracks[tr];
            for (int i=0; i<track.size(); i++) {
                MidiEvent event = track.get(i);
                MidiMessage message = event.getMessage();
                if (ShortMessage.class.isInstance(message)) {
                    if (trackPrograms[tr] == 0)
                        if (((ShortMessage)message).getCommand() == 0xC0) {
                            trackPrograms[tr] = ((ShortMessage)message).getData1() + 1; //+1 means 0 is considered as N/A
                            // Ends the scan of this track after its first program change.
                            i = track.size();
                        }
                }
            }
        }
    }

    /**
     * Extract all of the special "amamidi" accidental symbols from the specified Track.
     * If there is no such data, the returned Hashtable will be empty. Note that all of
     * the keys in the returned Hashtable map to a Long object specifying the tick the
     * specified accidental falls on. All of the values in the returned Hashtable map
     * to IPAS Integer objects (whose values are specified by the MusicConstants interface)
     * that represent the accidental found.
     *
     * @param track The Track to extract the data from.
     * @return A Hashtable whose keys are Long objects and whose values are Integer objects.
     * If no data can be found, the hashtable will be empty.
     */
    public Hashtable extractAccidentalInfo(Track track) {
        Hashtable accidentalInfo = new Hashtable();

        for (int i=0; i<track.size(); i++) {
            MidiEvent event = track.get(i);
            MidiMessage message = event.getMessage();
            if (MetaMessage.class.isInstance(message)) {
                // Lyric meta-messages (type 0x05) carry the accidental marks.
                if (((MetaMessage)message).getType() == 0x05) {
                    byte ti[] = ((MetaMessage)message).getData();
                    String str = new String(ti);
                    // Pads one- and two-character texts to three characters so they match the
                    // padded forms below. For example, "b" becomes "b  ". Longer texts match
                    // nothing.
                    if (str.length() == 1)
                        str = str + " ";
                    if (str.length() == 2)
                        str = str + " ";
                    Integer value = null;
                    // The h-prefixed and h-suffixed forms map to the same bias as the plain mark.
                    // Case is ignored, and "m" counts as a sharp.
                    if (str.equalsIgnoreCase("b  "))
                        value = new Integer(MusicConstants.BIAS_FLAT);
                    else if (str.equalsIgnoreCase("#  ") | str.equalsIgnoreCase("m  "))
                        value = new Integer(MusicConstants.BIAS_SHARP);
                    else if (str.equalsIgnoreCase("n  "))
                        value = new Integer(MusicConstants.BIAS_NEUTRAL);
                    else if (str.equalsIgnoreCase("hb "))
                        value = new Integer(MusicConstants.BIAS_FLAT);
                    else if (str.equalsIgnoreCase("h# ") | str.equalsIgnoreCase("hm "))
                        value = new Integer(MusicConstants.BIAS_SHARP);
                    else if (str.equalsIgnoreCase("hn "))
                        value = new Integer(MusicConstants.BIAS_NEUTRAL);
                    else if (str.equalsIgnoreCase("bh "))
                        value = new Integer(MusicConstants.BIAS_FLAT);
                    else if (str.equalsIgnoreCase("#h ") | str.equalsIgnoreCase("mh "))
                        value = new Integer(MusicConstants.BIAS_SHARP);
                    else if (str.equalsIgnoreCase("nh "))
                        value = new Integer(MusicConstants.BIAS_NEUTRAL);

                    // Lyrics that are not accidental marks add nothing. A later mark at the same
                    // tick replaces an earlier one.
                    if (value != null)
                        accidentalInfo.put(new Long(event.getTick()), value);
                }
            }
        }

        return accidentalInfo;
    }

    /**
     * Extract all of the special "amamidi" hidden symbols from the specified Track.
     * If there is no such data, the returned Hashtable will be empty. Note that all of
     * the keys in the returned Hashtable map to a Long object specifying the tick the
     * specified hidden note falls on. All of the values in the returned Hashtable map
     * to Boolean objects represent the existence hidden note.
     *
     * @param track The Track to extract the data from.
     * @return A Hashtable whose keys are Long objects and whose values are Boolean objects.
     * If no data can be found, the hashtable will be empty.
     */
    public Hashtable extractHiddenInfo(Track track) {
        // Every lyric event gets an entry, set to false when it is not a hidden mark, so a false
        // value still means a lyric exists at that tick. Only the h-prefixed forms and a lone "h"
        // count as hidden. Suffix forms such as "bh" map to false here.
        Hashtable accidentalInfo = new Hashtable();

        for (int i=0; i<track.size(); i++) {
            MidiEvent event = track.get(i);
            MidiMessage message = event.getMessage();
            if (MetaMessage.class.isInstance(message)) {
                if (((MetaMessage)message).getType() == 0x05) {
                    byte ti[] = ((MetaMessage)message).getData();
                    String str = new String(ti);
                    if (str.length() == 1)
                        str = str + " ";
                    if (str.length() == 2)
                        str = str + " ";
                    Boolean value = null;
                    if (str.equalsIgnoreCase("hb "))
                        value = new Boolean(true);
                    else if (str.equalsIgnoreCase("h# ") | str.equalsIgnoreCase("hm "))
                        value = new Boolean(true);
                    else if (str.equalsIgnoreCase("hn "))
                        value = new Boolean(true);
                    else if (str.equalsIgnoreCase("h  "))
                        value = new Boolean(true);
                    else
                        value = new Boolean(false);

                    accidentalInfo.put(new Long(event.getTick()), value);
                }
            }
        }

        return accidentalInfo;
    }

    /**
     * Extract all of the special "amamidi" accidental symbols from the specified Track.
     *
     * @param trackNum The track number to extract the special info from.
     * @return A Hashtable mapping ticks (Long) to accidentals (Integer), or null if the
     * track number is out of range.
     */
    public Hashtable extractAccidentalInfo(int trackNum) {
        Track[] tracks = sequence.getTracks();

        if (trackNum<0 | trackNum>=tracks.length)
            return null;
        return extractAccidentalInfo(tracks[trackNum]);
    }

    /**
     * Takes the first track-name meta-message (type 0x03) of each track, upper-cased and trimmed.
     * Tracks without one keep a null name.
     */
    private void readTrackNamesFromLabels() {
        Track tracks[] = sequence.getTracks();
        trackNames = new String[tracks.length];
        for (int tr=0; tr<tracks.length; tr++) {
            Track track = tracks[tr];
            for (int i=0; i<track.size(); i++) {
                MidiEvent event = track.get(i);
                MidiMessage message = event.getMessage();
                if (MetaMessage.class.isInstance(message)) {
                    if (((MetaMessage)message).getType() == 0x03) {
                        byte ti[] = ((MetaMessage)message).getData();
                        trackNames[tr] = new String(ti).toUpperCase().trim();
                        i = track.size();
                    }
                }
            }
        }
    }

    /**
     * Builds the measure list from the time-signature meta-messages (type 0x58) in track 0 only.
     * Each signature is appended with timeSigChange true, and addTimeSig fills in the measures
     * between signatures.
     */
    private void readTimeSignatures() {
        Track track = getTracks()[0];
        MidiEvent event = null;
        MidiMessage message = null;

        Measure previous = null;
        for (int i=0; i<track.size(); i++) {
            event = track.get(i);
            message = event.getMessage();
            if (MetaMessage.class.isInstance(message)) {
                int type = ((MetaMessage)message).getType();
                if (type == 0x58) {        //if it is a time signature change
                    byte ti[] = ((MetaMessage)message).getData();
                    int time = ti[0];
                    int beat = ti[1];
                    // The denominator is stored as a power of two. A data byte of 3 gives 2^3 = 8,
                    // so 6/8 arrives as 6 and 3.
                    beat = new Double(Math.pow(2,beat)).intValue();
                    previous = new Measure(time, beat, event.getTick(), sequence.getResolution());
                    measures.addTimeSig(previous, true, sequence.getResolution());
                }
            }
        }

        // A copy of the last signature placed at the sequence end tick makes addTimeSig fill
        // measures up to the end. This closing entry is marked as no change and is itself counted
        // by getTotalMeasures. With no signature at all the list stays empty and the getters
        // report 4/4.
        if (previous != null) {
            previous = new Measure(previous, sequence.getResolution());
            previous.time = getTickLength();
            measures.addTimeSig(previous, false, sequence.getResolution()); //add last time sig
        }
    }

    /**
     * Uses only the first key-signature meta-message (type 0x59) in track 0.
     */
    private void readKeySignature() {
        Track track = getTracks()[0];
        for (int i=0; i<track.size(); i++) {
            MidiEvent event = track.get(i);
            MidiMessage message = event.getMessage();
            if (MetaMessage.class.isInstance(message)) {
                int type = ((MetaMessage)message).getType();
                byte ti[] = ((MetaMessage)message).getData();
                if (type == 0x59) {        //if it is a key signature change
                    // The data byte counts sharps as positive and flats as negative. Negating it
                    // makes flats positive here, so 2 means two flats, which maps to KEY_Bb. The
                    // second data byte is not read, so minor keys map to the key with the same
                    // number of sharps or flats.
                    int sf = -ti[0];

                    if (sf == 0) keySig = MusicConstants.KEY_C;
                    if (sf == 1) keySig = MusicConstants.KEY_F;
                    if (sf == 2) keySig = MusicConstants.KEY_Bb;
                    if (sf == 3) keySig = MusicConstants.KEY_Eb;
                    if (sf == 4) keySig = MusicConstants.KEY_Ab;
                    if (sf == 5) keySig = MusicConstants.KEY_Db;
                    if (sf == 6) keySig = MusicConstants.KEY_Gb;
                    if (sf == 7) keySig = MusicConstants.KEY_Cb;
                    if (sf == -1) keySig = MusicConstants.KEY_G;
                    if (sf == -2) keySig = MusicConstants.KEY_D;
                    if (sf == -3) keySig = MusicConstants.KEY_A;
                    if (sf == -4) keySig = MusicConstants.KEY_E;
                    if (sf == -5) keySig = MusicConstants.KEY_B;
                    if (sf == -6) keySig = MusicConstants.KEY_FSharp;
                    if (sf == -7) keySig = MusicConstants.KEY_CSharp;

                    i = track.size();
                }
            }
        }
    }

    /**
     * Every tempo meta-message (type 0x51) in track 0 is read, so the last one wins. Its data is
     * microseconds per quarter note. For example, 500000 gives millisPerBeat 500 and a tempo of
     * 60000/500 = 120.
     */
    private void readTempo() {
        Track track = getTracks()[0];
        for (int i=0; i<track.size(); i++) {
            MidiEvent event = track.get(i);
            MidiMessage message = event.getMessage();
            if (MetaMessage.class.isInstance(message)) {
                int type = ((MetaMessage)message).getType();
                byte ti[] = ((MetaMessage)message).getData();

                if (type == 0x51) {        //if it is a tempo change
                    millisPerBeat = Utils.byteArrayToLongValue(ti)/1000;
                    tempo = new Long(60000/millisPerBeat).intValue();
                }
            }
        }
    }

    /**
     * Determine the duration of the smallest note in the specified MIDI track.
     * The precision of the returned value is determined by the resolution of the
     * loaded MIDI files.
     *
     * @param track The Track to determine the duration of the smallest note.
     * @return The length of the smallest note in the specified track. If the
     * return value is zero or less than zero, then no notes were found (i.e.,
     * the track was empty).
     */
    public int findSmallestNoteDuration(Track track) {
        long smallTick = Long.MAX_VALUE;

        for (int i=0, n=track.size(); i<n; i++) {
            MidiEvent e = track.get(i);
            if (MidiUtils.isNoteOn(e)) {
                MidiUtils.getData1(e);
                long startTick = e.getTick();
                e = MidiUtils.findNextNoteOff(track, e);
                long tick = e.getTick() - startTick;
                // Negative spans are skipped.
                if (tick<smallTick && tick>=0)
                    smallTick = tick;
            }
        }

        // With no notes, Long.MAX_VALUE truncates to the int -1, which is why a result of zero or
        // less means no notes.
        return new Long(smallTick).intValue();
    }

    /**
     * Determine the duration of the smallest note in the specified MIDI track.
     * The precision of the returned value is determined by the resolution of the
     * loaded MIDI files.
     *
     * @param trackNum The Track to determine the duration of the smallest note.
     * @return The length of the smallest note in the specified track. If the
     * return value is zero or less than zero, then no notes were found (i.e.,
     * the track was empty), or the track number is out of range.
     */
    public int findSmallestNoteDuration(int trackNum) {
        Track[] tracks = sequence.getTracks();

        if (trackNum<0 | trackNum>=tracks.length)
            return -1;
        return findSmallestNoteDuration(tracks[trackNum]);
    }

    /*********************************************************************************************
     * Various utility methods follow.
     *********************************************************************************************/

    /**
     * Returns the number of tracks in this object.
     *
     * @return The number of tracks in this object.
     */
    public int getNumTracks() {
        return getTracks().length;
    }

    /**
     * Returns a reference to the tracks in this object.
     *
     * @return The tracks in this object. If there are no tracks in this object, a
     * Track array of zero length is returned.
     */
    public Track[] getTracks() {
        return sequence.getTracks();
    }

    /**
     * Returns the track name for the specified index.
     */
    public String getTrackName(int index) {
        return trackNames[index];
    }

    /**
     * Returns the track number for the specified track name.
     *
     * @param trackName The name of the track to retrieve.
     * @return The track's number, or -1 if the track name was not found.
     */
    public int getTrackNum(String trackName) {
        trackName = trackName.toUpperCase().trim();

        // Starts at 1 so the conductor track 0 is never matched. The argument is trimmed and
        // compared ignoring case, and it must not be null.
        for (int i=1; i<trackNames.length; i++)
            if (trackNames[i] != null)
                if (trackName.compareToIgnoreCase(trackNames[i]) == 0)
                    return i;

        return -1;
    }

    /**
     * Returns the name of the track to use as the benchmark to listen for errors from the
     * user's performance. The benchmark track is set via the setBenchmark method.
     *
     * @return The name of the benchmark track, or null if no benchmark track is set.
     * @see #setBenchmark(int)
     */
    public String getBenchmarkTrackName() {
        if (benchmarkTrack == -1)
            return null;
        return trackNames[benchmarkTrack];
    }

    /**
     * Returns the benchmark track in this AmaSequence.
     *
     * @return The benchmark track in this AmaSequence, or null if none is set.
     */
    public Track getBenchmarkTrack() {
        if (benchmarkTrack == -1)
            return null;
        return getTracks()[benchmarkTrack];
    }

    /**
     * Returns the tempo, in beats per minute, for this piece.
     *
     * @return The tempo, in beats per minute, for this piece.
     */
    public int getTempo() {
        return tempo;
    }

    /**
     * Sets the scaling factor for the tempo and passes it on to the MIDI player.
     * The effect of this value depends on the MIDI player implementation.
     *
     * @param tempoFactor The value to multiple the tempo by in order to correctly
     * scale the tempo.
     * @see #getTempoFactor()
     */
    public void setTempoFactor(float tempoFactor) {
        this.tempoFactor = tempoFactor;
        player.setTempoFactor(tempoFactor);
    }

    /**
     * Gets the factor used by the MIDI player to change the tempo.
     *
     * @return The tempo factor used to scale the tempo.
     * @see #setTempoFactor(float)
     */
    public float getTempoFactor() {
        return tempoFactor;
    }

    /**
     * Create a new Track instance and add it to the underlying Sequence instance. The side effect here is that
     * the number of tracks of both objects (this one and the Sequence one) are related.
     *
     * @return The track that is created by this call.
     */
    public Track createNewTrack() {
        return sequence.createTrack();
    }

    /**
     * Return the name of the wavesynch file associated with this Sequence.
     * If there isn't one, return null.
     */
     public String getWaveSyncFile() {
         return waveSyncFile;
     }

    /*********************************************************************************************
     * Managing the underlying sequence file follows.
     *********************************************************************************************/

    /**
     * Create an empty AmaSequence that is consistent with the underlying Sequence. The new
     * Sequence will have the same value as the results of the underlying Sequence's
     * getDivisionType() and getResolution() methods. Also, no tracks will be in the
     * new Sequence.
     *
     * @return A new AmaSequence created by the player from an empty Sequence with the same
     * properties as this underlying Sequence, or null if an error occurred.
     * @see javax.sound.midi.Sequence#createTrack()
     */
    public AmaSequence createEmptySequence() {
        try {
            Sequence s = new Sequence(sequence.getDivisionType(), sequence.getResolution());
            return player.createAmaSequence(s);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Sequence instance that this object is based on.
     *
     * @return The Sequence instance this object is based on.
     */
    public Sequence getSequence() {
        return sequence;
    }

    /**
     * Returns the tick count of the end of the sequence.
     *
     * @return The tick count of the end of the sequence.
     */
    public long getTickLength() {
        return tickLength;
    }

    /*********************************************************************************************
     * Converter methods that allow the Sequence object to be viewed in a musically relevant context.
     * For example, there is no way to ask an object how many time signature changes there are in this
     * piece. These methods allow for that with the help of some utility classes.
     *********************************************************************************************/

    public String[] getInstrumentNames() {
        // Returns the names of tracks 1 up to the one before the click track. With click track 5
        // the list holds tracks 1 to 4. With no click track (-1) the list is empty.
        int gg = clickTrack-1;
        if (gg < 0)
            return new String[0];
        String[] list = new String[gg];
        for (int i=1; i<=gg; i++)
            list[i-1] = trackNames[i];
        return list;
    }

    /**
     * Set the benchmark track to the Track specified by the benchmark parameter. The specified
     * track number must less than the result of a Sequence.getNumberOfTracks() call.
     *
     * @param benchmark The new Track to set as the benchmark track. A value of -1 means
     * there is no benchmark track.
     */
    public void setBenchmark(int benchmark) {
        benchmarkTrack = benchmark;
    }

    /**
     * Determines the type of the specified track. Track 0 is the conductor track. Otherwise the
     * track is compared against the benchmark track and the click track; tracks before the click
     * track are unused solo tracks, and the remaining tracks are accompaniment.
     *
     * @param trackNum The Track number to determine the type of.
     * @return One of TRACK_CONDUCTOR, TRACK_BENCHMARK, TRACK_CLICK, TRACK_UNUSED_SOLO or
     * TRACK_ACCOMPANY.
     */
    public int getTrackType(int trackNum) {
        // Order matters here. Track 0 is always the conductor, even if it is set as the benchmark,
        // and the benchmark outranks the click track. With no click track (-1) no index is below
        // it, so every other track is accompaniment.
        if (trackNum == 0)
            return TRACK_CONDUCTOR;
        else if (trackNum == benchmarkTrack)
            return TRACK_BENCHMARK;
        else if (trackNum == clickTrack)
            return TRACK_CLICK;
        else if (trackNum < clickTrack)
            return TRACK_UNUSED_SOLO;
        else
            return  TRACK_ACCOMPANY;
    }

    /**
     * Returns the denominator of the time signature in effect at the specified measure.
     *
     * @param measureNum The measure number to retreive the time signature for.
     * @return The time signature denominator for the specified measure number, or 4 if
     * there are no time signatures.
     */
    public int getDenomonator(int measureNum) {
        return measures.getDenominator(measureNum);
    }

    /**
     * Returns the numerator of the time signature in effect at the specified measure.
     *
     * @param measureNum The measure number to retreive the time signature for.
     * @return The time signature numerator for the specified measure number, or 4 if
     * there are no time signatures.
     */
    public int getNumerator(int measureNum) {
        return measures.getNumerator(measureNum);
    }

    /**
     * Return the total number of measures in this sequence.
     *
     * @return The total number of measures in the piece.
     */
    public int getTotalMeasures() {
        return measures.size();
    }

    /**
     * Returns the time that the specified measure starts. The time is
     * in MIDI ticks.
     *
     * @param measureNum The measure to find the time for.
     * @return The time, in MIDI ticks, that the specified measure starts at.
     */
    public long getMeasureTime(int measureNum) {
        return measures.measureAt(measureNum).time;
    }

    /**
     * Determine if a time signature change occurs at the specified measure.
     *
     * @param measureNum The measure number to check.
     * @return True if a time signature change starts at the specified measure, false otherwise.
     */
    public boolean isTimeSig(int measureNum) {
        return measures.measureAt(measureNum).timeSigChange;
    }

    /**
     * Returns the key signature of this piece. The key signature is returned as the
     * concept of a key sig rather than the number of sharps or flats (i.e., sharp numbers are
     * positive and flat numbers are negative).
     *
     * @return The key signature, one of the MusicConstants key values, or 0 if no key signature
     * was found.
     */
    public int getKeySig() {
        return keySig;
    }

    /**
     * Return the creation date of the file, as milliseconds as returned by
     * System.currentTimeMillis(). Unless set otherwise, this is the time this
     * object was created.
     */
    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Set the creation date for the file.
     *
     * @param creationDate The creation date for the file.
     */
    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
}
