package com.brasanex.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Wraps the phone's BluetoothAdapter: state, switching on and off, discovery, and loading the
 * bonded devices into the manager's records once the adapter is on.
 */
public class BtAdapter {

    private final DeviceManager manager;
    private final BluetoothAdapter adapter;

    BtAdapter(DeviceManager manager, BluetoothAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    /**
     * BluetoothAdapter's STATE_OFF (10) to STATE_TURNING_OFF (13).
     */
    public int getState() {
        return adapter.getState();
    }

    /**
     * Adds a record for every bonded device not yet held; does nothing while the adapter is off.
     */
    public void onEnabled() {
        // While off, the bonded set is not read.
        if (!adapter.isEnabled()) {
            return;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                // Added unfiltered, so every bonded device gets a record. addRecord returns a
                // record already held, so repeated calls add no duplicates.
                manager.addRecord(device, false);
            }
        }
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            // enable() and disable() only start the change; getState() shows its progress.
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    /**
     * With restart, a discovery already running is cancelled before a new one starts.
     */
    public void startScan(boolean restart) {
        if (restart && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // Without restart, startDiscovery is still called when a discovery is running.
        adapter.startDiscovery();
    }

    public void stopScan() {
        adapter.cancelDiscovery();
    }
}
