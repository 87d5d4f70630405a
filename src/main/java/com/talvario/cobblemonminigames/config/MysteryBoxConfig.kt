/*
 * Loads the mystery box settings from a YAML file in the given config directory, or writes a
 * default file when none exists, and exposes the results as read-only properties. Both paths end
 * in applyConfig, which clamps the numbers and turns rarity names into RewardRarity keys. When
 * reading or writing fails, the error is logged and the current values stay unchanged. Until
 * loadConfig runs, the properties hold the built-in defaults.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path

object MysteryBoxConfig {
    private val LOGGER = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "mysterybox_config.yml"
    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.15
    private const val DEFAULT_POKEMON_LIMIT = 2
    /**
     * Relative weights that sum to 100, so each is also a percentage. The linked map keeps this
     * order in the written file.
     */
    private val DEFAULT_RARITY_WEIGHTS = linkedMapOf(
        RewardRarity.COMMON.rarityName to 72,
        RewardRarity.UNCOMMON.rarityName to 22,
        RewardRarity.RARE.rarityName to 5,
        RewardRarity.ULTRA_RARE.rarityName to 1
    )
    /**
     * Returns a fresh copy on each read, so a config object never shares the default map itself.
     */
    private val DEFAULT_RARITY_WEIGHTS_RAW: Map<String, Int>
        get() = DEFAULT_RARITY_WEIGHTS.toMap()

    var coinToPlay = DEFAULT_COIN_TO_PLAY
        private set
    var pokemonChance = DEFAULT_POKEMON_CHANCE
        private set
    var pokemonLimit = DEFAULT_POKEMON_LIMIT
        private set
    var rarityWeights: Map<RewardRarity, Int> = defaultRarityWeights()
        private set

    /**
     * Any default name with no matching RewardRarity is dropped rather than failing.
     */
    private fun defaultRarityWeights(): Map<RewardRarity, Int> =
        DEFAULT_RARITY_WEIGHTS.mapNotNull { (rarityName, weight) ->
            findRarity(rarityName)?.let { it to weight }
        }.toMap()

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) {
            loadMysteryBoxConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    private fun loadMysteryBoxConfig(path: Path) {
        try {
            var data = Files.newBufferedReader(path).use { reader ->
                Yaml().loadAs(reader, MysteryBoxConfigRoot::class.java)
            }
            // An empty file gives null from SnakeYAML, so it is treated as all defaults.
            if (data == null) {
                data = MysteryBoxConfigRoot()
            }
            applyConfig(data)
            LOGGER.info("Loaded $CONFIG_FILE")
        } catch (t: Throwable) {
            LOGGER.error("Failed to load $CONFIG_FILE: ${t.message}")
        }
    }

    private fun createDefaultConfig(path: Path) {
        try {
            val defaults = MysteryBoxConfigRoot()
            // Keys are listed explicitly so the generated file always shows them in this order.
            val configMap = linkedMapOf(
                "coinToPlay" to defaults.coinToPlay,
                "pokemonChance" to defaults.pokemonChance,
                "pokemonLimit" to defaults.pokemonLimit,
                "rarityWeights" to defaults.rarityWeights
            )
            Files.newBufferedWriter(path).use { writer ->
                ConfigYaml.dump(configMap, writer)
            }
            // Applied only after a successful write, so the values in use match the file on disk.
            applyConfig(defaults)
            LOGGER.info("Created default $CONFIG_FILE")
        } catch (t: Throwable) {
            LOGGER.error("Failed to create $CONFIG_FILE: ${t.message}")
        }
    }

    private fun applyConfig(data: MysteryBoxConfigRoot) {
        // Values below 1 are raised, so 0 or -5 both become 1.
        coinToPlay = data.coinToPlay.coerceAtLeast(DEFAULT_COIN_TO_PLAY)
        // Clamped to a probability, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        pokemonChance = data.pokemonChance.coerceIn(0.0, 1.0)
        pokemonLimit = data.pokemonLimit.coerceAtLeast(0)
        rarityWeights = parseRarityWeights(data.rarityWeights)
    }

    /**
     * Unknown names are skipped with a warning. Names that differ only by case map to the same
     * rarity, so the later entry wins. Weights are not clamped.
     */
    private fun parseRarityWeights(raw: Map<String, Int>): Map<RewardRarity, Int> {
        val result = LinkedHashMap<RewardRarity, Int>()
        for ((key, weight) in raw) {
            val rarity = findRarity(key)
            if (rarity == null) {
                LOGGER.warn("Unknown rarity: '$key' in $CONFIG_FILE")
                continue
            }
            result[rarity] = weight
        }
        // If every entry was unknown, or the map was empty, the defaults are used instead of an
        // empty table.
        if (result.isEmpty()) {
            LOGGER.warn("No valid rarity weights in $CONFIG_FILE, using defaults")
            return defaultRarityWeights()
        }
        return result
    }

    private fun findRarity(value: String): RewardRarity? {
        // Case-insensitive, so the file may write a rarity name in any case.
        return RewardRarity.entries.firstOrNull { it.rarityName.equals(value, ignoreCase = true) }
    }

    /**
     * Mutable fields with defaults give the class a no-argument constructor that SnakeYAML can
     * fill by property name. Keys missing from the file keep these values.
     */
    data class MysteryBoxConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var pokemonLimit: Int = DEFAULT_POKEMON_LIMIT,
        var rarityWeights: Map<String, Int> = DEFAULT_RARITY_WEIGHTS_RAW
    )
}
