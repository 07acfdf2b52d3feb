import java.io.InputStream;

import javax.microedition.media.Controllable;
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

	public final boolean play(int unuse, int trackIndex) {
		// Asking for the current track returns false without restarting it.
		if (trackIndex == currentTrack) {
			return false;
		}
		try {
			// The old track's player is closed, which stops it and frees its resources.
			if (player != null) {
				player.close();
			}
			if (trackIndex < 0) {
				player = null;
				currentTrack = -1;
				return true;
			}
			midiStream = this.getClass().getResourceAsStream(GameConfig.midiPaths[trackIndex]);
			player = Manager.createPlayer(midiStream, "audio/midi");
			// 100 is UNREALIZED and 200 REALIZED; this only prepares the track, and loop starts
			// it.
			if (player.getState() == 100) {
				player.realize();
			}
			if (player.getState() == 200) {
				player.prefetch();
			}
			volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			currentTrack = trackIndex;
			midiStream = null;
			System.gc();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final void loop(int unuse) {
		// Does nothing if already playing; a loop count of -1 repeats without end.
		if (player != null && player.getState() != 400) {
			try {
				if (player.getState() == 100) {
					player.realize();
				}
				if (player.getState() == 200) {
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
			if (player.getState() != 400) {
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
