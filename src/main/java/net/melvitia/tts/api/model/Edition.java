package net.melvitia.tts.api.model;

/**
 * An edition as SystemHelper stores it and EditionListAdapter shows it.
 */
public class Edition {
    public int id;
    public String title;
    public String cover;
    public String filename;
    public int status;
    public String createdBy;
    public int totalTTS;
    public boolean used;

    public void setCover(String cover) {
        this.cover = cover;
    }
}
