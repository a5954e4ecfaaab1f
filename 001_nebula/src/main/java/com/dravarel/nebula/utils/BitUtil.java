/*
 * Packs 0/1 values, given as numbers or numeric strings, into bits through the bitlib BitUtils
 * writer, returning either that writer or its byte data.
 */
package com.dravarel.nebula.utils;

import fr.devnied.bitlib.BitUtils;

public class BitUtil {

    public static byte[] byteArrayFromBitArray(String[] settings){
        return bitUtilsFromBitArray(settings).getData();
    }

    public static BitUtils bitUtilsFromBitArray(String[] settings){
        int[] bits = new int[settings.length];
        int i = 0;
        for(String s : settings){
            // A non-numeric string makes parseInt throw NumberFormatException.
            bits[i ++] = Integer.parseInt(s);
        }

        return bitUtilsFromBitArray(bits);
    }

    public static byte[] byteArrayFromBitArray(int[] settings){
        return bitUtilsFromBitArray(settings).getData();
    }

    public static BitUtils bitUtilsFromBitArray(int[] settings){
        // The writer is sized at one bit per input entry, but entries other than 0 or 1 are
        // skipped without writing a bit, so for {1, 2, 0} only two bits are written: true, then
        // false.
        BitUtils bitUtils = new BitUtils(settings.length);
        for(int i : settings){
            switch (i){
                case 0:
                    bitUtils.setNextBoolean(false);
                    break;
                case 1:
                    bitUtils.setNextBoolean(true);
                    break;
                default:
                    continue;
            }
        }
        return bitUtils;
    }

}
