/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package net.melvitia.tts;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.melvitia.tts.permission.C2D_MESSAGE";
    }
}
