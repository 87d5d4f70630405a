package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.networking.packets.shop.OpenShopPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopBuyResultPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopRegistryPacket
import com.talvario.cobblemonminigames.pokemon.PokemonHandler
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

object ShopController {
    /**
     * SessionManager has already made SHOP the active view. The screen opens first, then the
     * categories and the balance fill it.
     */
    fun open(player: class_3222) {
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenShopPacket())
        NetworkManager.sendToPlayer(player, ShopRegistryPacket(ShopRegistry.all(), CoinEconomy.countArcadeCoins(player)))
    }

    /**
     * The entry is resolved before any coin is taken, so a purchase either takes the whole price
     * and hands the goods over, or takes nothing. The client is always answered.
     */
    fun handleBuy(player: class_3222, categoryId: String, subcategoryIndex: Int, entryIndex: Int) {
        val entry = ShopRegistry.get(categoryId)?.subcategories?.getOrNull(subcategoryIndex)?.entries?.getOrNull(entryIndex)
        val success = when (entry) {
            is ItemEntry -> {
                val item = resolveItem(entry.id)
                if (item != null && CoinEconomy.consumeArcadeCoins(player, entry.price)) {
                    giveItems(player, item, entry.quantity)
                    true
                } else false
            }
            is PokemonEntry -> {
                val species = resolveSpecies(entry.id)
                if (species != null && CoinEconomy.consumeArcadeCoins(player, entry.price)) {
                    val pokemon = species.create(entry.level)
                    pokemon.shiny = entry.shiny
                    if (entry.aspect.isNotBlank()) pokemon.forcedAspects = setOf(entry.aspect)
                    PokemonHandler.addPokemonToPlayer(player, pokemon, entry.rarity)
                    true
                } else false
            }
            null -> false
        }
        if (success) {
            MiniGamesArcade.LOGGER.info("Shop: ${player.method_5477().string} bought '${entry?.id}' for ${entry?.price} coins")
        }
        val rarity = entry?.rarity ?: RewardRarity.COMMON
        NetworkManager.sendToPlayer(player, ShopBuyResultPacket(success, CoinEconomy.countArcadeCoins(player), rarity.rarityName))
    }

    private fun resolveItem(id: String): class_1792? {
        val rl = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        return class_7923.field_41178.method_10223(rl).takeIf { it != class_1802.field_8162 }
    }

    /**
     * Same lookup as ShopConfig's validation: the full identifier first, then the name.
     */
    private fun resolveSpecies(id: String): Species? {
        val rl = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(rl) ?: PokemonSpecies.getByName(rl.method_12832())
    }

    /**
     * The quantity is split into stacks of the item's limit: 80 diamonds become 64 and 16. The
     * reward engine puts each in the inventory, or drops what it cannot take at the player.
     */
    private fun giveItems(player: class_3222, item: class_1792, quantity: Int) {
        var remaining = quantity
        while (remaining > 0) {
            val stack = class_1799(item, minOf(remaining, item.method_7882()))
            remaining -= stack.method_7947()
            ArcadeRewardEngine.giveRewardStackToPlayer(player, stack)
        }
    }
}
