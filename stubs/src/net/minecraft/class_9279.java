// Stand-in for Minecraft's NbtComponent (not the real library): the custom_data item component, an immutable NBT compound.
package net.minecraft;

public final class class_9279 {
    /** DEFAULT: empty custom data */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of: wraps a copy of the compound */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** copyNbt */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    /** contains */
    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
