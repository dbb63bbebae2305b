package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class ConfigCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = 0;
    private byte valueB = 0;
    private byte valueC = 0;
    private byte valueD = 0;

    public ConfigCommand(byte command, byte _valueA, byte _valueB, byte _valueC, byte _valueD){
        super();
        this.command = command;
        valueA = _valueA;
        valueB = _valueB;
        valueC = _valueC;
        valueD = _valueD;
    }

    /**
     * Sends on service byte 0xa2 (256 - 94 = 162). The four values plus a trailing zero make 5
     * args, so the frame length is 10.
     */
    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, valueC, valueD, (byte)0);
    }
}
