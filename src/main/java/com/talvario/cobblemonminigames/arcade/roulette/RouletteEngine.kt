package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.arcade.RewardRarity

/**
 * Pure roulette pick logic with no dependency on a running server; the random source is passed in.
 */
object RouletteEngine {
    /** All rarity tiers, matched against the config keys by their rarity name. */
    private val rarities = arrayOf(
        RewardRarity.COMMON,
        RewardRarity.UNCOMMON,
        RewardRarity.RARE,
        RewardRarity.ULTRA_RARE
    )

    /**
     * Weighted roulette roll: pick a rarity from the configured weight map.
     *
     * The weights tile `[0, total)` in map order and [randomUnit] (clamped to `0..1`) is scaled onto that
     * range. If the total is not positive, or a key matches no known rarity, `COMMON` is returned.
     */
    internal fun pickWeightedRarity(
        configRarities: Map<String, Double>,
        randomUnit: Double
    ): RewardRarity {
        val total = configRarities.values.sum().takeIf { it > 0.0 } ?: return RewardRarity.COMMON
        // The unit value is scaled onto the weight total. For example, with weights common 60 and
        // rare 40 in that order, 0.7 gives target 70: common reaches 60, and rare reaches 100 and
        // is picked.
        val target = randomUnit.coerceIn(0.0, 1.0) * total
        var acc = 0.0
        for ((rarityName, weight) in configRarities) {
            acc += weight
            // The first entry whose running sum reaches the target wins, so map order decides the
            // tiers.
            if (target <= acc) {
                return rarities.firstOrNull { it.rarityName == rarityName } ?: RewardRarity.COMMON
            }
        }
        // This is the fallback when no running sum reaches the target.
        return RewardRarity.COMMON
    }
}
