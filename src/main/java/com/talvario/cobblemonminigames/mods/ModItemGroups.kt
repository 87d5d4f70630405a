package com.talvario.cobblemonminigames.mods

import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_1761
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_7924

/**
 * Registers one creative tab, arcade_items, whose icon is the arcade block and whose contents are
 * the block, the coin and the coin case. Its lambdas read lateinit suppliers from ModBlocks and
 * ModItems, so both of those register() calls must have run before the tab's icon or contents are
 * built.
 */
object ModItemGroups {
    val CREATIVE_TABS: DeferredRegister<class_1761> =
        DeferredRegister.create("cobblemonminigames", class_7924.field_44688)

    lateinit var ARCADE_ITEMS_GROUP: RegistrySupplier<class_1761>

    fun register() {
        ARCADE_ITEMS_GROUP = CREATIVE_TABS.register("arcade_items") {
            // Title comes from a translation key, so each language file needs
            // itemgroup.cobblemonminigames.arcade_items.
            class_1761.method_47307(null, -1)
                .method_47320 { class_1799(ModBlocks.ARCADE_BLOCK.get()) }
                .method_47321(class_2561.method_43471("itemgroup.cobblemonminigames.arcade_items"))
                .method_47317 { _, output ->
                    output.method_45421(ModBlocks.ARCADE_BLOCK.get())
                    // Entries appear in the tab in the order they are accepted: block, then coin,
                    // then coin case.
                    output.method_45421(ModItems.ARCADE_COIN.get())
                    // Any new item has to be added here by hand to show up in this tab.
                    output.method_45421(ModItems.ARCADE_COIN_CASE.get())
                }
                .method_47324()
        }
        CREATIVE_TABS.register()
    }
}
