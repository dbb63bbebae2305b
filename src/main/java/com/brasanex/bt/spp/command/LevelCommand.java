/*
 * Sends the two level bytes through writeCommand on service 0xa2, followed by three zero args; the
 * five args make every frame 10 bytes, masked with a new seed per write.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class LevelCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = 0;
    private byte valueB = 30;

    public LevelCommand(byte command, byte _levelLPLR, byte _levelSW){
        super();
        this.command = command;
        valueA = _levelLPLR;
        valueB = _levelSW;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, (byte)0, (byte)0, (byte)0);
    }
}
