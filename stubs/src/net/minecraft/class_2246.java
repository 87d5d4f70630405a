// Stand-in for Minecraft's Blocks (not the real library): air, water and a few common vanilla blocks (with their block items), registered under minecraft:.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().method_26250()), false);
    /** WATER */
    public static final class_2248 field_10382 = register("water",
            new class_2248(class_4970.class_2251.method_9637().method_51371().fluid(class_3612.field_15910.method_15785())), false);

    static {
        for (String path : new String[] {
                "stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "oak_log", "oak_planks", "glass",
                "obsidian", "glowstone", "bookshelf", "white_wool", "diamond_block", "emerald_block", "gold_block",
                "iron_block", "lapis_block", "redstone_block", "coal_block", "amethyst_block", "netherite_block",
                "copper_block"}) {
            register(path, new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f)), true);
        }
    }

    private static class_2248 register(String path, class_2248 block, boolean withItem) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_7923.field_41175.register(id, block);
        if (withItem) {
            class_7923.field_41178.register(id, new class_1747(block, new class_1792.class_1793()));
        }
        return block;
    }

    /** Stand-in API: loads this class (the vanilla blocks). */
    static void bootstrap() {}
}
