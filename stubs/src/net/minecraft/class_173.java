// Stand-in for Minecraft's LootContextTypes (not the real library): the id <-> loot context type map (a BiMap, as the mod's reflection expects).
package net.minecraft;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public final class class_173 {
    private class_173() {}

    private static final BiMap<class_2960, class_176> field_1176 = HashBiMap.create();

    static {
        for (String name : new String[] {"empty", "chest", "block", "entity", "gift"}) {
            field_1176.put(class_2960.method_60654(name), new class_176(name));
        }
    }
}
