package net.melvitia.tts.helper;

import java.util.Locale;

/**
 * Play clock that counts on top of the time already spent on a puzzle. Times are shown as
 * "mm:ss", or "h:mm:ss" from one hour on.
 */
public class ImaginaryTimer {
    private long played;
    private long startedAt;
    private boolean running = false;

    public ImaginaryTimer(long alreadyPlayedMillis) {
        this.played = alreadyPlayedMillis;
    }

    /**
     * Counts from now; time counted by an earlier start is kept.
     */
    public void start() {
        played = getElapsed();
        startedAt = System.currentTimeMillis();
        running = true;
    }

    /**
     * Time already played plus the time since start, in milliseconds.
     */
    public long getElapsed() {
        if (!running) {
            return played;
        }
        return played + (System.currentTimeMillis() - startedAt);
    }

    public String time() {
        return convertTime2String(getElapsed());
    }

    public static String convertTime2String(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
