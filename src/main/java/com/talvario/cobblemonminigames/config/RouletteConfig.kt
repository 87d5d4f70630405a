/*
 * Holds the roulette minigame's settings in one process-wide object. loadConfig reads
 * roulette_config.yml from the given directory, or writes a default file when none exists, and
 * both paths hand a map to applyConfig, which validates each value and replaces the private
 * fields. Until loadConfig runs, the getters return the built-in defaults. A read or write failure
 * is only logged and leaves the fields as they were.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path

object RouletteConfig {
    private val LOGGER = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "roulette_config.yml"
    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.15
    private const val DEFAULT_POKEMON_LIMIT = 2
    /**
     * Rarity weights of the reward wheel, keyed by rarity name; they add up to 100.
     */
    private val DEFAULT_RARITY_WEIGHTS: Map<String, Double> = linkedMapOf(
        RewardRarity.COMMON.rarityName to 72.0,
        RewardRarity.UNCOMMON.rarityName to 22.0,
        RewardRarity.RARE.rarityName to 5.0,
        RewardRarity.ULTRA_RARE.rarityName to 1.0
    )

    private var coinToPlay: Int = DEFAULT_COIN_TO_PLAY
    private var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
    private var pokemonLimit: Int = DEFAULT_POKEMON_LIMIT
    private var rarityWeights: Map<String, Double> = DEFAULT_RARITY_WEIGHTS
    /**
     * Starts with the thresholds for a cost of 1 coin: 3, 4, 6 and 12.
     */
    private var thresholds: Map<String, Int> = defaultScoreThresholds()

    fun getCoinToPlay(): Int = coinToPlay

    fun getPokemonChance(): Double = pokemonChance

    // At most this many Pokemon per wheel of rewards.
    fun getPokemonLimit(): Int = pokemonLimit

    /**
     * Returns the stored map itself, whose keys may be any rarity names the file lists, not just
     * the four defaults.
     */
    fun getRarityWeights(): Map<String, Double> = rarityWeights

    /**
     * Hands out a copy, so callers cannot change the thresholds used by getRarityForScore.
     */
    fun getScoreThresholds(): Map<String, Int> = thresholds.toMap()

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) {
            loadRouletteConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    // Highest rarity whose threshold the score reaches, or null if none.
    fun getRarityForScore(score: Int): String? {
        // With thresholds 3, 4, 6 and 12, a score of 7 passes the first three, and the largest of
        // those, 6, gives the RARE name. A score of 2 passes none and gives null. If two
        // thresholds are equal, the first one met wins.
        return thresholds.entries
            .filter { score >= it.value }
            .maxByOrNull { it.value }
            ?.key
    }

    private fun loadRouletteConfig(path: Path) {
        runCatching {
            // A YAML document whose top level is not a mapping, such as a list or an empty file,
            // becomes an empty map, so every setting takes its default.
            val data = Files.newBufferedReader(path).use { reader ->
                Yaml().load<Any?>(reader) as? Map<*, *> ?: emptyMap<Any?, Any?>()
            }
            applyConfig(data)
            LOGGER.info("Loaded roulette_config.yml")
        }.onFailure {
            LOGGER.error("Failed to load roulette_config.yml: ${it.message}")
        }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            // The file is written from this object and then applied from it, so the file and the
            // in-memory values agree.
            val defaults = RouletteConfigRoot()
            val configMap = linkedMapOf<String, Any>(
                "coinToPlay" to defaults.coinToPlay,
                "pokemonChance" to defaults.pokemonChance,
                "pokemonLimit" to defaults.pokemonLimit,
                "rarityWeights" to defaults.rarityWeights,
                "scoreThresholds" to defaults.scoreThresholds
            )

            Files.newBufferedWriter(path).use { writer ->
                ConfigYaml.dump(configMap, writer)
            }
            // Goes through applyConfig so the defaults get the same clamping and threshold scaling
            // as loaded values.
            applyConfig(defaults.toMap())
            LOGGER.info("Created default roulette_config.yml")
        }.onFailure {
            LOGGER.error("Failed to create roulette_config.yml: ${it.message}")
        }
    }

    private fun applyConfig(data: Map<*, *>) {
        // A fractional cost is truncated, so 2.7 becomes 2. Zero or negative becomes 1, and a
        // non-number uses the default.
        coinToPlay = (data["coinToPlay"] as? Number)?.toInt()?.coerceAtLeast(1) ?: DEFAULT_COIN_TO_PLAY
        // Clamped to a probability, so 1.5 becomes 1.0.
        pokemonChance = (data["pokemonChance"] as? Number)?.toDouble()?.coerceIn(0.0, 1.0) ?: DEFAULT_POKEMON_CHANCE
        pokemonLimit = (data["pokemonLimit"] as? Number)?.toInt()?.coerceAtLeast(0) ?: DEFAULT_POKEMON_LIMIT
        // The numeric weights in the file's order; with none, the default weights.
        rarityWeights = (data["rarityWeights"] as? Map<*, *>)
            ?.mapNotNull { (rarity, weight) -> (weight as? Number)?.let { rarity.toString() to it.toDouble() } }
            ?.toMap()?.takeIf { it.isNotEmpty() } ?: DEFAULT_RARITY_WEIGHTS

        // Missing or non-numeric thresholds fall back to defaults scaled by the coin cost.
        val configuredThresholds = data["scoreThresholds"] as? Map<*, *>
        // Relies on coinToPlay having been set above. A cost of 5 gives defaults of 15, 20, 30 and
        // 60.
        val defaults = defaultScoreThresholds(coinToPlay)
        // Keeps only the four known rarities, so extra keys in the file are dropped. Values of
        // zero or below are raised to 1.
        thresholds = defaults.keys.associateWith { rarity ->
            val configured = (configuredThresholds?.get(rarity) as? Number)?.toInt()
            configured ?: defaults.getValue(rarity)
        }.mapValues { it.value.coerceAtLeast(1) }
    }

    private fun defaultScoreThresholds(coinCost: Int = DEFAULT_COIN_TO_PLAY): MutableMap<String, Int> = mutableMapOf(
        RewardRarity.COMMON.rarityName to coinCost * 3,
        RewardRarity.UNCOMMON.rarityName to coinCost * 4,
        RewardRarity.RARE.rarityName to coinCost * 6,
        RewardRarity.ULTRA_RARE.rarityName to coinCost * 12
    )

    /**
     * Mirrors the file layout. toMap uses the same keys that applyConfig reads back.
     */
    data class RouletteConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var pokemonLimit: Int = DEFAULT_POKEMON_LIMIT,
        var rarityWeights: Map<String, Double> = DEFAULT_RARITY_WEIGHTS,
        var scoreThresholds: MutableMap<String, Int> = defaultScoreThresholds()
    ) {
        fun toMap(): Map<String, Any> = linkedMapOf(
            "coinToPlay" to coinToPlay,
            "pokemonChance" to pokemonChance,
            "pokemonLimit" to pokemonLimit,
            "rarityWeights" to rarityWeights,
            "scoreThresholds" to scoreThresholds
        )
    }
}
