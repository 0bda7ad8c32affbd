package unnamed;

import com.selneVia.PierRunMidlet;

/**
 * Plays the hit sound off the paint thread, the same clip the run chose when it was built.
 */
public final class SoundLoader implements Runnable {
	private RunCanvas game;

	public SoundLoader(RunCanvas game) {
		this.game = game;
	}

	public final void run() {
		if (PierRunMidlet.isNokiaAsha501()) {
			game.soundPlayer.playSound("/res/sound/v.mp3", 1);
		} else {
			game.soundPlayer.playSound("/res/sound/v2.mp3", 1);
		}
	}
}
