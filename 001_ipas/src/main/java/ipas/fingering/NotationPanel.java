package ipas.fingering;

import ipas.notation.NotationSymbolTable;
import ipas.notation.StaffPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;

import drasanor.iPasToolkit.NotePositioner;
import drasanor.pyMusicTools.MusicConstants;
import drasanor.pyMusicTools.NoteNamer;

/**
 * Staff display for one fingering's note: clef, the note name label(s) and a whole note, with a
 * second sharp/flat spelling when the pitch sits on a black key.
 */
public class NotationPanel extends StaffPanel
{
  private NotationSymbolTable symbolTable;
  private NoteNamer noteNamer;
  private NotePositioner notePositioner;
  private String clefName = "treble clef";

  public NotationPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Leaves symbolTable, noteNamer and notePositioner null, so setNote must only be called on
   * panels built with the four-argument constructor.
   */
  public NotationPanel(int lineStartX, int lineSpace)
  {
    super(lineStartX, lineSpace);
  }

  public NotationPanel(int lineStartX, int lineSpace, String musicFontPath, String musicFontTablePath)
  {
    this(lineStartX, lineSpace);
    // create the notation symbol table
    symbolTable = new NotationSymbolTable(musicFontPath, musicFontTablePath);
    // make our symbol table font associated with this display
    setFont(symbolTable.getFont());
    // create a note namer:  used to convert note numbers to note names
    noteNamer = new NoteNamer();
    // create a note positioner: used to determine note position on staff
    notePositioner = new NotePositioner();
    // set Y parameters for the note positioner
    notePositioner.setYParameters(0, getLineSpace() / 2);
  }

  /**
   * Null layout: the note labels placed in setNote rely on their explicit setBounds positions.
   */
  void jbInit() throws Exception
  {
    this.setPreferredSize(new Dimension(100, 120));
    this.setLayout(null);
    this.setBackground(Color.darkGray);
  }

  /**
   * Clears the clip area to the background before the staff paints, so symbols removed by setNote
   * do not linger.
   */
  public void paint(Graphics g)
  {
    // get clipping bounds
    Rectangle r = g.getClipBounds();
    // fill the clip area with our background color
    g.setColor(getBackground());
    g.fillRect(r.x, r.y, r.width, r.height);
    // now do the real super.paint
    super.paint(g);
  }

  public void setNote(Fingering fingering)
  {
    if (fingering == null)
      return;
    // get our note number
    int noteNum = fingering.getNoteNum();
    // bail if we don't have a note
    if (noteNum == -1)
      return;
    // set proper instrument in our note positioner
    notePositioner.setInstrument(fingering.getInstrument());
    // clear last notation:  remove all symbols and labels
    removeAll();
    // Clears staff symbols as well as labels; without both, each call would stack new notes over
    // the previous ones.
    removeAllSymbols();
    // add instrument's clef
    clefName = fingering.getInstrument().getClef().toLowerCase() + " clef";
    // add the clef symbol
    addSymbol(symbolTable.createSymbol(this, clefName, 0x2, 0));
    // construct stuff to draw based upon if we need a black note or not
    // x position of left kided notation or centered notation
    int x1 = 50;
    // Right-hand column used only for the flat spelling of a black note; single notes stay at x1 =
    // 50.
    int x2 = 75;
    // get y position of sharp and flat note
    int y1 = notePositioner.getHeardNoteToWrittenPosn(MusicConstants.BIAS_SHARP, noteNum);
    // Equal sharp and flat positions mean one white-key spelling; different positions mean a black
    // note drawn twice.
    int y2 = notePositioner.getHeardNoteToWrittenPosn(MusicConstants.BIAS_FLAT, noteNum);
    // assume we have only the one note for now
    JLabel noteLabel = new JLabel(noteNamer.getName(noteNum, NoteNamer.BIAS_BOTH));
    // is this a black note?  (do sharp and flat notations bias to different white notes)
    if (y1 != y2)
    {
      // yep, add a label for the sharp note version
      noteLabel = new JLabel(noteNamer.getName(noteNum, NoteNamer.BIAS_SHARP));
      // add a label for the flat note version
      JLabel noteLabel2 = new JLabel(noteNamer.getName(noteNum, NoteNamer.BIAS_FLAT));
      // little color for the second (far right) note
      noteLabel2.setForeground(Color.green);
      // add the second label
      noteLabel2.setBounds(x2, 0, 50, 20);
      // Sharp version ends up at x1 = 40 with its sign at 30, and the flat version at 75 with its
      // sign at 65.
      add(noteLabel2);
      // add the flat note symbol
      addSymbol(symbolTable.createNoteSymbol(this, "whole note", x2, y2));
      // draw the note a bit to the left to make room for second note
      x1 -= 10;
      // add the sharp sign symbol
      addSymbol(symbolTable.createSymbol(this, "sharp", x1 - 10, y1));
      // add the flat sign symbol
      addSymbol(symbolTable.createSymbol(this, "flat", x2 - 10, y2));
    }
    // set up the label foreground color
    noteLabel.setForeground(Color.green);
    // Label sits in the top 20 pixels above the staff, 50 pixels wide.
    noteLabel.setBounds(x1, 0, 50, 20);
    add(noteLabel);
    // add the note symbol
    addSymbol(symbolTable.createNoteSymbol(this, "whole note", x1, y1));
  }
}
