/*
 * Contract for encoding a T into a packet that decodes to R.
 */
package com.dravarel.nebula.entities.comm;

public interface Packet<T,R> {
    Packet<T,R> encode(T object);

    R decode();
}
