package com.brasanex.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.brasanex.bt.spp.connection.SppCommandManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's record of one Bluetooth device: its A2DP connection status, whether its SPP link
 * is up, the testing screen's marks, and the listeners told of its bond and connection changes.
 */
public class BtDevice {

    /**
     * Told of this device's bond and A2DP connection changes.
     */
    public interface StateListener {
        /**
         * state is a bond state (10..12) for bond changes, an A2DP connection state otherwise.
         */
        void onDeviceStateChanged(BtDevice device, int state);
    }

    private final BluetoothDevice device;
    private final List<StateListener> listeners = new ArrayList<StateListener>();
    /**
     * Disconnected until the proxy or a connection broadcast says otherwise.
     */
    int status = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set by onSppConnected; cleared by AudioControl on disconnect and by closeA2dp.
     */
    boolean sppConnected = false;
    /**
     * Testing marks, set through DeviceManager and all cleared by finishRename.
     */
    boolean testComplete = false;
    boolean renameComplete = false;
    boolean jumped = false;

    public BtDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getBondState() {
        return device.getBondState();
    }

    public boolean isNotBonded() {
        return getBondState() == BluetoothDevice.BOND_NONE;
    }

    public boolean isConnected() {
        return status == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * The A2DP connection state, one of BluetoothProfile's STATE_* values.
     */
    public int getStatus() {
        return status;
    }

    public boolean isTestComplete() {
        return testComplete;
    }

    public boolean isRenameComplete() {
        return renameComplete;
    }

    /**
     * An unbonded device is bonded when bond is true; a bonded one is connected over A2DP once the
     * profile proxy is there, and is CONNECTING until the connection broadcast arrives.
     */
    public void connect(boolean bond) {
        if (isNotBonded()) {
            if (bond) {
                device.createBond();
            }
            // No A2DP connect in this call; a later connect() does that once the device is bonded.
            return;
        }
        // A null context returns only an existing manager; with none, nothing is done.
        DeviceManager manager = DeviceManager.getInstance(null);
        BluetoothA2dp proxy = manager == null ? null : manager.getAudioControl().proxy;
        if (proxy != null) {
            callProxy(proxy, "connect");
            // A device already connected keeps CONNECTED.
            if (!isConnected()) {
                status = BluetoothProfile.STATE_CONNECTING;
            }
        }
    }

    /**
     * Disconnects A2DP and releases the SPP link when it is linked to this device.
     */
    public void disconnect() {
        DeviceManager manager = DeviceManager.getInstance(null);
        if (manager == null) {
            return;
        }
        BluetoothA2dp proxy = manager.getAudioControl().proxy;
        if (proxy != null) {
            callProxy(proxy, "disconnect");
        }
        SppCommandManager spp = manager.getCommandManager();
        // BluetoothDevice.equals compares addresses; a null SPP device never matches.
        if (device.equals(spp.getDevice())) {
            spp.release();
        }
    }

    /**
     * BluetoothA2dp.connect/disconnect(BluetoothDevice) are hidden API, reached by reflection;
     * a failure leaves the state to the broadcasts.
     */
    private void callProxy(BluetoothA2dp proxy, String method) {
        try {
            // getMethod finds public methods only; any failure is swallowed.
            proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (Throwable t) {
        }
    }

    /**
     * Called once the SPP link to this device is up; the audio listeners hear onDeviceReady().
     */
    public void onSppConnected() {
        sppConnected = true;
        DeviceManager manager = DeviceManager.getInstance(null);
        if (manager != null) {
            manager.getAudioControl().deviceReady();
        }
    }

    public synchronized void addListener(StateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    void notifyState(int state) {
        List<StateListener> copy;
        synchronized (this) {
            // Copied under the lock and notified outside it, so a listener may remove itself.
            copy = new ArrayList<StateListener>(listeners);
        }
        for (StateListener listener : copy) {
            listener.onDeviceStateChanged(this, state);
        }
    }
}
