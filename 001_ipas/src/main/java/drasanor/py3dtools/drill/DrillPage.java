package drasanor.py3dtools.drill;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One page (count) of a drill: its performers and its props. A PAGE cluster is a short count and
 * one 20-byte Performer record per performer; a PROP cluster with the page's props follows it.
 */
public class DrillPage extends PerformerList {
	/**
	 * For example, 50 performers take 1000 record bytes, so the PAGE cluster length is 1002.
	 */
	private static int PERFORMER_RECORD_LENGTH = 20;

	private Drill drill;
	PagePropList props;

	public DrillPage(Drill drill) {
		this.drill = drill;
		props = new PagePropList(drill);
	}

	synchronized void readData(Drill drill, DataInputStream stream) throws IOException {
		stream.readInt();  // Skip the length
		int numPerformers = stream.readShort();
		byte[] records = new byte[numPerformers * PERFORMER_RECORD_LENGTH];
		// readFully throws if the stream ends early, and no performer has been added by then.
		stream.readFully(records);
		for (int i = 0; i < numPerformers; i++)
			addPerformer(new Performer(records, i * PERFORMER_RECORD_LENGTH));
	}

	synchronized void writeData(DataOutputStream stream) throws IOException {
		int numPerformers = size();
		byte[] records = new byte[numPerformers * PERFORMER_RECORD_LENGTH];
		for (int i = 0; i < numPerformers; i++)
			performerAt(i).toByteArray(records, i * PERFORMER_RECORD_LENGTH);

		stream.writeBytes("PAGE");
		stream.writeInt(2 + records.length);
		stream.writeShort(numPerformers);
		stream.write(records);

		// A PROP cluster follows only when the page has props, so a PAGE may stand alone.
		if (props.size() > 0)
			props.writeData(stream);
	}

	public PagePropList getPropList() {
		return props;
	}

	public Color getPerformerColor(Performer performer) {
		return performer.getColor(drill);
	}

	public Color getPerformerColor(Performer performer, int alt) {
		return performer.getColor(drill, alt);
	}

	public void removedMarkedPerformers() {
		removeMarked();
	}

	/**
	 * The props' cached points are dropped along with the performers'.
	 */
	public void clearScreenPoints() {
		super.clearScreenPoints();
		props.clearScreenPoints();
	}
}
