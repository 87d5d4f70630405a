package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import org.yaml.snakeyaml.Yaml
import org.slf4j.Logger
import java.nio.file.Files
import java.nio.file.Path

/**
 * Block Stacker game config from `blockstacker_config.yml`.
 *
 * Holds the entry cost, reward tiers, and Pokémon drop chance.
 */
object BlockStackerConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "blockstacker_config.yml"
    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.15

    /**
     * Cost to start one game, in coins. Defaults to 1; configured values below 1 are raised to 1.
     */
    var coinToPlay: Int = DEFAULT_COIN_TO_PLAY
        private set

    /**
     * Chance (0.0–1.0, i.e., 0–100%) for the reward to be a Pokémon. Defaults to 0.15 (15%).
     * Clamped from 0.0 to 1.0.
     */
    var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
        private set

    /**
     * Reward per score tier: `"bronze"`, `"silver"`, and `"gold"`, each mapped to a rarity name.
     */
    private var rewardMap: Map<String, String> = defaultRewards()

    /** An immutable copy of the reward map for GUI display. */
    val rewards: Map<String, String>
        get() = rewardMap.toMap()

    /**
     * Configured values are lowercased before this check, so entries here must be lowercase.
     */
    private val VALID_RARITIES =
        setOf("common", "uncommon", "rare", "ultra-rare")

    private const val BRONZE_SCORE = 50
    private const val SILVER_SCORE = 250
    private const val GOLD_SCORE = 1000

    private fun defaultRewards(): MutableMap<String, String> = mutableMapOf(
        "bronze" to "uncommon",
        "silver" to "rare",
        "gold" to "ultra-rare"
    )

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)

        if (Files.exists(configPath)) {
            loadBlockStackerConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    /**
     * Get the reward rarity for a given score, or null if the score is below the bronze threshold.
     * Higher tiers override lower ones.
     */
    fun getRarityForScore(score: Int): String? = when {
        // Checks run from the highest tier down. For example, a score of 300 gets silver and 1000
        // gets gold.
        score >= GOLD_SCORE   -> rewardMap["gold"]
        score >= SILVER_SCORE -> rewardMap["silver"]
        score >= BRONZE_SCORE -> rewardMap["bronze"]
        else -> null
    }

    private fun loadBlockStackerConfig(path: Path) {
        try {
            val configData: Map<*, *> = Files.newBufferedReader(path).use {
                // A file that isn't a YAML map, such as an empty file or a list, becomes an empty
                // map and every setting falls back to its default.
                Yaml().load<Any?>(it) as? Map<*, *> ?: emptyMap<Any, Any>()
            }
            // On a parse error this is skipped, so the values already held stay in effect.
            applyConfig(configData)
            LOGGER.info("Loaded $CONFIG_FILE")
        } catch (e: Throwable) {
            LOGGER.error("Failed to load $CONFIG_FILE: ${e.message}")
        }
    }

    private fun createDefaultConfig(path: Path) {
        try {
            val defaultConfig = BlockStackerConfigRoot()
            // A linked map keeps the keys in this order in the written file.
            val configMap: Map<String, Any> = linkedMapOf(
                "coinToPlay" to defaultConfig.coinToPlay,
                "pokemonChance" to defaultConfig.pokemonChance,
                "rewards" to defaultConfig.rewards
            )

            Files.newBufferedWriter(path).use {
                ConfigYaml.dump(configMap, it)
            }

            // The defaults are applied in memory too, since the new file isn't read back.
            applyConfig(defaultConfig.toMap())
            LOGGER.info("Created default $CONFIG_FILE")
        } catch (e: Throwable) {
            LOGGER.error("Failed to create $CONFIG_FILE: ${e.message}")
        }
    }

    private fun applyConfig(data: Map<*, *>) {
        // Non-numbers fall back to the default, decimals truncate (2.9 becomes 2), and 0 or less
        // becomes 1.
        coinToPlay = (data["coinToPlay"] as? Number)?.toInt()?.coerceAtLeast(1) ?: DEFAULT_COIN_TO_PLAY
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        pokemonChance = (data["pokemonChance"] as? Number)?.toDouble()?.coerceIn(0.0, 1.0) ?: DEFAULT_POKEMON_CHANCE

        val configuredRewards = data["rewards"] as? Map<*, *>
        val defaults = defaultRewards()
        val newMap = mutableMapOf<String, String>()
        // Only the default tiers are read, so unknown tiers in the file are ignored and missing
        // ones get their default.
        for (tier in defaults.keys) {
            // "Rare" is accepted as "rare". A non-string value counts as missing and logs no
            // warning.
            val configured = (configuredRewards?.get(tier) as? String)?.lowercase()
            newMap[tier] = if (configured != null && configured in VALID_RARITIES) {
                configured
            } else {
                if (configured != null) {
                    LOGGER.warn("Invalid rarity '$configured' for tier '$tier' in $CONFIG_FILE; using default")
                }
                defaults.getValue(tier)
            }
        }
        // The finished map replaces the old one in one assignment, so readers never see a
        // half-built map.
        rewardMap = newMap
    }

    /**
     * These defaults mirror DEFAULT_COIN_TO_PLAY, DEFAULT_POKEMON_CHANCE and defaultRewards(), so
     * change them together.
     */
    data class BlockStackerConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var rewards: Map<String, String> = defaultRewards()
    ) {
        fun toMap(): Map<String, Any> = linkedMapOf(
            "coinToPlay" to coinToPlay,
            "pokemonChance" to pokemonChance,
            "rewards" to rewards
        )
    }
}
