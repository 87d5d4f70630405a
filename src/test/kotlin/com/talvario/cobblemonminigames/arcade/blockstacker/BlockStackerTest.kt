package com.talvario.cobblemonminigames.arcade.blockstacker

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.SessionManager.ArcadeGame.BLOCK_STACKER
import com.talvario.cobblemonminigames.arcade.blockstacker.BlockStackerController as C
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BlockStackerTest {
    private val player get() = ArcadeHost.launcher.player()
    private val session get() = SessionManager.getOrCreate(player.method_5667(), "BlockStackerSession") { BlockStackerSession() }
    private fun coins() = CoinEconomy.countArcadeCoins(player)

    private fun open(coins: Int): List<String> {
        ArcadeHost.fresh()
        ArcadeHost.openHome(coins)
        return ArcadeHost.click("Block Stacker")
    }

    /** Stops the moving row where [mask] says (default: its blocks over the lowest blocks of the row below), then lets the row result run. */
    private fun drop(mask: Int? = null) {
        val s = session
        var below = if (s.currentRow == 1) 0x7F else s.rowMasks[s.currentRow - 2]
        var aligned = 0
        repeat(s.currentLength) { aligned = aligned or below.takeLowestOneBit(); below = below and (below - 1) }
        s.currentMask = mask ?: aligned
        ArcadeHost.run("key 90", "tick 10")
    }

    @Test
    fun stackToRowSixAndCashOut() {
        assertTrue(open(20).contains("[screen] BlockStackerScreen"))
        ArcadeHost.run("key 90")
        assertEquals(C.STATE_PLAYING, session.state)
        assertEquals(19, coins())
        drop()
        // Row 2 stopped one column right of row 1: the block over nothing falls and a life goes.
        drop(0b1110)
        assertEquals(0b0110, session.rowMasks[1])
        assertEquals(2, session.blocksLeft)
        repeat(4) { drop() }
        assertEquals(C.STATE_KEEP_GOING, session.state)
        ArcadeHost.run("key 262", "key 90")
        assertEquals(C.STATE_FINISHED, session.state)
        assertEquals(69, coins())

        assertTrue(ArcadeHost.run("key 81").contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, BLOCK_STACKER))
    }

    @Test
    fun prizesFollowTheRowReachedAndLostRunsPayNothing() {
        open(3)
        // Continue at row six (Yes clicked: logical 37,97 on the 1.5375 scale from 55,12), cash out with back at row seven.
        ArcadeHost.run("key 90")
        repeat(6) { drop() }
        ArcadeHost.run("click 112 162", "tick 10")
        assertEquals(C.STATE_PLAYING, session.state)
        assertEquals(7, session.currentRow)
        drop()
        ArcadeHost.run("key 88")
        assertEquals(2 + 250, coins())

        // Finishing row eight pays 1000 once, then the board returns to the title.
        ArcadeHost.run("key 90")
        repeat(6) { drop() }
        ArcadeHost.run("key 90", "tick 10")
        drop()
        ArcadeHost.run("key 90", "tick 10")
        drop()
        assertEquals(C.STATE_WIN, session.state)
        assertEquals(251 + 1000, coins())
        ArcadeHost.run("tick 110")
        assertEquals(C.STATE_TITLE, session.state)
        assertEquals(1251, coins())

        // Missing every block ends the run with nothing paid.
        ArcadeHost.run("key 90")
        drop()
        drop(0b1110000)
        assertEquals(C.STATE_GAME_OVER, session.state)
        ArcadeHost.run("tick 47")
        assertEquals(C.STATE_TITLE, session.state)
        assertEquals(1250, coins())
    }

    @Test
    fun tooFewCoinsShowsTheDialogAndEscQuits() {
        open(0)
        ArcadeHost.run("key 90")
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("Not enough coins!") })
        assertEquals(C.STATE_TITLE, session.state)
        assertTrue(ArcadeHost.run("key 256").contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, BLOCK_STACKER))
    }
}
