/*
 * Robolectric tests open an SPP link through SppCommandManager to a simulated lamp, send command
 * packets, and read what reaches the lamp's end of the socket. They read either decoded frames (a
 * service byte, a command and five arguments) or raw bytes. Other tests cover
 * FormatCodes.resolveCode's ranges, the write queue, the 2-second watchdog on a hung write, the
 * broadcast after a failed connect, and release. connect() sets the manager and lamp fields used
 * by most tests. connection() and socket() reach private fields by reflection, so they depend on
 * those field names.
 */
package com.brasanex.bt.spp;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.audioformat.FormatCodes;
import com.brasanex.bt.spp.command.*;
import com.brasanex.bt.spp.connection.Packet;
import com.brasanex.bt.spp.connection.SppCommandManager;
import com.brasanex.bt.spp.connection.SppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

/** The lamp protocol's frames, FormatCodes, and the SPP link that carries them to the lamp. */
@RunWith(RobolectricTestRunner.class)
public class SppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SppCommandManager manager;
    private Lamp lamp;

    private void connect() {
        manager = new SppCommandManager(app);
        manager.connect(Host.device("BLUEAUDIO-1", Host.LAMP_ADDRESS));
        lamp = Lamp.await(manager);
    }

    private SppConnection connection() {
        return ReflectionHelpers.getField(manager, "connection");
    }

    private BluetoothSocket socket() {
        return ReflectionHelpers.getField(connection(), "socket");
    }

    /**
     * Narrows an int to a byte, so b(-3) and b(0xfd) give the same byte.
     */
    private static byte b(int v) {
        return (byte) v;
    }

    /**
     * Polls for up to 250 pauses until n bytes are available, then returns the stream either way
     * so that the caller's assertion reports any shortfall.
     */
    private static InputStream waitFor(InputStream in, int n) throws IOException {
        for (int i = 0; i < 250 && in.available() < n; i++) {
            Lamp.pause();
        }
        return in;
    }

    /**
     * Gathers exactly n bytes, pausing whenever none are ready; it gives up after 250 rounds and
     * then fails the assertion with the count it did get.
     */
    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int got = 0;
        for (int i = 0; got < n && i < 250; i++) {
            if (in.available() == 0) {
                Lamp.pause();
            } else {
                // A read may return fewer bytes than asked for, so the offset advances by what
                // arrived.
                got += in.read(bytes, got, n - got);
            }
        }
        assertEquals("bytes that reached the lamp", n, got);
        return bytes;
    }

    @Test
    public void everyCommandFrameDecodesAsTheLampReadsIt() throws IOException {
        connect();
        Packet[] packets = {
            new ConfigCommand(b(1), b(2), b(-3), b(4), b(5)),
            new GainCommand(b(2), b(7), b(-1)),
            new LevelCommand(b(3), b(-128), b(9)),
            new MappingCommand(b(17), b(1), b(2), b(3), b(4), b(-2)),
            new PairCommand(b(5), b(6), b(7), b(8)),
            new PairCommand(b(6), b(1), b(2), b(3), true, true),
            new PresetCommand(b(7), b(4)),
            new ResetCommand(b(-8)),
            new TuningCommand(b(9), b(30), b(1), b(2), b(3), b(127)),
            new ValueCommand(b(10), b(-100)),
        };
        // Values are unsigned bytes as the lamp sees them, so b(-3) becomes 253 and
        // ResetCommand(b(-8)) becomes command 248; argument slots a command does not fill read 0,
        // and PairCommand's two booleans leave its last two slots 0.
        int[][] expected = { // command, then args
            {1, 2, 253, 4, 5, 0}, {2, 7, 255, 0, 0, 0}, {3, 128, 9, 0, 0, 0}, {17, 1, 2, 3, 4, 254},
            {5, 6, 7, 8, 0, 0}, {6, 1, 2, 3, 0, 0}, {7, 4, 0, 0, 0, 0}, {248, 0, 0, 0, 0, 0},
            {9, 30, 1, 2, 3, 127}, {10, 156, 0, 0, 0, 0},
        };
        for (int i = 0; i < packets.length; i++) {
            manager.send(packets[i]);
            Lamp.Frame frame = lamp.next();
            String what = packets[i].getClass().getSimpleName();
            assertEquals(what, 0xa2, frame.service);
            assertEquals(what, expected[i][0], frame.command);
            // Columns 1 to 5 of each row are the five arguments.
            assertArrayEquals(what, java.util.Arrays.copyOfRange(expected[i], 1, 6), frame.args);
        }
    }

    @Test
    public void prefixGoesThroughTable4AndNameHasItsFixedHeader() throws IOException {
        connect();
        manager.send(new PrefixCommand(b(-3)));
        // read takes exactly the frame's length from the lamp's end of the pipe.
        assertArrayEquals(new byte[] {1, b(0xfe), 0, 0, 0x53, b(0x9d), 16, 0, b(0xfd), -1, -1, -1, 0, 0, 0, 0},
                read(lamp.socket.getOutputStreamSink(), 16));
        manager.send(new NameCommand("Lamp"));
        // The name frame is 18 fixed bytes plus one per character: 22 for "Lamp", matching the
        // 1118 bytes for 1100 characters below.
        assertArrayEquals(new byte[] {1, b(0xfe), 0, 0, 0x53, b(0x89), 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3,
                'L', 'a', 'm', 'p', 0}, read(lamp.socket.getOutputStreamSink(), 22));
    }

    @Test
    public void resolveCodeMapsEachTagsRangesAndRejectsTheRest() {
        // Each tag maps a value range to a base plus the value, and anything outside gives -1. Tag
        // 1 accepts 24 to 33 (24 → 20504). Tag 2 accepts 0 to 9 and 50 to 59 from base 17152. Tags
        // 3, 4 and 5 accept 128 to 191. Tags 0 and 6 reject everything.
        int[][] cases = { // tag, value, code
            {1, 23, -1}, {1, 24, 20504}, {1, 33, 20513}, {1, 34, -1},
            {2, -1, -1}, {2, 0, 17152}, {2, 9, 17161}, {2, 10, -1}, {2, 49, -1}, {2, 50, 17202}, {2, 59, 17211},
            {2, 60, -1}, {3, 127, -1}, {3, 128, 20864}, {3, 191, 20927}, {3, 192, -1},
            {4, 127, -1}, {4, 137, 0x5389}, {4, 157, 21248 + 157}, {4, 191, 21439}, {4, 192, -1},
            {5, 127, -1}, {5, 128, 16768}, {5, 191, 16831}, {5, 192, -1}, {0, 128, -1}, {6, 128, -1},
        };
        for (int[] c : cases) {
            assertEquals("tag " + c[0] + " value " + c[1], c[2], FormatCodes.resolveCode(c[0], c[1]));
        }
    }

    @Test
    public void packetsSentDuringAWriteWaitAndOnlyTheNewestGoesNext() throws IOException {
        connect();
        // The first send starts writing at once, the second waits behind it, and the third
        // replaces the waiting second, so the lamp gets 1 then 3 and nothing more.
        manager.send(new ValueCommand(b(1), b(1)));
        manager.send(new ValueCommand(b(2), b(2)));
        manager.send(new ValueCommand(b(3), b(3)));
        assertEquals(1, lamp.next().command);
        assertEquals(3, lamp.next().command);
        assertTrue(lamp.idle());
    }

    @Test
    public void aWriteHangingPast2sClosesTheLinkAndTheNextPacketTakesANewSocket() throws IOException {
        connect();
        BluetoothSocket old = socket();
        InputStream sink = lamp.socket.getOutputStreamSink();
        // 1118 bytes: the 1024-byte pipe fills and the writer blocks mid-frame.
        manager.send(new NameCommand(new String(new char[1100]).replace('\0', 'x')));
        try {
            // Exactly 1024 bytes reach the lamp; the rest stay blocked in the writer.
            assertEquals(1024, waitFor(sink, 1024).available());
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            // One second into the hung write the socket is unchanged; after the second second it
            // has been closed.
            main.idleFor(1, SECONDS);
            assertSame(old, socket());
            main.idleFor(1, SECONDS);
            assertFalse(old.isConnected());
            // A new socket comes up and carries the next packet normally.
            lamp = Lamp.await(manager);
            assertNotSame(old, socket());
            assertTrue(socket().isConnected());
            manager.send(new ValueCommand(b(7), b(9)));
            Lamp.Frame frame = lamp.next();
            assertEquals(7, frame.command);
            assertArrayEquals(new int[] {9, 0, 0, 0, 0}, frame.args);
        } finally {
            // The sink is closed whether or not the assertions pass.
            sink.close();
        }
    }

    @Test
    public void aFailedConnectBroadcastsCloseA2dp() {
        android.bluetooth.BluetoothDevice device = Host.device("BLUEAUDIO-1", Host.LAMP_ADDRESS);
        // With the adapter disabled the connect fails, and the loop polls for up to 250 pauses for
        // the resulting broadcast.
        shadowOf(Host.adapter()).setEnabled(false);
        manager = new SppCommandManager(app);
        manager.connect(device);
        for (int i = 0; i < 250 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Lamp.pause();
        }
        // Exactly one broadcast is sent, and the manager is left in STATE_NONE.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("action.close.a2dp", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(SppConnection.STATE_NONE, manager.getConnectState());
    }

    @Test
    public void releaseClosesTheSocketAndItsStreams() throws IOException {
        connect();
        SppConnection connection = connection();
        BluetoothSocket socket = socket();
        manager.release();
        assertEquals(SppConnection.STATE_NONE, manager.getConnectState());
        // The manager and its connection both report STATE_NONE.
        assertEquals(SppConnection.STATE_NONE, connection.getState());
        assertFalse(socket.isConnected());
        try {
            // The output stream was closed by release, so a write must throw IOException.
            connection.writePacket(new ResetCommand(b(1)));
            fail("the stream to the lamp is still open");
        } catch (IOException expected) {
        }
    }
}
