package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.arcade.RewardRarity

/**
 * Base sealed interface for all shop entries.
 */
sealed interface ShopEntry {
    /**
     * Sealed, so every implementor lives in this package and module, letting a `when` over entries
     * be exhaustive.
     */
    val id: String
    val price: Int
    val rarity: RewardRarity
}
