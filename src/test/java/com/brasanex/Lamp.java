package com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.brasanex.bt.spp.connection.SppCommandManager;
import com.brasanex.bt.spp.connection.SppConnection;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The lamp's end of the SPP link in tests: it finds the socket the app opened and decodes the
 * frames the app wrote to it, as the lamp does (Packet.writeCommand's format).
 */
public final class Lamp {

    /** One decoded frame: service and command bytes and the args, unsigned. */
    public static final class Frame {
        public final int service;
        public final int command;
        public final int[] args;

        Frame(int service, int command, int[] args) {
            this.service = service;
            this.command = command;
            this.args = args;
        }

        @Override
        public String toString() {
            return "service " + service + " command " + command + " args " + Arrays.toString(args);
        }
    }

    public final ShadowBluetoothSocket socket;
    private final SppConnection link;

    private Lamp(SppConnection link, ShadowBluetoothSocket socket) {
        this.link = link;
        this.socket = socket;
    }

    /** Runs the main looper until the manager's link is up, then returns the lamp side of it. */
    public static Lamp await(SppCommandManager manager) {
        // Wall-clock bound of 10 s, since the connect runs off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (manager.getConnectState() != SppConnection.STATE_CONNECTED) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("SPP link never came up");
            }
            pause();
        }
        // One more idle, so callbacks posted on connecting have run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        // "connection" and "socket" name private fields; renaming them breaks this.
        SppConnection link = ReflectionHelpers.getField(manager, "connection");
        BluetoothSocket socket = ReflectionHelpers.getField(link, "socket");
        return new Lamp(link, shadowOf(socket));
    }

    /** Runs the main looper and waits a little, so background connects and writes can go on. */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads the next frame, checking its length and that all its bytes sum to 0. */
    public Frame next() throws IOException {
        // The sink holds every byte the app wrote to the socket's output stream.
        InputStream in = socket.getOutputStreamSink();
        long end = System.currentTimeMillis() + 5000;
        while (in.available() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no frame reached the lamp");
            }
            pause();
        }
        // First byte is the frame length counting itself; the rest is seed, service, command, the
        // args, then the checksum. Example: len 10 gives 9 more bytes and 5 args.
        int len = in.read();
        byte[] rest = new byte[len - 1];
        int got = 0;
        while (got < rest.length) {
            // read can return fewer bytes than asked, hence the loop.
            got += in.read(rest, got, rest.length - got);
        }
        // Bytes add up signed; the low 8 bits of the sum are the same as with unsigned bytes.
        int sum = len;
        for (byte b : rest) {
            sum += b;
        }
        if ((sum & 0xff) != 0) {
            throw new AssertionError("checksum does not make the frame sum to 0");
        }
        // The seed stays signed; the & 0xff after each XOR clears the sign bits.
        int seed = rest[0];
        int[] args = new int[len - 5];
        for (int i = 0; i < args.length; i++) {
            args[i] = (rest[3 + i] ^ seed) & 0xff;
        }
        // The link stays busy 100 ms after a write and keeps only the newest packet sent meanwhile;
        // a user's next touch finds it free.
        for (int i = 0; i < 100 && link.getSendStatus() != SppConnection.STATUS_NONE; i++) {
            pause();
        }
        return new Frame((rest[1] ^ seed) & 0xff, (rest[2] ^ seed) & 0xff, args);
    }

    /** Reads the next frame and checks that it is this light command (service 0xa2) with these args. */
    public void expect(int command, int... args) throws IOException {
        // Compared as strings, so a failure shows both frames; 162 is 0xa2.
        assertEquals("service 162 command " + command + " args " + Arrays.toString(args), next().toString());
    }

    /** True when no further byte has reached the lamp. */
    public boolean idle() throws IOException {
        // Ten pauses give late writes about 200 ms to arrive before the sink is checked.
        for (int i = 0; i < 10; i++) {
            pause();
        }
        return socket.getOutputStreamSink().available() == 0;
    }
}
