package drasanor.iPasToolkit;

import drasanor.pyMusicTools.MusicConstants;
import drasanor.pyMusicTools.MusicInstrument;

/**
 * <p>Description: The NotePositioner calculates the note-position based on a
 * MIDI note/clef.
 * </p>
 */
public class NotePositioner {

  public static int ACCIDENTAL_NONE = 0;
  public static int ACCIDENTAL_FLAT = 1;
  public static int ACCIDENTAL_SHARP = 2;
  public static int ACCIDENTAL_NATURAL = 3;

  private static int minNote           = 0;     // midi value
  private static int maxNote           = 127;   // midi value
  /**
   * Must equal maxNote - minNote + 1, because notes index notePositions directly.
   */
  private static int noteCount         = 128;   // maxNote - minNote + 1
  private static int octaveSize        = 12;

  /**
   * An array table that stores the digitized staff position of each
   * clef/key-bias/note. Position zero is the middle line of the clef.
   */
  private int [][][] notePositions;

  /**
   * An array table that stores the digitized key-signature positions of each
   * clef/key. Unused entries hold -255.
   */
  private int [][][] keySigPositions;

  private int   midLine;        // position at which directions reference
  private int   halfStepSize;   // direction-size increment
  private int   currentClef;
  private int   instrumentKey;

  public NotePositioner() {
    this(
      0,    // middle line
      1     // half-step size
    );
  }

  public NotePositioner(int midLine, int halfStepSize) {

    notePositions  = new int [MusicConstants.TOTAL_CLEFS][MusicConstants.TOTAL_BIAS_TYPES][noteCount];
    keySigPositions = new int [MusicConstants.TOTAL_CLEFS][MusicConstants.TOTAL_KEYS][7];

    // These defaults are overwritten at once by setYParameters, which also fills both tables.
    this.midLine = 0;
    this.halfStepSize = 1;
    this.currentClef = MusicConstants.CLEF_TREBLE;
    this.instrumentKey = MusicInstrument.INST_KEY_C;

    // Table building must follow the array allocation above, since both compute methods write into
    // them.
    setYParameters( midLine, halfStepSize );
  }

  /**
   * Changing either parameter rebuilds both tables, so calls are not cheap.
   */
  public void setYParameters(int midLine, int halfStepSize) {
    this.midLine = midLine;
    this.halfStepSize = halfStepSize;

    // notePositions holds clef-relative steps; midLine and halfStepSize are applied only at lookup
    // in getWrittenPosn.
    computeNotePositions();
    computeKeySigPositions();
  }

