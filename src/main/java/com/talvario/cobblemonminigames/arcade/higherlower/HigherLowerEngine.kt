/*
 * Stateless helpers for the Higher/Lower game: drawing numbers for a round, turning a streak into
 * a reward rarity through HigherLowerConfig and paying it out through ArcadeRewardEngine, and
 * sending the lose and push chat messages, while each player's progress lives in
 * HigherLowerSession.
 */
package com.talvario.cobblemonminigames.arcade.higherlower

import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.HigherLowerConfig
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object HigherLowerEngine {

    const val MIN_NUMBER = 1
    const val MAX_NUMBER = 12
    const val REVEAL_DURATION = 20

    fun generateNumber(level: class_3218): Int {
        // Both bounds are inclusive
        return level.field_9229.method_39332(MIN_NUMBER, MAX_NUMBER)
    }

    fun getRarityForStreak(streak: Int): RewardRarity {
        return HigherLowerConfig.getRarityForStreak(streak)
    }

    fun giveRewardToPlayer(player: class_3222, level: class_3218, streak: Int) {
        // A streak of zero or less pays nothing, so losing on the very first guess earns no
        // reward.
        if (streak <= 0) return

        val rarity = getRarityForStreak(streak)
        val pokemonChance = HigherLowerConfig.getPokemonChance()

        // The label records the streak, e.g. "HigherLower: Streak 3", alongside the config's
        // Pokémon chance and the rarity chosen for that streak.
        ArcadeRewardEngine.giveEitherReward(
            player,
            level,
            rarity,
            pokemonChance,
            "HigherLower: Streak $streak"
        )
    }

    fun sendLoseMessage(player: class_3222) {
        player.method_7353(
            class_2561.method_43471("text.cobblemonminigames.hl.lose_message")
                .method_27692(class_124.field_1080),
            false
        )
    }

    /**
     * Same shape as sendLoseMessage, with its own translation key and formatting.
     */
    fun sendPushMessage(player: class_3222) {
        player.method_7353(
            class_2561.method_43471("text.cobblemonminigames.hl.push_message")
                .method_27692(class_124.field_1054),
            false
        )
    }
}
