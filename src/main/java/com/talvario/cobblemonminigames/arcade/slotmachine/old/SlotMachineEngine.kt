/*
 * Runs the payout side of a three-by-three slot machine. It builds reel strips from weighted
 * symbols, finds the pay lines on the session's reels that hold three equal symbols for a given
 * coin count, and pays out each such line. giveRewardToPlayer picks a path by the symbol's reward
 * type, and the Pokemon and item paths can each fall back to the other once. Both paths end in
 * sendWinMessage, which names the line from its positions. Every random draw uses the random
 * source of the level that is passed in.
 */
package com.talvario.cobblemonminigames.arcade.slotmachine.old

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.config.SlotMachineConfig
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.pokemon.PokemonHandler
import com.talvario.cobblemonminigames.pokemon.PokemonSelector
import com.cobblemon.mod.common.item.PokemonItem
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_9279
import net.minecraft.class_9334

object SlotMachineEngine {
    /**
     * Pay lines keyed by coins played, each a list of (row, reel) pairs indexed 0 to 2. One coin
     * pays only the middle row, two coins pay all three rows, and three coins add both diagonals.
     * A coin count not present here pays nothing.
     */
    val PAY_LINES: Map<Int, List<List<Pair<Int, Int>>>> = mapOf(
        1 to listOf(
            listOf(1 to 0, 1 to 1, 1 to 2)
        ),
        2 to listOf(
            listOf(0 to 0, 0 to 1, 0 to 2),
            listOf(1 to 0, 1 to 1, 1 to 2),
            listOf(2 to 0, 2 to 1, 2 to 2)
        ),
        3 to listOf(
            listOf(0 to 0, 0 to 1, 0 to 2),
            listOf(1 to 0, 1 to 1, 1 to 2),
            listOf(2 to 0, 2 to 1, 2 to 2),
            listOf(0 to 0, 1 to 1, 2 to 2),
            listOf(2 to 0, 1 to 1, 0 to 2)
        )
    )

    /**
     * Read from the config on each access rather than cached in this object.
     */
    private val SYMBOL_WEIGHTS: Map<SlotSymbol, Double> get() = SlotMachineConfig.symbolWeights

    /**
     * A weighted pick: the draw is scaled to the summed weights, and each weight is subtracted in
     * map order until the roll reaches zero or below. With weights 6, 3 and 1, a roll of 7.5
     * passes the first (1.5 left) and lands on the second. An empty map, or a roll left above zero
     * by rounding, yields CHERRY.
     */
    fun generateReelSymbol(level: class_3218): SlotSymbol {
        val total = SYMBOL_WEIGHTS.values.sum()
        var roll = level.field_9229.method_43058() * total
        for ((symbol, weight) in SYMBOL_WEIGHTS) {
            roll -= weight
            if (roll <= 0.0) return symbol
        }
        return SlotSymbol.CHERRY
    }

    /**
     * Each position is an independent draw. A length of zero or less returns an empty strip with
     * no SEVEN forced.
     */
    fun generateReelStrip(level: class_3218, length: Int): List<SlotSymbol> {
        if (length <= 0) return emptyList()
        val reel = ArrayList<SlotSymbol>(length)
        repeat(length) { reel.add(generateReelSymbol(level)) }
        // Guarantee at least one SEVEN on every strip
        if (reel.none { it == SlotSymbol.SEVEN }) {
            // Overwrites one random index, so the length is unchanged and the strip ends with
            // exactly one SEVEN.
            reel[level.field_9229.method_43048(reel.size)] = SlotSymbol.SEVEN
        }
        return reel
    }

