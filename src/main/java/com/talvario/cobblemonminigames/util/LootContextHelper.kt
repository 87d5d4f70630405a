package com.talvario.cobblemonminigames.util

import com.google.common.collect.BiMap
import java.lang.reflect.Field
import net.minecraft.class_173
import net.minecraft.class_176
import net.minecraft.class_2960

/**
 * Helper for accessing the loot context parameter set registry of LootContextParamSets.
 * The REGISTRY field is located via reflection as the first declared field whose
 * type is a BiMap.
 */
object LootContextHelper {
    /**
     * Field reference for the LootContextParamSets registry, made accessible on first use.
     */
    private val registryField: Field by lazy {
        // Takes the first declared field whose type is a BiMap, so declaration order decides the
        // match. Not finding one throws on first access to registry, and lazy retries the search
        // on each later access.
        class_173::class.java.declaredFields
            .firstOrNull { BiMap::class.java.isAssignableFrom(it.type) }
            ?.also { it.isAccessible = true }
            ?: throw NoSuchFieldException("REGISTRY field not found in LootContextParamSets")
    }

    /**
     * Returns the registry of loot context parameter sets.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    val registry: BiMap<class_2960, class_176>
        get() = registryField.get(null) as BiMap<class_2960, class_176>
}
