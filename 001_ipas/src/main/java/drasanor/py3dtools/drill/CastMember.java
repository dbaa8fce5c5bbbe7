package drasanor.py3dtools.drill;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;

/**
 * One member of a drill's cast: the performer ID it stands for, the performer's name and the label
 * drawn beside the symbol. In a CAST cluster a member is a short performer ID, then the name and
 * the label, each as a short length and that many UTF-16 characters.
 */
public class CastMember {
	private short performerID;
	private String name = "";
	private String label = "";

	/** The symbol of the performer's first appearance; set by CastList.setupFirstSymbols. */
	public char firstSymbol = '?';
	/** Cleared by Drill.verifyCastList for members that appear on no page. */
	public boolean valid = true;

	/**
	 * The constructor takes the label before the name, but the stream holds the name before the
	 * label.
	 */
	public CastMember(short performerID, String label, String name) {
		this.performerID = performerID;
		setLabel(label);
		setName(name);
	}

	public CastMember(DataInputStream stream) throws IOException {
		performerID = stream.readShort();
		setName(readText(stream));
		setLabel(readText(stream));
	}

	public void writeData(DataOutputStream stream) throws IOException {
		stream.writeShort(performerID);
		writeText(stream, name);
		writeText(stream, label);
	}

	/**
	 * 2 bytes for the ID plus each text. For example, name "Ann" and label "A1" give 2 + 8 + 6 =
	 * 16.
	 */
	public int length() {
		return 2 + textLength(name) + textLength(label);
	}

	static String readText(DataInputStream stream) throws IOException {
		// The length is a signed short, so a text that is read back must be at most 32767
		// characters.
		int len = stream.readShort();
		StringBuffer strBuf = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			strBuf.append(stream.readChar());
		return strBuf.toString();
	}

	static void writeText(DataOutputStream stream, String text) throws IOException {
		stream.writeShort(text.length());
		// Two bytes per character, matching readChar and the count in textLength.
		stream.writeChars(text);
	}

	static int textLength(String text) {
		return 2 + text.length() * 2;
	}

	/**
	 * valid is not copied; the member keeps its own.
	 */
	public void copyInformation(CastMember castMember) {
		performerID = castMember.performerID;
		name = castMember.name;
		label = castMember.label;
		firstSymbol = castMember.firstSymbol;
	}

	public short getPerformerID() {
		return performerID;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		// null becomes "", so name and label are never null, and hasName and drawLabel rely on
		// that.
		this.name = (name == null) ? "" : name;
	}

	public boolean hasName() {
		return name.length() > 0;
	}

	public String getLabel() {
		return label;
	}

	private void setLabel(String label) {
		this.label = (label == null) ? "" : label;
	}

	// Draws the label at the performer's label offsets, in the current font and colour.
	public void paint(Graphics g, GridMetrics metrics, Performer performer, int frame) {
		if (performer.isVisible())
			drawLabel(g, performer.getAltScreenPt(metrics, frame), performer);
	}

	public void print(Graphics g, GridMetrics metrics, Performer performer) {
		if (performer.isVisible())
			drawLabel(g, performer.getScreenPoint(metrics), performer);
	}

	private void drawLabel(Graphics g, Point pt, Performer performer) {
		if (label.length() == 0)
			return;
		FontMetrics fm = g.getFontMetrics();
		// The text is centred across the point, and its baseline sits half an ascent lower, so it
		// is roughly centred vertically as well.
		g.drawString(label,
			pt.x + performer.labelXOffset - fm.stringWidth(label) / 2,
			pt.y + performer.labelYOffset + fm.getAscent() / 2);
	}

	// Shown in the pick-a-cast-member list.
	public String toString() {
		return name + "  (" + label + ")";
	}
}
