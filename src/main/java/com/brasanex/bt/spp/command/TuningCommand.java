/*
 * Sends five tuning bytes as the args of writeCommand on service 0xa2, a 10-byte frame with no
 * padding.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class TuningCommand extends com.brasanex.bt.spp.connection.Packet {

    /**
     * The initial values, 30 for valueA and 0 otherwise, are replaced by the constructor before
     * any write.
     */
    private byte valueA = 30;
    private byte valueB = 0;
    private byte valueC = 0;
    private byte valueD = 0;
    private byte valueE = 0;

    public TuningCommand(byte command, byte _valueA, byte _valueB, byte _valueC, byte _valueD, byte _valueE){
        super();
        this.command = command;
        valueA = _valueA;
        valueB = _valueB;
        valueC = _valueC;
        valueD = _valueD;
        valueE = _valueE;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, valueA, valueB, valueC, valueD, valueE);
    }
}
