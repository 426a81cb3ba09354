// Stand-in for Calligraphy's CalligraphyConfig (uk.co.chrisjenx.calligraphy), which no registry
// serves with the calls the app makes: keeps the default font path that CalligraphyContextWrapper applies to text views.
package uk.co.chrisjenx.calligraphy;

public class CalligraphyConfig {

    private static volatile String defaultFontPath;

    private CalligraphyConfig() {
    }

    /** Sets the assets path of the default font, e.g. "fonts/HelveticaNeueLt.ttf". */
    public static void initDefault(String fontPath, int fontPathAttrId) {
        defaultFontPath = fontPath;
    }

    static String getDefaultFontPath() {
        return defaultFontPath;
    }
}
