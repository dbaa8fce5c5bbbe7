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

public class Music {
	// These are the differing types of return values
	public static int CREATED = 0;

	public static int NO_URL = 1;

	public static int UNKNOWN_URL = 2;

	public static int UNABLE_TO_CREATE_PLAYER = 3;

	private transient Player player = null; // media player

	private ControllerListener controllerListener = null; // sets stop state when
														 // the media ends

	private boolean realizing = false; // set to true while the Player is realizing

	private boolean opened = false; // opened file state is set to true

	private boolean playing = false;

	//stores startTime for offset measurement
	private long startMillis = 0;

	// media time offset in nanoseconds, set by setPlace()
	private long mediaOffset = 0;

	private boolean macintosh = false;

	//===========================================================================
	//
	//===========================================================================
	public Music(boolean isMacintosh) {
		macintosh = isMacintosh;
		// Creates a Controller Listener that clears the realizing state when
		// realizing completes and stops playback when the media ends.
		controllerListener = new ControllerListener() {
			@Override
            public void controllerUpdate(ControllerEvent event) {
				// If we're realizing and get a RealizeCompleteEvent
				if (event instanceof RealizeCompleteEvent) {
					realizing = false;
				}

				// If we reach the end of media run stop()
				if (event instanceof EndOfMediaEvent) {
					stop();
				}
			}
		};
	}

	public void disposeMediaPlayer() {
		if (player != null) {
			// closeFile() sets player to null, so the reference is kept here to close it and
			// detach the listener afterwards.
			Player oldPlayer = player;
			closeFile();
			oldPlayer.close();
			oldPlayer.removeControllerListener(controllerListener);
			player = null;
		}
	}

	@Override
	public void finalize() throws Throwable {
		disposeMediaPlayer();
		super.finalize();
	}

	// ============================================///
	// OPEN( String url)
	//
	// Opens media file designated by string url, and returns
	// one of the result constants
	//
	// ============================================///
	public synchronized int openFile(String url) {
		MediaLocator mediaLocator = null;
		// The flags are reset before any early return, so a failed open leaves the object closed.
		opened = false;
		realizing = false;
		if (player != null) {
			disposeMediaPlayer();
		}
		// base condition if empty string
		if ("".equals(url))
			return NO_URL;
		try {
			// test the existence of a file to open
			URL aURL = new URL(url);
			// The stream is opened only to check that the resource exists.
			aURL.openStream(); // <-- if a file does not exist on
			// the URL, a FileNotFoundException
			// is thrown here
		} catch (IOException e3) {
			return UNKNOWN_URL;
		}

		// CONTINUE ON LOADING THE FILE

		try {
			mediaLocator = new MediaLocator(url);
		} catch (Exception e1) {
			return UNKNOWN_URL;
		}

		Player newPlayer;
		try {
			newPlayer = Manager.createPlayer(mediaLocator);
		} catch (IOException e2) {
			return UNKNOWN_URL;
		} catch (NoPlayerException e2) {
			return UNABLE_TO_CREATE_PLAYER;
		}

		player = newPlayer; // create the new legal player

		player.addControllerListener(controllerListener); // when done with
		// correct music
		// add a listener

		realizing = true;
		player.realize(); // will cause an event to be fired when player is
		// realized.

		opened = true; // flag to is set indicating that the file has opened
		// successfully

		return CREATED;
	}

	// ============================================///
	// CLOSE()
	//
	// Closes music file if there is one open
	//
	// ============================================///
	public void closeFile() {
		if (player != null) {
			// stop() runs first, while player is still set, because it does nothing once player is
			// null.
			stop();
			player.deallocate(); // closes the file
			player = null;
		}
		opened = false;
	}

	// ============================================///
	// SETPLACE( Time aTime)
	//
	// sets the place to another
	//
	// ============================================///
	public void setPlace(Time aTime) {
		if (player != null) {
			player.setMediaTime(aTime);
		}
		// The offset is recorded even without a player, so later Macintosh clock timing starts
		// from it.
		mediaOffset = aTime.getNanoseconds();
		startMillis = System.currentTimeMillis();

	}

	//Calculates the media time given the startTime
	private Time computePlace() {
		// on Macintosh the time is computed from the clock time elapsed
		// since play() plus the offset, instead of asking the player
		if (macintosh) {
			long aTime = System.currentTimeMillis() - startMillis;
			// Converts milliseconds to nanoseconds. For example, 1500 ms after play() with a 2 s
			// offset gives 3.5e9 ns.
			aTime = aTime * 1000000;
			aTime = aTime + mediaOffset; // the correct offset of the current
			// time.
			return new Time(aTime);
		}
		else {
			if (player != null)
				return player.getMediaTime();
			else
				return null;
		}
	}

	// ============================================///
	// GETPLACE()
	//
	// returns the place of a song, if it is not playing, than a time of Zero
	// (0) is
	// sent by default.
	//
	// ============================================///
	public Time getPlace() {
		// A stopped player reports zero, not its paused position.
		if ((player != null) && (playing)) {
			return computePlace();
		} else
			return new Time(0); // should be a zero Object
	}

	// ===========================================///
	// PLAY()
	//
	// Plays song if there is a file to play
	//
	// ===========================================///
	public void play() {
		// A call made while the player is still realizing does nothing. The caller must call
		// play() again after realizing completes.
		if ((player != null) && (!playing) && (!realizing)) {
			startMillis = System.currentTimeMillis();
			player.start();
			playing = true;
		}
	}

	// ============================================///
	// STOP()
	//
	// stops music if it is playing
	//
	// ============================================///
	public void stop() {
		if ((player != null) && playing) {
			if (macintosh)
				mediaOffset = computePlace().getNanoseconds();
			playing = false;
			player.stop();

		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isRealizing() {
		return realizing;
	}

}
