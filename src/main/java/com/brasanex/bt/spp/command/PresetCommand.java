/*
 * Sends the preset number as the single nonzero arg of writeCommand on service 0xa2, with four
 * zero args, giving a 10-byte frame.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class PresetCommand extends com.brasanex.bt.spp.connection.Packet {

    public byte valueA = 0;

    public PresetCommand(byte command, byte preset){
        super();
        this.command = command;
        valueA = preset;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, (byte)0, (byte)0, (byte)0, (byte)0);
    }
}
