/*
 * Byte size multiples: KB is 1024 bytes and MB is 1024 KB, which is 1048576 bytes.
 */
package com.quatetra.base.data;

public class ByteConstants {
    public static final int KB = 1024;
    public static final int MB = KB * 1024;

    private ByteConstants() {
        //no instances
    }
}
