/*
 * Holds the slot machine settings as shared state for the whole process. loadConfig either reads
 * the YAML file in the given directory or, when it is missing, writes a default file there. Both
 * paths end in applyConfig, which replaces pokemonChance and the rarity thresholds in one step. A
 * read or write failure is logged before applyConfig runs, so the earlier values stay. Callers
 * read a copy of the thresholds and map a score to the highest rarity it reaches.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path
import org.slf4j.Logger

object SlotMachineConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "slotmachine_config.yml"
    private const val DEFAULT_POKEMON_CHANCE = 0.15
    private const val LEGACY_COIN_TO_PLAY = 1
    var pokemonChance: Double = DEFAULT_POKEMON_CHANCE
        private set
    /**
     * Replaced as a whole by applyConfig and never changed in place; scoreThresholds returns a
     * copy, so callers cannot alter it.
     */
    private var thresholds: MutableMap<String, Int> = defaultScoreThresholds()

    val scoreThresholds: Map<String, Int>
        get() = thresholds.toMap()

    private fun defaultScoreThresholds(): MutableMap<String, Int> = mutableMapOf(
            "common" to 2,
            "uncommon" to 8,
            "rare" to 24,
            "ultra-rare" to 90
        )

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) {
            loadSlotMachineConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    // The cost per play is fixed and not read from the config file.
    fun getCoinToPlay(): Int = LEGACY_COIN_TO_PLAY

    /**
     * Fixed reel weights of the chest-GUI slot machine, not read from the config file: the rarer
     * the reward, the lighter the symbol. Each reel symbol is drawn in this order.
     */
    val symbolWeights: Map<SlotSymbol, Double> = linkedMapOf(
        SlotSymbol.SEVEN to 1.0,
        SlotSymbol.LETTER_R to 2.0,
        SlotSymbol.PIKACHU to 3.0,
        SlotSymbol.PSYDUCK to 3.0,
        SlotSymbol.MAGNEMITE to 5.0,
        SlotSymbol.SHELLDER to 5.0,
        SlotSymbol.CHERRY to 6.0
    )

    /**
     * Picks the highest threshold that the score reaches. With the defaults, a score of 30 passes
     * 2, 8 and 24 but not 90, so it gives "rare". Any score below 2 gives null.
     */
    fun getRarityForScore(score: Int): String? =
        thresholds.filterValues { score >= it }.maxByOrNull { it.value }?.key

    private fun loadSlotMachineConfig(path: Path) {
        runCatching {
            val data = Files.newBufferedReader(path).use { reader ->
                Yaml().load<Any?>(reader) as? Map<*, *> ?: emptyMap<Any?, Any?>()
            }
            applyConfig(data)
            LOGGER.info("Loaded slotmachine_config.yml")
        }.onFailure {
            LOGGER.error("Failed to load slotmachine_config.yml: ${it.message}")
        }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            val defaults = SlotMachineConfigRoot()
            val configMap = linkedMapOf<String, Any>(
                "pokemonChance" to defaults.pokemonChance,
                "scoreThresholds" to defaults.scoreThresholds
            )
            Files.newBufferedWriter(path).use { writer -> ConfigYaml.dump(configMap, writer) }
            applyConfig(defaults.toMap())
            LOGGER.info("Created default slotmachine_config.yml")
        }.onFailure {
            LOGGER.error("Failed to create slotmachine_config.yml: ${it.message}")
        }
    }

    private fun applyConfig(data: Map<*, *>) {
        // A value out of range is clamped, so 1.5 becomes 1.0; a missing or non-numeric value
        // gives 0.15.
        pokemonChance = (data["pokemonChance"] as? Number)?.toDouble()?.coerceIn(0.0, 1.0)
            ?: DEFAULT_POKEMON_CHANCE
        val configuredThresholds = data["scoreThresholds"] as? Map<*, *>
        val defaults = defaultScoreThresholds()
        // Only the four default rarity keys are kept, so extra keys in the file are ignored.
        // Missing keys take their default, and each value is raised to at least 1, so 0 or -5
        // becomes 1.
        thresholds = defaults.keys.associateWithTo(linkedMapOf()) { rarity ->
            val configured = (configuredThresholds?.get(rarity) as? Number)?.toInt()
                ?: defaults.getValue(rarity)
            configured.coerceAtLeast(1)
        }
    }

    /**
     * Its toMap output goes through applyConfig, so the in-memory state matches the file just
     * written.
     */
    data class SlotMachineConfigRoot(
        var pokemonChance: Double = DEFAULT_POKEMON_CHANCE,
        var scoreThresholds: MutableMap<String, Int> =
            defaultScoreThresholds()
    ) {
        fun toMap(): Map<String, Any> = linkedMapOf(
            "pokemonChance" to pokemonChance,
            "scoreThresholds" to scoreThresholds
        )
    }
}