  private void computeNotePositions() {

    // stepDiff = position-difference between adjacent notes, per key bias
    int stepDiff[][] = new int [MusicConstants.TOTAL_BIAS_TYPES][octaveSize];

    for (int clef=0; clef < MusicConstants.TOTAL_CLEFS; clef++) {
      for (int keyType=0; keyType < MusicConstants.TOTAL_BIAS_TYPES; keyType++) {

        int middleLine;
        int startStep;
        // calc the middle-line (of the staffs)
        if (clef == MusicConstants.CLEF_TREBLE) {
          // The mid-line note gets position 0, and startStep is its pitch class, middleLine % 12.
          middleLine = 71;    // = B above middle C (mid-line)
          startStep  = 11;    // = B

        } else if (clef == MusicConstants.CLEF_ALTO) {
          middleLine = 60;    // = middle C (mid-line)
          startStep  = 0;     // = C

        } else if (clef == MusicConstants.CLEF_TENOR) {
          middleLine = 57;    // = A below middle C (mid-line)
          startStep  = 9;     // = A

        } else {
          middleLine = 50;    // = D below middle C (mid-line)
          startStep  = 2;     // = D
        }

        // set up steps for neutral key
        stepDiff[MusicConstants.BIAS_NEUTRAL][0] = 0;    // C
        stepDiff[MusicConstants.BIAS_NEUTRAL][1] = 1;    // C#
        stepDiff[MusicConstants.BIAS_NEUTRAL][2] = 1;    // D
        stepDiff[MusicConstants.BIAS_NEUTRAL][3] = 0;    // D#
        stepDiff[MusicConstants.BIAS_NEUTRAL][4] = 1;    // E
        stepDiff[MusicConstants.BIAS_NEUTRAL][5] = 0;    // F
        stepDiff[MusicConstants.BIAS_NEUTRAL][6] = 1;    // F#
        stepDiff[MusicConstants.BIAS_NEUTRAL][7] = 1;    // G
        stepDiff[MusicConstants.BIAS_NEUTRAL][8] = 0;    // G#
        stepDiff[MusicConstants.BIAS_NEUTRAL][9] = 1;    // A
        stepDiff[MusicConstants.BIAS_NEUTRAL][10] = 0;   // A#
        stepDiff[MusicConstants.BIAS_NEUTRAL][11] = 1;   // B

        // set up steps for sharp key
        stepDiff[MusicConstants.BIAS_SHARP][0] = 0;    // C
        stepDiff[MusicConstants.BIAS_SHARP][1] = 1;    // C#
        stepDiff[MusicConstants.BIAS_SHARP][2] = 0;    // D
        stepDiff[MusicConstants.BIAS_SHARP][3] = 1;    // D#
        stepDiff[MusicConstants.BIAS_SHARP][4] = 1;    // E
        stepDiff[MusicConstants.BIAS_SHARP][5] = 0;    // F
        stepDiff[MusicConstants.BIAS_SHARP][6] = 1;    // F#
        stepDiff[MusicConstants.BIAS_SHARP][7] = 0;    // G
        stepDiff[MusicConstants.BIAS_SHARP][8] = 1;    // G#
        stepDiff[MusicConstants.BIAS_SHARP][9] = 0;    // A
        stepDiff[MusicConstants.BIAS_SHARP][10] = 1;   // A#
        stepDiff[MusicConstants.BIAS_SHARP][11] = 1;   // B

        // set up steps for flat key
        stepDiff[MusicConstants.BIAS_FLAT][0] = 1;    // C
        stepDiff[MusicConstants.BIAS_FLAT][1] = 0;    // C#
        stepDiff[MusicConstants.BIAS_FLAT][2] = 1;    // D
        stepDiff[MusicConstants.BIAS_FLAT][3] = 0;    // D#
        stepDiff[MusicConstants.BIAS_FLAT][4] = 1;    // E
        stepDiff[MusicConstants.BIAS_FLAT][5] = 1;    // F
        stepDiff[MusicConstants.BIAS_FLAT][6] = 0;    // F#
        stepDiff[MusicConstants.BIAS_FLAT][7] = 1;    // G
        stepDiff[MusicConstants.BIAS_FLAT][8] = 0;    // G#
        stepDiff[MusicConstants.BIAS_FLAT][9] = 1;    // A
        stepDiff[MusicConstants.BIAS_FLAT][10] = 0;   // A#
        stepDiff[MusicConstants.BIAS_FLAT][11] = 1;   // B

        // fill in the notes above mid-line
        int posn = 0;
        int step = startStep;
        for (int note = middleLine; note <= maxNote; note++) {

          // The position is stored before adding, so the mid-line note is always 0 and higher
          // notes rise from there.
          notePositions[clef][keyType][note] = posn;
          posn += stepDiff[keyType][step];
          // increment the step value...step-boundary is 12
          if (++step >= octaveSize) step = 0;
        }

        // setup for neutral-key
        stepDiff[MusicConstants.BIAS_NEUTRAL][0] = 1;    // C
        stepDiff[MusicConstants.BIAS_NEUTRAL][1] = 0;    // C#
        stepDiff[MusicConstants.BIAS_NEUTRAL][2] = 1;    // D
        stepDiff[MusicConstants.BIAS_NEUTRAL][3] = 1;    // D#
        stepDiff[MusicConstants.BIAS_NEUTRAL][4] = 0;    // E
        stepDiff[MusicConstants.BIAS_NEUTRAL][5] = 1;    // F
        stepDiff[MusicConstants.BIAS_NEUTRAL][6] = 0;    // F#
        stepDiff[MusicConstants.BIAS_NEUTRAL][7] = 1;    // G
        stepDiff[MusicConstants.BIAS_NEUTRAL][8] = 1;    // G#
        stepDiff[MusicConstants.BIAS_NEUTRAL][9] = 0;    // A
        stepDiff[MusicConstants.BIAS_NEUTRAL][10] = 1;   // A#
        stepDiff[MusicConstants.BIAS_NEUTRAL][11] = 0;   // B

        // setup for sharp-key
        stepDiff[MusicConstants.BIAS_SHARP][0] = 1;    // C
        stepDiff[MusicConstants.BIAS_SHARP][1] = 0;    // C#
        stepDiff[MusicConstants.BIAS_SHARP][2] = 1;    // D
        stepDiff[MusicConstants.BIAS_SHARP][3] = 0;    // D#
        stepDiff[MusicConstants.BIAS_SHARP][4] = 1;    // E
        stepDiff[MusicConstants.BIAS_SHARP][5] = 1;    // F
        stepDiff[MusicConstants.BIAS_SHARP][6] = 0;    // F#
        stepDiff[MusicConstants.BIAS_SHARP][7] = 1;    // G
        stepDiff[MusicConstants.BIAS_SHARP][8] = 0;    // G#
        stepDiff[MusicConstants.BIAS_SHARP][9] = 1;    // A
        stepDiff[MusicConstants.BIAS_SHARP][10] = 0;   // A#
        stepDiff[MusicConstants.BIAS_SHARP][11] = 1;   // B

        // setup for flat-key
        stepDiff[MusicConstants.BIAS_FLAT][0] = 1;    // C
        stepDiff[MusicConstants.BIAS_FLAT][1] = 1;    // C#
        stepDiff[MusicConstants.BIAS_FLAT][2] = 0;    // D
        stepDiff[MusicConstants.BIAS_FLAT][3] = 1;    // D#
        stepDiff[MusicConstants.BIAS_FLAT][4] = 0;    // E
        stepDiff[MusicConstants.BIAS_FLAT][5] = 1;    // F
        stepDiff[MusicConstants.BIAS_FLAT][6] = 1;    // F#
        stepDiff[MusicConstants.BIAS_FLAT][7] = 0;    // G
        stepDiff[MusicConstants.BIAS_FLAT][8] = 1;    // G#
        stepDiff[MusicConstants.BIAS_FLAT][9] = 0;    // A
        stepDiff[MusicConstants.BIAS_FLAT][10] = 1;   // A#
        stepDiff[MusicConstants.BIAS_FLAT][11] = 0;   // B

        // fill in the notes below mid-line
        step = startStep;
        posn = 0;
        for (int note = middleLine; note >= minNote; note--) {
          notePositions[clef][keyType][note] = posn;
          // Notes below the mid-line get negative positions; treble B at 71 to A# at 70 subtracts
          // 1 when neutral.
          posn -= stepDiff[keyType][step];

          step--;
          if (step < 0) step = octaveSize - 1;
        }
      }
    }
  }

