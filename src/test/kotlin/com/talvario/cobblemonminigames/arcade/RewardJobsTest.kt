/*
 * Drives the reward and chest-GUI paths through the booted host the way a player meets them. Item
 * and Pokemon rewards are given for each rarity and checked against DefaultConfig's lists, the
 * inventory, chat and sounds. Overflow goes to the ground or the PC. The chest GUIs are opened,
 * filled by shift-clicking coins into their coin slot, and charged by their play button. The home
 * session is then checked to refuse the chest-only games. Each block calls ArcadeHost.fresh first,
 * so the world and player are new.
 */
package com.talvario.cobblemonminigames.arcade

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.higherlower.HigherLowerGUI
import com.talvario.cobblemonminigames.arcade.home.old.HomeGUI
import com.talvario.cobblemonminigames.arcade.memorymatch.MemoryMatchGUI
import com.talvario.cobblemonminigames.arcade.mysterybox.MysteryBoxGUI
import com.talvario.cobblemonminigames.arcade.roulette.RouletteGUI
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotMachineEngine
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotMachineGUI
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol
import com.talvario.cobblemonminigames.arcade.slotmachine.old.WinningLine
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.config.HigherLowerConfig
import com.talvario.cobblemonminigames.config.MemoryMatchConfig
import com.talvario.cobblemonminigames.config.MysteryBoxConfig
import com.talvario.cobblemonminigames.config.RouletteConfig
import com.talvario.cobblemonminigames.config.SlotMachineConfig
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import net.minecraft.class_1713
import net.minecraft.class_3222
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rewards, game-test and chest-GUI jobs, as a player meets them. */
class RewardJobsTest {
    @Test
    fun gametestCommandRunsAllSixGameTestsAndEachPasses() {
        ArcadeHost.fresh()
        val out = ArcadeHost.run("gametest")
        // Both the count of PASS lines and the summary line must report six passes and no
        // failures.
        assertEquals(6, out.count { it.startsWith("PASS ArcadeGameTests.") }, out.toString())
        assertTrue(out.contains("gametest: 6 passed, 0 failed"), out.toString())
    }

    @Test
    fun itemRewardOfEachRarityLandsInTheInventoryOrOnTheGroundWhenFull() {
        val host = ArcadeHost.fresh()
        val player = host.player()
        for (rarity in RewardRarity.entries) {
            val before = player.chat().size
            // Once giveItemReward returns true, the stack is found as the last inventory stack
            // tagged with this rarity's name under the "rarity" key.
            assertTrue(ArcadeRewardEngine.giveItemReward(player, host.world(), rarity), rarity.name)
            val stack = player.method_31548().field_7547.last { it.method_57824(class_9334.field_49628)?.method_57461()?.method_10558("rarity") == rarity.rarityName }
            // Matches the stack back to the single config entry for its item. Its count must fall
            // between minCount and maxCount, and either bound falls back to the fixed count when
            // it is null.
            val config = DefaultConfig.getItemsForRarity(rarity.rarityName).single { DefaultConfig.resolveItem(it) == stack.method_7909() }
            assertTrue(stack.method_7947() in (config.minCount ?: config.count)..(config.maxCount ?: config.count), stack.toString())
            // Each reward adds exactly one chat line, found by dropping the lines present before
            // it.
            assertTrue(player.chat().drop(before).single().startsWith("You won: ["), player.chat().toString())
            // The sound id comes from the enum name; for example, RARE gives
            // cobblemonminigames:rare_reward.
            assertEquals("cobblemonminigames:${rarity.name.lowercase()}_reward", player.sounds().last().toString())
        }
        ArcadeHost.fresh()
        // 36 stacks of 64 stone fill every inventory slot, so the reward cannot go in. It must
        // drop as a single item entity.
        ArcadeHost.run("give minecraft:stone ${36 * 64}")
        assertTrue(ArcadeRewardEngine.giveItemReward(host.player(), host.world(), RewardRarity.RARE))
        assertEquals(1, host.world().itemEntities().size)
        val dropped = host.world().itemEntities().last().method_6983()
        assertTrue(DefaultConfig.getItemsForRarity("rare").any { DefaultConfig.resolveItem(it) == dropped.method_7909() }, dropped.toString())
        // The old slot machine's item and coin wins are dropped the same way.
        for (symbol in listOf(SlotSymbol.SHELLDER, SlotSymbol.CHERRY)) {
            // With the inventory still full, the SHELLDER and CHERRY wins each add one more
            // dropped entity, making 3 in all.
            SlotMachineEngine.giveRewardToPlayer(host.player(), host.world(), WinningLine(listOf(0 to 0, 0 to 1, 0 to 2), symbol))
        }
        assertEquals(3, host.world().itemEntities().size)
    }

