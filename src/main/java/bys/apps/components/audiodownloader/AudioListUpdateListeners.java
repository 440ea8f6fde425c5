package bys.apps.components.audiodownloader;

/**
 * Told by AudioListManager, from its own thread, whether the audio list was updated.
 */
public interface AudioListUpdateListeners {
	
	void onUpdateAvailable();
	
	void onSearchFailed();
}
