package com.brasanex.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.brasanex.bt.scan.filter.NameFilter;
import com.brasanex.bt.spp.connection.SppCommandManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's single Bluetooth hub: owns the SPP command manager, the adapter wrapper, the A2DP
 * control, the event dispatcher and the device records (bonded devices and supported devices a
 * scan finds), and keeps the testing screen's per-device marks.
 */
public class DeviceManager {

    /**
     * Replaced whenever getInstance gets a different application context.
     */
    private static DeviceManager instance = null;
    /**
     * Static, so it outlives a replaced instance.
     */
    private static String deviceName = null;

    private final Context context;
    private final SppCommandManager commandManager;
    private final BtAdapter controller;
    private final AudioControl audioControl;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final DeviceList devices = new DeviceList();

    private DeviceManager(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.commandManager = new SppCommandManager(context);
        this.controller = new BtAdapter(this, adapter);
        this.audioControl = new AudioControl(this, context, adapter);
    }

    /**
     * A null context returns the existing instance; otherwise the instance for the context's
     * application is made when missing. Null when the phone has no Bluetooth.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (context == null) {
            return instance;
        }
        // Keyed on the application context, so the instance does not hold an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application gets a new manager with empty records and listeners.
        if (instance == null || instance.context != app) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // No adapter: null is returned and any existing instance is left as it was.
                return null;
            }
            instance = new DeviceManager(app, adapter);
        }
        return instance;
    }

    public static void setDeviceName(String name) {
        deviceName = name;
    }

    /**
     * True when the device's name contains the device name or the NameFilter keyword.
     */
    public static boolean isSupportedDevice(BtDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null) {
            return false;
        }
        String supported = deviceName;
        return (supported != null && name.contains(supported)) || NameFilter.accept(name);
    }

    public SppCommandManager getCommandManager() {
        return commandManager;
    }

    public BtAdapter getBluetoothController() {
        return controller;
    }

    public AudioControl getAudioControl() {
        return audioControl;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public DeviceList getDevices() {
        return devices;
    }

    /**
     * A copy of the records; the listener also hears of devices added later.
     */
    public List<BtDevice> getDeviceList(EventDispatcher.Listener listener) {
        // A listener already registered is not added twice.
        eventDispatcher.addListener(listener);
        return new ArrayList<BtDevice>(devices);
    }

    /**
     * The A2DP-connected device, or null.
     */
    public BtDevice getCurrentDevice() {
        return audioControl.current;
    }

    /**
     * Disconnects a different current device and connects this one.
     */
    public void selectDevice(BtDevice device) {
        BtDevice current = getCurrentDevice();
        // The same device is not disconnected; connect(true) bonds an unbonded device first.
        if (current != null && current != device) {
            current.disconnect();
        }
        if (device != null) {
            device.connect(true);
        }
    }

    public void clearDevices() {
        // Removals are announced after the list is already empty.
        List<BtDevice> removed = new ArrayList<BtDevice>(devices);
        devices.clear();
        for (BtDevice device : removed) {
            eventDispatcher.deviceRemoved(device);
        }
    }

    /**
     * The first record neither jumped nor test-complete (rename-complete when isReset), or null.
     */
    public BtDevice getNextDevice(boolean isReset) {
        for (BtDevice device : devices) {
            // With isReset the rename mark is checked, so a test-complete but unrenamed record is
            // returned.
            if (!device.jumped && !(isReset ? device.renameComplete : device.testComplete)) {
                return device;
            }
        }
        return null;
    }

    public void setTestComplete(BtDevice device) {
        device.testComplete = true;
    }

    public void setRenameComplete(BtDevice device) {
        device.renameComplete = true;
    }

    public void setJumpDevice(BtDevice device) {
        device.jumped = true;
    }

    /**
     * Ends the rename pass: every record's testing marks are cleared.
     */
    public void finishRename() {
        for (BtDevice device : devices) {
            device.testComplete = false;
            device.renameComplete = false;
            device.jumped = false;
        }
    }

    /**
     * -1: no current device; 0: a current A2DP device without SPP; 1: its SPP link is up.
     */
    public int getState() {
        BtDevice current = getCurrentDevice();
        if (current == null) {
            return -1;
        }
        // Example: a current device with sppConnected false gives 0.
        return current.sppConnected ? 1 : 0;
    }

    /**
     * Entry for BtContext's receiver: found devices, bond changes, A2DP connection and playing
     * changes.
     */
    public void onBluetoothEvent(Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Intents without a device are ignored.
        if (action == null || device == null) {
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Found devices go through the name filter; bond and connection changes do not.
            addRecord(device, true);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BtDevice record = find(device);
            if (record != null) {
                // A missing bond state is treated as BOND_NONE.
                record.notifyState(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
            }
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            audioControl.onConnectionStateChanged(device,
                    intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            // The -1 default never matches STATE_PLAYING.
            if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothA2dp.STATE_PLAYING) {
                audioControl.audioReady();
            }
        }
    }

    /**
     * The record for the device among the records or the current device, or null.
     */
    BtDevice find(BluetoothDevice device) {
        BtDevice record = devices.findByDevice(device);
        BtDevice current = audioControl.current;
        // The current record may be missing from the list, for example after clearDevices().
        if (record == null && current != null && current.getDevice().equals(device)) {
            record = current;
        }
        return record;
    }

    /**
     * Returns the device's record, adding one (the current record when it is that device) when
     * missing; with filter, an unsupported device is not added and null is returned.
     */
    BtDevice addRecord(BluetoothDevice device, boolean filter) {
        BtDevice record = devices.findByDevice(device);
        if (record != null) {
            return record;
        }
        // The current record is reused, so the same object stays current once it is back in the
        // list.
        record = find(device);
        if (record == null) {
            record = new BtDevice(device);
        }
        // The filter applies only to new additions; a record already held is returned even when
        // unsupported.
        if (filter && !isSupportedDevice(record)) {
            return null;
        }
        devices.add(record);
        eventDispatcher.deviceAdded(record);
        return record;
    }
}
