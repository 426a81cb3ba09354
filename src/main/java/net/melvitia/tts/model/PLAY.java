/*
 * Four play-mode int constants, 1001 through 1004; the class holds nothing else.
 */
package net.melvitia.tts.model;

public class PLAY {
    public static final int MODE_REGULAR = 1001;
    public static final int MODE_TOURNAMENT = 1002;
    public static final int MODE_SAMPLE = 1003;
    public static final int MODE_DAILY = 1004;
}
