// Stand-in for Minecraft's Registries (not the real library): the registries themselves; loading this class registers the vanilla content.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_7923 {
    private class_7923() {}

    private static final Map<class_5321<?>, class_2378<?>> BY_KEY = new HashMap<>();

    /** ITEM (unknown ids give minecraft:air) */
    public static final class_7922<class_1792> field_41178 = add(new class_7922<>(class_7924.field_41197, class_2960.method_60654("air")));
    /** BLOCK (unknown ids give minecraft:air) */
    public static final class_7922<class_2248> field_41175 = add(new class_7922<>(class_7924.field_41254, class_2960.method_60654("air")));
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 = add(new class_2378<>(class_7924.field_41255));
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = add(new class_2378<>(class_7924.field_44688));
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = add(new class_2378<>(class_7924.field_41225));

    static {
        // Vanilla content, in this order: blocks (with their block items), items, sounds.
        class_2246.bootstrap();
        class_1802.bootstrap();
        class_3417.bootstrap();
    }

    private static <R extends class_2378<?>> R add(R registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    /** Stand-in API: the registry a RegistryKey names (throws for a registry the stand-in lacks). */
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> forKey(class_5321<? extends class_2378<T>> key) {
        class_2378<?> registry = BY_KEY.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("No stand-in registry for " + key);
        }
        return (class_2378<T>) registry;
    }
}
