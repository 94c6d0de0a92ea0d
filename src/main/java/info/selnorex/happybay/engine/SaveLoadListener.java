package info.selnorex.happybay.engine;

/**
 * Called by the game engine when the player asks to save or load a state.
 */
public interface SaveLoadListener {
	void onSave();

	void onLoad();
}
