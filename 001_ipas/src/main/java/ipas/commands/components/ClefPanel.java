package ipas.commands.components;

import ipas.Performance;
import ipas.notation.NotationSymbolTable;
import ipas.notation.StaffPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.sound.midi.Track;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiUtils;
import drasanor.iPasToolkit.NotePositioner;
import drasanor.iPasToolkit.TrackExtents;
import drasanor.pyMusicTools.MusicConstants;
import drasanor.pyMusicTools.MusicInstrument;

/**
 * A graphical representation of the clef and time signature at the beginning
 * of a line of music. After calling the
 * {@link #setSequence(AmaSequence, boolean)} method to initialize the panel for
 * a specific sequence, calling {@link #getPreferredSize()} will return the
 * necessary bounds.
 *
 */
public class ClefPanel extends StaffPanel {

private int clef = MusicConstants.CLEF_TREBLE;   // the solo instrument's clef
private int minNoteNum = 0;           // extents of the track in note numbers
private int maxNoteNum = 0;

private NotationSymbolTable symbols;
private NotePositioner positioner;

private boolean specialTimeSig = false; // draw the denominator as a quarter-note symbol


/**
 * Constructs the panel.
 */
public ClefPanel() {
   try {
      initAppearance();
      }
   catch (Exception e) {
      e.printStackTrace();
      }
   }


private void initAppearance() throws Exception {
   setBackground(Color.lightGray);
   setForeground(Color.black);
   setOpaque(false);
   setPreferredSize(new Dimension(63, 10));
   }


/**
 * Computes the note range of the track. Expands the extents by two and then
 * to about 16 notes if the track extents are smaller than 16.
 *
 * @param track The track from which to compute the extents.
 */
private void computeKeyExtents(Track track) {
   // The positioner must already be set by setPerformance before setSequence uses it further down.
   TrackExtents extents = MidiUtils.getTrackExtents(track).expand(2);

   final int minimumKeysDisplayed = 16;
   int diff = extents.max - extents.min;

   if (diff < minimumKeysDisplayed) {
      // Half the shortfall is added at each end. Extents 60 to 70 after the first expand give diff
      // 10, expansion 3, range 57 to 73.
      int expansion = (minimumKeysDisplayed - diff) / 2;
      extents = extents.expand(expansion);
      }

   this.minNoteNum = extents.min;
   this.maxNoteNum = extents.max;
   }


/**
 * Sets the clef and replaces all symbols with the clef symbol.
 *
 * @param clefName Clef name as parsed by <code>MusicConstants</code>.
 * @see drasanor.pyMusicTools.MusicConstants
 */
private void setClefName(String clefName) {

   this.clef = MusicConstants.parseClefString(clefName);

   removeAllSymbols();
   // Clears all symbols first, so time signature symbols must be added after the clef is set.
   addSymbol(symbols.createSymbol(this, clefName.toLowerCase() + " clef",
         5, 0));
   }


private void addTimeSignature(int num, int denom) {

   // Two over two is drawn as the single cut time symbol instead of two digits.
   if (num == 2 && denom == 2)
      addSymbol(symbols.createSymbol(this, "cut time", 34, 0));
   else {
      // Numerator sits 8 above and denominator 8 below the same x position, stacking the
      // signature.
      addSymbol(symbols.createSymbol(this, Integer.toString(num), 34, -8));

      if (this.specialTimeSig)
         addSymbol(symbols.createSymbol(this, "quarter tsig", 34, 8));
      else
         addSymbol(symbols.createSymbol(this, Integer.toString(denom), 34, 8));
      }
   }


/**
 * TODO: nothing happens here yet
 *
 * @param keySig The key signature that should be added.
 */
private void addKeySignature(int keySig) {
   }


/**
 * Configures the time and key signature for the specified sequence.
 *
 * @param sequence The <code>AmaSequence</code> to display.
 * @param specialTimeSig <code>true</code> if the time signature denominator
 *            is drawn as a quarter-note symbol.
 */
public void setSequence(AmaSequence sequence, boolean specialTimeSig) {

   Track track = sequence.getBenchmarkTrack();
   this.specialTimeSig = specialTimeSig;
   computeKeyExtents(track);

   int height = getRecommendedHeight();
   // Centres the note positions vertically in the 100 pixel recommended height.
   positioner.setYParameters(height / 2, 4);
   setStaffPosn(50, 8);
   // Only the height changes; the width keeps the 63 pixels set in initAppearance.
   setPreferredSize(new Dimension(getPreferredSize().width, getRecommendedHeight()));

   addTimeSignature(sequence.getNumerator(0), sequence.getDenomonator(0));
   addKeySignature(sequence.getKeySig());
   }


/**
 * Assigns the symbol table and note positioner used by this panel and sets
 * the clef of the solo instrument.
 *
 * @param performance The <code>Performance</code> object referenced by this
 *            panel.
 */
public void setPerformance(Performance performance) {

   this.symbols = performance.getInstruments().getSymbols();
   setFont(symbols.getFont());

   this.positioner = performance.getCrew().getPositioner();

   MusicInstrument instrument = performance.getInstruments().getSoloInstrument();
   setClefName(instrument.getClef());
   }


public int getRecommendedHeight() {
   return 100;
   }


/**
 * Calls {@link #getKeyRectangle(int, int)} assuming no bias for flats or
 * sharps.
 *
 * @param midiNum The MIDI note number to compute the position of.
 * @return The key <code>Rectangle</code> for the staff line position.
 */
public Rectangle getKeyRectangle(int midiNum) {
   return getKeyRectangle(midiNum, MusicConstants.BIAS_NEUTRAL);
   }


/**
 * Computes the rectangle for this MIDI note number. Note number 127 gets an
 * empty rectangle. The rectangle's width is zero.
 *
 * @param midiNum The MIDI note number to compute the rectangle for.
 * @return The <code>Rectangle</code> for the note position.
 */
public Rectangle getKeyRectangle(int midiNum, int bias) {

   // Note 127 gets an empty rectangle and never reaches the positioner.
   if (midiNum == 127)
      return new Rectangle();

   int pos = positioner.getHeardNoteToWrittenPosn(bias, midiNum);
   return new Rectangle(0, pos, 0, 4);
   }


/**
 * Indicates whether this MIDI note number is within the computed note range.
 *
 * @param midiNum The MIDI note number.
 * @return Returns <code>-1</code> if the note is below the lowest note
 *         of the range, <code>+1</code> if the note number is above the
 *         highest note, or <code>0</code> if it is within the range.
 */
public int noteInKeyboardRange(int midiNum) {

   if (midiNum < minNoteNum)
      return -1;
   else if (midiNum > maxNoteNum)
      return 1;
   else
      return 0;
   }


public int getMinNoteNum() {
   return minNoteNum;
   }


public int getMaxNoteNum() {
   return maxNoteNum;
   }


public void setSpecialTimeSig(boolean value) {
   this.specialTimeSig = value;
   }


}
