/*
 * Tests the reward engines' rules with fixed inputs and, where chance is involved, with large
 * samples whose bounds allow for variation. Config edits go through ArcadeHost.withConfig, which
 * writes and loads the edited file for the block, then restores and reloads it so later tests see
 * the original values. The roulette checks reuse one RouletteSession across 14 draws, so the
 * Pokemon limit is counted within one wheel.
 */
package com.talvario.cobblemonminigames.arcade

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.roulette.RouletteEngine
import com.talvario.cobblemonminigames.arcade.roulette.RouletteSession
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotMachineEngine
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotMachineSession
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol.CHERRY
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol.LETTER_R
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol.PIKACHU
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol.SEVEN
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol.SHELLDER
import com.talvario.cobblemonminigames.arcade.slotmachine.old.WinningLine
import com.talvario.cobblemonminigames.config.RouletteConfig
import com.talvario.cobblemonminigames.pokemon.PokemonSelector
import net.minecraft.class_1799
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The reward engines' rules: the roulette wheel's weights and limit, the old slot machine's lines, species choice. */
class RewardRulesTest {
    /**
     * A stack counts as a Pokemon reward when its data holds a pokemonSpecies key.
     */
    private fun isPokemon(stack: class_1799) =
        stack.method_57824(class_9334.field_49628)?.method_57450("pokemonSpecies") == true

    @Test
    fun rouletteWheelDrawsRaritiesByTheFilesWeightsAndAtMostItsLimitOfPokemon() {
        val weights = RouletteConfig.getRarityWeights() // common 72, uncommon 22, rare 5, ultra-rare 1
        // Rolls are cumulative fractions of the total weight of 100. 0.72 still falls in common's
        // band up to 0.72, 0.73 falls in uncommon's band up to 0.94, and 1.0 falls in the last
        // band.
        val expected = mapOf(0.72 to "COMMON", 0.73 to "UNCOMMON", 1.0 to "ULTRA_RARE")
        expected.forEach { (roll, rarity) -> assertEquals(rarity, RouletteEngine.pickWeightedRarity(weights, roll).name, "$roll") }
        // An empty weight map, or one whose only key names no rarity, falls back to COMMON.
        assertEquals(RewardRarity.COMMON, RouletteEngine.pickWeightedRarity(emptyMap(), 0.5))
        assertEquals(RewardRarity.COMMON, RouletteEngine.pickWeightedRarity(mapOf("epic" to 1.0), 0.5))

        // Pokemon always preferred: a wheel of 14 stops at the limit and fills up with items; with common and
        // uncommon weighing nothing in the file, none of either is drawn.
        val host = ArcadeHost.fresh()
        // One session serves all 14 draws, so its Pokemon count carries over and the limit applies
        // to the whole wheel.
        fun wheel() = RouletteSession().let { s -> List(14) { RouletteEngine.generateRandomReward(host.player(), host.world(), s) } }
        fun rarity(stack: class_1799) = stack.method_57824(class_9334.field_49628)!!.method_57461().method_10558("rarity")
        // set rewrites each matching "key: value" line in the file text, so common and uncommon
        // both get weight 0.
        val edit = ArcadeHost.set("pokemonChance" to 1.0, "pokemonLimit" to 3, "common" to 0, "uncommon" to 0)
        ArcadeHost.withConfig("roulette_config.yml", RouletteConfig::loadConfig, edit) {
            val rewards = wheel()
            assertEquals(3, rewards.count(::isPokemon))
            assertTrue(rewards.none(class_1799::method_7960))
            // No stack may be empty. Items and Pokemon alike carry a rarity tag, which must be
            // rare or ultra-rare here.
            assertTrue(rewards.none { rarity(it) in setOf("common", "uncommon") }, rewards.map(::rarity).toString())
        }
        // Never preferred and no item configured: the fallback still gives 2 Pokemon, then empty slots.
        val noItems: (String) -> String = { it.substringBefore("itemRewards:") + "itemRewards: {common: [], uncommon: [], rare: [], ultra-rare: []}\n" }
        // The inner withConfig restores its file first, then the outer one restores the roulette
        // file.
        ArcadeHost.withConfig("roulette_config.yml", RouletteConfig::loadConfig, ArcadeHost.set("pokemonChance" to 0.0)) {
            ArcadeHost.withConfig("default_config.yml", edit = noItems) {
                // 2 Pokemon plus 12 empty stacks make up the 14 slots.
                wheel().let { assertEquals(2, it.count(::isPokemon)); assertEquals(12, it.count(class_1799::method_7960)) }
            }
        }
    }