    @Test
    fun pokemonRewardJoinsThePartyThenThePcWhenThePartyIsFull() {
        val host = ArcadeHost.fresh()
        val player = host.player()
        val party = Cobblemon.storage.getParty(player)
        // With an empty party the reward joins it. Chat then reports the species, where it went,
        // and the "You won" line, in that order.
        assertTrue(ArcadeRewardEngine.givePokemonReward(player, host.world(), RewardRarity.UNCOMMON))
        val won = party.single()
        assertEquals(listOf("You obtained ${won.species.name}", "It was added to your party."), player.chat().take(2))
        assertTrue(player.chat()[2].startsWith("You won: ["), player.chat().toString())

        // Five more Pokemon make a full party of six, so the next reward goes to the PC and the
        // party count stays at 6.
        repeat(5) { party.add(PokemonSpecies.getByName("pikachu")!!.create(5)) }
        player.chat().clear()
        assertTrue(ArcadeRewardEngine.givePokemonReward(player, host.world(), RewardRarity.RARE))
        val sent = Cobblemon.storage.getPC(player).single()
        assertEquals(6, party.count())
        assertEquals(listOf("You obtained ${sent.species.name}", "Your party is full, so it was sent to your PC."), player.chat().take(2))
    }

    @Test
    fun chestGuisOpenAndTheirPlayButtonTakesCoinsFromTheCoinSlot() {
        // Each entry holds a GUI constructor, the slot index of its play button, and the coin cost
        // read from that game's config, so the test follows config changes.
        val games: List<Triple<(class_3222) -> LayeredGui, Int, Int>> = listOf(
            Triple(::RouletteGUI, RouletteGUI.SPIN_SLOT_1, RouletteConfig.getCoinToPlay()),
            Triple(::SlotMachineGUI, SlotMachineGUI.SPIN_SLOT_1, SlotMachineConfig.getCoinToPlay()),
            Triple(::HigherLowerGUI, HigherLowerGUI.START_BUTTON, HigherLowerConfig.getCoinToPlay()),
            Triple(::MysteryBoxGUI, MysteryBoxGUI.PLAY_BUTTON, MysteryBoxConfig.coinToPlay),
            Triple(::MemoryMatchGUI, MemoryMatchGUI.PLAY_BUTTON, MemoryMatchConfig.coinToPlay),
        )
        for ((create, play, cost) in games) {
            val host = ArcadeHost.fresh()
            // A full hotbar puts the coins in the first main inventory slot, the handler's slot right after the GUI's.
            ArcadeHost.run("give minecraft:stone ${9 * 64}", "give cobblemonminigames:arcade_coin 20")
            val gui = create(host.player())
            gui.open()
            assertSame(gui, LayeredGui.openFor(host.player()))
            // Shift-clicking index gui.size, the first slot past the GUI's own, moves all 20 coins
            // into the coin slot at index 10 and leaves none in the inventory.
            gui.click(gui.size, ClickType.MOUSE_LEFT_SHIFT, class_1713.field_7794)
            assertEquals(20, gui.getStack(10).method_7947(), gui.javaClass.simpleName)
            assertTrue(host.player().method_31548().field_7547.none { it.method_7909() == ModItems.ARCADE_COIN.get() })
            // The play button must take exactly the configured cost from slot 10.
            gui.click(play, ClickType.MOUSE_LEFT, class_1713.field_7790)
            assertEquals(20 - cost, gui.getStack(10).method_7947(), gui.javaClass.simpleName)
        }

        // Shift-clicking the coin slot when only 14 more coins fit: those 14 leave the slot, 50 stay.
        val host = ArcadeHost.fresh()
        // 9 stacks fill the hotbar, and the 114 coins become 64 and 50 in the first two main
        // slots. The last 25 stacks fill the rest, so all 27 main slots are full.
        ArcadeHost.run("give minecraft:stone ${9 * 64}", "give cobblemonminigames:arcade_coin 114", "give minecraft:stone ${25 * 64}")
        val roulette = RouletteGUI(host.player()).also { it.open() }
        // Moves the 64-coin stack into the coin slot, which empties its inventory slot.
        roulette.click(roulette.size, ClickType.MOUSE_LEFT_SHIFT, class_1713.field_7794)
        // Refills the slot just emptied, so only the 50-coin stack can take coins back.
        ArcadeHost.run("give minecraft:stone 64")
        roulette.click(10, ClickType.MOUSE_LEFT_SHIFT, class_1713.field_7794)
        assertEquals(50, roulette.getStack(10).method_7947())
        assertEquals(64, host.player().method_31548().field_7547.sumOf { if (it.method_7909() == ModItems.ARCADE_COIN.get()) it.method_7947() else 0 })

        // No route opens the three chest-only games from the home; the old home GUI opens with its buttons.
        ArcadeHost.fresh()
        ArcadeHost.openHome()
        assertTrue(SessionManager.isHomeActive(host.player()))
        for (game in listOf(SessionManager.ArcadeGame.HIGHER_LOWER, SessionManager.ArcadeGame.MYSTERY_BOX, SessionManager.ArcadeGame.MEMORY_MATCH)) {
            // openGame returns false for each of these games even while the home session is
            // active.
            assertFalse(SessionManager.openGame(host.player(), game))
        }
        val home = HomeGUI(host.player()).also { it.open() }
        // The old home GUI fills exactly 18 of its slots with non-empty stacks.
        assertEquals(18, (0 until home.size).count { !home.getStack(it).method_7960() })
    }
}
