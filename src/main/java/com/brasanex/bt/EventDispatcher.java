package com.brasanex.bt;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands device-list changes to the registered listeners; a listener is registered at most once
 * and may remove itself while being notified.
 */
public class EventDispatcher {

    /**
     * A screen or dialog hearing of records added and removed; the other members are the testing
     * screen's own callbacks.
     */
    public interface Listener {
        void onDeviceAdded(BtDevice device);

        void onDeviceRemoved(BtDevice device);

        // The testing screen's own callbacks; other listeners have no use for them.
        default void onHidden() {
        }

        default void onResumeNoop() {
        }

        default void onDeviceListChanged() {
        }

        default void onStart() {
        }

        default void onStop() {
        }

        default void onAgeingChanged(boolean isAgeing) {
        }

        default void onStateIndex(int index) {
        }

        default void setScreenOn(boolean isOn) {
        }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void addListener(Listener listener) {
        // Null and a listener already held are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The copy is taken under the lock and callbacks run outside it, so listeners may add or
     * remove themselves.
     */
    private synchronized List<Listener> copy() {
        return new ArrayList<Listener>(listeners);
    }

    void deviceAdded(BtDevice device) {
        for (Listener listener : copy()) {
            listener.onDeviceAdded(device);
        }
    }

    void deviceRemoved(BtDevice device) {
        for (Listener listener : copy()) {
            listener.onDeviceRemoved(device);
        }
    }
}
