/*
 * Sends the two gain bytes through writeCommand on service 0xa2 as the first of five args, padded
 * with three zeros, so each frame is 10 bytes long.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class GainCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = 0;
    private byte valueB = 30;

    public GainCommand(byte command, byte _gainLPLR, byte _gainSW){
        super();
        this.command = command;
        valueA = _gainLPLR;
        valueB = _gainSW;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, (byte)0, (byte)0, (byte)0);
    }
}
