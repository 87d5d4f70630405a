package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1792
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.slf4j.Logger

/**
 * Arcade-wide settings from `default_config.yml`: which games are enabled, the costs and payouts
 * the game controllers read, the Pokémon reward levels and the item rewards per rarity.
 *
 * The snake, flappy bird and block stacker costs are kept in those games' own files and only
 * read through here.
 */
object DefaultConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "default_config.yml"

    var rouletteEnabled = true
        private set
    var slotMachineEnabled = true
        private set
    var blockStackerEnabled = true
        private set
    var snakeEnabled = true
        private set
    var flappyBirdEnabled = true
        private set
    var derbyEnabled = true
        private set
    var voltorbFlipEnabled = true
        private set
    var blackjackEnabled = true
        private set

    var rouletteLeftTableBet = 1
        private set
    var rouletteRightTableBet = 3
        private set
    var rouletteServiceDayBet = 6
        private set

    val snakeCoinToPlay: Int
        get() = SnakeConfig.coinToPlay
    var snakeMultiplier = 1.0
        private set

    val flappyBirdCoinToPlay: Int
        get() = FlappyBirdConfig.coinToPlay
    var flappyBirdMultiplier = 1.0
        private set
    /**
     * Flappy bird speed in hundredths of a step per tick: base, plus step per point scored, up to
     * max.
     */
    var flappyBirdSpeedBaseHundredths = 100
        private set
    var flappyBirdSpeedStepHundredths = 2
        private set
    var flappyBirdSpeedMaxHundredths = 200L
        private set

    val blockStackerCoinToPlay: Int
        get() = BlockStackerConfig.coinToPlay
    /**
     * Frames per block move on the rows of the 50, 250 and 1000 prizes; at least 1.
     */
    var blockStackerPrize50SpeedFrames = 4
        private set
    var blockStackerPrize250SpeedFrames = 3
        private set
    var blockStackerPrize1000SpeedFrames = 2
        private set

    var voltorbFlipCoinToPlay = 10
        private set

    /**
     * When true a Pokémon reward takes the party's average level; otherwise a level from min to max.
     */
    var pokemonAvgLvl = true
        private set
    var pokemonMinLvl = 5
        private set
    var pokemonMaxLvl = 50
        private set
    /**
     * A Pokémon reward is shiny with a chance of 1 in this; at least 1.
     */
    var pokemonShinyChance = 8192
        private set

    private var itemRewards: Map<String, List<ItemConfig>> = defaultItemRewards()

    /**
     * One item reward: a fixed count, or a random count from minCount to maxCount when both are set.
     */
    data class ItemConfig(
        val id: String,
        val weight: Int = 1,
        val count: Int = 1,
        val minCount: Int? = null,
        val maxCount: Int? = null
    ) {
        fun toMap(): Map<String, Any> = linkedMapOf<String, Any>("id" to id, "weight" to weight, "count" to count)
            .apply {
                minCount?.let { put("minCount", it) }
                maxCount?.let { put("maxCount", it) }
            }
    }

    private fun defaultItemRewards(): Map<String, List<ItemConfig>> = linkedMapOf(
        RewardRarity.COMMON.rarityName to listOf(
            ItemConfig("minecraft:bread", weight = 10, minCount = 2, maxCount = 5),
            ItemConfig("minecraft:coal", weight = 10, minCount = 4, maxCount = 8)
        ),
        RewardRarity.UNCOMMON.rarityName to listOf(
            ItemConfig("minecraft:iron_ingot", weight = 10, minCount = 2, maxCount = 4),
            ItemConfig("minecraft:gold_ingot", weight = 5, minCount = 1, maxCount = 3)
        ),
        RewardRarity.RARE.rarityName to listOf(
            ItemConfig("minecraft:diamond", weight = 10),
            ItemConfig("minecraft:emerald", weight = 10, minCount = 2, maxCount = 4)
        ),
        RewardRarity.ULTRA_RARE.rarityName to listOf(
            ItemConfig("minecraft:netherite_ingot", weight = 5),
            ItemConfig("minecraft:totem_of_undying", weight = 5)
        )
    )

    fun getItemsForRarity(rarityName: String): List<ItemConfig> = itemRewards[rarityName] ?: emptyList()

    /**
     * The registered item for the entry's id, or null when the id is malformed or names no item.
     */
    fun resolveItem(config: ItemConfig): class_1792? {
        val id = runCatching { class_2960.method_60654(config.id) }.getOrNull() ?: return null
        return class_7923.field_41178.method_10223(id).takeIf { it != class_1802.field_8162 }
    }

    fun loadConfig(configDir: Path) {
        val configPath = configDir.resolve(CONFIG_FILE)
        if (Files.exists(configPath)) {
            loadDefaultConfig(configPath)
        } else {
            createDefaultConfig(configPath)
        }
    }

    private fun loadDefaultConfig(path: Path) {
        // On a read or parse failure the values already held stay in effect.
        runCatching {
            val data = Files.newBufferedReader(path).use { reader ->
                Yaml().load<Any?>(reader) as? Map<*, *> ?: emptyMap<Any, Any>()
            }
            applyConfig(data)
            LOGGER.info("Loaded $CONFIG_FILE")
        }.onFailure { LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}") }
    }

    private fun createDefaultConfig(path: Path) {
        runCatching {
            val defaults = toMap()
            Files.newBufferedWriter(path).use { ConfigYaml.dump(defaults, it) }
            LOGGER.info("Created default $CONFIG_FILE")
        }.onFailure { LOGGER.error("Failed to create $CONFIG_FILE: ${it.message}") }
    }

    /**
     * The current values, which before any load are the defaults, in the order the file lists them.
     */
    private fun toMap(): Map<String, Any> = linkedMapOf(
        "rouletteEnabled" to rouletteEnabled,
        "slotMachineEnabled" to slotMachineEnabled,
        "blockStackerEnabled" to blockStackerEnabled,
        "snakeEnabled" to snakeEnabled,
        "flappyBirdEnabled" to flappyBirdEnabled,
        "derbyEnabled" to derbyEnabled,
        "voltorbFlipEnabled" to voltorbFlipEnabled,
        "blackjackEnabled" to blackjackEnabled,
        "rouletteLeftTableBet" to rouletteLeftTableBet,
        "rouletteRightTableBet" to rouletteRightTableBet,
        "rouletteServiceDayBet" to rouletteServiceDayBet,
        "snakeMultiplier" to snakeMultiplier,
        "flappyBirdMultiplier" to flappyBirdMultiplier,
        "flappyBirdSpeedBaseHundredths" to flappyBirdSpeedBaseHundredths,
        "flappyBirdSpeedStepHundredths" to flappyBirdSpeedStepHundredths,
        "flappyBirdSpeedMaxHundredths" to flappyBirdSpeedMaxHundredths,
        "blockStackerPrize50SpeedFrames" to blockStackerPrize50SpeedFrames,
        "blockStackerPrize250SpeedFrames" to blockStackerPrize250SpeedFrames,
        "blockStackerPrize1000SpeedFrames" to blockStackerPrize1000SpeedFrames,
        "voltorbFlipCoinToPlay" to voltorbFlipCoinToPlay,
        "pokemonAvgLvl" to pokemonAvgLvl,
        "pokemonMinLvl" to pokemonMinLvl,
        "pokemonMaxLvl" to pokemonMaxLvl,
        "pokemonShinyChance" to pokemonShinyChance,
        "itemRewards" to itemRewards.mapValues { (_, items) -> items.map { it.toMap() } }
    )

    // A missing or mistyped value keeps its current one; counts that must be positive are raised to 1.
    private fun applyConfig(data: Map<*, *>) {
        fun bool(key: String, current: Boolean) = data[key] as? Boolean ?: current
        fun int(key: String, current: Int) = (data[key] as? Number)?.toInt() ?: current
        fun double(key: String, current: Double) = (data[key] as? Number)?.toDouble() ?: current

        rouletteEnabled = bool("rouletteEnabled", rouletteEnabled)
        slotMachineEnabled = bool("slotMachineEnabled", slotMachineEnabled)
        blockStackerEnabled = bool("blockStackerEnabled", blockStackerEnabled)
        snakeEnabled = bool("snakeEnabled", snakeEnabled)
        flappyBirdEnabled = bool("flappyBirdEnabled", flappyBirdEnabled)
        derbyEnabled = bool("derbyEnabled", derbyEnabled)
        voltorbFlipEnabled = bool("voltorbFlipEnabled", voltorbFlipEnabled)
        blackjackEnabled = bool("blackjackEnabled", blackjackEnabled)

        rouletteLeftTableBet = int("rouletteLeftTableBet", rouletteLeftTableBet).coerceAtLeast(1)
        rouletteRightTableBet = int("rouletteRightTableBet", rouletteRightTableBet).coerceAtLeast(1)
        rouletteServiceDayBet = int("rouletteServiceDayBet", rouletteServiceDayBet).coerceAtLeast(1)
        snakeMultiplier = double("snakeMultiplier", snakeMultiplier)
        flappyBirdMultiplier = double("flappyBirdMultiplier", flappyBirdMultiplier)
        flappyBirdSpeedBaseHundredths = int("flappyBirdSpeedBaseHundredths", flappyBirdSpeedBaseHundredths)
        flappyBirdSpeedStepHundredths = int("flappyBirdSpeedStepHundredths", flappyBirdSpeedStepHundredths)
        flappyBirdSpeedMaxHundredths =
            (data["flappyBirdSpeedMaxHundredths"] as? Number)?.toLong() ?: flappyBirdSpeedMaxHundredths
        // 0 would make the block stacker's move loop never end.
        blockStackerPrize50SpeedFrames = int("blockStackerPrize50SpeedFrames", blockStackerPrize50SpeedFrames).coerceAtLeast(1)
        blockStackerPrize250SpeedFrames = int("blockStackerPrize250SpeedFrames", blockStackerPrize250SpeedFrames).coerceAtLeast(1)
        blockStackerPrize1000SpeedFrames = int("blockStackerPrize1000SpeedFrames", blockStackerPrize1000SpeedFrames).coerceAtLeast(1)
        voltorbFlipCoinToPlay = int("voltorbFlipCoinToPlay", voltorbFlipCoinToPlay).coerceAtLeast(1)

        pokemonAvgLvl = bool("pokemonAvgLvl", pokemonAvgLvl)
        pokemonMinLvl = int("pokemonMinLvl", pokemonMinLvl)
        pokemonMaxLvl = int("pokemonMaxLvl", pokemonMaxLvl)
        // The chance is drawn with nextInt, which needs a bound of at least 1.
        pokemonShinyChance = int("pokemonShinyChance", pokemonShinyChance).coerceAtLeast(1)

        // Only the known rarities are read; a rarity missing from the file keeps its current items.
        val configuredRewards = data["itemRewards"] as? Map<*, *>
        itemRewards = RewardRarity.entries.associate { rarity ->
            val configured = (configuredRewards?.get(rarity.rarityName) as? List<*>)?.mapNotNull(::parseItem)
            rarity.rarityName to (configured ?: getItemsForRarity(rarity.rarityName))
        }
    }

    // An entry without a string id is skipped.
    private fun parseItem(raw: Any?): ItemConfig? {
        val entry = raw as? Map<*, *> ?: return null
        val id = entry["id"] as? String ?: return null
        return ItemConfig(
            id = id,
            weight = (entry["weight"] as? Number)?.toInt() ?: 1,
            count = (entry["count"] as? Number)?.toInt() ?: 1,
            minCount = (entry["minCount"] as? Number)?.toInt(),
            maxCount = (entry["maxCount"] as? Number)?.toInt()
        )
    }
}