    /**
     * Reads session.reels as reels[reel][row], so the lines in use need three reels of at least
     * three entries each. Matching lines are returned in PAY_LINES order.
     */
    fun checkWinningLines(session: SlotMachineSession, coinsPlayed: Int): List<WinningLine> {
        val winningLines = mutableListOf<WinningLine>()
        val lines = PAY_LINES[coinsPlayed] ?: return winningLines

        for (line in lines) {
            val symbols = line.map { (row, reel) -> session.reels[reel][row] }
            val firstSymbol = symbols.firstOrNull() ?: continue

            if (symbols.all { it == firstSymbol }) {
                winningLines.add(WinningLine(line, firstSymbol))
            }
        }
        return winningLines
    }

    /**
     * A POKEMON, ITEM or EITHER symbol with a null rewardRarity pays nothing and sends no message.
     */
    fun giveRewardToPlayer(player: class_3222, level: class_3218, winningLine: WinningLine) {
        val symbol = winningLine.symbol

        when (symbol.rewardType) {
            SlotSymbol.RewardType.COIN -> {
                val coinStack = class_1799(ModItems.ARCADE_COIN.get(), 1)
                // The copy goes to the inventory, which may shrink it, while the original stays
                // intact for the chat message.
                val toAdd = coinStack.method_7972()
                // A coin the inventory cannot take is dropped at the player.
                if (!player.method_31548().method_7394(toAdd)) player.method_7328(toAdd, false)
                sendCoinWinMessage(player, coinStack)
            }
            SlotSymbol.RewardType.POKEMON -> {
                val rarity = symbol.rewardRarity ?: return
                givePokemonReward(player, level, rarity, winningLine, fallbackToItem = true)
            }
            SlotSymbol.RewardType.ITEM -> {
                val rarity = symbol.rewardRarity ?: return
                giveItemReward(player, level, rarity, winningLine, fallbackToPokemon = true)
            }
            SlotSymbol.RewardType.EITHER -> {
                // Pokemon with the configured chance, otherwise an item. If the chosen one is unavailable, try the other
                val rarity = symbol.rewardRarity ?: return
                // With a pokemonChance of 0.3, a draw below 0.3 tries a Pokemon first. Either
                // branch still allows one fallback.
                if (level.field_9229.method_43058() < SlotMachineConfig.pokemonChance) {
                    givePokemonReward(player, level, rarity, winningLine, fallbackToItem = true)
                } else {
                    giveItemReward(player, level, rarity, winningLine, fallbackToPokemon = true)
                }
            }
        }
    }

    private fun sendCoinWinMessage(player: class_3222, reward: class_1799) {
        // Only COMMON Arcade Coins are ever awarded, so use COMMON's colors.
        val rarity = RewardRarity.COMMON
        player.method_7353(
            class_2561.method_43469("text.cobblemonminigames.slot.coin_reward", reward.method_7954())
                .method_27695(rarity.chatColor, class_124.field_1067),
            false
        )
        player.method_17356(rarity.sound.get(), class_3419.field_15250, 1.0f, 1.0f)
    }

    /**
     * When no Pokemon is selected, the item fallback is called with fallbackToPokemon false. This
     * allows at most one switch, and a second failure only logs.
     */
    private fun givePokemonReward(player: class_3222, level: class_3218, rarity: RewardRarity, winningLine: WinningLine, fallbackToItem: Boolean) {
        val pokemon = PokemonSelector.selectPokemonByRarity(level, player, rarity)
        if (pokemon != null) {
            PokemonHandler.addPokemonToPlayer(player, pokemon, rarity)
            val pokemonItem = PokemonItem.from(pokemon, 1)
            sendWinMessage(player, winningLine, pokemonItem, rarity)
            MiniGamesArcade.LOGGER.info("SlotMachine: ${rarity.rarityName} Pokemon -> ${pokemon.species.name}")
        } else if (fallbackToItem) {
            MiniGamesArcade.LOGGER.warn("SlotMachine: no ${rarity.rarityName} Pokemon reward, trying item fallback")
            giveItemReward(player, level, rarity, winningLine, fallbackToPokemon = false)
        } else {
            MiniGamesArcade.LOGGER.warn("SlotMachine: no ${rarity.rarityName} Pokemon reward available")
        }
    }