    @Test
    fun oldSlotMachinePaysLinesOfThreeByCoinsPlayedAndCherryPaysOneCoin() {
        // Builds the reels as columns from rows given top to bottom: reels[reel][row] =
        // rows[row][reel].
        fun session(vararg rows: List<SlotSymbol>) = SlotMachineSession().apply {
            reels = Array(3) { reel -> Array<SlotSymbol?>(3) { row -> rows[row][reel] } }
        }
        val cherries = session(List(3) { CHERRY }, List(3) { CHERRY }, List(3) { CHERRY })
        // With a cherry in every cell, 0 to 4 coins open 0, 1, 3, 5 and 0 lines. One coin plays
        // the middle row, two play all three rows, and three add both diagonals. Four play none.
        assertEquals(listOf(0, 1, 3, 5, 0), (0..4).map { SlotMachineEngine.checkWinningLines(cherries, it).size })
        assertEquals(listOf(1 to 0, 1 to 1, 1 to 2), SlotMachineEngine.checkWinningLines(cherries, 1).single().positions)
        val diagonal = session(listOf(SEVEN, CHERRY, LETTER_R), listOf(CHERRY, SEVEN, PIKACHU), listOf(LETTER_R, PIKACHU, SEVEN))
        // The only line of three is the SEVEN diagonal, which two coins do not play and three
        // coins do.
        assertEquals(0, SlotMachineEngine.checkWinningLines(diagonal, 2).size)
        assertEquals(WinningLine(listOf(0 to 0, 1 to 1, 2 to 2), SEVEN), SlotMachineEngine.checkWinningLines(diagonal, 3).single())

        val host = ArcadeHost.fresh()
        // The bands allow about 80 either side of the SEVEN count and 200 either side of the
        // CHERRY count.
        val symbols = List(5000) { SlotMachineEngine.generateReelSymbol(host.world()) }
        assertTrue(symbols.count { it == SEVEN } in 120..280, "SEVEN weighs 1 of 25") // expected 200
        assertTrue(symbols.count { it == CHERRY } in 1000..1400, "CHERRY weighs 6 of 25") // expected 1200
        // Every one of 200 strips of length 3 must contain a SEVEN.
        repeat(200) { assertTrue(SEVEN in SlotMachineEngine.generateReelStrip(host.world(), 3)) }

        val player = host.player()
        // A cherry line pays a single coin into the first slot and names it in chat.
        SlotMachineEngine.giveRewardToPlayer(player, host.world(), WinningLine(listOf(1 to 0, 1 to 1, 1 to 2), CHERRY))
        assertEquals("1 cobblemonminigames:arcade_coin", player.method_31548().field_7547[0].toString())
        assertEquals("You won [Arcade Coin]!", player.chat().last())
        // A SHELLDER diagonal pays a common-rarity item into the next slot. The chat line names
        // the count, the symbol and the kind of line.
        SlotMachineEngine.giveRewardToPlayer(player, host.world(), WinningLine(listOf(0 to 0, 1 to 1, 2 to 2), SHELLDER))
        val item = player.method_31548().field_7547[1]
        assertEquals("common", item.method_57824(class_9334.field_49628)!!.method_57461().method_10558("rarity"))
        assertTrue(player.chat().last().contains("3x Shellder! Diagonal ["), player.chat().last())
    }

    @Test
    fun pokemonSelectorBlocksAThirdDrawInARowAndKeepsTheLevelRange() {
        val host = ArcadeHost.fresh()
        val player = host.player()
        fun draw() = PokemonSelector.selectPokemonByRarity(host.world(), player, RewardRarity.COMMON)!!
        // About one draw in thirty repeats the last; without the block about ten in this run would repeat it twice.
        val drawn = List(10_000) { draw() }
        val names = drawn.map { it.species.name }
        // More than 100 adjacent pairs match, which shows that a single repeat is still allowed.
        assertTrue(names.windowed(2).count { it[0] == it[1] } > 100)
        // No run of three draws has the same name throughout.
        assertTrue(names.windowed(3).none { it.toSet().size == 1 })
        assertTrue(drawn.all { it.level in 1..5 }, "an empty party gives levels 1 to 5")

        val party = Cobblemon.storage.getParty(player)
        party.add(PokemonSpecies.getByName("rattata")!!.create(20))
        party.add(PokemonSpecies.getByName("pikachu")!!.create(25))
        // With party members at levels 20 and 25, 300 draws must produce every level from 20 to 24
        // and nothing else.
        assertEquals((20..24).toSet(), List(300) { draw().level }.toSet())

        // With the party average turned off, levels come from the configured range of 10 to 12.
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("pokemonAvgLvl" to false, "pokemonMinLvl" to 10, "pokemonMaxLvl" to 12)) {
            assertEquals((10..12).toSet(), List(100) { draw().level }.toSet())
        }
        // When the min is above the max, every draw gets the min of 10. A shiny chance of 1 makes
        // every draw shiny.
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("pokemonAvgLvl" to false, "pokemonMinLvl" to 10, "pokemonMaxLvl" to 5, "pokemonShinyChance" to 1)) {
            assertTrue(List(20) { draw() }.all { it.level == 10 && it.shiny })
        }
    }
}
