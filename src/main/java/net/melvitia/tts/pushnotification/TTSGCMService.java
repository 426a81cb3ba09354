/*
 * Holds four int constants, 9001, 9002, 9003 and 9005, and nothing else.
 */
package net.melvitia.tts.pushnotification;

public final class TTSGCMService {

    public final static int S_DOWNLOAD=9001;
    public final static int S_BONUSES=9002;
    public final static int S_ANNOUNCE=9003;
    public final static int S_EDITION=9005;

}
