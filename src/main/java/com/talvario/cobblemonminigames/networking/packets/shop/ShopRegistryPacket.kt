/*
 * Sends the whole shop catalogue and the coin balance to the client in one packet, as a tree of
 * categories, subcategories and entries. writeEntry and readEntry handle single entries, and the
 * codec nests them inside size-prefixed category and subcategory loops. Both directions must keep
 * the same field order, because nothing in the stream marks where a field starts. On arrival, the
 * client stores the coins first, then the categories.
 */
package com.talvario.cobblemonminigames.networking.packets.shop

import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.client.ShopClient
import com.talvario.cobblemonminigames.shop.ItemEntry
import com.talvario.cobblemonminigames.shop.PokemonEntry
import com.talvario.cobblemonminigames.shop.ShopCategory
import com.talvario.cobblemonminigames.shop.ShopEntry
import com.talvario.cobblemonminigames.shop.ShopSubcategory
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Server -> Client: the shop's categories and the player's coin balance, sent when the shop opens. */
class ShopRegistryPacket(
    val categories: List<ShopCategory>,
    val coins: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * The balance is stored first, so the screen's refresh on the registry already shows it.
     */
    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.applyCoins(coins)
        ShopClient.applyRegistry(categories)
    }

    companion object {
        val TYPE: class_8710.class_9154<ShopRegistryPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "shop_registry"))

        /**
         * Each list is its size followed by its elements. An entry starts with a flag, true for a
         * Pokemon, which tells the reader which fields follow the shared id, price and rarity.
         */
        private fun writeEntry(buf: class_9129, entry: ShopEntry) {
            // The flag is written before the shared fields, so readEntry can pick the constructor
            // once it has read those shared fields.
            buf.method_52964(entry is PokemonEntry)
            buf.method_10814(entry.id)
            buf.method_10804(entry.price)
            // Rarity travels as its rarityName string rather than an ordinal, so readEntry matches
            // it by name.
            buf.method_10814(entry.rarity.rarityName)
            when (entry) {
                is ItemEntry -> buf.method_10804(entry.quantity)
                is PokemonEntry -> {
                    buf.method_10804(entry.level)
                    buf.method_52964(entry.shiny)
                    buf.method_10814(entry.aspect)
                }
            }
        }

        private fun readEntry(buf: class_9129): ShopEntry {
            val isPokemon = buf.readBoolean()
            val id = buf.method_19772()
            val price = buf.method_10816()
            val rarityName = buf.method_19772()
            // An unknown rarity name falls back to COMMON, as in ShopClient.applyBuyResult.
            val rarity = RewardRarity.entries.find { it.rarityName == rarityName } ?: RewardRarity.COMMON
            return if (isPokemon) {
                // Kotlin evaluates arguments left to right, so level, shiny and aspect are read in
                // the order writeEntry wrote them.
                PokemonEntry(id, price, rarity, buf.method_10816(), buf.readBoolean(), buf.method_19772())
            } else {
                ItemEntry(id, price, rarity, buf.method_10816())
            }
        }

        val STREAM_CODEC: class_9139<class_9129, ShopRegistryPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.coins)
                buf.method_10804(packet.categories.size)
                packet.categories.forEach { category ->
                    buf.method_10814(category.id)
                    buf.method_10814(category.name)
                    buf.method_10814(category.iconItemId)
                    buf.method_10804(category.subcategories.size)
                    category.subcategories.forEach { sub ->
                        buf.method_10814(sub.name)
                        buf.method_10804(sub.entries.size)
                        sub.entries.forEach { writeEntry(buf, it) }
                    }
                }
            },
            { buf ->
                val coins = buf.method_10816()
                val categories = List(buf.method_10816()) {
                    ShopCategory(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_19772(),
                        List(buf.method_10816()) {
                            // Each subcategory reads its name, then its entry count, then that
                            // many entries. A count of 0 gives an empty entry list.
                            ShopSubcategory(buf.method_19772(), List(buf.method_10816()) { readEntry(buf) })
                        }
                    )
                }
                ShopRegistryPacket(categories, coins)
            }
        )
    }
}
