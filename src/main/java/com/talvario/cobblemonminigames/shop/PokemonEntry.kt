/*
 * A ShopEntry for a Pokémon offer, adding level, a shiny flag and an aspect string to id, price
 * and rarity.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.arcade.RewardRarity

data class PokemonEntry(
    override val id: String,
    override val price: Int,
    override val rarity: RewardRarity,
    val level: Int,
    val shiny: Boolean,
    val aspect: String
) : ShopEntry
