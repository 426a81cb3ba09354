/*
 * Tests PointSystem against its shared-preferences file, rebuilding the singleton between steps so
 * that each new instance holds only what storage holds. setUp clears the file before building a
 * fresh instance, which starts every test from the fresh-install defaults of 5 error, 10 word and
 * 10 letter hints and no points.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import net.melvitia.tts.helper.PointSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The point record's rules: conversion limits, spending, hints and the stored encrypted record. */
public class PointSystemTest extends TestSupport {
    /**
     * Type codes for the three hint kinds as PointSystem takes them; 999 in the tests matches none
     * of them.
     */
    private static final int ERROR = 101;
    private static final int WORD = 102;
    private static final int LETTER = 103;
    private Application app;
    private PointSystem points;

    /** Starts the point record anew from storage, as TekaTekiSilangApplication.onCreate does. */
    static PointSystem restart(Application app) throws Exception {
        // Clearing the private static instance by reflection makes getInstance build a new object,
        // and loadLocal then reads the stored record into it.
        Field instance = PointSystem.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PointSystem fresh = PointSystem.getInstance(app);
        fresh.loadLocal();
        return fresh;
    }

    private SharedPreferences stored() {
        return app.getSharedPreferences("point-system", Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the file is empty before restart reads it.
        stored().edit().clear().commit();
        points = restart(app);
    }

    @Test
    public void freshInstallBuildsTheRecordFromDefaults() {
        assertEquals(5, points.getHintError());
        assertEquals(10, points.getHintLetter());
        assertEquals(10, points.getHintWord());
        assertEquals(0, points.getPoints());
        // Building from defaults also writes the record, so data is not empty after a fresh
        // install.
        assertFalse(stored().getString("data", "").isEmpty());
    }

    @Test
    public void conversionLimitsFollowTheRatePerType() {
        assertEquals(4, PointSystem.getMaxConvert(ERROR, 23));
        assertEquals(2, PointSystem.getMaxConvert(WORD, 23));
        assertEquals(5, PointSystem.getMaxConvert(LETTER, 23));
        assertEquals(0, PointSystem.getMaxConvert(999, 23));

        // With 20 points, each type accepts the limit computed for 23 and rejects one more, and an
        // unknown type rejects even 0; points stay at 20 throughout, so these calls with a null
        // first argument spend nothing.
        points.addPoints(20);
        assertTrue(points.convertPoints(null, ERROR, 4));
        assertFalse(points.convertPoints(null, ERROR, 5));
        assertTrue(points.convertPoints(null, WORD, 2));
        assertFalse(points.convertPoints(null, WORD, 3));
        assertTrue(points.convertPoints(null, LETTER, 5));
        assertFalse(points.convertPoints(null, LETTER, 6));
        assertFalse(points.convertPoints(null, 999, 0));
        assertEquals(20, points.getPoints());
    }

    @Test
    public void hintsAreAddedAndUsedPerType() {
        // addHint returns the new count: 5 + 2 = 7, 10 + 2 = 12 and 10 + 3 = 13, while an unknown
        // type returns 0.
        assertEquals(7, points.addHint(2, ERROR));
        assertEquals(12, points.addHint(2, WORD));
        assertEquals(13, points.addHint(3, LETTER));
        assertEquals(0, points.addHint(4, 999));

        // useHint takes one hint and returns what remains, for example 7 - 1 = 6.
        assertEquals(6, points.useHint(ERROR));
        assertEquals(11, points.useHint(WORD));
        assertEquals(12, points.useHint(LETTER));
        assertEquals(6, points.getHintError());
        assertEquals(11, points.getHintWord());
        assertEquals(12, points.getHintLetter());
    }

    @Test
    public void usingPointsLowersThemEvenBelowZero() {
        points.addPoints(3);
        // Points have no floor at zero: 3 - 5 leaves -2.
        assertEquals(-2, points.usePoints(5));
        assertEquals(-2, points.getPoints());
    }

    @Test
    public void recordIsStoredEncryptedAndReadBackAfterRestart() throws Exception {
        points.addPoints(7);
        points.addHint(2, LETTER);
        // The stored data is read right after, so the save must reach preferences by the time this
        // call returns.
        points.saveInBackground();

        String data = stored().getString("data", "");
        // Field names such as points and helper_letter must not appear in the stored text.
        assertFalse(data.contains("points"));
        assertFalse(data.contains("helper_letter"));
        PointSystem restarted = restart(app);
        assertEquals(7, restarted.getPoints());
        // The 10 default letter hints plus 2 give 12, and the untouched counts come back at their
        // defaults.
        assertEquals(12, restarted.getHintLetter());
        assertEquals(5, restarted.getHintError());
        assertEquals(10, restarted.getHintWord());
    }

    @Test
    public void unreadableRecordReadsAsZeroWithoutThrowing() throws Exception {
        // A value that cannot be decoded leaves every count at 0 rather than at the defaults, and
        // loading does not throw.
        stored().edit().putString("data", "not-a-record").commit();
        PointSystem broken = restart(app);
        assertEquals(0, broken.getPoints());
        assertEquals(0, broken.getHintError());
        assertEquals(0, broken.getHintLetter());
        assertEquals(0, broken.getHintWord());
        assertEquals(0, broken.getExperience());
    }
}
