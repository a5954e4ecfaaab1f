package com.dravarel.nebula.entities.strut;

import com.dravarel.nebula.entities.checksum.CheckSum;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A binary layout: the @StrutElement fields of a @Strut class, written in declaration order.
 */
public abstract class StrutInterface<T> {

    private Strut strut;
    private LinkedList<Field> elements;

    /**
     * Reads the layout. Throws when the class has no @Strut or an element of a type that cannot
     * be written (byte, short, int, long and nested struts can).
     */
    public void init() throws Exception {
        Strut strut = getClass().getAnnotation(Strut.class);
        if (strut == null) {
            throw new Exception(getClass().getSimpleName() + " has no @Strut annotation");
        }
        LinkedList<Field> elements = new LinkedList<>();
        for (Field f : getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(StrutElement.class)) {
                Class<?> type = f.getType();
                if (type != byte.class && type != short.class && type != int.class && type != long.class
                        && !StrutInterface.class.isAssignableFrom(type)) {
                    throw new Exception("Unsupported strut element " + f.getName() + " of type " + type.getSimpleName());
                }
                f.setAccessible(true);
                elements.add(f);
            }
        }
        this.strut = strut;
        this.elements = elements;
    }

    /**
     * The elements' current values in the strut's byte order, padded to size with fillWith, then
     * the checksum of those bytes when hasChecksum is set.
     */
    public byte[] getArray() {
        try {
            if (elements == null) {
                init();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Field f : elements) {
                Object value = f.get(this);
                if (value instanceof StrutInterface) {
                    out.write(((StrutInterface<?>) value).getArray());
                } else if (value instanceof Byte) {
                    out.write((Byte) value);
                } else if (value instanceof Short) {
                    out.write(order(ByteBuffer.allocate(2), strut.byteOrder()).putShort((Short) value).array());
                } else if (value instanceof Integer) {
                    out.write(order(ByteBuffer.allocate(4), strut.byteOrder()).putInt((Integer) value).array());
                } else if (value instanceof Long) {
                    out.write(order(ByteBuffer.allocate(8), strut.byteOrder()).putLong((Long) value).array());
                }
            }
            while (out.size() < strut.size()) {
                out.write(strut.fillWith());
            }
            if (strut.hasChecksum()) {
                short sum = new CheckSum(out.toByteArray()).getSum();
                out.write(order(ByteBuffer.allocate(2), strut.checkSumOrder()).putShort(sum).array());
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to write strut " + getClass().getSimpleName(), e);
        }
    }

    private static ByteBuffer order(ByteBuffer buffer, ByteOrder order) {
        return buffer.order(order == ByteOrder.BIG ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
    }
}
