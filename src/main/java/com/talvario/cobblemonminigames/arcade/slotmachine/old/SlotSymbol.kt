/*
 * Defines the slot symbols, each pairing a display name, a model data number, the kind of reward
 * it grants and a reward rarity.
 */
package com.talvario.cobblemonminigames.arcade.slotmachine.old

import com.talvario.cobblemonminigames.arcade.RewardRarity

enum class SlotSymbol(
    val displayName: String,
    val customModelData: Int,
    val rewardType: RewardType,
    val rewardRarity: RewardRarity?
) {
    SEVEN("7", 10, RewardType.EITHER, RewardRarity.ULTRA_RARE),
    LETTER_R("R", 11, RewardType.EITHER, RewardRarity.RARE),
    PIKACHU("Pikachu", 12, RewardType.POKEMON, RewardRarity.UNCOMMON),
    PSYDUCK("Psyduck", 13, RewardType.ITEM, RewardRarity.UNCOMMON),
    MAGNEMITE("Magnemite", 14, RewardType.POKEMON, RewardRarity.COMMON),
    SHELLDER("Shellder", 15, RewardType.ITEM, RewardRarity.COMMON),
    /**
     * This is the only symbol with a null rarity and the only one using COIN, so code reading
     * rewardRarity must handle null here.
     */
    CHERRY("Cherry", 16, RewardType.COIN, null);

    enum class RewardType {
        ITEM,
        POKEMON,
        EITHER,
        COIN
    }
}
