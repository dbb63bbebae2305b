package com.brasanex.bt.scan.filter;

/**
 * The keyword the testing screen searches and renames by; a device whose name contains it counts
 * as supported besides those carrying the app's device name.
 */
public class NameFilter {

    /**
     * Null means only the app's device name marks a device as supported.
     */
    private static String keyword = null;

    /**
     * Null or empty clears the keyword.
     */
    public static synchronized void setKeyword(String key) {
        // Stored as null, so accept() rejects every name.
        keyword = (key == null || key.length() == 0) ? null : key;
    }

    /**
     * True when a keyword is set and the name contains it.
     */
    public static synchronized boolean accept(String name) {
        return keyword != null && name != null && name.contains(keyword);
    }
}