  /**
   * Implements a macroized version of lookup.
   * @param clef int The clef index
   * @param key int The key index
   * @param size int The number of sig-positions required
   * @param keyItems int [][]
   */
  private void fillKeySigRow(int clef, int key, int size, int [][] keyItems) {

    // Keys not listed as sharp, including KEY_C, get flat bias; for C this is harmless because
    // size is 0.
    int keyType = getKeyBias(key);
    for(int i=0; i < size; i++ ) {
      keySigPositions[clef][key][i] = keyItems[keyType][i];
    }

    // fill in invalid/unused key-positions
    for (int i=size; i < 7; i++) {
      // -255 marks unused slots, and every clef copy below keeps this marker rather than shifting
      // it.
      keySigPositions[clef][key][i] = -255;
    }
  }

  /**
   * Initializes the key-signature positions.
   * The treble clef is filled first. Other clefs are obtained by offsetting
   * the corresponding treble-clef position by the difference between the
   * target clef and the treble clef. Unused entries are marked with -255.
   */
  private void computeKeySigPositions() {

    int keyItems[][] = new int[ MusicConstants.TOTAL_BIAS_TYPES ][ 7 ];

    // Set the key-order positions into the temporary array
    keyItems[ MusicConstants.BIAS_SHARP ][ 0 ] = 4; // F-line
    keyItems[ MusicConstants.BIAS_SHARP ][ 1 ] = 1; // C-space
    keyItems[ MusicConstants.BIAS_SHARP ][ 2 ] = 5; // G-space
    keyItems[ MusicConstants.BIAS_SHARP ][ 3 ] = 2; // D-line
    keyItems[ MusicConstants.BIAS_SHARP ][ 4 ] =-1; // A-space
    keyItems[ MusicConstants.BIAS_SHARP ][ 5 ] = 3; // E-space
    keyItems[ MusicConstants.BIAS_SHARP ][ 6 ] = 0; // B-line
    keyItems[ MusicConstants.BIAS_FLAT  ][ 0 ] = 0; // B-line
    keyItems[ MusicConstants.BIAS_FLAT  ][ 1 ] = 3; // E-space
    keyItems[ MusicConstants.BIAS_FLAT  ][ 2 ] =-1; // A-space
    keyItems[ MusicConstants.BIAS_FLAT  ][ 3 ] = 2; // D-line
    keyItems[ MusicConstants.BIAS_FLAT  ][ 4 ] =-2; // G-line
    keyItems[ MusicConstants.BIAS_FLAT  ][ 5 ] = 1; // C-space
    keyItems[ MusicConstants.BIAS_FLAT  ][ 6 ] =-3; // F-space

    // Fill the key-signature table for the treble clef
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_C,    0, keyItems ); //  0
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_CSharp,   7, keyItems ); //  7#
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Db,     5, keyItems ); //  5b
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_D,    2, keyItems ); //  2#
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Eb,     3, keyItems ); //  3b
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_E,    4, keyItems ); //  4#
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_F,    1, keyItems ); //  1b
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_FSharp,   6, keyItems ); //  6#
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Gb,     6, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_G,    1, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Ab,     4, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_A,    3, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Bb,     2, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_B,    5, keyItems );
    fillKeySigRow( MusicConstants.CLEF_TREBLE, MusicConstants.KEY_Cb,     7, keyItems );

    // Fill the key-signature table for the alto clef.
    // This clef position equals the treble - 1
    for (int key=0; key < MusicConstants.TOTAL_KEYS; key++) {
      // Must run after the treble rows are filled, because the other clefs are derived from them.
      for (int posn=0; posn < 7; posn++) {

        if (keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] == -255)
          keySigPositions[MusicConstants.CLEF_ALTO][key][posn] = -255;
        else
          keySigPositions[MusicConstants.CLEF_ALTO][key][posn] = keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] - 1;
      }
    }

    // Fill the key-signature table for the bass clef.
    // This clef position equals the treble - 2
    for (int key=0; key < MusicConstants.TOTAL_KEYS; key++) {
      for (int posn=0; posn < 7; posn++) {

        if (keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] == -255)
          keySigPositions[MusicConstants.CLEF_BASS][key][posn] = -255;
        else
          keySigPositions[MusicConstants.CLEF_BASS][key][posn] = keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] - 2;
      }
    }

    // Fill the key-signature table for the tenor clef.
    // This clef position equals the treble + 1
    for (int key=0; key < MusicConstants.TOTAL_KEYS; key++) {
      for (int posn=0; posn < 7; posn++) {

        if (keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] == -255)
          keySigPositions[MusicConstants.CLEF_TENOR][key][posn] = -255;
        else
          keySigPositions[MusicConstants.CLEF_TENOR][key][posn] = keySigPositions[MusicConstants.CLEF_TREBLE][key][posn] + 1;
      }
    }
  }

  /**
   * Gets whether the key is sharp or flat based (i.e. bias).
   * @param key int
   * @return int
   */
  private int getKeyBias(int key){

    // Uses non-short-circuit | on booleans; the result is the same as ||.
    boolean isSharpKey = (( key == MusicConstants.KEY_CSharp ) |
                          ( key == MusicConstants.KEY_D ) |
                          ( key == MusicConstants.KEY_E ) |
                          ( key == MusicConstants.KEY_FSharp ) |
                          ( key == MusicConstants.KEY_G ) |
                          ( key == MusicConstants.KEY_A ) |
                          ( key == MusicConstants.KEY_B )
                         );

    return (isSharpKey ? MusicConstants.BIAS_SHARP : MusicConstants.BIAS_FLAT);
  }


  /**
   * Detects a key/noteNum combination for which the accidental (if usually
   * required) should be suppressed per key-signature. This detection is
   * necessary because many keys skip certain musical steps, and so the
   * accidentals are implied.
   * @param key int key signature
   * @param noteNum int GM MIDI value
   * @return boolean True = Suppressed accidental exists...False = don't suppres
   */
  private boolean isSuppressedAccidental(int key, int noteNum) {

    // returns true only for those keys that suppress the usual accidental
    if (( key == MusicConstants.KEY_FSharp ) |
        ( key == MusicConstants.KEY_CSharp )) {

      // Assumes noteNum is non-negative; a negative value gives a negative remainder that matches
      // nothing here.
      int baseNoteNum = noteNum % 12;
      if ((key == MusicConstants.KEY_CSharp) && (baseNoteNum == 0)) return true; // C-notes is 0
      if (baseNoteNum == 5) return true;   // F-notes are value 5
    }

    // all other keys do not suppress any accidental
    return false;
  }

  /**
   * getWrittenPosn
   *
   * @param direction int key-bias index
   * @param key int instrument key
   * @param noteNum int GM MIDI value
   * @return int vertical screen-position for note
   */
  private int getWrittenPosn(
                              int direction,
                              int key,
                              int noteNum
                            ) {

    // reverse-transpose the note-num...so we
    // get a correct accidental row
    noteNum = MusicInstrument.transposeToWritten(key, noteNum);
    // The written note must lie between 0 and 127, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    int posn = notePositions[currentClef][direction][noteNum];
    // Screen y grows downward, so higher staff positions give smaller y; with midLine 100 and
    // halfStepSize 5, position 2 gives 90.
    return ( midLine - (posn*halfStepSize) );
  }

  /**
   * getHeardNoteToWrittenPosn
   *
   * @param direction int MusicConstants.BIAS_XXX
   * @param noteNum int MIDI-number
   * @return int
   */
  public int getHeardNoteToWrittenPosn(int direction, int noteNum)
  {
    return getWrittenPosn(direction,instrumentKey,noteNum);
  }


  public int isBlackKey(int key,int note){
    boolean isBlack = false;
    int n = note % 12;
    // Pitch classes 1, 3, 6, 8 and 10 are the black keys; the key only decides whether they count
    // as sharp or flat.
    isBlack |= (( n == 1 ) ==true);    //C#
    isBlack |= (( n == 3 ) ==true);   //D#
    isBlack |= (( n == 6 ) ==true);   //F#
    isBlack |= (( n == 8 ) ==true);   //G#
    isBlack |= (( n == 10 ) ==true); //A#

    if (isBlack){
      int keyBias = getKeyBias(key);
      // KEY_C counts as flat bias, so in C a black key is reported as ACCIDENTAL_FLAT.
      if (keyBias==MusicConstants.BIAS_SHARP) return ACCIDENTAL_SHARP;
      return  ACCIDENTAL_FLAT;
    }
    return ACCIDENTAL_NONE;
  }


  /**
   * This method determines that a black key is being played if:
   * 1) MIDI note is NOT in keysignature
   * 2) MIDI note is AND "usually" would be an accidental in 'C' key
   * @param key String name of jpasuppport defined key
   * @param midi int Midi note #
   * @return boolean True - yes accidental
   */
  public boolean isAccidental(String key, int midi){
    return isAccidental(MusicConstants.parseKeyString(key),midi);
  }

  /**
   * This method determines that a black key is being played if:
   * 1) MIDI note is NOT in keysignature
   * 2) MIDI note is AND "usually" would be an accidental in 'C' key
   * @param keyNum Numeric equiv of one of jpasupport defined 'KEY_'s
   * @param midi int Midi note #
   * @return boolean True - yes accidental
   */
  public boolean isAccidental(int keyNum, int midi) {
    boolean isBlackKey = false;
    // Checks only whether the pitch class belongs to the key signature; in KEY_C the result is
    // always false.
    int n = (midi % 12);
    int keyBias = getKeyBias(keyNum);
    if (keyBias == MusicConstants.BIAS_SHARP){
      if (keyNum == MusicConstants.KEY_G) {
        isBlackKey =(n == 6);  //F#
      } else
      if (keyNum == MusicConstants.KEY_D) {
        isBlackKey =(n == 6) | (n == 1); //F# C#
      } else
      if (keyNum == MusicConstants.KEY_A) {
        isBlackKey =(n == 6) | (n == 1) | (n == 8); //F# C# G#
      } else
      if (keyNum == MusicConstants.KEY_E) {
        isBlackKey =(n == 6) | (n == 1) | (n == 8) | (n == 3); //F# C# G# D#
      } else
      if (keyNum == MusicConstants.KEY_B) {
        isBlackKey =(n == 6) | (n == 1) | (n == 8) | (n == 3) | (n == 10); //F# C# G# D# A#
      } else
      if (keyNum == MusicConstants.KEY_FSharp) {
        // In F sharp and C sharp, F and C belong to the key signature even though they are white
        // keys.
        isBlackKey =(n == 6) | (n == 1) | (n == 8) | (n == 3) | (n == 10) | (n == 5); //F# C# G# D# A# F
      } else
      if (keyNum == MusicConstants.KEY_CSharp) {
        isBlackKey =(n == 6) | (n == 1) | (n == 8) | (n == 3) | (n == 10) | (n == 5) | (n == 0); //F# C# G# D# A# F C
      }
    } else {
      if (keyNum == MusicConstants.KEY_F) {
        isBlackKey =(n == 10); //Bb
      } else
      if (keyNum == MusicConstants.KEY_Bb) {
        isBlackKey =(n == 10) | (n == 3); //Bb Eb
      } else
      if (keyNum == MusicConstants.KEY_Eb) {
        isBlackKey =(n == 10) | (n == 3) | (n == 8); //Bb Eb Ab
      } else
      if (keyNum == MusicConstants.KEY_Ab) {
        isBlackKey =(n == 10) | (n == 3) | (n == 8) | (n == 1); //Bb Eb Ab Db
      } else
      if (keyNum == MusicConstants.KEY_Db) {
        isBlackKey =(n == 10) | (n == 3) | (n == 8) | (n == 1) | (n == 6); //Bb Eb Ab Db Gb
      } else
      if (keyNum == MusicConstants.KEY_Gb) {
        isBlackKey =(n == 10) | (n == 3) | (n == 8) | (n == 1) | (n == 6) | (n == 11); //Bb Eb Ab Db Gb Cb
      } else
      if (keyNum == MusicConstants.KEY_Cb) {
        // Cb and Fb are B and E, so pitch classes 11 and 4 count here.
        isBlackKey =(n == 10) | (n == 3) | (n == 8) | (n == 1) | (n == 6) | (n == 11) | (n == 4); //Bb Eb Ab Db Gb Cb Fb
      }
    }
    return isBlackKey;
  }

  /**
   * getKeySigYPosn
   *
   * @param clef String clef-name
   * @param keyname String key-name
   * @return KeySigInfo
   */
  public KeySigInfo getKeySigYPosn(String clef, String keyname) {
    return getKeySigYPosn(
                          MusicConstants.parseClefString(clef),
                          MusicConstants.parseKeyString(keyname)
                          );
  }

  /**
   * getKeySigYPosn
   *
   * @param clef int clef-index
   * @param key int key-index
   * @return KeySigInfo
   */
  public KeySigInfo getKeySigYPosn(int clef, int key)
  {
    // Unused slots come back as -255, and callers should stop at the first one.
    KeySigInfo keySigInfo = new KeySigInfo();

    // copy the 7 available positions
    for (int posn = 0; posn < 7; posn++)
        keySigInfo.posns[posn] = keySigPositions[clef][key][posn];

    return keySigInfo;
  }

  /**
   * setInstrument
   * Sets the metrix internally so that we detect the
   * accidentals correctly for the instrument.
   * @param instrument MusicInstrument
   */
  public void setInstrument(MusicInstrument instrument){
    // A null instrument falls back to the default, so instrumentKey and currentClef are always
    // reset.
    if (instrument == null) instrument = MusicInstrument.createDefault();

    // determine the required transposed-key
    instrumentKey = instrument.getInstKey();

    // assign the clef
    currentClef = MusicConstants.parseClefString(instrument.getClef());
  }

}
