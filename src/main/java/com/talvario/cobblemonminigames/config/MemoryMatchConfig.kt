/*
 * Holds the memory match settings (play cost, chance, per-rarity mistake limits) in a singleton
 * that is filled from a YAML file in a given directory. loadConfig reads that file if it exists,
 * and otherwise writes a default file and applies those defaults. Both paths go through
 * applyConfig, which clamps the numbers and turns rarity names into RewardRarity keys. If a load
 * throws before applyConfig, the values already held stay in place. getRarityForMistakes then maps
 * a mistake count to a reward rarity.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path
import org.slf4j.Logger

object MemoryMatchConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "memorymatch_config.yml"
    private const val DEFAULT_COIN_TO_PLAY = 1
    private const val DEFAULT_POKEMON_CHANCE = 0.25
    private val DEFAULT_RARITY_MISTAKE_LIMITS: Map<String, Int> = linkedMapOf(
        RewardRarity.ULTRA_RARE.rarityName to 4,
        RewardRarity.RARE.rarityName to 5,
        RewardRarity.UNCOMMON.rarityName to 6,
        RewardRarity.COMMON.rarityName to 20
    )

    var coinToPlay: Int = DEFAULT_COIN_TO_PLAY
        private set

    var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
        private set

    /**
     * Built through the parser so the map is never empty, even before any load.
     */
    private var rarityMistakeLimits: Map<RewardRarity, Int> = parseRarityMistakeLimits(DEFAULT_RARITY_MISTAKE_LIMITS)

    private fun defaultRarityMistakeLimits(): Map<String, Int> = DEFAULT_RARITY_MISTAKE_LIMITS.toMap()

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) loadMemoryMatchConfig(configPath)
        else createDefaultConfig(configPath)
    }

    /**
     * With the default limits this is 20; the 0 fallback needs an empty map, which
     * parseRarityMistakeLimits never returns.
     */
    fun getMaxConfiguredMistakes(): Int = rarityMistakeLimits.values.maxOrNull() ?: 0

    /**
     * With the defaults the sorted limits are 4, 5, 6 and 20, so 5 mistakes gives RARE and 21
     * mistakes gives null.
     */
    fun getRarityForMistakes(mistakes: Int): RewardRarity? {
        // Lowest mistake limit first; on equal limits the higher ordinal wins
        return rarityMistakeLimits.entries
            .sortedWith(compareBy<Map.Entry<RewardRarity, Int>> { it.value }.thenByDescending { it.key.ordinal })
            .firstOrNull { mistakes <= it.value }
            ?.key
    }

    private fun loadMemoryMatchConfig(path: Path) {
        runCatching {
            val data = Files.newBufferedReader(path).use {
                Yaml().loadAs(it, MemoryMatchConfigRoot::class.java)
            }
            // An empty file makes loadAs return null, so every default is used.
            applyConfig(data ?: MemoryMatchConfigRoot())
            LOGGER.info("Loaded $CONFIG_FILE")
        }.onFailure {
            LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}")

        }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            val default = MemoryMatchConfigRoot()
            val map = linkedMapOf(
                "coinToPlay" to default.coinToPlay,
                "pokemonChance" to default.pokemonChance,
                "rarityMistakeLimits" to default.rarityMistakeLimits
            )
            Files.newBufferedWriter(path).use { ConfigYaml.dump(map, it) }
            // Applied only after the write succeeds, so a failed write leaves the held values
            // unchanged.
            applyConfig(default)
            LOGGER.info("Created default $CONFIG_FILE")
        }.onFailure {
            LOGGER.error("Failed to create $CONFIG_FILE: ${it.message}")

        }
    }

    private fun applyConfig(data: MemoryMatchConfigRoot) {
        // A coin cost of 0 becomes 1, and a chance of 1.5 becomes 1.0.
        coinToPlay = data.coinToPlay.coerceAtLeast(1)
        pokemonChance = data.pokemonChance.coerceIn(0.0, 1.0)
        rarityMistakeLimits = parseRarityMistakeLimits(data.rarityMistakeLimits)
    }

    private fun parseRarityMistakeLimits(raw: Map<String, Int>): Map<RewardRarity, Int> {
        val parsed = linkedMapOf<RewardRarity, Int>()
        // Because the name match ignores case, two keys differing only in case land on the same
        // rarity and the later one wins.
        raw.forEach { (rarityName, mistakeLimit) ->
            val rarity = findRarity(rarityName)
            if (rarity != null) {
                parsed[rarity] = mistakeLimit
            } else {
                LOGGER.warn("Unknown rarity: '$rarityName' in $CONFIG_FILE")
            }
        }
        if (parsed.isEmpty()) {
            LOGGER.warn("No valid rarity mistake limits in $CONFIG_FILE, using defaults")
            // This recursion ends because every default name matches a rarity.
            return parseRarityMistakeLimits(DEFAULT_RARITY_MISTAKE_LIMITS)
        }
        return parsed
    }

    private fun findRarity(value: String): RewardRarity? {
        return RewardRarity.entries.firstOrNull { rarity ->
            rarity.rarityName.equals(value, true)
        }
    }

    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor for SnakeYAML, and keys
     * missing from the file keep these values.
     */
    data class MemoryMatchConfigRoot(
        var coinToPlay: Int = DEFAULT_COIN_TO_PLAY,
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var rarityMistakeLimits: Map<String, Int> = defaultRarityMistakeLimits()
    )
}
