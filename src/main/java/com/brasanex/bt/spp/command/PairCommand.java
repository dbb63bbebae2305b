/*
 * Sends three pairing bytes through writeCommand on service 0xa2, padded with two zeros to five
 * args, so frames are 10 bytes.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class PairCommand extends com.brasanex.bt.spp.connection.Packet {

    private byte valueA = -1;
    private byte valueB = -1;
    private byte valueC = -1;

    public PairCommand(byte command, byte _valueA, byte _valueB, byte _valueC){
        super();
        this.command = command;
        valueA = _valueA;
        valueB = _valueB;
        valueC = _valueC;
    }

    public PairCommand(byte _command, byte _valueA, byte _valueB, byte _valueC, boolean bonding, boolean searling){
        super();
        this.command = _command;
        this.valueA = _valueA;
        this.valueB = _valueB;
        this.valueC = _valueC;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        // The values are XORed in a fresh varargs array, so the fields keep their original values
        // across sends.
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, valueC, (byte)0, (byte)0);
    }
}
