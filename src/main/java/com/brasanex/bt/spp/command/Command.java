/*
 * Builds fixed 16-byte frames: writeFrame maps the signed command byte through
 * FormatCodes.resolveCode, buildFrame lays out the bytes, and the frame goes to the stream in one
 * write.
 */
package com.brasanex.bt.spp.command;

import com.brasanex.audioformat.FormatCodes;

import java.io.DataOutputStream;
import java.io.IOException;

public class Command extends com.brasanex.bt.spp.connection.Packet {

    public void sendFrame(DataOutputStream stream, byte command, byte param1, byte param2) throws IOException {
        writeFrame(stream, command, param1, param2);
    }

    /**
     * Builds a 16-byte frame. The command byte is first mapped to the range 0..255 and then
     * translated through FormatCodes table 4.
     */
    public static void writeFrame(DataOutputStream stream, byte command, byte param1, byte param2) throws IOException
    {
        byte buf[] = buildFrame(FormatCodes.resolveCode(4, (command + 256) % 256), param1, param2);
        stream.write(buf);
    }


    /**
     * Bytes 4-5 take the low 16 bits of command, high byte first; byte 6 equals the buffer length.
     */
    private static byte[] buildFrame(int command, int param1, int param2) {

        byte[] buf = new byte[16];
        buf[0] = (byte)1;
        buf[1] = (byte)0xfe;
        buf[2] = (byte)0;
        buf[3] = (byte)0;
        buf[4] = (byte)((command >> 8)&0xff);
        buf[5] = (byte)(command&0xff);
        buf[6] = (byte)16;
        buf[7] = (byte)0;

        putIntLE(buf, 8, param1);
        putIntLE(buf, 12, param2);

        return buf;
    }

    /**
     * Writes data low byte first, e.g. 0x12345678 as 78 56 34 12; byte parameters arrive
     * sign-extended, so -1 becomes ff ff ff ff.
     */
    public static void putIntLE(byte[] buf, int offset, int data) {
        buf[offset++] = (byte)(data >> 0 & 0xff);
        buf[offset++] = (byte)(data >> 8&0xff);
        buf[offset++] = (byte)(data >> 16&0xff);
        buf[offset++] = (byte)(data >> 24&0xff);
    }
}
