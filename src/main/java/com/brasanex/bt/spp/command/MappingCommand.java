/*
 * Sends five mapping bytes as the args of writeCommand on service 0xa2, giving a 10-byte frame
 * with no zero padding.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class MappingCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = -1;
    private byte valueB = -1;
    private byte valueC = -1;
    private byte valueD = -1;
    private byte valueE = -1;

    public MappingCommand(byte command, byte _valueA, byte _valueB, byte _valueC, byte _valueD, byte _valueE){
        super();
        this.command = command;
        valueA = _valueA;
        valueB = _valueB;
        valueC = _valueC;
        valueD = _valueD;
        valueE = _valueE;
    }

    /**
     * writeCommand masks a new varargs array, not these fields, so the same object can be sent
     * again with a fresh seed.
     */
    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, valueC, valueD, valueE);
    }
}
