package com.lornetra.Startup;

public class AppLifecycleManager {

    /**
     * Static and unsynchronized, so every reader in the process sees one shared flag that starts
     * false.
     */
    public static boolean isStarted = false;

    /** Current launch state label; {@code "KILLED"} by default. */
    public static String launchState = "KILLED";
}
