/*
 * Sends a 16-byte frame whose command byte is prefix, -99 by default, which writeFrame maps to
 * 157, with value as first parameter.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class PrefixCommand extends Command{

    public byte prefix = -99;
    public byte value;

    public PrefixCommand(byte v){
        super();
        value = v;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException{
        sendFrame(stream, prefix, value, (byte)0);
    }
}
