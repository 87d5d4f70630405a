// Stand-in for Minecraft's ItemUsageContext (not the real library): who used which stack on which block.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_3965 hit;

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hit = hit;
    }

    /** getBlockPos: the block clicked */
    public class_2338 method_8037() {
        return hit.method_17777();
    }

    /** getWorld */
    public class_1937 method_8045() {
        return world;
    }

    /** getHorizontalPlayerFacing (north without a player) */
    public class_2350 method_8042() {
        return player == null ? class_2350.field_11043 : player.method_5735();
    }
}
