package drasanor.py3dtools.drill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Notes printed on the drill book's cover sheets, one text per sheet. A COVR cluster is a short
 * count, then each text as a short length and that many UTF-16 characters.
 */
public class CoverSheetInfo {
	private Vector notes = new Vector();

	/**
	 * A page with no text reads as "".
	 */
	public String getNotesText(int page) {
		if (page < 0 || page >= notes.size())
			return "";
		return (String) notes.elementAt(page);
	}

	public void setNotesText(String text, int page) {
		// Setting a page past the end fills the pages before it with empty texts.
		while (notes.size() <= page)
			notes.addElement("");
		notes.setElementAt((text == null) ? "" : text, page);
	}

	synchronized void readData(DataInputStream stream) throws IOException {
		stream.readInt();  // Skip the length
		notes.removeAllElements();
		int numTexts = stream.readShort();
		for (int i = 0; i < numTexts; i++)
			notes.addElement(CastMember.readText(stream));
	}

	synchronized void writeData(DataOutputStream stream) throws IOException {
		// For example, the notes "Hi" and "" give 2 + 6 + 2 = 10.
		int len = 2;
		for (int i = 0; i < notes.size(); i++)
			len += CastMember.textLength(getNotesText(i));

		stream.writeBytes("COVR");
		stream.writeInt(len);
		stream.writeShort(notes.size());
		for (int i = 0; i < notes.size(); i++)
			CastMember.writeText(stream, getNotesText(i));
	}
}
