/*
 * Builds the rewards for one Mystery Box round. Each of the 15 boxes gets a rarity from a weighted
 * roll, then a Pokemon or item stack of that rarity. A running counter caps Pokemon across the
 * whole round at pokemonLimit. When the preferred kind of reward can't be made, the other kind is
 * tried, and failing that an empty stack is used.
 */
package com.talvario.cobblemonminigames.arcade.mysterybox

import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.MysteryBoxConfig
import net.minecraft.class_1799
import net.minecraft.class_3218
import net.minecraft.class_3222

object MysteryBoxEngine {
    const val BOX_COUNT = 15
    const val SELECTED_REVEAL_ANIMATION_DURATION_TICKS = 40
    const val SELECTED_REWARD_DISPLAY_DURATION_TICKS = 40
    const val OTHER_BOXES_REVEAL_DURATION_TICKS = 40

    fun generateBoxRewards(
        player: class_3222,
        level: class_3218,
    ): List<class_1799> {
        // Shared by every box in the map lambda. It only goes up when a Pokemon stack is actually
        // produced, so a null result does not use up the limit.
        var pokemonGenerated = 0
        val pokemonLimit = MysteryBoxConfig.pokemonLimit
        val pokemonChance = MysteryBoxConfig.pokemonChance

        return generateBoxRarities(level).map { rarity ->
            val preferPokemon = level.field_9229.method_43058() < pokemonChance && pokemonGenerated < pokemonLimit
            if (preferPokemon) {
                ArcadeRewardEngine.generatePokemonRewardStack(player, level, rarity)
                    ?.also { pokemonGenerated++ }
                    ?: ArcadeRewardEngine.generateItemRewardStack(level, rarity)
                    ?: class_1799.field_8037
            } else {
                // The item path falls back to a Pokemon only while under the limit. A box can
                // still end up holding an empty stack.
                ArcadeRewardEngine.generateItemRewardStack(level, rarity)
                    ?: if (pokemonGenerated < pokemonLimit) {
                        ArcadeRewardEngine.generatePokemonRewardStack(player, level, rarity)
                            ?.also { pokemonGenerated++ }
                            ?: class_1799.field_8037
                    } else {
                        class_1799.field_8037
                    }
            }
        }
    }

    private fun generateBoxRarities(level: class_3218): List<RewardRarity> {
        val weights = MysteryBoxConfig.rarityWeights
        return (0 until BOX_COUNT).map {
            selectRarity(weights, level.field_9229.method_43058())
        }
    }

    internal fun selectRarity(
        weights: Map<RewardRarity, Int>,
        randomUnit: Double,
    ): RewardRarity {
        // Raising the total to at least 1 stops the roll from being multiplied by zero when there
        // are no weights or all are zero.
        val totalWeight = weights.values.sum().coerceAtLeast(1)
        // Example: weights 60, 30, 10 in map order and randomUnit 0.75 give 75. Subtracting 60
        // leaves 15, subtracting 30 gives -15, so the second rarity is chosen.
        var randomValue = randomUnit.coerceIn(0.0, 1.0) * totalWeight
        // COMMON is returned whenever the value never falls to zero or below, for example with an
        // empty weight map.
        var selected = RewardRarity.COMMON

        for ((rarity, weight) in weights) {
            randomValue -= weight
            if (randomValue <= 0.0) {
                selected = rarity
                break
            }
        }

        return selected
    }

    fun giveRewardToPlayer(
        player: class_3222,
        reward: class_1799,
    ): Boolean = ArcadeRewardEngine.giveRewardStackToPlayer(player, reward)
}
