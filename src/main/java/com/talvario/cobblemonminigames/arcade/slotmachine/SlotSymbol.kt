/*
 * Defines the slot reel symbols, each tying a display name and custom model data number to a
 * reward type and rarity; CHERRY alone pays coins and has no rarity.
 */
package com.talvario.cobblemonminigames.arcade.slotmachine

import com.talvario.cobblemonminigames.arcade.RewardRarity

/**
 * The custom model data values run from 10 to 16 in declaration order, a different one for each
 * symbol.
 */
enum class SlotSymbol(
    val displayName: String,
    val customModelData: Int,
    val rewardType: RewardType,
    val rewardRarity: RewardRarity?  // null for COIN
) {
    // Rare symbols - item or Pokemon
    SEVEN("7", 10, RewardType.EITHER, RewardRarity.ULTRA_RARE),
    LETTER_R("R", 11, RewardType.EITHER, RewardRarity.RARE),
    // Pokemon
    PIKACHU("Pikachu", 12, RewardType.POKEMON, RewardRarity.UNCOMMON),
    // Items
    PSYDUCK("Psyduck", 13, RewardType.ITEM, RewardRarity.UNCOMMON),
    // Pokemon
    MAGNEMITE("Magnemite", 14, RewardType.POKEMON, RewardRarity.COMMON),
    // Items
    SHELLDER("Shellder", 15, RewardType.ITEM, RewardRarity.COMMON),
    // Coins
    CHERRY("Cherry", 16, RewardType.COIN, null);

    /**
     * EITHER appears only on SEVEN and LETTER_R.
     */
    enum class RewardType {
        ITEM,
        POKEMON,
        EITHER,
        COIN
    }
}
