package com.brasanex.config;

/**
 * Switches read by the screens; all false by default.
 */
public class AppConfig {
    /** The control screen shows the cool/warm row. */
    public static boolean coolWarmEnabled = false;
    /** Smart box effects: the first effect tab's other icon and title; flicker hides its colour row. */
    public static boolean smartBoxMode = false;
    /** Set while the testing screen is open. */
    public static boolean testMode = false;
}
