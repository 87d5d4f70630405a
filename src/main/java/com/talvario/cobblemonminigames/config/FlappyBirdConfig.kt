/*
 * Holds the Flappy Bird settings (coin cost, a chance clamped to 0..1, and score thresholds per
 * rarity) in a singleton backed by a YAML file. loadConfig reads the file if it exists, otherwise
 * writes the defaults there. Both paths pass through applyConfig, which validates and clamps every
 * value. Defaults apply until loadConfig runs, and a failed read or write is logged and leaves the
 * current values unchanged.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import org.yaml.snakeyaml.Yaml
import org.slf4j.Logger
import java.nio.file.Files
import java.nio.file.Path

object FlappyBirdConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "flappybird_config.yml"

    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.15

    var coinToPlay = DEFAULT_COIN_TO_PLAY
        private set
    var pokemonChance = DEFAULT_POKEMON_CHANCE
        private set
    /**
     * Kept private so callers only see the copy from getScoreThresholds.
     */
    private var scoreThresholds: Map<String, Int> = defaultScoreThresholds()

    data class FlappyBirdConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var scoreThresholds: MutableMap<String, Int> = defaultScoreThresholds()
    ) {
        fun toMap(): Map<String, Any> = linkedMapOf(
            "coinToPlay" to coinToPlay,
            "pokemonChance" to pokemonChance,
            "scoreThresholds" to scoreThresholds
        )
    }

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) loadFlappyBirdConfig(configPath) else createDefaultConfig(configPath)
    }

    fun getRarityForScore(score: Int): String? {
        // Picks the highest threshold the score reaches: with the defaults, 30 reaches common (15)
        // and uncommon (25), so it returns "uncommon", while any score below 15 returns null.
        return scoreThresholds.filter { score >= it.value }.maxByOrNull { it.value }?.key
    }

    fun getScoreThresholds(): Map<String, Int> = scoreThresholds.toMap()

    private fun loadFlappyBirdConfig(path: Path) {
        runCatching {
            // A YAML document that is not a map, such as an empty file, becomes an empty map, so
            // every setting falls back to its default.
            val data = Files.newBufferedReader(path).use { Yaml().load<Any?>(it) as? Map<*, *> ?: emptyMap<Any, Any>() }
            applyConfig(data)
            LOGGER.info("Loaded flappybird_config.yml")
        }.onFailure { LOGGER.error("Failed to load flappybird_config.yml: ${it.message}") }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            val defaults = FlappyBirdConfigRoot()
            val yamlMap = linkedMapOf(
                "coinToPlay" to defaults.coinToPlay,
                "pokemonChance" to defaults.pokemonChance,
                "scoreThresholds" to defaults.scoreThresholds
            )
            Files.newBufferedWriter(path).use { ConfigYaml.dump(yamlMap, it) }
            // Applying the defaults through applyConfig keeps one validation path for both cases.
            applyConfig(defaults.toMap())
            LOGGER.info("Created default flappybird_config.yml")
        }.onFailure { LOGGER.error("Failed to create flappybird_config.yml: ${it.message}") }
    }

    private fun applyConfig(data: Map<*, *>) {
        val configuredThresholds = data["scoreThresholds"] as? Map<*, *>
        val defaults = defaultScoreThresholds()

        // A non-numeric value falls back to the default, and values below 1 are raised to 1.
        coinToPlay = (data["coinToPlay"] as? Number)?.toInt()?.coerceAtLeast(1) ?: DEFAULT_COIN_TO_PLAY
        pokemonChance = (data["pokemonChance"] as? Number)?.toDouble()?.coerceIn(0.0, 1.0) ?: DEFAULT_POKEMON_CHANCE
        // Only the four default rarity keys are kept, so extra keys in the file are ignored. A
        // missing or non-numeric key uses its default, and every threshold is at least 1.
        scoreThresholds = defaults.keys.associateWith { rarity ->
            ((configuredThresholds?.get(rarity) as? Number)?.toInt() ?: defaults.getValue(rarity))
                .coerceAtLeast(1)
        }
    }

    private fun defaultScoreThresholds(): MutableMap<String, Int> = mutableMapOf(
        "common" to 15,
        "uncommon" to 25,
        "rare" to 35,
        "ultra-rare" to 45
    )
}
