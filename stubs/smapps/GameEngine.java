/*
 * Stand-in for the ad/overlay SDK's engine, which can't be had here. It keeps what it is given,
 * draws no ad, and has no ad dialog to show, so the action waiting behind a dialog runs at once.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {
	private static GameEngine instance;
	private Canvas canvas;
	private boolean overlayVisible;
	private boolean dialogVisible;
	private int backgroundColor;

	public static GameEngine getInstance(MIDlet midlet, int width, int height, Canvas canvas, EngineListener listener, boolean flag) {
		if (instance == null) {
			instance = new GameEngine();
		}
		instance.canvas = canvas;
		return instance;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setOverlayVisible(boolean visible) {
		this.overlayVisible = visible;
	}

	public void setDialogVisible(boolean visible) {
		this.dialogVisible = visible;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void paint(Graphics g, int x, int y) {
	}

	/**
	 * Returns whether a dialog is still being shown: never, with no ad to show.
	 */
	public boolean paintDialog(Graphics g) {
		return false;
	}

	public void moveFocus(boolean up, boolean down) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void keyPressed(int keyCode) {
	}
}
