/*
 * Sends one value byte as the first of five writeCommand args on service 0xa2, the other four
 * zero, giving a 10-byte frame.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class ValueCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = 0;

    public ValueCommand(byte command, byte _valueA){
        super();
        this.command = command;
        valueA = _valueA;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, (byte)0, (byte)0, (byte)0, (byte)0);
    }
}
