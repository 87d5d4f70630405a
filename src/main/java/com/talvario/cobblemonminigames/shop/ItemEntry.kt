/*
 * A ShopEntry for an item offer, adding a quantity to the shared id, price and rarity.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.arcade.RewardRarity

data class ItemEntry(
    override val id: String,
    override val price: Int,
    override val rarity: RewardRarity,
    val quantity: Int
) : ShopEntry
