package drasanor.py3dtools.utils;

import java.io.IOException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

/**
 * Wraps one JMF Player at a time; opening a new file always disposes the previous player first.
 */
public class Music {

	// CLASS VARIABLES
	public static int CREATED = 0;					// MediaPlayer object was successfully created
	public static int NO_URL = 1;					// specified URL is null or ""
	public static int UNKNOWN_URL = 2;				// URL couldn't be resolved
	public static int UNABLE_TO_CREATE_PLAYER = 3;	// MediaPlayer object couldn't be created

	private transient Player player = null;
	private ControllerListener controllerListener = null;
	private boolean realizing = false;
	private boolean opened = false;
	private boolean playing = false;

	private long startMillis = 0;
	private long offsetNanos = 0;
	private boolean isMacintosh = false;

	public Music(boolean isMacintosh) {
		super();

		this.isMacintosh = isMacintosh;
		controllerListener = new ControllerListener() {
			public void controllerUpdate(ControllerEvent ce) {
				// Realizing stays true until the player reports RealizeCompleteEvent, and play()
				// refuses to start while it is set.
				if (ce instanceof RealizeCompleteEvent) realizing = false;
				// Reaching the end of the media clears the playing flag, so getPlace() then
				// returns zero.
				if (ce instanceof EndOfMediaEvent) stop();
			}
		};
	}

	// Frees the current player and its listener
	public void disposeMediaPlayer() {
		if (player != null) {
			// closeFile() nulls the player, so a local reference is kept for the later close and
			// removeControllerListener calls.
			Player oldPlayer = player;
			closeFile();
			oldPlayer.close();
			oldPlayer.removeControllerListener(controllerListener);
			player = null;
		}
	}

	// SUBCLASS METHODS
	public void finalize() throws Throwable {
		disposeMediaPlayer();
		super.finalize();
	}

	// Opens an audio file for playback
	public synchronized int openFile(String url) {
		Player newPlayer;
		MediaLocator mediaLocator = null;

		opened = false;
		realizing = false;

		if (player != null) disposeMediaPlayer();

		// The flags and any old player are already cleared here, so an empty URL leaves the object
		// with nothing open.
		if (url == null || url.length() == 0) return NO_URL;
		try {
			URL aURL = new URL(url);
			// Opening a stream only checks that the URL can be reached; the stream is not kept or
			// closed here.
			aURL.openStream();
		} catch (IOException e) {
			return UNKNOWN_URL;
		}

		try {
			mediaLocator = new MediaLocator(url);
		} catch (Exception e) {
			return UNKNOWN_URL;
		}

		try {
			newPlayer = Manager.createPlayer(mediaLocator);
		} catch (IOException e) {
			return UNKNOWN_URL;
		} catch (NoPlayerException e) {
			return UNABLE_TO_CREATE_PLAYER;
		}

		player = newPlayer;
		player.addControllerListener(controllerListener);

		realizing = true;
		player.realize();
		// Opened is set while realize() may still be running, so callers must also check
		// isRealizing() before play().
		opened = true;
		return CREATED;
	}

	// Deallocates the current file to free memory
	public void closeFile() {
		if (player != null) {
			stop();
			player.deallocate();
			player = null;
		}
		opened = false;
	}

	// Moves the playback to the given time
	public void setPlace(Time aTime) {
		if (player != null) player.setMediaTime(aTime);
		// Always runs, even with no player, and throws if aTime is null; the offset feeds the
		// wall-clock position used on Macintosh, which counts on from now.
		offsetNanos = aTime.getNanoseconds();
		startMillis = System.currentTimeMillis();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	// On Macintosh the place is computed from the wall clock since play() started
	private Time currentPlace() {
		if (isMacintosh) {
			long aTime = System.currentTimeMillis() - startMillis;

			// For example, 1500 ms after play() with a 2 s offset gives 1,500,000,000 +
			// 2,000,000,000 = 3,500,000,000 ns.
			aTime *= 1000000L;		// change to nanoseconds
			aTime += offsetNanos;
			return new Time(aTime);

		} else {
			return player.getMediaTime();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	// Gets the current location that is playing
	public Time getPlace() {
		if (player != null && playing) {
			return currentPlace();
		} else {
			return new Time(0);		// return this as the default
		}
	}

	// Start the playback at the current location
	public void play() {
		// Don't play it if it's already playing or if it's still realizing
		if (player != null && !playing && !realizing) {
			// Start time is taken before start() so the Macintosh position counts from the
			// request.
			startMillis = System.currentTimeMillis();
			player.start();
			playing = true;
		}
	}

	// Stop the current location
	public void stop() {
		if (player != null && playing) {
			// On Macintosh the place reached is kept, so a later play() counts on from it.
			if (isMacintosh) offsetNanos = currentPlace().getNanoseconds();
			// The flag is cleared before stopping so that a second stop() call returns at once.
			playing = false;
			player.stop();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	// Get internal flag to see if this audio file is playing
	public boolean isPlaying() {
		return playing;
	}

	// Get internal flag to see if this object currently holds an audio file
	public boolean isOpened() {
		return opened;
	}

	// Get internal flag to see if this audio file is still realizing and cannot be played
	public boolean isRealizing() {
		return realizing;
	}

}
