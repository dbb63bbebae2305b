/*
 * Sends only a command code through writeCommand on service 0xa2; its five zero args still appear
 * as seed bytes after masking.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResetCommand extends com.brasanex.bt.spp.connection.Packet {

    public ResetCommand(byte command){
        super();
        this.command = command;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        writeCommand(stream, (byte)(256 - 94), this.command, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
    }
}
