/*
 * Loads the Higher/Lower game settings from a YAML file in the given directory, or writes a
 * default file when none exists, and holds the results in this object's state for the getters.
 * Until loadConfig runs, the defaults below are in effect. Both paths go through applyConfig,
 * which clamps the numbers and turns the rarity-name-to-streak map into a streak-to-rarity lookup
 * that getRarityForStreak reads. Failures are only logged.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path

object HigherLowerConfig {
    private val LOGGER = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "higherlower_config.yml"

    private const val DEFAULT_POKEMON_CHANCE = 0.2
    private const val DEFAULT_COIN_TO_PLAY = 1
    /**
     * linkedMapOf keeps this order, so the generated file lists rarities from common to ultra
     * rare.
     */
    private val DEFAULT_RARITY_STREAKS: Map<String, Int> = linkedMapOf(
        RewardRarity.COMMON.rarityName to 1,
        RewardRarity.UNCOMMON.rarityName to 3,
        RewardRarity.RARE.rarityName to 5,
        RewardRarity.ULTRA_RARE.rarityName to 7
    )

    private var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
    private var coinToPlay: Int = DEFAULT_COIN_TO_PLAY
    /**
     * Keyed by minimum streak. With the defaults, a streak of 6 gives RARE because 5 is the
     * highest threshold reached, and a streak of 0 falls below every key and gives COMMON.
     */
    private var rarityByStreakThreshold = defaultStreakRarities()

    private fun defaultRarityStreaks(): Map<String, Int> = DEFAULT_RARITY_STREAKS.toMap()

    /**
     * Inverts the default names into streak keys, and drops any name findRarity cannot match.
     */
    private fun defaultStreakRarities(): Map<Int, RewardRarity> =
        DEFAULT_RARITY_STREAKS.mapNotNull { (rarityName, streak) ->
            findRarity(rarityName)?.let { streak to it }
        }.toMap()

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)

        if (Files.exists(configPath)) {
            loadHigherLowerConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    fun getPokemonChance(): Double = pokemonChance
    fun getCoinToPlay(): Int = coinToPlay

    // The highest threshold the streak reaches decides the rarity
    fun getRarityForStreak(streak: Int): RewardRarity =
        rarityByStreakThreshold.entries
            .sortedByDescending { it.key }
            .firstOrNull { streak >= it.key }
            ?.value
            ?: RewardRarity.COMMON

    private fun loadHigherLowerConfig(path: Path) {
        try {
            // loadAs returns null for an empty file, so an all-default root is used instead.
            val data = Files.newBufferedReader(path).use { reader ->
                Yaml().loadAs(reader, HigherLowerConfigRoot::class.java)
            } ?: HigherLowerConfigRoot()
            applyConfig(data)
            LOGGER.info("Loaded $CONFIG_FILE")
        } catch (e: Throwable) {
            LOGGER.error("Failed to load $CONFIG_FILE: ${e.message}")
        }
    }

    /**
     * Every parameter has a default, so Kotlin generates the no-argument constructor SnakeYAML
     * needs, and keys missing from the file keep these values.
     */
    data class HigherLowerConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var rarityStreaks: Map<String, Int> = defaultRarityStreaks()
    )

    private fun createDefaultConfig(path: Path) {
        try {
            val defaults = HigherLowerConfigRoot(rarityStreaks = defaultRarityStreaks())
            // The key names match HigherLowerConfigRoot's properties, so the written file loads
            // back the same way.
            val configMap: Map<String, Any> = linkedMapOf(
                "coinToPlay" to defaults.coinToPlay,
                "pokemonChance" to defaults.pokemonChance,
                "rarityStreaks" to defaults.rarityStreaks
            )
            Files.newBufferedWriter(path).use { writer ->
                ConfigYaml.dump(configMap, writer)
            }
            // Defaults are applied only after the write succeeds.
            applyConfig(defaults)
            LOGGER.info("Created default $CONFIG_FILE")
        } catch (e: Throwable) {
            LOGGER.error("Failed to create $CONFIG_FILE: ${e.message}")
        }
    }

    private fun applyConfig(data: HigherLowerConfigRoot) {
        // A value of 0 or -3 becomes 1.
        coinToPlay = data.coinToPlay.coerceAtLeast(DEFAULT_COIN_TO_PLAY)
        // A value of 1.5 becomes 1.0, and -0.2 becomes 0.0.
        pokemonChance = data.pokemonChance.coerceIn(0.0, 1.0)
        rarityByStreakThreshold = parseRarityStreaks(data.rarityStreaks)
    }

    private fun parseRarityStreaks(raw: Map<String, Int>): Map<Int, RewardRarity> {
        val result = mutableMapOf<Int, RewardRarity>()
        // Names match without regard to case. If two rarities share a streak, the later entry
        // wins, so {common: 1, rare: 1} gives 1 -> RARE.
        for ((k, streak) in raw) {
            val rarity = findRarity(k)
            if (rarity != null) {
                result[streak] = rarity
            } else {
                LOGGER.warn("Unknown rarity: '$k' in $CONFIG_FILE")
            }
        }
        // An empty section, or one with only unknown names, falls back to the defaults.
        return result.ifEmpty {
            defaultStreakRaritiesWithWarning()
        }
    }

    private fun defaultStreakRaritiesWithWarning(): Map<Int, RewardRarity> {
        LOGGER.warn("No valid rarity streaks in $CONFIG_FILE, using defaults")
        return defaultStreakRarities()
    }

    private fun findRarity(value: String): RewardRarity? =
        RewardRarity.entries.find { it.rarityName.equals(value, ignoreCase = true) }
}