    private fun giveItemReward(player: class_3222, level: class_3218, rarity: RewardRarity, winningLine: WinningLine, fallbackToPokemon: Boolean) {
        // Keeps entries with positive weight whose item resolves, each paired with its resolved
        // item. Entries that fail to resolve are dropped without a log line.
        val configs = DefaultConfig.getItemsForRarity(rarity.rarityName)
            .filter { it.weight > 0 }
            .mapNotNull { config -> DefaultConfig.resolveItem(config)?.let { config to it } }

        if (configs.isEmpty()) {
            if (fallbackToPokemon) {
                MiniGamesArcade.LOGGER.warn("SlotMachine: no valid ${rarity.rarityName} item rewards, trying Pokemon fallback")
                givePokemonReward(player, level, rarity, winningLine, fallbackToItem = false)
            } else {
                MiniGamesArcade.LOGGER.warn("SlotMachine: no valid ${rarity.rarityName} item rewards available")
            }
            return
        }

        // The same weighted walk as generateReelSymbol. For weights 5 and 15, a draw of 0.4 gives
        // a roll of 8, which passes the first (3 left) and picks the second. last() covers a roll
        // left above zero by rounding.
        val totalWeight = configs.sumOf { it.first.weight }
        var roll = level.field_9229.method_43058() * totalWeight
        val (config, item) = configs.firstOrNull {
            roll -= it.first.weight
            roll <= 0.0
        } ?: configs.last()

        // A random count is used only when both minCount and maxCount are set. The +1 makes max
        // itself reachable; otherwise the fixed count applies.
        val count = config.minCount?.let { min ->
            config.maxCount?.let { max ->
                level.field_9229.method_43051(min, max + 1)
            }
        } ?: config.count

        // A count of zero or below becomes one.
        val stack = class_1799(item, count.coerceAtLeast(1))

        // Tag the stack with its rarity
        val tag = class_2487().apply { method_10582("rarity", rarity.rarityName) }
        // Stores the rarity tag on the stack as a data component, before the stack is copied for
        // the inventory.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))

        val toAdd = stack.method_7972()
        // When the inventory cannot take the whole stack, the rest is dropped at the player.
        if (!player.method_31548().method_7394(toAdd)) player.method_7328(toAdd, false)
        sendWinMessage(player, winningLine, stack, rarity)
        MiniGamesArcade.LOGGER.info("SlotMachine: ${rarity.rarityName} Item -> ${config.id}")
    }

    private fun sendWinMessage(player: class_3222, winningLine: WinningLine, reward: class_1799, rarity: RewardRarity) {
        // Straight rows are found by checking that every position shares one row. The diagonals
        // match only as exact position lists, and any other shape reads as Line.
        val lineType = when {
            winningLine.positions.all { it.first == 0 } -> "Top Line"
            winningLine.positions.all { it.first == 1 } -> "Middle Line"
            winningLine.positions.all { it.first == 2 } -> "Bottom Line"
            winningLine.positions == listOf(0 to 0, 1 to 1, 2 to 2) -> "Diagonal"
            winningLine.positions == listOf(2 to 0, 1 to 1, 0 to 2) -> "Diagonal"
            else -> "Line"
        }
        // Always reads three of the symbol, since a winning line has three equal cells.
        val symbolName = "3x ${winningLine.symbol.displayName}"
        val msg = class_2561.method_43471("text.cobblemonminigames.you_won")
            .method_27695(rarity.chatColor, class_124.field_1067)
            .method_27693(" $symbolName! $lineType")
            .method_27693(" ")
            .method_10852(reward.method_7954().method_27661().method_27692(class_124.field_1068))

        player.method_7353(msg, false)
        // The sound and the chat color both come from the reward's rarity.
        player.method_17356(rarity.sound.get(), class_3419.field_15250, 1.0f, 1.0f)
    }
}
