// Stand-in for Minecraft's BlockEntity (not the real library): data attached to a placed block at a position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private class_2680 cachedState;
    private class_1937 world;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    /** markDirty (nothing is saved here) */
    public void method_5431() {
    }

    /** getPos */
    public class_2338 method_11016() {
        return pos;
    }

    /** setCachedState */
    public void method_31664(class_2680 state) {
        this.cachedState = state;
    }

    /** setWorld */
    public void method_31662(class_1937 world) {
        this.world = world;
    }

    /** markRemoved (nothing reads it here) */
    public void method_11012() {
    }
}
