package com.brasanex.bt;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The manager's device records, in the order they were added; one record per Bluetooth device.
 */
public class DeviceList extends ArrayList<BtDevice> {

    /**
     * Returns the record whose device equals the given one (same address), or null.
     */
    public BtDevice findByDevice(BluetoothDevice device) {
        // A null device matches no record.
        if (device == null) {
            return null;
        }
        for (BtDevice record : this) {
            // Different BluetoothDevice objects for one address match.
            if (device.equals(record.getDevice())) {
                return record;
            }
        }
        return null;
    }
}
