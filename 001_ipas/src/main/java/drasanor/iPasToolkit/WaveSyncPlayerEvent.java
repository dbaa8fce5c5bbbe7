package drasanor.iPasToolkit;

/**
 * An event that is fired by the WaveSyncPlayer class.
 */
public class WaveSyncPlayerEvent {
	/**
	 * These are the event type codes. Each event carries exactly one type, which decides which
	 * getter returns real data.
	 */
	public static int ERROR = 1;
	public static int STATE_CHANGED = 2;
	public static int QUE = 4;

	private int type = 0;
	/**
	 * value holds the message, the state or the queue time, depending on the type. queValue is
	 * used only by QUE events.
	 */
	private Object value, queValue;
	private WaveSyncPlayer owner;

	/**
	 * Creates a 'Error' event. This indicates something has gone 
	 * wrong. An error message can be retrieved from this event.
	 */
	public static WaveSyncPlayerEvent createErrorEvent(
		WaveSyncPlayer owner,
		String msg) {
		WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
		e.type = ERROR;
		e.value = msg;
		e.owner = owner;
		return e;
	}

	/**
	 * Creates a 'State Changed' event which indicates that
	 * the state of the WaveSyncPlayer has changed (e.g. from starting
	 * to playing or from finished to stopped, etc).
	 */
	public static WaveSyncPlayerEvent createStateChangedEvent(
		WaveSyncPlayer owner,
		int state) {
		WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
		e.type = STATE_CHANGED;
		e.value = new Integer(state);
		e.owner = owner;
		return e;
	}
	
	/**
	 * Creates a 'Que' event. This is triggered when a tickPosition is
	 * reached.
	 */
	public static WaveSyncPlayerEvent createQueEvent(
		WaveSyncPlayer owner,
		long time,
		byte value) {
		WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
		e.type = QUE;
		e.value = new Long(time);
		e.queValue = new Byte(value);
		e.owner = owner;
		return e;
	}

	/** 
	 * Returns the WaveSyncPlayer object that created this event.
	 */
	public WaveSyncPlayer getOwner() {
		return owner;
	}

	/**
	 * If the type is ERROR then this returns the error message, otherwise
	 * this returns null.
	 */
	public String getError() {
		return (type == ERROR) ? (String) value : null;
	}

	/**
	 * If the type is STATE_CHANGED then this returns the new state as an
	 * int value, otherwise this returns -1.
	 */
	public int getState() {
		// For types other than STATE_CHANGED this returns -1, which no player state uses because
		// they are 1 to 4.
		return (type == STATE_CHANGED) ? ((Integer) value).intValue() : -1;
	}
	
	/**
	 * If the type is QUE then this returns the tick position value as a 
	 * long, otherwise this returns -1.
	 */
	public long getQueTime() {
		return (type == QUE) ? ((Long) value).longValue() : -1;
	}
	
	/**
	 * If the type is QUE then this returns the que value type as a 
	 * byte, otherwise this returns -1.
	 */
	public byte getQueValue() {
		// The -1 sentinel fits in a byte, but queue bytes from the player are always above 1, so
		// it cannot clash with them.
		return (type == QUE) ? ((Byte) queValue).byteValue() : -1;
	}
}
