/*
 * Sits between callers and one SppConnection: connect replaces the connection when the target
 * changes, send writes a packet at once when nothing is queued and the link is idle, otherwise
 * queues it, and onReady, called after each write, sends only the newest queued packet.
 */
package com.brasanex.bt.spp.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

 public class SppCommandManager implements SppConnection.Listener{

    private SppConnection connection = null;
    private boolean connected = true;
    private final List<Packet> queue = new ArrayList<Packet>();
    private Context context;

    public SppCommandManager(Context context){
        this.context = context;
        queue.clear();
    }


    /**
     * Acts only while connected is true, so repeated releases close once; connect sets the flag
     * again.
     */
    private void closeConnection() {
        try {
            queue.clear();
            if(connection != null && connected){
                Log.e("apps", "SppCommandManager   close spp!!!!!");
                connection.close();
                connection = null;
                connected = false;
                Thread.sleep(10);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDisconnected() {
        // Called by SppConnection.sendPacket when a packet cannot be started; clearing the queue
        // drops every waiting packet.
        queue.clear();
    }

    public void connect(BluetoothDevice dev){
        if(dev == null){
            return;
        }

        // connection.getDevice is null unless connected, so an unconnected link to the same device
        // also enters here; one still connecting is left alone below.
        if(connection == null || !dev.equals(connection.getDevice())){
            Log.e("apps", "connectDevice  connectDevice!!");
            if(connection != null && connection.getState() == SppConnection.STATE_CONNECTING){
                Log.e("apps", "connectDevice  SppConnection.STATE_CONNECTING !!!!!");
                return;
            }
            BluetoothDevice oldDevice = getDevice();
            if (oldDevice != null && !dev.equals(oldDevice)) {
                // Closes the old link and waits 500 ms on the calling thread before a new
                // connection is built.
                release();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            try{
                    // Construction creates Handlers, which need a Looper on this thread; any
                    // exception here leaves connection null.
                    connection = new SppConnection(context);
                    connection.setListener(this);
                    connection.connect(dev);
                    connected = true;
            }catch (Exception e){
                connection = null;
            }
        }
    }

    public void send(Packet packet) {
        if(connection != null){
            try {
                if (queue.size() == 0 && connection.getSendStatus() == SppConnection.STATUS_NONE) {
                    connection.sendPacket(packet);
                } else {
                    queue.add(packet);
                }
            } catch (Exception e) {
            }
        }
    }

    public BluetoothDevice getDevice(){
        if(this.connection != null){
            return connection.getDevice();
        }
        return null;
    }

    public int getConnectState(){
        if(connection != null){
            return connection.getState();
        }
        return SppConnection.STATE_NONE;
    }

    public void release() {
        Log.d("SppConnectionTest", "release！~~");
        closeConnection();
    }

    @Override
    public void onReady() {
        Packet packet = null;
        if(queue.size() > 0){
            // Only the last queued packet is sent, e.g. queued A, B, C sends C; A and B are
            // discarded.
            packet = queue.get(queue.size() - 1);
            queue.clear();
        }
        if(packet != null && connection != null){
            connection.sendPacket(packet);
        }
    }
}
