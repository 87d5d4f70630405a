// Stand-in for Minecraft's Util (net.minecraft.util.Util, not the real library): only the monotonic millisecond clock.
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    /** getMeasuringTimeMs: a monotonic clock in milliseconds (not wall time). */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
