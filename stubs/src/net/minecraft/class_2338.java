// Stand-in for Minecraft's BlockPos (not the real library): an immutable block position.
package net.minecraft;

/**
 * Holds an immutable position with no mutable form, and toString gives the bare coordinates
 * separated by spaces, unlike Minecraft's BlockPos, which labels them.
 */
public final class class_2338 {
    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int method_10263() {
        return x;
    }

    /** getY */
    public int method_10264() {
        return y;
    }

    /** getZ */
    public int method_10260() {
        return z;
    }

    /** up */
    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    /** down */
    public class_2338 method_10074() {
        return new class_2338(x, y - 1, z);
    }

    /** offset(Direction) */
    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(x + direction.method_10148(), y + direction.method_10164(), z + direction.method_10165());
    }

    /** add(x, y, z) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
