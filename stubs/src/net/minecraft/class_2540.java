// Stand-in for Minecraft's PacketByteBuf (not the real library): a growable byte array with a read index; varints and strings as Minecraft writes them.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    public class_2540() {}

    // ---- raw bytes -----------------------------------------------------------------

    private void ensure(int extra) {
        if (writeIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + extra));
        }
    }

    public class_2540 writeByte(int value) {
        ensure(1);
        data[writeIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(1) exceeds writerIndex(" + writeIndex + ")");
        }
        return data[readIndex++];
    }

    public class_2540 writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
        return this;
    }

    public byte[] readBytes(int length) {
        if (readIndex + length > writeIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(" + length + ") exceeds writerIndex(" + writeIndex + ")");
        }
        byte[] out = Arrays.copyOfRange(data, readIndex, readIndex + length);
        readIndex += length;
        return out;
    }

    public class_2540 writeInt(int value) {
        writeByte(value >>> 24);
        writeByte(value >>> 16);
        writeByte(value >>> 8);
        return writeByte(value);
    }

    public int readInt() {
        return ((readByte() & 0xFF) << 24) | ((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
    }

    public class_2540 writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /** writeBoolean (netty) */
    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    /** readBoolean (netty) */
    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** writeBoolean */
    public class_2540 method_52964(boolean value) {
        return writeBoolean(value);
    }

    /** Stand-in API: bytes written and not yet read. */
    public int readableBytes() {
        return writeIndex - readIndex;
    }

    // ---- Minecraft encodings -------------------------------------------------------

    /** writeVarInt: 7 bits per byte, low bits first, high bit set while more follow */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int method_10816() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    /** writeString (max 32767 characters) */
    public class_2540 method_10814(String value) {
        return method_10788(value, 32767);
    }

    /** writeString with a maximum length in characters */
    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new RuntimeException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        return writeBytes(bytes);
    }

    /** readString (max 32767 characters) */
    public String method_19772() {
        return method_10800(32767);
    }

    /** readString with a maximum length in characters */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3) {
            throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String s = new String(readBytes(length), StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** writeIdentifier */
    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    /** readIdentifier */
    public class_2960 method_10810() {
        return class_2960.method_60654(method_19772());
    }

    /** writeBlockPos: packed into one long as Minecraft does (26 bits x, 26 bits z, 12 bits y) */
    public class_2540 method_10807(class_2338 pos) {
        long packed = (((long) pos.method_10263() & 0x3FFFFFFL) << 38) | (((long) pos.method_10260() & 0x3FFFFFFL) << 12) | ((long) pos.method_10264() & 0xFFFL);
        return writeLong(packed);
    }

    /** readBlockPos */
    public class_2338 method_10811() {
        long packed = readLong();
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new class_2338(x, y, z);
    }

    /** writeCollection: the size as a varint, then each element */
    public <T> void method_34062(Collection<T> collection, class_9142<? super class_2540, T> writer) {
        method_10804(collection.size());
        for (T t : collection) {
            writer.encode(this, t);
        }
    }

    /** readList */
    public <T> List<T> method_34066(class_9141<? super class_2540, T> reader) {
        int size = method_10816();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(reader.decode(this));
        }
        return list;
    }

    /** writeNbt */
    public class_2540 method_10794(class_2487 nbt) {
        // Minecraft's writeNbt accepts null and writes the game's NBT format; this stub hands the
        // compound to class_2487.write, so null fails with a NullPointerException and the bytes
        // follow the stub's own layout.
        nbt.write(this);
        return this;
    }

    /** readNbt */
    public class_2487 method_10798() {
        // Minecraft's readNbt can return null when an end tag comes first; this stub always builds
        // a compound from the stub's layout.
        return class_2487.read(this);
    }
}
