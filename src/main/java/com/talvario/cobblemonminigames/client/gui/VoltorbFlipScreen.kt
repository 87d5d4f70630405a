/*
 * Client-side Minecraft screen that draws a Voltorb Flip board from server state packets and turns
 * key presses and mouse clicks into numbered action packets sent to the server. applyState copies
 * each packet into fields, pads lists to 25 card cells and 5 clue entries, and handles the QUIT
 * and NO COINS messages. Rendering then reads those fields each frame. The screen never changes
 * board contents itself: a move takes effect only when the server replies with a new state. Render
 * records the scale and origin that mouse handling reuses to map screen pixels into the 240x160
 * board space.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipActionPacket
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class VoltorbFlipScreen : class_437(class_2561.method_43471("text.cobblemonminigames.voltorb_flip.title")) {
    private var coins = 0
    private var balance = 0
    private var cost = 10
    private var level = 1
    /**
     * Server-provided game phase; drawing, key and mouse handling all branch on it.
     */
    private var phase = -1
    private var cursorX = 2
    private var cursorY = 2
    /**
     * 0 is reveal mode and 1..4 are the other slots of the mode bar; it also picks which cursor
     * sprites are drawn.
     */
    private var writeValue = 0
    private var winnings = 0
    private var tickCounter = 0
    private var resultTicks = 0
    /**
     * Card at index y*5+x: -1 is face down, 0 is a Voltorb, 2 and 3 show those cards, and any
     * other value shows card 1.
     */
    private var values = List(25) { -1 }
    /**
     * Bitmask per card: 1, 2 and 4 mark notes 1 to 3, and 8 marks a Voltorb note.
     */
    private var notes = List(25) { 0 }
    private var rowValues = List(5) { 0 }
    private var rowVoltorbs = List(5) { 0 }
    private var columnValues = List(5) { 0 }
    private var columnVoltorbs = List(5) { 0 }
    private var originX = 0
    private var originY = 0
    private var scale = 1f
    /**
     * Set before a server-driven close so method_25432 does not send a quit back.
     */
    private var closingFromServer = false
    /**
     * Counted locally in method_25393 and used for fade and no-coins timing instead of the
     * server's tickCounter.
     */
    private var localTick = 0
    private var fadeStartTick = 0
    /**
     * Starting at minus the visible span makes the difference at tick 0 equal 80, which is not
     * below 80, so the window starts hidden.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    private var previousPhase = -1
    /**
     * Each dialog is cached with the cost or winnings it was built from and rebuilt when that
     * value changes.
     */
    private var noCoinsDialog: ArcadeDialog? = null
    private var noCoinsDialogCost = -1
    private var winDecisionDialog: ArcadeDialog? = null
    private var winDecisionDialogWinnings = -1

    override fun method_25393() {
        localTick++
    }

    fun applyState(packet: VoltorbFlipStatePacket) {
        // QUIT returns before any field is copied and asks the client to close this screen.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        coins = packet.coins
        balance = packet.balance
        cost = packet.cost
        level = packet.level
        phase = packet.phase
        // The fade restarts only on a phase change, so repeated packets in the same phase do not
        // flash the board again.
        if (phase != previousPhase) {
            fadeStartTick = localTick
            previousPhase = phase
        }
        // Dropping the cached win dialog outside phase 1 makes the next win build a fresh one.
        if (phase != 1) {
            winDecisionDialog = null
            winDecisionDialogWinnings = -1
        }
        if (packet.message == "NO COINS") {
            showNoCoins()
        }
        cursorX = packet.cursorX
        cursorY = packet.cursorY
        writeValue = packet.writeValue
        winnings = packet.winnings
        tickCounter = packet.tickCounter
        resultTicks = packet.resultTicks
        // Short lists are filled with the fallback and longer lists are cut, so index lookups in
        // drawing cannot go out of range.
        values = packet.values.pad(25, -1)
        notes = packet.notes.pad(25, 0)
        rowValues = packet.rowValues.pad(5, 0)
        rowVoltorbs = packet.rowVoltorbs.pad(5, 0)
        columnValues = packet.columnValues.pad(5, 0)
        columnVoltorbs = packet.columnVoltorbs.pad(5, 0)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        // Fits the 240x160 board into the window with a 12px margin, capped at 2x. For a 600x400
        // window: min(576/240, 376/160) = 2.35, capped to 2, giving origin (60, 40).
        scale = min((field_22789 - 24) / 240f, (field_22790 - 24) / 160f).coerceAtMost(2f)
        originX = ((field_22789 - 240 * scale) / 2f).toInt()
        originY = ((field_22790 - 160 * scale) / 2f).toInt()
        // Saves the transform, then translates and scales so that all drawing until the matching
        // restore uses board coordinates.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        drawBoard(graphics)
        drawCornerCreditBadge(graphics, field_22793, balance)
        // The no-coins window takes priority, so at most one dialog is drawn per frame.
        if (shouldShowNoCoinsWindow()) {
            noCoinsDialog().render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
        } else if (phase == 1) {
            winDialog().render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
        }
        graphics.method_51448().method_22909()
    }

    private fun drawBoard(g: class_332) {
        g.method_25290(GAMEBOARD, 0, 0, 0f, 0f, 240, 160, 240, 160)
        for (y in 0 until 5) for (x in 0 until 5) drawCard(g, x, y)
        // Row clues sit in the column at x=144 to the right of the grid, and column clues sit in
        // the row at y=128 below it.
        repeat(5) { index ->
            drawClue(g, 144, 8 + index * 24, rowValues[index], rowVoltorbs[index])
            drawClue(g, 24 + index * 24, 128, columnValues[index], columnVoltorbs[index])
        }
        drawNotesBar(g)
        drawDigits(g, coins, 181, 138)
        g.method_25290(COINS, 182, 124, 0f, 0f, 32, 16, 32, 16)
        // Any phase other than idle (-1), playing (0) or win decision (1) is a loss
        if (phase != -1 && phase != 0 && phase != 1) {
            val text = class_2561.method_43471("text.cobblemonminigames.voltorb_flip.lose")
            g.method_25294(52, 65, 164, 94, 0xD0082820.toInt())
            g.method_49601(52, 65, 112, 29, 0xFFFF6868.toInt())
            g.method_27534(field_22793, text, 108, 76, 0xFFFFFFFF.toInt())
        }
        drawPaletteFade(g)
    }

    private fun drawPaletteFade(g: class_332) {
        // Phase 0 fades in from black over FADE_TICKS local ticks after the phase changed. Later
        // phases use the server's resultTicks. Example: 2 ticks in gives (6-2)*255/6 = 170 alpha,
        // shifted into the top byte of a black fill.
        if (phase == -1) return
        val alpha = if (phase == 0) {
            ((FADE_TICKS - (localTick - fadeStartTick)).coerceIn(0, FADE_TICKS)) * 255 / FADE_TICKS
        } else {
            ((FADE_TICKS - resultTicks).coerceIn(0, FADE_TICKS)) * 255 / FADE_TICKS
        }
        if (alpha > 0) g.method_25294(0, 0, 240, 160, alpha shl 24)
    }

    private fun drawCard(g: class_332, x: Int, y: Int) {
        val index = y * 5 + x
        val left = 24 + x * 24
        val top = 8 + y * 24
        val value = values[index]
        // The cursor is drawn only while playing.
        val selected = x == cursorX && y == cursorY && phase == 0
        if (value < 0) {
            g.method_25290(CARD_HIDDEN, left, top, 0f, 0f, 24, 24, 24, 24)
            drawCardNotes(g, left, top, notes[index])
        } else {
            val texture = when (value) {
                0 -> CARD_VOLTORB
                2 -> CARD_2
                3 -> CARD_3
                else -> CARD_1
            }
            g.method_25290(texture, left, top, 0f, 0f, 24, 24, 24, 24)
        }
        if (selected) {
            // The 32x128 sprite sheet stacks four 32x32 frames: the pointer at v 0 or 32 and the
            // outline at v 64 or 96, picked by reveal versus note mode.
            val pointerV = if (writeValue == 0) 0f else 32f
            val outlineV = if (writeValue == 0) 64f else 96f
            g.method_25290(SPRITES, left, top, 0f, outlineV, 32, 32, 32, 128)
            g.method_25290(SPRITES, left - 4, top - 16, 0f, pointerV, 32, 32, 32, 128)
        }
    }

    private fun drawCardNotes(g: class_332, left: Int, top: Int, mask: Int) {
        // Each note occupies one 8px corner: Voltorb top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        if (mask and 8 != 0) g.method_25290(NOTE_VOLTORB, left, top, 0f, 0f, 8, 8, 8, 8)
        if (mask and 1 != 0) g.method_25290(NOTE_1, left + 16, top, 0f, 0f, 8, 8, 8, 8)
        if (mask and 2 != 0) g.method_25290(NOTE_2, left, top + 16, 0f, 0f, 8, 8, 8, 8)
        if (mask and 4 != 0) g.method_25290(NOTE_3, left + 16, top + 16, 0f, 0f, 8, 8, 8, 8)
    }

    private fun drawClue(g: class_332, left: Int, top: Int, value: Int, bombs: Int) {
        // The tens digit appears only for totals of 10 or more. For 13, a 1 is drawn at left+7 and
        // a 3 at left+14, with the Voltorb count on the line below.
        if (value >= 10) drawClueDigit(g, CLUE_DIGITS_WHITE, value / 10, left + 7, top + 5)
        drawClueDigit(g, CLUE_DIGITS_WHITE, value % 10, left + 14, top + 5)
        drawClueDigit(g, CLUE_DIGITS_GREY, bombs, left + 14, top + 13)
    }

    private fun drawClueDigit(g: class_332, texture: class_2960, digit: Int, x: Int, y: Int) {
        // The strip holds ten 5x8 glyphs stacked vertically, so v is digit*8. Out-of-range digits
        // are clamped to 0 or 9.
        g.method_25290(texture, x, y, 0f, (digit.coerceIn(0, 9) * 8).toFloat(), 5, 8, 5, 80)
    }

    private fun drawNotesBar(g: class_332) {
        repeat(5) { index ->
            val texture = when {
                writeValue != index -> MODE_UNSELECTED
                index == 0 -> MODE_REVEAL_SELECTED
                else -> MODE_NOTE_SELECTED
            }
            g.method_25290(texture, 176 + index * 8, 40, 0f, 0f, 8, 8, 8, 8)
        }
    }

    private fun drawDigits(g: class_332, value: Int, x: Int, y: Int) {
        // Clamps to four digits and zero-pads: 75 becomes "0075", each glyph taken from a 16px row
        // of the 8x160 strip.
        value.coerceIn(0, 9999).toString().padStart(4, '0').forEachIndexed { index, c ->
            g.method_25290(DIGITS, x + index * 8, y, 0f, (c.digitToInt() * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "voltorbflip"
        when {
            // Escape and the quit binding skip this branch. In idle and win phases, unmatched keys
            // are swallowed, as is every key in loss phases. Only in phase 0 do unmatched keys
            // reach super.
            keyCode != GLFW.GLFW_KEY_ESCAPE && !KeybindsConfig.matches(game, "quit", keyCode) -> when {
                // Starting in idle checks the locally known balance first rather than sending
                // straight away.
                phase == -1 && KeybindsConfig.matches(game, "confirm", keyCode) -> attemptStart()
                phase == -1 && KeybindsConfig.matches(game, "back", keyCode) -> send(ACTION_B)
                phase == 1 && KeybindsConfig.matches(game, "confirm", keyCode) -> send(ACTION_A)
                phase == 1 && KeybindsConfig.matches(game, "back", keyCode) -> send(ACTION_B)
                phase == 0 -> when {
                    KeybindsConfig.matches(game, "left", keyCode) -> send(ACTION_LEFT)
                    KeybindsConfig.matches(game, "right", keyCode) -> send(ACTION_RIGHT)
                    KeybindsConfig.matches(game, "up", keyCode) -> send(ACTION_UP)
                    KeybindsConfig.matches(game, "down", keyCode) -> send(ACTION_DOWN)
                    KeybindsConfig.matches(game, "note_prev", keyCode) -> send(ACTION_NOTE_PREV)
                    KeybindsConfig.matches(game, "note_next", keyCode) -> send(ACTION_NOTE_NEXT)
                    KeybindsConfig.matches(game, "confirm", keyCode) -> send(ACTION_A)
                    KeybindsConfig.matches(game, "back", keyCode) -> send(ACTION_B)
                    else -> return super.method_25404(keyCode, scanCode, modifiers)
                }
                else -> return true
            }
            else -> send(if (phase == 1) ACTION_B else ACTION_QUIT)
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Coordinates are mapped with the scale and origin
        // from the last render.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = ((mouseX - originX) / scale).toInt()
        val y = ((mouseY - originY) / scale).toInt()
        // Clicks outside the no-coins dialog fall through to the phase checks below.
        if (shouldShowNoCoinsWindow() && noCoinsDialog().mouseClicked(x, y)) return true
        // Every left click is consumed in the win phase, even outside the dialog.
        if (phase == 1) {
            winDialog().mouseClicked(x, y)
            return true
        }
        if (phase == -1) {
            attemptStart()
            return true
        }
        if (phase != 0) return super.method_25402(mouseX, mouseY, button)
        // A grid click sends the cell index directly, independent of the cursor. For example,
        // x=60, y=40 gives cell (1,1) and index 6.
        if (x in 24 until 144 && y in 8 until 128) {
            val cellX = (x - 24) / 24
            val cellY = (y - 8) / 24
            send(ACTION_A, cellY * 5 + cellX)
            return true
        }
        // Checked before the mode bar, so clicks at y 48 to 49 over these buttons count as prev or
        // next.
        if (x in NOTE_PREV_X until NOTE_PREV_X + NOTE_BUTTON_WIDTH && y in NOTE_BUTTON_Y until NOTE_BUTTON_Y + NOTE_BUTTON_HEIGHT) {
            send(ACTION_NOTE_PREV)
            return true
        }
        if (x in NOTE_NEXT_X until NOTE_NEXT_X + NOTE_BUTTON_WIDTH && y in NOTE_BUTTON_Y until NOTE_BUTTON_Y + NOTE_BUTTON_HEIGHT) {
            send(ACTION_NOTE_NEXT)
            return true
        }
        if (x in 176 until 216 && y in 40 until 50) {
            // Step the write mode one notch at a time until it reaches the clicked slot
            val target = ((x - 176) / 8).coerceIn(0, 4)
            val steps = kotlin.math.abs(target - writeValue)
            // writeValue is not updated until the server replies, so the direction stays fixed for
            // all steps. From mode 1, clicking x=200 gives target 3 and sends NEXT twice.
            repeat(steps) { send(if (target > writeValue) ACTION_NOTE_NEXT else ACTION_NOTE_PREV) }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421() = false

    override fun method_25422() = false

    override fun method_25432() {
        // A user-initiated close tells the server to quit. A close triggered by a server QUIT does
        // not.
        if (!closingFromServer) send(ACTION_QUIT)
        super.method_25432()
    }

    private fun send(action: Int, value: Int = -1) {
        NetworkManager.sendToServer(VoltorbFlipActionPacket(action, value))
    }

    private fun attemptStart() {
        // Uses the last balance and cost received from the server.
        if (balance < cost) showNoCoins() else send(ACTION_A)
    }

    private fun noCoinsDialog(): ArcadeDialog {
        // The cached dialog is reused while cost is unchanged. Its onClose sets noCoinsDismissed,
        // which hides the window before its 80 ticks run out.
        noCoinsDialog?.takeIf { noCoinsDialogCost == cost }?.let { return it }
        noCoinsDialogCost = cost
        return ArcadeDialog(
            120, 80, 160, 88,
            lines = noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
            onClose = { noCoinsDismissed = true },
        ).also { noCoinsDialog = it }
    }

    private fun winDialog(): ArcadeDialog {
        // Winnings are clamped at 0 for display. Cash out sends B and continue sends A, matching
        // back and confirm on the keyboard in this phase.
        winDecisionDialog?.takeIf { winDecisionDialogWinnings == winnings }?.let { return it }
        winDecisionDialogWinnings = winnings
        return ArcadeDialog(
            120, 80, 176, 104,
            lines = listOf(
                class_2561.method_43471("text.cobblemonminigames.voltorb_flip.win"),
                class_2561.method_43469("text.cobblemonminigames.voltorb_flip.cashout_reward_amount", winnings.coerceAtLeast(0)),
                class_2561.method_43471("text.cobblemonminigames.voltorb_flip.cashout_reward_currency"),
            ),
            actions = listOf(
                ArcadeDialog.Action(class_2561.method_43471("text.cobblemonminigames.voltorb_flip.cashout")) { send(ACTION_B) },
                ArcadeDialog.Action(class_2561.method_43471("text.cobblemonminigames.voltorb_flip.continue")) { send(ACTION_A) },
            ),
        ).also { winDecisionDialog = it }
    }

    private fun showNoCoins() {
        // Ignored while already visible, so repeated NO COINS messages do not extend the timer.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    /**
     * Visible for 80 local ticks unless dismissed: shown at tick 100, hidden from tick 180.
     */
    private fun shouldShowNoCoinsWindow() =
        !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS

    /**
     * Inverse of the render transform, using the scale and origin from the last frame.
     */
    private fun toLogicalX(screenX: Int) = ((screenX - originX) / scale).toInt()

    private fun toLogicalY(screenY: Int) = ((screenY - originY) / scale).toInt()

    // Resizes to exactly `size` entries, filling missing ones with `fallback`
    private fun List<Int>.pad(size: Int, fallback: Int) = List(size) { getOrElse(it) { fallback } }

    companion object {
        /**
         * Action codes carried in the packet. send pairs each with a value that defaults to -1 and
         * is a cell index only for grid clicks.
         */
        private const val ACTION_A = 0
        private const val ACTION_B = 1
        private const val ACTION_LEFT = 2
        private const val ACTION_RIGHT = 3
        private const val ACTION_UP = 4
        private const val ACTION_DOWN = 5
        private const val ACTION_NOTE_PREV = 6
        private const val ACTION_NOTE_NEXT = 7
        private const val ACTION_QUIT = 8
        private const val FADE_TICKS = 6
        private const val NO_COINS_VISIBLE_TICKS = 80
        /**
         * Note buttons are 15x8 at y 48: prev covers x 181 to 195 and next covers x 197 to 211.
         */
        private const val NOTE_PREV_X = 181
        private const val NOTE_NEXT_X = 197
        private const val NOTE_BUTTON_Y = 48
        private const val NOTE_BUTTON_WIDTH = 15
        private const val NOTE_BUTTON_HEIGHT = 8
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.voltorb_flip.no_coins.1",
            "text.cobblemonminigames.voltorb_flip.no_coins.2",
        )
        /**
         * Every texture is loaded from the mod's voltorb_flip GUI folder.
         */
        private fun texture(name: String) = class_2960.method_60655("cobblemonminigames", "textures/gui/voltorb_flip/$name")

        private val GAMEBOARD = texture("gameboard_full.png")
        private val SPRITES = texture("sprites.png")
        private val COINS = texture("coins.png")
        private val DIGITS = texture("digits.png")
        private val CARD_HIDDEN = texture("card_hidden.png")
        private val CARD_1 = texture("card_1.png")
        private val CARD_2 = texture("card_2.png")
        private val CARD_3 = texture("card_3.png")
        private val CARD_VOLTORB = texture("card_voltorb.png")
        private val NOTE_VOLTORB = texture("note_voltorb.png")
        private val NOTE_1 = texture("note_1.png")
        private val NOTE_2 = texture("note_2.png")
        private val NOTE_3 = texture("note_3.png")
        private val MODE_NOTE_SELECTED = texture("mode_note_selected.png")
        private val MODE_REVEAL_SELECTED = texture("mode_reveal_selected.png")
        private val MODE_UNSELECTED = texture("mode_unselected.png")
        private val CLUE_DIGITS_WHITE = texture("clue_digits_white.png")
        private val CLUE_DIGITS_GREY = texture("clue_digits_grey.png")
    }
}
