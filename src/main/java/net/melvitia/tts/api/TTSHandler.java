/*
 * Callbacks that receive one JSON object on success or an error string.
 */
package net.melvitia.tts.api;

import org.json.JSONObject;

public interface TTSHandler {
	public void onSuccess(final JSONObject obj);
	public void onFailure(final String error);
}
