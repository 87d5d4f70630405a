// Stand-in for Minecraft's ItemEntity (not the real library): a stack lying in the world.
package net.minecraft;

public class class_1542 {
    private final class_1937 world;
    private final class_2338 pos;
    private final class_1799 stack;

    public class_1542(class_1937 world, class_2338 pos, class_1799 stack) {
        this.world = world;
        this.pos = pos;
        this.stack = stack;
    }

    /** getStack */
    public class_1799 method_6983() {
        return stack;
    }

    /** Stand-in API: where it lies. */
    public class_2338 pos() {
        return pos;
    }

    /** Stand-in API: the world it lies in. */
    public class_1937 world() {
        return world;
    }
}
