/*
 * The A2DP proxy is asked for through start(). When it arrives, the first device already connected
 * becomes current and both listener lists hear of it. Later connection changes come in through
 * onConnectionStateChanged, which updates the device's record and moves current between records.
 * Each listener list is copied under the lock before its callbacks run. closeA2dp() undoes
 * start(), so start() can ask again.
 */
package com.brasanex.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The A2DP side: holds the profile proxy and the current (A2DP-connected) device, and tells its
 * listeners of connecting, ready, disconnected, playing and the profile service connecting.
 */
public class AudioControl {

    /**
     * Told of the current device's A2DP progress and of the profile service connecting.
     */
    public interface Listener {
        void onDeviceConnecting();

        void onDeviceReady();

        void onServiceConnected();

        void onDeviceDisconnected();

        void onAudioReady();
    }

    private final DeviceManager manager;
    private final Context context;
    private final BluetoothAdapter adapter;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<ServiceListener> serviceListeners = new ArrayList<ServiceListener>();
    BluetoothA2dp proxy = null;
    BtDevice current = null;
    /**
     * This flag is set from asking for the proxy until the request fails, the service disconnects
     * or closeA2dp() runs. It stops start() from asking twice.
     */
    private boolean requested = false;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile service) {
            if (profile != BluetoothProfile.A2DP) {
                return;
            }
            proxy = (BluetoothA2dp) service;
            List<BluetoothDevice> connected = proxy.getConnectedDevices();
            // Only the first connected device is taken. With none, current is cleared.
            if (connected != null && !connected.isEmpty()) {
                current = manager.addRecord(connected.get(0), false);
                current.status = BluetoothProfile.STATE_CONNECTED;
            } else {
                current = null;
            }
            // Listeners hear of the service before the service listeners do.
            for (Listener listener : copyListeners()) {
                listener.onServiceConnected();
            }
            serviceConnected();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                proxy = null;
                // Clearing requested lets the next start() ask for the proxy again.
                requested = false;
            }
        }
    };

    AudioControl(DeviceManager manager, Context context, BluetoothAdapter adapter) {
        this.manager = manager;
        this.context = context;
        this.adapter = adapter;
    }

    public synchronized void addListener(Listener listener) {
        // Null and a listener already held are ignored, so each listener is told once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void addListener(ServiceListener listener) {
        if (listener != null && !serviceListeners.contains(listener)) {
            serviceListeners.add(listener);
        }
    }

    public synchronized void removeListener(ServiceListener listener) {
        serviceListeners.remove(listener);
    }

    /**
     * Asks for the A2DP proxy unless it was already asked for; its arrival reaches
     * onServiceConnected() of both listener lists.
     */
    public void start() {
        if (requested) {
            return;
        }
        requested = true;
        // When getProfileProxy returns false no callback will come, so the flag is reset and
        // start() can be tried again.
        if (!adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP)) {
            requested = false;
        }
    }

    /**
     * Disconnects the current device, clears it and closes the proxy, so the next start() asks
     * for it again.
     */
    public void closeA2dp() {
        BtDevice device = current;
        if (device != null) {
            device.disconnect();
            device.sppConnected = false;
            current = null;
        }
        // The proxy field is cleared before the old proxy is closed, so the field never holds a
        // proxy that is being closed.
        BluetoothA2dp closing = proxy;
        proxy = null;
        requested = false;
        if (closing != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, closing);
        }
    }

    /**
     * Callbacks run on a copy taken under the lock, so a listener that removes itself during an
     * event does not disturb the loop.
     */
    private synchronized List<Listener> copyListeners() {
        return new ArrayList<Listener>(listeners);
    }

    void deviceReady() {
        for (Listener listener : copyListeners()) {
            listener.onDeviceReady();
        }
    }

    private void serviceConnected() {
        List<ServiceListener> copy;
        synchronized (this) {
            copy = new ArrayList<ServiceListener>(serviceListeners);
        }
        for (ServiceListener listener : copy) {
            listener.onServiceConnected();
        }
    }

    void audioReady() {
        for (Listener listener : copyListeners()) {
            listener.onAudioReady();
        }
    }

    /**
     * An A2DP connection change: the record hears the state; connected makes it current and
     * reaches the service listeners, disconnected of the current clears it and its SPP link.
     */
    void onConnectionStateChanged(BluetoothDevice device, int state) {
        // Only a connected state creates a record. Other states look the device up, and an unknown
        // device is ignored.
        BtDevice record = state == BluetoothProfile.STATE_CONNECTED
                ? manager.addRecord(device, false) : manager.find(device);
        if (record == null) {
            return;
        }
        record.status = state;
        record.notifyState(state);
        if (state == BluetoothProfile.STATE_CONNECTING) {
            for (Listener listener : copyListeners()) {
                listener.onDeviceConnecting();
            }
        } else if (state == BluetoothProfile.STATE_CONNECTED) {
            current = record;
            deviceReady();
            serviceConnected();
        } else if (state == BluetoothProfile.STATE_DISCONNECTED && record == current) {
            current = null;
            record.sppConnected = false;
            // The command manager is released only when it was bound to the device that dropped.
            if (device.equals(manager.getCommandManager().getDevice())) {
                manager.getCommandManager().release();
            }
            for (Listener listener : copyListeners()) {
                listener.onDeviceDisconnected();
            }
        }
    }
}
