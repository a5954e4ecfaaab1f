/*
 * Exposes native disk block statistics; the static block loads lib/libJDiskInfo.so relative to the
 * working directory when the class initializes, and if the library is missing, that initialization
 * fails.
 */
package com.dravarel.nebula.utils;

import java.io.File;

public class DiskInfo {
    static {
        System.load(new File("lib/libJDiskInfo.so").getAbsolutePath());
    }

    public static native boolean query(String path);
    public static native long getBlockSize();
    public static native long getBlockTotalCount();
    public static native long getBlockFreeCount();
    public static native long getBlockUsedCount();
}
