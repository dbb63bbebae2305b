package com.brasanex.bt;

/**
 * Told when the A2DP profile service has connected and the current device is known; registered
 * through AudioControl.addListener(ServiceListener).
 */
public interface ServiceListener {
    /**
     * Called after every A2DP proxy connection and every CONNECTED broadcast, so it can run more
     * than once.
     */
    void onServiceConnected();
}
