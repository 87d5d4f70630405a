// Stand-in for Minecraft's NbtCompound (not the real library): a string-keyed map of ints, bytes (booleans) and strings.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2487() {}

    /** putInt */
    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    /** getInt: 0 when absent or not a number */
    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** putString */
    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when absent or not a string */
    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** putBoolean (stored as a byte, as Minecraft does) */
    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** getBoolean: a non-zero number */
    public boolean method_10577(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    /** contains */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }

    // ---- bytes (for packet buffers) ------------------------------------------------

    private static final int INT = 3, BYTE = 1, STRING = 8;

    /**
     * The byte layout here is not Minecraft's NBT format, which writes a type byte, name and
     * payload for each entry and ends with an end tag; this stub writes a varint entry count and
     * then, for each entry, the key string, a type byte and the value.
     */
    void write(class_2540 buf) {
        buf.method_10804(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            buf.method_10814(e.getKey());
            Object v = e.getValue();
            if (v instanceof Byte b) {
                buf.writeByte(BYTE);
                buf.writeByte(b);
            } else if (v instanceof Integer i) {
                buf.writeByte(INT);
                buf.writeInt(i);
            } else {
                buf.writeByte(STRING);
                buf.method_10814((String) v);
            }
        }
    }

    /**
     * This reads only the layout that write produces, so an unknown type byte throws
     * IllegalStateException.
     */
    static class_2487 read(class_2540 buf) {
        class_2487 nbt = new class_2487();
        int n = buf.method_10816();
        for (int k = 0; k < n; k++) {
            String key = buf.method_19772();
            int type = buf.readByte();
            switch (type) {
                case BYTE -> nbt.values.put(key, buf.readByte());
                case INT -> nbt.values.put(key, buf.readInt());
                case STRING -> nbt.values.put(key, buf.method_19772());
                default -> throw new IllegalStateException("Unknown NBT type " + type);
            }
        }
        return nbt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** SNBT-like text: {ArcadeCoins:5,rarity:"common",shiny:0b} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':');
            Object v = e.getValue();
            if (v instanceof String s) sb.append('"').append(s.replace("\"", "\\\"")).append('"');
            else if (v instanceof Byte b) sb.append(b).append('b');
            else sb.append(v);
        }
        return sb.append('}').toString();
    }
}
