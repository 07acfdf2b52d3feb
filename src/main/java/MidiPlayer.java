/*
 * Plays one looping MIDI track at a time from the resource paths in GameConfig.midiPaths. play
 * closes the old player and prepares the new track without starting it. loop then starts it
 * repeating forever, and stop halts it. setVolume applies a fixed level through the VolumeControl
 * that play captures. currentTrack makes a repeated play of the same index do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private InputStream midiStream;
	public int currentTrack;
	private Player player;
	private VolumeControl volumeControl;

	public MidiPlayer() {
		currentTrack = -1;
	}

	public final boolean play(int unused, int trackIndex) {
		// A request for the current index returns false and leaves the player alone, so a playing
		// track is not restarted.
		if (trackIndex == currentTrack) {
			return false;
		}
		try {
			// The old track's player is closed, which stops it and frees its resources.
			if (player != null) {
				player.close();
			}
			// A negative index only silences the music. currentTrack goes back to -1, so the next
			// play of any index loads that track.
			if (trackIndex < 0) {
				player = null;
				currentTrack = -1;
				return true;
			}
			midiStream = this.getClass().getResourceAsStream(GameConfig.midiPaths[trackIndex]);
			player = Manager.createPlayer(midiStream, "audio/midi");
			// This only prepares the track; loop starts it.
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			currentTrack = trackIndex;
			midiStream = null;
			System.gc();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final void loop(int unused) {
		// Starting only when not already STARTED keeps a running loop from being restarted. A loop
		// count of -1 repeats the track indefinitely.
		if (player != null && player.getState() != Player.STARTED) {
			try {
				if (player.getState() == Player.UNREALIZED) {
					player.realize();
				}
				if (player.getState() == Player.REALIZED) {
					player.prefetch();
				}
				player.setLoopCount(-1);
				player.start();
			} catch (Exception e) {
			}
		}
	}

	public final void stop() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() != Player.STARTED) {
				return;
			}
			player.stop();
		} catch (Exception e) {
		}
	}

	// The argument is ignored; the level is always fixed.
	public final void setVolume(int volume) {
		try {
			if (volumeControl == null) {
				return;
			}
			volumeControl.setLevel(27);
		} catch (Exception e) {
		}
	}
}
