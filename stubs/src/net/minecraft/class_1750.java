// Stand-in for Minecraft's ItemPlacementContext (not the real library): a usage context whose position is where the block goes.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    /** Stand-in API: placing at pos (the hit is taken as the top face of the block below). */
    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_2338 pos) {
        super(world, player, hand, stack, new class_3965(pos.method_10074(), class_2350.field_11036));
        this.placementPos = pos;
    }

    /** getBlockPos: where the block goes */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }

    /** canPlace: the cell there can be replaced */
    public boolean method_7716() {
        return method_8045().method_8320(placementPos).method_45474();
    }
}
