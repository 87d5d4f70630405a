// Stand-in for Minecraft's LootContextParameterSet (not the real library): what a block's drops are rolled with (the world's random).
package net.minecraft;

public final class class_8567 {
    private class_8567() {}

    /** LootContextParameterSet.Builder */
    public static final class class_8568 {
        private final class_3218 world;

        public class_8568(class_3218 world) {
            this.world = world;
        }

        /** Stand-in API: the random drops are rolled with (the world's). */
        public class_5819 random() {
            return world.field_9229;
        }
    }
}
