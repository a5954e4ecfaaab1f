/*
 * Adds a byte array as big-endian 16-bit words and exposes the total truncated to a short.
 */
package com.dravarel.nebula.entities.checksum;

public class CheckSum {

    private byte[] bytes;

    private int sum;

    public CheckSum(byte[] bytes){
        this.bytes = bytes;
        int sum = 0x0000;
        // Pairs are read as high then low byte, so an odd final byte is skipped: {1,2,3} sums to
        // 0x0102.
        for(int i = 1;i<bytes.length;i+=2)
            sum += (this.bytes[i] & 0xff) + ((this.bytes[i-1] & 0xff) << 8);

        this.sum = sum;
    }
    public short getSum(){
        return (short) this.sum;
    }
}
