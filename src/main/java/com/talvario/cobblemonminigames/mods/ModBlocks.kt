package com.talvario.cobblemonminigames.mods

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.ArcadeBlock
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2248
import net.minecraft.class_2498
import net.minecraft.class_4970
import net.minecraft.class_7924

/**
 * Registers the arcade block in the block registry under the cobblemonminigames namespace.
 * ARCADE_BLOCK is read by the item, creative-tab and block-entity registrations, so register()
 * here has to run before their suppliers are evaluated.
 */
object ModBlocks {
    val BLOCKS: DeferredRegister<class_2248> =
        DeferredRegister.create("cobblemonminigames", class_7924.field_41254)

    /**
     * Lateinit, so it is unusable until register() assigns it; later lookups go through get() on
     * the supplier.
     */
    lateinit var ARCADE_BLOCK: RegistrySupplier<class_2248>

    fun register() {
        MiniGamesArcade.LOGGER.info("Registering blocks for cobblemonminigames")
        ARCADE_BLOCK = BLOCKS.register("arcade_block") {
            // The settings chain lives inside the supplier, so the block and its settings are
            // built only when the registry invokes it.
            ArcadeBlock(
                class_4970.class_2251.method_9637()
                    .method_22488()
                    .method_9632(1.5f)
                    .method_9626(class_2498.field_11547)
            )
        }
        // Submits the queued arcade_block entry to the platform registry.
        BLOCKS.register()
    }
}
