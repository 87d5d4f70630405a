package com.talvario.cobblemonminigames.arcade.memorymatch

import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.MemoryMatchConfig
import net.minecraft.class_1799
import net.minecraft.class_3218
import net.minecraft.class_3222

/**
 * Engine for Memory Match: pair generation (Fisher-Yates) and reward handling.
 */
object MemoryMatchEngine {
    const val PAIR_COUNT = 6
    const val CARD_COUNT = 12

    /** Ticks to show both cards face-up before flipping back on mismatch. */
    const val MISMATCH_REVEAL_DURATION = 20

    /** Ticks the result reward stays on display. */
    const val RESULT_REWARD_DISPLAY_DURATION = 60

    /**
     * Fisher-Yates shuffle producing a list of 12 values, each 0..5, representing 6 pairs.
     * Uses the level's random for randomness.
     */
    fun generateCards(level: class_3218): List<Int> = generateCards { bound -> level.field_9229.method_43048(bound) }

    internal fun generateCards(nextInt: (Int) -> Int): List<Int> {
        // Halving indices 0..11 gives 0,0,1,1,...,5,5, so each pair value appears exactly twice
        // before the shuffle.
        val cards = MutableList(CARD_COUNT) { it / 2 }
        for (i in cards.lastIndex downTo 1) {
            // j is drawn from 0..i inclusive, so nextInt(bound) must return a value in 0 until
            // bound or the swap indexes out of range.
            val j = nextInt(i + 1)
            val temp = cards[i]
            cards[i] = cards[j]
            cards[j] = temp
        }
        return cards
    }

    /** Determine reward rarity from mismatch count using configurable MemoryMatchConfig. */
    fun getRarityForMistakes(mistakes: Int): RewardRarity? {
        return MemoryMatchConfig.getRarityForMistakes(mistakes)
    }

    /** Whether the player exceeded the configured mistake limit. */
    fun isOverMistakeLimit(mistakes: Int): Boolean {
        // Reaching the limit exactly is still within it; only going past it counts.
        return mistakes > MemoryMatchConfig.getMaxConfiguredMistakes()
    }

    /** Generate a reward stack for the rarity earned, using the configured pokemonChance. */
    fun generateReward(
        player: class_3222,
        level: class_3218,
        mistakes: Int
    ): class_1799 {
        // No rarity for this mistake count means no reward, so an empty stack is returned without
        // rolling.
        val rarity = getRarityForMistakes(mistakes) ?: return class_1799.field_8037
        return ArcadeRewardEngine.generateEitherRewardStack(player, level, rarity, MemoryMatchConfig.pokemonChance)
    }

    /** Give the generated reward to the player. */
    fun giveRewardToPlayer(player: class_3222, reward: class_1799): Boolean {
        return ArcadeRewardEngine.giveRewardStackToPlayer(player, reward)
    }
}
