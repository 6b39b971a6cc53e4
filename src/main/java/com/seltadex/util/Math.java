package com.seltadex.util;

import java.util.Random;

public class Math
{
    /**
     * Both bounds are inclusive: (3, 5) gives 3, 4 or 5.
     */
    public static int RandomInt(int minInclude, int maxInclude)
    {
        Random random = new Random();
        
        return random.nextInt((maxInclude + 1) - minInclude) + minInclude;
    }
    
    //Dekomposisi integer (32-bit) ke bentuk Byte Array
    public static byte[] Int2ByteArray(int data)
    {
        // High byte first: 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{(byte)((data >> 24) & 0xFF),
                (byte)((data >> 16) & 0xFF),
                (byte)((data >> 8) & 0xFF),
                (byte)((data >> 0) & 0xFF)};
    }
    
    //Rekomposisi Integer (32-bit) dari Byte Array
    public static int ByteArray2Int(byte[] data)
    {
        // Anything but exactly four bytes yields 0.
        if(data == null || data.length != 4) return 0;
        
        // & 0xFF stops negative bytes from sign-extending into the higher bits.
        return ((data[0] & 0xFF) << 24) | 
                ((data[1] & 0xFF) << 16) | 
                ((data[2] & 0xFF) << 8) | 
                ((data[3] & 0xFF) << 0);
    }
    
    //Dekomposisi Short (16-bit) ke bentuk Byte Array
    public static byte[] Short2ByteArray(short data)
    {
        // High byte first.
        return new byte[]{(byte)((data >> 8) & 0xFF),
                (byte)((data >> 0) & 0xFF)};
    }
    
    //Rekomposisi Short (16-bit) dari Byte Array
    public static short ByteArray2Short(byte[] data)
    {
        return (short)((data[0] & 0xFF) << 8 | (data[1] & 0xFF));
    }
    
    //Rekomposisi Short (16-bit) dari Byte Array dengan adanya offset
    public static short ByteArray2Short(byte[] data, int offset)
    {
        // Reads two bytes from offset, so offset + 1 must lie inside data.
        return (short)((data[offset + 0] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }
}
