// Stand-in for Minecraft's TestContext (not the real library): a game test's world, positions relative to its origin, assertions and completion.
package net.minecraft;

import java.util.UUID;

public class class_4516 {
    private final class_3218 world;
    private final class_2338 origin;
    private boolean completed;

    /** Stand-in API: a context in this world whose relative positions start at origin. */
    public class_4516(class_3218 world, class_2338 origin) {
        this.world = world;
        this.origin = origin;
    }

    /** getWorld */
    public class_3218 method_35943() {
        return world;
    }

    /** getAbsolutePos */
    public class_2338 method_36052(class_2338 pos) {
        return origin.method_10069(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** setBlockState(pos, block): the block's default state, flag 3 */
    public void method_35984(class_2338 pos, class_2248 block) {
        world.method_8652(method_36052(pos), block.method_9564(), 3);
    }

    /** expectBlock: throws when the block there is another one */
    public void method_35972(class_2248 block, class_2338 pos) {
        class_2248 actual = world.method_8320(method_36052(pos)).method_26204();
        if (actual != block) {
            throw new IllegalStateException("Expected " + block + ", got " + actual + " at " + pos);
        }
    }

    /** assertTrue: throws with the message when false */
    public void method_46226(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** complete */
    public void method_36036() {
        completed = true;
    }

    /** Stand-in API: whether complete() was called. */
    public boolean isCompleted() {
        return completed;
    }

    /** createMockCreativeServerPlayerInWorld: a creative player in this world, not in the player list */
    public class_3222 method_51891() {
        class_3222 player = new class_3222(world.method_8503(), world, UUID.randomUUID(), "test-mock-player");
        player.setCreative(true);
        return player;
    }
}
