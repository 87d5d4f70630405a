/*
 * Registers the arcade block-entity type in the block-entity registry under the cobblemonminigames
 * namespace. The type is built lazily from the ArcadeBlockEntity constructor and tied to the
 * arcade block, so ModBlocks.ARCADE_BLOCK must be assigned before the factory runs.
 */
package com.talvario.cobblemonminigames.mods

import com.talvario.cobblemonminigames.arcade.ArcadeBlockEntity
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2591
import net.minecraft.class_7924

object ModBlockEntities {
    val BLOCK_ENTITY_TYPES: DeferredRegister<class_2591<*>> =
        DeferredRegister.create("cobblemonminigames", class_7924.field_41255)

    /**
     * Set only by register(); reading it before then throws, because it is lateinit.
     */
    lateinit var ARCADE_BLOCK_ENTITY: RegistrySupplier<class_2591<ArcadeBlockEntity>>

    fun register() {
        ARCADE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("arcade_block_entity") {
            // Valid only for ModBlocks.ARCADE_BLOCK, so the type is bound to that single block.
            class_2591.class_2592.method_20528(
                class_2591.class_5559(::ArcadeBlockEntity),
                ModBlocks.ARCADE_BLOCK.get()
            ).method_11034(null)
        }
        BLOCK_ENTITY_TYPES.register()
    }
}
