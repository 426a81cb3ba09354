/*
 * Four int constants, 101 through 104, each named for a coin kind.
 */
package net.melvitia.tts.model;

public class Coin {
    public static final int COIN_ERROR = 101;
    public static final int COIN_WORD = 102;
    public static final int COIN_LETTER = 103;
    public static final int COIN_ASK = 104;
}
