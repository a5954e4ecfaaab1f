/*
 * Sums the data as big-endian 16-bit words into a short, so overflow wraps.
 */
package com.dravarel.nebula.utils;

/**
 * 校验和:将数据按16位大端字依次累加，结果截断为short
 */
public class CheckSum {

    private byte[] bytes;
    private int sum;

    public CheckSum(byte[] bytes){
        this.bytes = bytes;
        short s = 0;
        // Pairs bytes (i-1, i), so for {0x01, 0x02, 0x03} only 0x0102 is added and the trailing
        // odd byte is left out.
        for(int i = 1; i < bytes.length; i += 2){
            s += (this.bytes[i] & 0xff) + ((this.bytes[i -1] & 0xff) << 8);
        }
        this.sum = s;
    }

    public short getSum(){
        return (short) sum;
    }

}
