/*
 * Holds the two data streams of a link: setStreams must run first, since readPacket and
 * writePacket lock on these fields; writePacket renders a whole Packet into memory and writes it
 * in one call under the output lock.
 */
package com.brasanex.bt.spp.connection;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class  StreamConnection {
    private DataInputStream inputStream;
    private OutputStream outputStream;

    public Packet readPacket() throws IOException {
        synchronized (inputStream) {
            return Packet.readPacket(inputStream);
        }
    }

    public void writePacket(Packet packet) throws IOException {
        // Buffering first means a writeTo failure happens before any byte reaches the socket.
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bstream);
        packet.writeTo(stream);
        Log.e("apps", "sendAction   write begin~~~~~~~~~~~");
        synchronized (outputStream) {
            outputStream.write(bstream.toByteArray());
            outputStream.flush();
        }
        Log.e("apps","sendAction   write success!!!!!!!!!!!!!!!!!!");
    }

    public void setStreams(InputStream in, OutputStream out) {
        inputStream = new DataInputStream(in);
        outputStream = out;
    }

    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (Exception ex) {}
    }
}
