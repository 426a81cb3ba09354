package net.melvitia.tts.api.model;

/**
 * A granted item: type 1 carries a list of TTSModel editions, types 2 to 4 an Integer count of
 * helpers (see ContentManager).
 */
public class Item {
    public int type;
    public Object value;

    public Item(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
