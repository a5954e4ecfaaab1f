/*
 * Picks big or little endian for strut elements and checksums.
 */
package com.dravarel.nebula.entities.strut;

public enum ByteOrder {
    BIG, LITTLE
}
