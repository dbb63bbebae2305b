/*
 * Writes a text frame: a 7-byte header ending in a size byte, 10 fixed bytes, the text and a zero
 * terminator.
 */
package com.brasanex.bt.spp.command;

import java.io.DataOutputStream;
import java.io.IOException;

public class NameCommand extends Command{

    public String text;

    public NameCommand(String text) {
        super();

        this.text = text;
    }


    @Override
    public void writeTo(DataOutputStream stream) throws IOException
    {
        byte sendData[] = text.getBytes();
        // 18 = 7 + 10 + 1, so size covers the whole frame; "abc" gives 21, and totals above 255
        // wrap.
        byte size = (byte)(sendData.length + 18);

        byte header[] = {
                0x01, (byte)0xfe, 0x00, 0x00, 0x53, (byte)0x89, size};
        stream.write(header);

        byte param[] = {
                0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x03};
        stream.write(param);

        //send Data
        stream.write(sendData);

        byte end = 0x00;
        stream.writeByte(end);
    }

}
