package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.RouletteConfig
import net.minecraft.class_1799
import net.minecraft.class_3218
import net.minecraft.class_3222

/**
 * Reward-wheel logic. The rarity pick is pure, with the random source passed in.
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

    /**
     * One wheel slot's reward, of a rarity picked from RouletteConfig's weights. A Pokemon is
     * preferred with RouletteConfig's chance while the session is under its Pokemon limit; if the
     * preferred kind yields nothing the other is tried (a Pokemon still within the limit), and an
     * empty stack is a slot without reward.
     */
    fun generateRandomReward(player: class_3222, level: class_3218, session: RouletteSession): class_1799 {
        val rarity = pickWeightedRarity(RouletteConfig.getRarityWeights(), level.field_9229.method_43058())
        val pokemonLimit = RouletteConfig.getPokemonLimit()
        val preferPokemon = level.field_9229.method_43058() < RouletteConfig.getPokemonChance() &&
            session.pokemonGeneratedCount < pokemonLimit
        return if (preferPokemon) {
            ArcadeRewardEngine.generatePokemonRewardStack(player, level, rarity)
                ?.also { session.pokemonGeneratedCount++ }
                ?: ArcadeRewardEngine.generateItemRewardStack(level, rarity)
                ?: class_1799.field_8037
        } else {
            ArcadeRewardEngine.generateItemRewardStack(level, rarity)
                ?: if (session.pokemonGeneratedCount < pokemonLimit) {
                    ArcadeRewardEngine.generatePokemonRewardStack(player, level, rarity)
                        ?.also { session.pokemonGeneratedCount++ }
                        ?: class_1799.field_8037
                } else {
                    class_1799.field_8037
                }
        }
    }

    fun giveRewardToPlayer(player: class_3222, reward: class_1799): Boolean =
        ArcadeRewardEngine.giveRewardStackToPlayer(player, reward)
}
