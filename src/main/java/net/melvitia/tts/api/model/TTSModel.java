package net.melvitia.tts.api.model;

import org.json.JSONObject;

/**
 * A granted edition: its collection entry (with "id") and the url of its edition file.
 */
public class TTSModel {
    public JSONObject edition;
    public String url;

    public TTSModel(JSONObject edition, String url) {
        this.edition = edition;
        this.url = url;
    }
}
