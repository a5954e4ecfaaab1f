package com.dravarel.nebula.utils;

import java.util.function.Supplier;

/** Packed into a jar by UtilsTest and loaded from there. */
public class JarProbe implements Supplier<String> {
    @Override
    public String get() {
        return "probe";
    }
}
