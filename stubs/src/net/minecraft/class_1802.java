// Stand-in for Minecraft's Items (not the real library): the vanilla items the mod names plus a modest set of common ones, registered under minecraft:.
package net.minecraft;

/**
 * Registers a small, fixed set of vanilla items under minecraft: as the class loads, unlike
 * Minecraft's Items, which registers every vanilla item.
 */
public final class class_1802 {
    private class_1802() {}

    /** AIR */
    public static final class_1792 field_8162 = register("air", 64);
    /** DIAMOND */
    public static final class_1792 field_8477 = register("diamond", 64);
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", 64);
    /** GOLD_INGOT */
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    /** REDSTONE */
    public static final class_1792 field_8725 = register("redstone", 64);
    /** LAPIS_LAZULI */
    public static final class_1792 field_8759 = register("lapis_lazuli", 64);
    /** AMETHYST_SHARD */
    public static final class_1792 field_27063 = register("amethyst_shard", 64);

    static {
        for (String path : new String[] {
                "iron_ingot", "copper_ingot", "netherite_ingot", "netherite_scrap", "coal", "charcoal", "quartz",
                "gold_nugget", "iron_nugget", "raw_iron", "raw_gold", "raw_copper", "stick", "string", "feather",
                "leather", "bone", "bone_meal", "gunpowder", "slime_ball", "glowstone_dust", "blaze_rod",
                "blaze_powder", "ender_eye", "nether_star", "ghast_tear", "prismarine_shard", "prismarine_crystals",
                "nautilus_shell", "heart_of_the_sea", "echo_shard", "experience_bottle", "name_tag", "book", "paper",
                "apple", "golden_apple", "enchanted_golden_apple", "bread", "cookie", "carrot", "golden_carrot",
                "potato", "baked_potato", "cooked_beef", "cooked_chicken", "cooked_porkchop", "melon_slice",
                "sweet_berries", "glow_berries", "arrow", "emerald", "diamond"}) {
            // Skips emerald and diamond, already registered above, because the stub registry
            // throws on a duplicate id.
            if (class_7923.field_41178.ids().contains(class_2960.method_60655("minecraft", path))) continue;
            register(path, 64);
        }
        for (String path : new String[] {"ender_pearl", "egg", "snowball", "honey_bottle"}) {
            register(path, 16);
        }
        for (String path : new String[] {
                "saddle", "cake", "totem_of_undying", "diamond_sword", "diamond_pickaxe", "iron_sword", "iron_pickaxe",
                "bow", "shield", "elytra", "trident", "fishing_rod", "music_disc_cat"}) {
            register(path, 1);
        }
    }

    private static class_1792 register(String path, int maxCount) {
        return class_7923.field_41178.register(class_2960.method_60655("minecraft", path),
                new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }

    /** Stand-in API: loads this class (the vanilla items). */
    static void bootstrap() {}
}
