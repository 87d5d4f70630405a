/*
 * Loads the snake minigame settings from a YAML file in the given directory, or writes a default
 * file when none exists. Both paths end in applyConfig, which sets the object's shared coin cost,
 * Pokémon chance and rarity thresholds. Until loadConfig runs, the getters return the defaults.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path
import org.slf4j.Logger

object SnakeConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "snake_config.yml"

    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.15

    var coinToPlay: Int = DEFAULT_COIN_TO_PLAY
        private set
    var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
        private set

    private var thresholds: Map<String, Int> = defaultScoreThresholds()

    /**
     * Returns a copy, so callers cannot change the internal map.
     */
    val scoreThresholds: Map<String, Int>
        get() = thresholds.toMap()

    private fun defaultScoreThresholds(): MutableMap<String, Int> {
        return mutableMapOf(
            "common" to 10,
            "uncommon" to 25,
            "rare" to 35,
            "ultra-rare" to 50
        )
    }

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) {
            loadSnakeConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    // Highest rarity whose threshold the score reaches, or null if none.
    fun getRarityForScore(score: Int): String? {
        // Example with the defaults: a score of 30 passes common (10) and uncommon (25), and the
        // larger value picks "uncommon". A score of 5 passes none and returns null.
        return thresholds.filterValues { score >= it }
            .maxByOrNull { it.value }
            ?.key
    }

    private fun loadSnakeConfig(path: Path) {
        // A read or parse failure is only logged, and the current values stay in place.
        runCatching {
            // A YAML root that is not a mapping becomes an empty map, so every setting falls back
            // to its default.
            val data = Files.newBufferedReader(path).use { reader ->
                Yaml().load<Any>(reader) as? Map<*, *> ?: emptyMap<Any, Any>()
            }
            applyConfig(data)
            LOGGER.info("Loaded $CONFIG_FILE")
        }.onFailure { LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}") }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            val defaults = SnakeConfigRoot()
            val configMap = linkedMapOf(
                "coinToPlay" to defaults.coinToPlay,
                "pokemonChance" to defaults.pokemonChance,
                "scoreThresholds" to defaults.scoreThresholds
            )

            Files.newBufferedWriter(path).use { ConfigYaml.dump(configMap, it) }

            // Defaults are applied only after the write succeeds. If the write fails, the current
            // values stay in place.
            applyConfig(defaults.toMap())
            LOGGER.info("Created default $CONFIG_FILE")
        }.onFailure { LOGGER.error("Failed to create $CONFIG_FILE: ${it.message}") }
    }

    // Clamps loaded values; only the known rarities are read, missing ones fall back to defaults.
    private fun applyConfig(data: Map<*, *>) {
        // A value of 0 becomes 1, and a chance of 1.5 becomes 1.0. A value that is missing or not
        // a number uses the default.
        coinToPlay = (data["coinToPlay"] as? Number)?.toInt()?.coerceAtLeast(1) ?: DEFAULT_COIN_TO_PLAY
        pokemonChance = (data["pokemonChance"] as? Number)?.toDouble()?.coerceIn(0.0, 1.0) ?: DEFAULT_POKEMON_CHANCE

        val configuredThresholds = data["scoreThresholds"] as? Map<*, *>
        val defaults = defaultScoreThresholds()
        // Only the four default rarity keys are read, so extra keys in the file are ignored. Each
        // threshold is at least 1, so -5 becomes 1.
        thresholds = defaults.keys.associateWith { rarity ->
            val configuredValue = (configuredThresholds?.get(rarity) as? Number)?.toInt()
            (configuredValue ?: defaults.getValue(rarity)).coerceAtLeast(1)
        }
    }

    /**
     * Holds the default values in the file's layout for writing the initial config.
     */
    data class SnakeConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var scoreThresholds: Map<String, Int> = defaultScoreThresholds()
    ) {
        fun toMap(): Map<String, Any> =
            linkedMapOf(
                "coinToPlay" to coinToPlay,
                "pokemonChance" to pokemonChance,
                "scoreThresholds" to scoreThresholds
            )
    }
}
