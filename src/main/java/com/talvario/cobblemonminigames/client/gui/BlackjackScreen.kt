/*
 * Client-side blackjack table that mirrors state pushed by the server and sends player input back
 * as small action packets. applyState copies each state packet into fields. Every frame the render
 * pass reads those fields to draw cards, totals, options and messages on a fixed 240-wide logical
 * canvas scaled to fit the window. Mouse positions are mapped back into that canvas using the
 * origin and scale saved by the last render, so clicks line up with what was drawn. A local tick
 * counter times the message panel and the no-coins dialog, and a close ordered by the server sends
 * no quit packet back.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.client.gui.ui.ArcadeTextPanel
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackActionPacket
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BlackjackScreen : class_437(class_2561.method_43471("text.cobblemonminigames.blackjack.title")) {
    private var balance = 0
    private var wager = 0
    /**
     * Set by the server: phase 0 also draws the bet popup, and only phases 0 and 1 accept option
     * input.
     */
    private var phase = 0
    /**
     * Picks the option layout: 1 shows two options, 4 hides them all, 2 and 3 choose the third
     * option's frame and the cost the no-coins dialog quotes.
     */
    private var optionMode = 0
    private var selectedOption = 0
    private var playerCards = listOf<Int>()
    private var dealerCards = listOf<Int>()
    /**
     * When true, a face-down card is drawn over the dealer's second slot.
     */
    private var dealerHoleHidden = false
    private var playerTotal = 0
    private var dealerTotal = 0
    private var insurance = false
    private var result = 0
    private var payout = 0
    private var message = "PLACE BET"
    /**
     * originX, originY and scale are recomputed on each render and reused by the mouse handlers,
     * so a click before the first frame maps with scale 1 and origin 0.
     */
    private var originX = 0
    private var originY = 0
    private var scale = 1f
    private var localTick = 0
    /**
     * Set only when the server sends QUIT, so that closing the screen does not echo a quit action
     * back.
     */
    private var closingFromServer = false
    /**
     * Starting at minus the visible time keeps the window hidden at tick 0, because 0 - (-80) = 80
     * is not below 80.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    /**
     * Remembers whether the last state carried NO COINS, so the dialog opens only when that
     * message first appears and not on every repeated state.
     */
    private var noCoinsSignalActive = false
    private var noCoinsDialog: ArcadeDialog? = null
    /**
     * The cost the cached dialog was built for. A different cost forces a rebuild.
     */
    private var noCoinsDialogCost = -1
    private var messagePanel: ArcadeTextPanel? = null
    private var messagePanelText = ""
    /**
     * Holds the tick at which the current message text first appeared. The panel stays visible for
     * 60 ticks after that.
     */
    private var messagePanelShownTick = -MESSAGE_VISIBLE_TICKS

    /**
     * Advances once per client tick. The message panel and no-coins timers compare against this
     * counter rather than wall time.
     */
    override fun method_25393() {
        localTick += 1
    }

    fun applyState(packet: BlackjackStatePacket) {
        // QUIT is a control message, not a display state. The screen closes before any field is
        // overwritten.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        balance = packet.balance
        wager = packet.wager
        phase = packet.phase
        optionMode = packet.optionMode
        selectedOption = packet.selectedOption
        playerCards = packet.playerCards
        dealerCards = packet.dealerCards
        dealerHoleHidden = packet.dealerHoleHidden
        playerTotal = packet.playerTotal
        dealerTotal = packet.dealerTotal
        insurance = packet.insurance
        result = packet.result
        payout = packet.payout
        message = packet.message
        // Edge detection: showNoCoins runs only when NO COINS arrives after a state that lacked
        // it.
        val noCoinsSignal = message == "NO COINS"
        if (noCoinsSignal && !noCoinsSignalActive) {
            showNoCoins()
        }
        noCoinsSignalActive = noCoinsSignal
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        // Fits the logical canvas inside a 12-pixel margin, capped at 2x. Example for a 500x300
        // window: (500-24)/240 = 1.98 and (300-24)/160 = 1.725, so the scale is 1.725. The height
        // used is 160 rather than 144, leaving room for the message panel under the table.
        scale = min((field_22789 - SCREEN_MARGIN * 2) / LOGICAL_WIDTH.toFloat(), (field_22790 - SCREEN_MARGIN * 2) / RENDER_HEIGHT.toFloat()).coerceAtMost(MAX_SCALE)
        // Centers the scaled canvas. Continuing the example: (500-414)/2 = 43 and (300-276)/2 =
        // 12.
        originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        originY = ((field_22790 - RENDER_HEIGHT * scale) / 2f).toInt()
        // Clips all drawing to the scaled canvas rectangle. It is cleared again at the end of this
        // method.
        graphics.method_44379(
            originX,
            originY,
            (originX + LOGICAL_WIDTH * scale).toInt(),
            (originY + RENDER_HEIGHT * scale).toInt(),
        )
        // Everything drawn until the matching pop uses logical coordinates, translated to the
        // origin and multiplied by the scale.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        renderGame(graphics)
        // The dialog is drawn after the game so it sits on top. The mouse is converted so hover
        // tests use logical coordinates.
        if (shouldShowNoCoinsWindow()) {
            noCoinsDialog().render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
        }
        graphics.method_51448().method_22909()
        graphics.method_44380()
    }

    /**
     * Suppresses the default background. render draws its own backdrop first.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    /**
     * Escape or the quit binding always sends action 1, in any phase. The screen then waits for
     * the server's QUIT instead of closing itself.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the escape key
        if (keyCode == 256 || KeybindsConfig.matches("blackjack", "quit", keyCode)) {
            send(1)
            return true
        }
        // Input is only accepted while betting or on the player's turn
        if (phase != 0 && phase != 1) return true
        when {
            KeybindsConfig.matches("blackjack", "confirm", keyCode) -> send(0)
            KeybindsConfig.matches("blackjack", "up", keyCode) -> send(2)
            KeybindsConfig.matches("blackjack", "down", keyCode) -> send(3)
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val logicalX = toLogicalX(mouseX.toInt())
        val logicalY = toLogicalY(mouseY.toInt())
        // An open no-coins dialog gets the click first and can consume it before the option list
        // is tested.
        if (shouldShowNoCoinsWindow() && noCoinsDialog().mouseClicked(logicalX, logicalY)) {
            return true
        }
        if (phase != 0 && phase != 1) {
            return super.method_25402(mouseX, mouseY, button)
        }
        // The hit box runs from the cursor's left edge (141) to the option column's right edge
        // (235), and down one 16-pixel row per visible option: y 34 to 81 with three options.
        if (logicalX !in CURSOR_X until OPTION_X + OPTION_WIDTH ||
            logicalY !in OPTION_Y until OPTION_Y + optionCount() * OPTION_HEIGHT
        ) {
            return super.method_25402(mouseX, mouseY, button)
        }
        // Row index from the logical y. For example, y = 60 gives (60-34)/16 = 1, the second
        // option.
        val option = (logicalY - OPTION_Y) / OPTION_HEIGHT
        send(4, option)
        return true
    }

    /**
     * Returning false keeps escape from closing the screen directly. The key handler sends quit
     * instead.
     */
    override fun method_25422(): Boolean = false

    /**
     * Keeps the game running rather than pausing while the table is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25432() {
        // A close started on the client, for example by another screen replacing this one, still
        // tells the server the player quit.
        if (!closingFromServer) send(1)
        super.method_25432()
    }

    /**
     * Mode 1 hides the third option, so clicks and the cursor are limited to two rows.
     */
    private fun optionCount(): Int = if (optionMode == 1) 2 else 3

    /**
     * Action codes used here: 0 confirm, 1 quit, 2 up, 3 down, and 4 selects the row given in
     * value.
     */
    private fun send(action: Int, value: Int = 0) {
        NetworkManager.sendToServer(BlackjackActionPacket(action, value))
    }

    private fun renderGame(graphics: class_332) {
        graphics.method_25290(BACKGROUND, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
        renderCards(graphics, playerCards, player = true)
        renderCards(graphics, dealerCards, player = false)
        if (dealerHoleHidden) {
            // Always uses the two-card layout, so the face-down card covers dealer slot 1 at x =
            // 48 - 16 = 32.
            val (x, y) = cardPosition(1, player = false, count = 2)
            graphics.method_25290(FACEDOWN, x, y, 0f, 0f, CARD_WIDTH, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT)
        }
        if (phase == 0) {
            graphics.method_25290(POPUP, 48, 24, 0f, 0f, 64, 64, 64, 64)
        }
        // Values are clamped to what the digit strips can show: 4 digits of credit and 2 digits
        // per hand total.
        renderDigits(graphics, balance.coerceIn(0, 9999), 184, 15, CREDIT_DIGITS, 4)
        renderDigits(graphics, playerTotal.coerceIn(0, 99), 176, 124, PLAYER_DIGITS, 2)
        renderDigits(graphics, dealerTotal.coerceIn(0, 99), 207, 124, DEALER_DIGITS, 2)
        renderOptions(graphics)
        renderMessage(graphics)
    }

    private fun renderMessage(graphics: class_332) {
        val component = when (message) {
            "MINIMUM BET" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.minimum", 10)
            "BETTING" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.bet", wager)
            "YOUR MOVE" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.turn")
            "DEALER" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.dealer")
            "BLACKJACK" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.blackjack", payout)
            "WIN" -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.win", payout)
            "BUST" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.bust")
            "LOSE" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.lose")
            "PUSH" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.push")
            "INSURED" -> class_2561.method_43471("text.cobblemonminigames.blackjack.message.insured")
            else -> class_2561.method_43469("text.cobblemonminigames.blackjack.message.place_bet", 10)
        }
        // The panel is built or fetched first so that a text change restarts its 60-tick timer
        // before the visibility test.
        val panel = panelForMessage(component)
        if (localTick - messagePanelShownTick < MESSAGE_VISIBLE_TICKS) {
            // Mouse -1,-1 is passed so no part of the panel reacts to hover.
            panel.render(graphics, -1, -1, 0f)
        }
    }

    private fun panelForMessage(component: class_2561): ArcadeTextPanel {
        val text = component.string
        val current = messagePanel
        // Reuses the cached panel while the translated text is unchanged, so an identical message
        // arriving again does not restart the timer.
        if (current != null && messagePanelText == text) return current
        messagePanelText = text
        messagePanelShownTick = localTick
        val font = class_310.method_1551().field_1772
        val contentWidth = font.method_27525(component) + MESSAGE_PADDING * 2
        val contentHeight = font.field_2000 + MESSAGE_PADDING * 2
        return ArcadeTextPanel(MESSAGE_CENTER_X, MESSAGE_CENTER_Y, contentWidth, contentHeight, component, MESSAGE_PADDING).also {
            messagePanel = it
        }
    }

    private fun renderCards(graphics: class_332, cards: List<Int>, player: Boolean) {
        // Drawn from last to first so that card 0 lands on top of later cards that overlap it.
        for (index in cards.indices.reversed()) {
            // Card ids map onto a 13-by-4 atlas (416 = 13*32 wide, 256 = 4*64 high). For example,
            // card 27 gives rank 1 and suit 2, so the source is (32, 128). Out-of-range ids are
            // clamped to 0 or 51.
            val card = cards[index].coerceIn(0, 51)
            val (x, y) = cardPosition(index, player, cards.size)
            val rank = card % 13
            val suit = card / 13
            graphics.method_25290(CARDS, x, y, (rank * CARD_WIDTH).toFloat(), (suit * CARD_HEIGHT).toFloat(), CARD_WIDTH, CARD_HEIGHT, 416, 256)
        }
    }

    private fun cardPosition(index: Int, player: Boolean, count: Int): Pair<Int, Int> {
        val centers = if (player) {
            // More than five cards switches to the tighter 16-pixel spacing so every card stays on
            // the table.
            if (count > 5) PLAYER_COMPACT_X else PLAYER_X
        } else {
            if (count > 5) DEALER_COMPACT_X else DEALER_X
        }
        // Indices past the ninth slot fall back to the row's last position: x 16 for the player
        // and 144 for the dealer.
        val centerX = centers.getOrElse(index) { if (player) 16 else 144 }
        val centerY = if (player) 104 else 40
        // Converts the center into a top-left corner. For example, player card 0 is at (144-16,
        // 104-32) = (128, 72).
        return centerX - CARD_WIDTH / 2 to centerY - CARD_HEIGHT / 2
    }

    private fun renderOptions(graphics: class_332) {
        if (optionMode == 4) return
        val playMode = optionMode != 0
        // Option textures are 48-pixel strips of 16-pixel frames. Any mode other than 0 picks the
        // second frame.
        graphics.method_25290(OPTION_1, OPTION_X, OPTION_Y, 0f, if (playMode) 16f else 0f, OPTION_WIDTH, 16, OPTION_WIDTH, 48)
        graphics.method_25290(OPTION_2, OPTION_X, OPTION_Y + OPTION_HEIGHT, 0f, if (playMode) 16f else 0f, OPTION_WIDTH, 16, OPTION_WIDTH, 48)
        if (optionMode != 1) {
            val frame = when (optionMode) {
                2 -> 1
                3 -> 2
                else -> 0
            }
            // The third option uses a 64-pixel strip, with frame 0, 1 or 2 chosen by mode.
            graphics.method_25290(OPTION_3, OPTION_X, OPTION_Y + OPTION_HEIGHT * 2, 0f, (frame * 16).toFloat(), OPTION_WIDTH, 16, OPTION_WIDTH, 64)
        }
        // The selection is clamped to the visible rows, so a stale index of 2 in two-option mode
        // draws on row 1.
        val cursorY = CURSOR_Y + selectedOption.coerceIn(0, optionCount() - 1) * OPTION_HEIGHT
        graphics.method_25290(CURSOR, CURSOR_X, cursorY, 0f, 0f, 64, 32, 64, 32)
    }

    private fun renderDigits(graphics: class_332, value: Int, x: Int, y: Int, texture: class_2960, count: Int) {
        // Zero-pads and keeps the rightmost digits. For example, 7 with count 2 becomes "07".
        val text = value.toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, digit ->
            graphics.method_25290(texture, x + index * 8, y, 0f, (digit.digitToInt() * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    /**
     * Inverse of the render transform. With origin 43 and scale 1.725, screen x 200 maps to
     * (200-43)/1.725 = 91.
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - originX) / scale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - originY) / scale).toInt()

    private fun showNoCoins() {
        // An already visible window keeps its original start tick, so repeated signals do not
        // extend it.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    /**
     * Visible for 80 ticks after being shown, unless the dialog's callback marks it dismissed
     * earlier.
     */
    private fun shouldShowNoCoinsWindow(): Boolean = !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS

    private fun noCoinsDialog(): ArcadeDialog {
        val cost = requiredCost()
        val current = noCoinsDialog
        if (current != null && noCoinsDialogCost == cost) return current
        noCoinsDialogCost = cost
        return ArcadeDialog(
            LOGICAL_WIDTH / 2,
            LOGICAL_HEIGHT / 2,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost),
        ).also { noCoinsDialog = it }
    }

    /**
     * The quoted cost per mode: mode 2 needs at least the wager (minimum 10), and mode 3 needs
     * half the wager (minimum 1; a wager of 25 gives 12). Every other mode uses the 10-coin
     * minimum that renderMessage also shows.
     */
    private fun requiredCost(): Int = when (optionMode) {
        2 -> wager.coerceAtLeast(10)
        3 -> (wager / 2).coerceAtLeast(1)
        else -> 10
    }

    companion object {
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 144
        /**
         * 16 rows taller than the table art, so the message panel centered at y 144 fits inside
         * the clip.
         */
        private const val RENDER_HEIGHT = 160
        private const val SCREEN_MARGIN = 12
        private const val MAX_SCALE = 2f
        private const val CARD_WIDTH = 32
        private const val CARD_HEIGHT = 64
        private const val OPTION_X = 203
        private const val OPTION_Y = 34
        private const val OPTION_WIDTH = 32
        private const val OPTION_HEIGHT = 16
        private const val CURSOR_X = 141
        private const val CURSOR_Y = 27
        private const val MESSAGE_CENTER_X = 80
        private const val MESSAGE_CENTER_Y = 144
        private const val MESSAGE_PADDING = 10
        private const val MESSAGE_VISIBLE_TICKS = 60
        private const val NO_COINS_VISIBLE_TICKS = 80
        /**
         * Slot centers per card index. The first five slots are used up to five cards, and the
         * later entries only serve hands of six or more from the compact tables.
         */
        private val PLAYER_X = intArrayOf(144, 112, 80, 48, 16, 64, 48, 32, 16)
        private val PLAYER_COMPACT_X = intArrayOf(144, 128, 112, 96, 80, 64, 48, 32, 16)
        private val DEALER_X = intArrayOf(16, 48, 80, 112, 144, 96, 112, 128, 144)
        private val DEALER_COMPACT_X = intArrayOf(16, 32, 48, 64, 80, 96, 112, 128, 144)
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.blackjack.no_coins.1",
            "text.cobblemonminigames.blackjack.no_coins.2",
        )
        private val BACKGROUND = texture("background_full.png")
        private val CARDS = texture("cards.png")
        private val FACEDOWN = texture("facedown.png")
        private val CURSOR = texture("cursor.png")
        private val POPUP = texture("popup.png")
        private val OPTION_1 = texture("option_1.png")
        private val OPTION_2 = texture("option_2.png")
        private val OPTION_3 = texture("option_3.png")
        private val CREDIT_DIGITS = texture("digits.png")
        private val PLAYER_DIGITS = texture("digits_player.png")
        private val DEALER_DIGITS = texture("digits_dealer.png")

        private fun texture(name: String): class_2960 =
            class_2960.method_60655("cobblemonminigames", "textures/gui/blackjack/$name")
    }
}
