/*
 * Callbacks that receive a JSON array on success or an error string.
 */
package net.melvitia.tts.api;

import org.json.JSONArray;

public interface TTSHandlerArray {
	public void onSuccess(final JSONArray obj);
	public void onFailure(final String error);
}
