package com.brasanex.bt.core;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanex.bt.DeviceManager;

/**
 * Registers the bt layer's Bluetooth broadcast receiver (found devices, bond changes, A2DP
 * connection and playing changes) once on the application context; each event goes to the
 * current DeviceManager.
 */
public class BtContext {

    /**
     * The application the receiver is on; null until init.
     */
    private static Context registered = null;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events reach whichever instance exists at that moment, and are dropped when there is
            // none.
            DeviceManager manager = DeviceManager.getInstance(null);
            if (manager != null) {
                manager.onBluetoothEvent(intent);
            }
        }
    };

    /**
     * Does nothing when already registered on this context's application.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Identity comparison; a different application registers again without unregistering the
        // first.
        if (app == registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // ACTION_FOUND arrives only while a discovery runs.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        app.registerReceiver(receiver, filter);
        registered = app;
    }
}
