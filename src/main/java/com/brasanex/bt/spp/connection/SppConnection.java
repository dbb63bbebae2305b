/*
 * Owns one RFCOMM link to a Bluetooth device and its write pipeline. connect moves state to
 * CONNECTING and runs ConnectThread, whose connectSocket retries socket creation; on success
 * onSocketConnected wires the streams, starts ReadThread and sets CONNECTED, which stateHandler
 * turns into notifyDeviceReady. sendPacket hands one packet at a time to a WriteTask, whose
 * completion resets sendStatus and calls listener.onReady. A watchdog on timeoutHandler closes and
 * reconnects when a write stays in progress for 2 seconds. state and sendStatus are shared across
 * the caller, connect, read, background and handler threads.
 */
package com.brasanex.bt.spp.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brasanex.bt.BtDevice;
import com.brasanex.bt.DeviceManager;

import java.io.IOException;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class SppConnection extends StreamConnection {

    //listener
    public interface Listener {
        /**
         * Called from onWriteFinished after each write completes, on the main thread, where
         * AsyncTask delivers results.
         */
        void onReady();

        void onDisconnected();
    }

    // local status
    public final static int STATE_NONE = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

    // status
    public final static int STATUS_NONE = 0;
    /**
     * STATUS_WRITING is set before the WriteTask starts and STATUS_WRITE once its background work
     * runs; only STATUS_WRITE lets the timeout escalate.
     */
    public final static int STATUS_WRITING = 1;
    public final static int STATUS_WRITE = 2;

    private BluetoothSocket socket = null;
    private BluetoothDevice device = null;
    protected Listener listener = null;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ConnectThread connectThread = null;
    private ReadThread readThread = null;
    private int state;
    private boolean secure = false;
    private int sendStatus = STATUS_NONE;
    private Packet pendingPacket = null;
    private WriteTask writeTask = null;
    private Object lock = new Object();
    /**
     * Built with Handler's no-argument constructor, as is timeoutHandler, so both bind to the
     * Looper of the thread that constructs the connection and handle all their messages there.
     */
    private final Handler stateHandler;


    public SppConnection(final Context context){
        super();
        // message 0: state change, 1: packet read, 2: connect failed, 3: connection lost
        stateHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what){
                    case 0:
                        // Only CONNECTED triggers work, through notifyDeviceReady; NONE and
                        // CONNECTING need no action here.
                        switch (msg.arg1) {
                            case STATE_NONE:
                                break;

                            case STATE_CONNECTED:
                                notifyDeviceReady();
                                break;

                            case STATE_CONNECTING:
                                break;
                        }
                        break;

                    case 1:
                        break;
                    // Runs on the handler thread after connectSocket gave up: the connection is
                    // closed and an Intent with a fixed action is broadcast through the context.
                    case 2: {
                        Log.e("apps", "connect fail，close socket!!!!!!!!!!!");
                        close();
                        context.sendBroadcast(new Intent("action.close.a2dp"));
                        break;
                    }
                    case 3:
                        break;
                }
            }
        };
    }

    /**
     * Synchronized on this connection, as are onSocketConnected and the threads' connectThread
     * resets; the posted message lets stateHandler react on its own thread.
     */
    private synchronized void setState(int state) {
        this.state = state;
        stateHandler.obtainMessage(0, state, -1).sendToTarget();
    }

    /**
     * Streams are set before ReadThread starts, since readPacket locks on the input stream and
     * would fail on a null one.
     */
    private synchronized void onSocketConnected(BluetoothSocket socket, final BluetoothDevice device) {
        try {
            this.socket = socket;
            this.device = device;
            setStreams(socket.getInputStream(), socket.getOutputStream());
            readThread = new ReadThread();
            readThread.start();

            Log.e("apps", "STATE_CONNECTED");
            setState(STATE_CONNECTED);

            Message msg = stateHandler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("DEVICE_NAME", device.getName());
            msg.setData(bundle);
            stateHandler.sendMessage(msg);
        } catch (Exception e) {
            // Any failure while wiring streams closes the new socket and returns to STATE_NONE;
            // connectSocket still returns true in that case.
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            setState(STATE_NONE);
            Log.e("apps", "STATE_NONE Exception");
        }
    }

    /**
     * Makes at most two rounds: --tryCount turns 2 into 1, which repeats, then 0, which stops.
     * Each round starts with a 500 ms pause, tries the UUID-based socket and, if that throws, the
     * reflective one; the first successful connect returns true. A null device makes both rounds
     * do nothing and returns false.
     */
    private boolean connectSocket(BluetoothDevice device) {
        int tryCount = 2;
        do {
            if (device != null) {
                try {
                    Thread.sleep(500);
                    Log.d("SppConnectionTest", "is mSecure");

                    Log.i("SppConnectionTest", "close");

                    BluetoothSocket socket = null;
                    if (secure) {
                        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } else {
                        socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    }

                    Thread.sleep(10);

                    Log.d("SppConnectionTest", "socket connect");

                    socket.connect();

                    Log.d("SppConnectionTest", "socket connected");

                    onSocketConnected(socket, device);
                    return true;
                } catch (Exception ex) {
                    Log.d("SppConnectionTest", "exception = " + ex.getMessage());
                    try {
                        Log.e("SppConnectionTest", "trying fallback...");
                        // Looks up createRfcommSocket(int) by reflection and calls it with 1; any
                        // failure here ends the round.
                        BluetoothSocket socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(device, 1);
                        socket.connect();
                        Log.e("SppConnectionTest", "socket connected");
                        onSocketConnected(socket, device);
                        return true;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        } while (--tryCount > 0);
        return false;
    }

    private void connectionFailed() {
        setState(STATE_NONE);
        sendStatus = STATUS_NONE;
        Message msg = stateHandler.obtainMessage(2);
        stateHandler.sendMessage(msg);
    }

    /**
     * Runs on ReadThread after a read fails without a stop request; cancelling the threads closes
     * the socket before state drops to NONE.
     */
    private void connectionLost() {
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        Message msg = stateHandler.obtainMessage(3);
        stateHandler.sendMessage(msg);
        setState(STATE_NONE);
        sendStatus = STATUS_NONE;
    }

    /**
     * sendStatus leaves STATUS_NONE before the task is queued, so a second sendPacket in the
     * meantime is refused; AsyncTask.execute must be called on the main thread.
     */
    private void startWriteTask() {
        sendStatus = STATUS_WRITING;
        writeTask = new WriteTask();
        writeTask.execute();
    }

    public void connect(BluetoothDevice device){
        if (state != STATE_NONE) {
            return;
        }
        Log.d("SppConnectionTest", "connect start thread");

        // Set before the thread starts, so a second call in the meantime is ignored.
        setState(STATE_CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * State drops to NONE first, so sendPacket refuses new work and connect may run again; then
     * the streams close and both threads are flagged and cancelled.
     */
    @Override
    public void close(){
        try {
            setState(STATE_NONE);
            super.close();
            Log.e("apps", "close stream");
            if (readThread != null) {
                // ReadThread skips connectionLost when this flag is set at the time its read
                // fails.
                readThread.requestStop();
            }

            if (connectThread != null) {
                connectThread.requestStop();
            }

            if (readThread != null) {
                readThread.cancel();
                readThread = null;
            }
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
            Log.d("apps", "mSocket close 00");
            if (socket != null) {
                socket.close();
            }
            Log.d("apps", "mSocket close 11");
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                // The 100 ms pause blocks the caller, which is the handler thread when close comes
                // from message 2 or the timeout.
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a write only when idle and connected; otherwise the packet is dropped and the
     * listener's onDisconnected is called instead.
     */
    public void sendPacket(Packet packet) {
        if (sendStatus== STATUS_NONE&& state == STATE_CONNECTED) {
            pendingPacket = packet;
            startWriteTask();
        } else {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Runs on the stateHandler thread after STATE_CONNECTED; it looks up the BtDevice for this
     * device and calls onSppConnected, doing nothing if any lookup returns null.
     */
    public void notifyDeviceReady(){
        if (device != null) {
            DeviceManager manager = DeviceManager.getInstance(null);
            if (manager != null)
            {
                BtDevice info = manager.getDevices().findByDevice(device);
                if (info != null) {
                    info.onSppConnected();
                }
            }
        }
    }

    /**
     * Reads until readPacket throws; Packet.readPacket throws ProtocolException after one byte, so
     * the first incoming byte or any stream failure ends the loop.
     */
    private class ReadThread extends Thread {
        private boolean doStop = false;

        public ReadThread() {
        }

        public void requestStop() {
            doStop = true;
        }

        /**
         * Sets doStop before closing the socket, so the read it unblocks ends without calling
         * connectionLost.
         */
        public void cancel() {
            try {
                doStop = true;
                socket.close();
            } catch (IOException ex) {
            }
        }

        public void run() {
            try {
                while (true) {
                    Packet packet = readPacket();
                    if (packet != null) {
                        stateHandler.obtainMessage(1, packet).sendToTarget();
                    }
                }
            } catch (IOException ex) {
                synchronized (SppConnection.this) {
                    connectThread = null;
                }
                if (!doStop) {
                    connectionLost();
                }
            }
        }
    }

    private class ConnectThread extends Thread {
        private boolean doStop = false;
        private BluetoothDevice device = null;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        public void requestStop() {
            doStop = true;
        }

        public void cancel() {
            try {
                doStop = true;
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
            }
        }

        public void run() {
            adapter.cancelDiscovery();
            setState(STATE_CONNECTING);
            Log.e("apps", "connect 00");
            if (connectSocket(device)) {
                Log.e("apps", "connect sucess");
                synchronized (SppConnection.this) {
                    connectThread = null;
                }
            } else {
                Log.e("apps", "connect fail");
                synchronized (SppConnection.this) {
                    connectThread = null;
                }
                connectionFailed();
            }
        }
    }

    /**
     * Performs one pending write off the main thread; onPostExecute then runs on the main thread
     * and reopens the pipeline.
     */
    private class WriteTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            // STATUS_WRITE is set before taking the lock, so a task waiting on another write
            // already counts as in progress for the timeout.
            sendStatus = STATUS_WRITE;
            synchronized (lock) {
                try {
                    if (state == STATE_CONNECTED && pendingPacket != null) {
                        // Removes any earlier watchdog, then sends the start message, which posts
                        // timeoutRunnable 2000 ms later on timeoutHandler's thread.
                        timeoutHandler.removeMessages(100020202);
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        timeoutHandler.sendEmptyMessage(100020202);

                        writePacket(pendingPacket);
                    }
                    // The 100 ms pause keeps the lock and STATUS_WRITE, spacing consecutive writes
                    // at least 100 ms apart.
                    Thread.sleep(100);
                } catch (Throwable t) {
                    Log.e("AudioTrack", "Playback Failed");
                }
                return null;
            }
        }

        protected void onPostExecute(Void result) {
            onWriteFinished(result);
        }
    }

    /**
     * sendStatus returns to STATUS_NONE before onReady, so a listener that sends from onReady
     * passes sendPacket's idle check.
     */
    protected void onWriteFinished(Void result) {
        sendStatus = STATUS_NONE;
        if (listener != null) {
            listener.onReady();
        }
    }

    public int getState() {
        return state;
    }

    public BluetoothDevice getDevice() {
        if (state == STATE_CONNECTED) {
            return device;
        } else {
            return null;
        }
    }

    public int getSendStatus() {
        return sendStatus;
    }

    // 100020202: start the write timeout check, 100020203: write timed out
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 100020202:
                    Log.e("apps", "check timeout");
                    // timeoutRunnable escalates only if the write is still in STATUS_WRITE when it
                    // fires; a finished write has already reset sendStatus.
                    postDelayed(timeoutRunnable,2000);
                    break;
                case 100020203:
                    Log.e("apps", "command write fail,reset spp！");
                    Log.e("apps", "handle timeout");
                    timeoutHandler.removeMessages(100020203);
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    Log.e("apps", "sendActionTimeoutHandler close spp!");
                    sendStatus = SppConnection.STATUS_NONE;
                    if (device != null){
                            Log.e("apps","reconnect spp!");
                            // Closes the hung link, its socket and read thread with it, and
                            // reconnects on a connect thread. The result is not checked.
                            close();
                            // close has just set state to NONE, so connect passes its guard and
                            // starts a new ConnectThread.
                            connect(device);
                            Log.e("apps","connect success!");
                        }
                default:
                    break;
            }
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("apps", "run  mIsSending = " + sendStatus);
            if (sendStatus == SppConnection.STATUS_WRITE) {
                timeoutHandler.sendEmptyMessage(100020203);
            }
        }
    };
}
