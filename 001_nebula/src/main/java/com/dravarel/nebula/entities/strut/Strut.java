/*
 * Runtime annotation for types. It carries a required byte order, a size that defaults to -1, a
 * checksum flag with its own byte order, and a fill byte.
 */
package com.dravarel.nebula.entities.strut;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Strut {
    ByteOrder byteOrder();
    int size() default -1;
    boolean hasChecksum() default false;
    ByteOrder checkSumOrder() default ByteOrder.BIG;
    byte fillWith() default 0x0;
}
