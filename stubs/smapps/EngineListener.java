/*
 * Stand-in for the ad/overlay SDK's listener, which can't be had here. It declares only what the
 * game's canvases implement.
 */
package smapps;

public interface EngineListener {
	void refresh();
}
