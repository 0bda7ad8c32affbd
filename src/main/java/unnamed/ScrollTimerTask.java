package unnamed;

import com.selneVia.MainMenuCanvas;
import com.selneVia.PierRunMidlet;

import java.util.TimerTask;

/**
 * Ticks every 50 ms: animates the main menu's background while it is shown, and while a run is
 * shown turns each steering key press into one step, then repaints the run.
 */
public final class ScrollTimerTask extends TimerTask {
	private PierRunMidlet midlet;
	public boolean scrolling = true;

	public ScrollTimerTask(PierRunMidlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		MainMenuCanvas canvas = midlet.canvas;
		RunCanvas game = midlet.mainGame;
		// The first ticks come while the MIDlet is still building its canvases.
		if (canvas == null || game == null) {
			return;
		}
		if (canvas.isShown()) {
			canvas.advanceAnimation();
		} else if (game.isShown()) {
			// One press is one step: the run's paints and keys hold the same lock.
			synchronized (game) {
				if (RunCanvas.running && scrolling && game.state == 0) {
					step(game);
					RunCanvas.running = false;
				}
			}
			game.refresh();
		}
	}

	/**
	 * Moves the player one step towards the last steering key and every lane a quarter screen
	 * down; a lane that leaves the bottom comes back a quarter screen above the top, on a random
	 * side, with its stand shown again.
	 */
	private void step(RunCanvas game) {
		if (game.lastKey == -4) {
			game.player.movingRight = true;
		} else if (game.lastKey == -3) {
			game.player.movingLeft = true;
		}
		DockScene lanes = game.obstacles;
		int quarter = lanes.screenHeight / 4;
		for (int i = 0; i < 5; i++) {
			lanes.laneY[i] += quarter;
			lanes.enemyY[i] += quarter;
			if (lanes.laneY[i] >= lanes.screenHeight) {
				lanes.laneY[i] = -quarter;
				lanes.enemyY[i] = -quarter;
				int x = lanes.random.nextInt(2) == 0 ? lanes.centerX : lanes.screenWidth / 2 - lanes.dockImage.getWidth() / 2;
				lanes.baseX[i] = x;
				lanes.enemyX[i] = x;
				lanes.sprites[lanes.spriteIndex[i]][i].setVisible(true);
			}
		}
	}
}
