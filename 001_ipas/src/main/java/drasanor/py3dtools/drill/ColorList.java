package drasanor.py3dtools.drill;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The drill's colour table; a performer keeps an index into it. A COLR cluster is a short count
 * and one RGB int per colour.
 */
public class ColorList extends Vector {

	/**
	 * A new drill starts with these eight colours at indices 0 to 7.
	 */
	public ColorList(Drill drill) {
		Color[] defaults = {Color.black, Color.red, Color.blue, new Color(0, 128, 0),
				Color.orange, Color.magenta, Color.cyan, Color.gray};
		for (int i = 0; i < defaults.length; i++)
			addElement(defaults[i]);
	}

	public ColorList(Drill drill, DataInputStream stream) throws IOException {
		// The count that follows gives the extent.
		stream.readInt();  // Skip the length
		int numColors = stream.readShort();
		for (int i = 0; i < numColors; i++)
			addElement(new Color(stream.readInt()));
	}

	synchronized void writeData(DataOutputStream stream) throws IOException {
		stream.writeBytes("COLR");
		// For example, eight colours give 2 + 32 = 34.
		stream.writeInt(2 + 4 * size());
		stream.writeShort(size());
		for (int i = 0; i < size(); i++)
			stream.writeInt(getColor(i).getRGB());
	}

	// An index outside the table gives black.
	public Color getColor(int index) {
		if (index < 0 || index >= size())
			return Color.black;
		return (Color) elementAt(index);
	}

	// A colour not yet in the table is added to it.
	public int getColorIndex(Color color) {
		// Color.equals compares the RGBA value, so equal colours share one index.
		int index = indexOf(color);
		if (index == -1) {
			addElement(color);
			index = size() - 1;
		}
		return index;
	}
}
