/*
 * Base type whose writeTo each command overrides; writeCommand masks service, command and args
 * with a random seed and appends a checksum through writeRaw.
 */
package com.brasanex.bt.spp.connection;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ProtocolException;

public class Packet {

    protected byte command;

    public void writeTo(DataOutputStream stream) throws IOException {}

    /**
     * Consumes one byte and then throws ProtocolException, an IOException, so no Packet is
     * returned.
     */
    public static Packet readPacket(DataInputStream stream) throws IOException {
        stream.readByte();
        throw new ProtocolException();
    }

    public static String toHex(byte b) {
        int i = b & 0xff;
        String s = Integer.toHexString(i);
        if (s.length() == 1)
            return "0" + s;
        else
            return s;
    }

    public static void writeRaw(DataOutputStream stream, byte size, byte seed, byte a1, byte a2, byte checksum, byte... data)
            throws IOException {

        Log.d("apps", "len = " + size);
        stream.writeByte(size);
        stream.writeByte(seed);
        stream.writeByte(a1);
        stream.writeByte(a2);
        for (byte x : data) {
            stream.writeByte(x);
        }
        stream.writeByte(checksum);
    }

    public void writeCommand(DataOutputStream stream, byte service, byte command, byte... arg) throws IOException
    {
        // len counts every byte writeRaw emits: size, seed, a1, a2, the args and the checksum.
        int len = 5 + arg.length;
        byte seed = (byte) (Math.random() * 0xff);
        byte a1 = (byte) (service ^ seed);
        byte a2 = (byte) (command ^ seed);
        for (int i = 0; i < arg.length; i++) {
            arg[i] = (byte) (arg[i] ^ seed);
        }
        // All frame bytes then sum to 0 mod 256: a ResetCommand with command 0x05 and seed 0x10
        // gives len 10, a1 0xb2, a2 0x15, five args of 0x10, sum 0x31, checksum 0xcf.
        byte sum = (byte) (len + seed + a1 + a2);
        for (int i = 0; i < arg.length; i++) {
            sum += arg[i];
        }
        int check = -sum;
        writeRaw(stream, (byte) len, seed, a1, a2, (byte) check, arg);
    }
}
