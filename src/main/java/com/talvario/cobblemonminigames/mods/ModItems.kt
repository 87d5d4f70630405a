/*
 * Registers three items in the item registry: the coin, the coin case, and the item form of the
 * arcade block. The block item's supplier calls ModBlocks.ARCADE_BLOCK.get(), so
 * ModBlocks.register() must come first.
 */
package com.talvario.cobblemonminigames.mods

import com.talvario.cobblemonminigames.arcade.ArcadeCoinCaseItem
import com.talvario.cobblemonminigames.arcade.ArcadeCoinItem
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_7924

object ModItems {
    val ITEMS: DeferredRegister<class_1792> =
        DeferredRegister.create("cobblemonminigames", class_7924.field_41197)

    lateinit var ARCADE_COIN: RegistrySupplier<class_1792>

    lateinit var ARCADE_COIN_CASE: RegistrySupplier<class_1792>

    lateinit var ARCADE_BLOCK_ITEM: RegistrySupplier<class_1747>

    fun register() {
        ARCADE_COIN = ITEMS.register("arcade_coin") {
            ArcadeCoinItem(class_1792.class_1793())
        }
        ARCADE_COIN_CASE = ITEMS.register("arcade_coin_case") {
            // Unlike the coin, the coin case's settings get an extra method_7889(1) call before
            // construction.
            ArcadeCoinCaseItem(class_1792.class_1793().method_7889(1))
        }
        // The same path as the block is fine here, because items and blocks live in separate
        // registries.
        ARCADE_BLOCK_ITEM = ITEMS.register("arcade_block") {
            class_1747(ModBlocks.ARCADE_BLOCK.get(), class_1792.class_1793())
        }
        ITEMS.register()
    }
}
