/*
 * Client-side snake arcade screen that draws game state pushed by the server and sends player
 * input back as action packets. Server snapshots arrive through applyState, which overwrites the
 * local fields. Render then draws the board from those fields on a 240x160 logical canvas scaled
 * to fit the window. Tick advances a local counter used for timers and for resending directions.
 * Key presses become start, direction or quit actions, and a direction the server has not yet
 * adopted is resent from tick with throttling. A timed, dismissible dialog appears when a start is
 * tried without enough coins, and a QUIT message from the server closes the screen without sending
 * a quit back.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeActionPacket
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeStatePacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1113
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_437
import net.minecraft.class_5819
import org.lwjgl.glfw.GLFW

// Directions: 0 = down, 1 = up, 2 = right, 3 = left
@Environment(EnvType.CLIENT)
class SnakeScreen : class_437(class_2561.method_43471("text.cobblemonminigames.snake.title")) {

    private var coins = 0
    private var cost = 1
    private var score = 0
    private var payout = 0
    private var running = false
    private var gameOver = false
    private var direction = 0
    /**
     * Direction the server has queued but not yet applied; tick compares against it so a turn the
     * server already holds is not resent.
     */
    private var serverPendingDirection = 0
    /**
     * Sub-cell progress toward the next cell; drawSnake multiplies it by 2 to get a pixel offset
     * along each segment's direction.
     */
    private var moveProgress = 0
    private var berryX = 0
    private var berryY = 0
    private var berryVariant = 0
    private var snakeX = listOf(4, 4, 4)
    private var snakeY = listOf(3, 2, 1)
    private var segmentDirections = listOf(0, 0, 0)
    private var bodyVariants = listOf(3, 0, 1)
    /**
     * Server tick count, used only for the two-frame sprite animation that flips every 15 ticks.
     */
    private var serverTick = 0
    private var message = "READY"
    /**
     * Counts this screen's own ticks and drives the banner blink, the no-coins timeout, the
     * game-over lock and resend spacing, independent of the server.
     */
    private var localTick = 0

    /**
     * Transform from the last render, cached so mouse events can map screen coordinates to logical
     * ones; before the first render it is the identity.
     */
    private var lastOriginX = 0
    private var lastOriginY = 0
    private var lastScale = 1f

    /**
     * Starts NO_COINS_VISIBLE_TICKS in the past so noCoinsExpired is already true at localTick 0
     * and the dialog is hidden on open.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    /**
     * lastSentDirection and desiredDirection track the client's turn request apart from the
     * server's direction until the server confirms it.
     */
    private var lastSentDirection = direction
    private var desiredDirection = direction
    /**
     * Starts DIRECTION_RESEND_TICKS in the past so a direction packet at localTick 0 is not
     * throttled.
     */
    private var lastDirectionSentTick = -DIRECTION_RESEND_TICKS
    /**
     * localTick before which start presses are ignored after a game over; -1 means no lock.
     */
    private var gameOverLockUntilTick = -1
    private var closingFromServer = false

    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    /**
     * Built on first access, so its text lines use the cost known at that moment; its callback
     * sets noCoinsDismissed, which hides it through shouldShowNoCoinsWindow.
     */
    private val noCoinsDialog: ArcadeDialog by lazy {
        ArcadeDialog(
            120,
            80,
            160,
            88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost)
        )
    }

    /**
     * Replaces the local game view with the server's snapshot; a QUIT message instead closes the
     * screen and sets closingFromServer so method_25432 does not send a quit back.
     */
    fun applyState(packet: SnakeStatePacket) {
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        val previousGameOver = gameOver
        coins = packet.coins
        cost = packet.cost
        score = packet.score
        payout = packet.payout
        running = packet.running
        gameOver = packet.gameOver
        direction = packet.direction
        serverPendingDirection = packet.pendingDirection
        // While a game runs and the server still reports a different direction than the one
        // requested, the request is kept so tick keeps resending it; otherwise the request resets
        // to the server's direction.
        if (!running || gameOver || direction == desiredDirection) {
            desiredDirection = direction
            lastSentDirection = direction
        }
        moveProgress = packet.moveProgress
        berryX = packet.berryX
        berryY = packet.berryY
        berryVariant = packet.berryVariant
        snakeX = packet.snakeX
        snakeY = packet.snakeY
        segmentDirections = packet.segmentDirections
        bodyVariants = packet.bodyVariants
        serverTick = packet.tickCounter
        message = packet.message
        // Only the transition into game over arms the lock, so start presses during the next 80
        // local ticks are ignored by attemptStart.
        if (gameOver && !previousGameOver) {
            gameOverLockUntilTick = localTick + GAME_OVER_LOCK_TICKS
        }
        updateBgm()
    }

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    /**
     * Besides counting, tick retries a pending turn only if neither the current nor the queued
     * server direction equals it and at least 3 ticks have passed since the last send.
     */
    override fun method_25393() {
        localTick++
        updateBgm()
        if (running && desiredDirection != direction && desiredDirection != serverPendingDirection && localTick - lastDirectionSentTick >= DIRECTION_RESEND_TICKS) {
            sendDirectionPacket(desiredDirection)
        }
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(guiGraphics)
        // Largest scale that fits the canvas with a 12-pixel margin per side, capped at 2: a
        // 520x344 window gives min(496/240, 320/160) = min(2.07, 2.0) = 2, and an origin of (20,
        // 12).
        val scale = minOf((field_22789 - 24) / LOGICAL_WIDTH.toFloat(), (field_22790 - 24) / LOGICAL_HEIGHT.toFloat()).coerceAtMost(2f)
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()
        lastOriginX = originX
        lastOriginY = originY
        lastScale = scale
        // Everything until the pop is drawn in 240x160 logical coordinates.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        guiGraphics.method_51448().method_22905(scale, scale, 1f)

        guiGraphics.method_25290(BACKGROUND_TEXTURE, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
        guiGraphics.method_25290(MENU_TEXTURE, 8, 8, 0f, 0f, 64, 32, 64, 32)
        drawDigits(guiGraphics, coins.coerceIn(0, 9999), 17, 6, 4)
        drawDigits(guiGraphics, score.coerceIn(0, 99), 22, 22, 2)
        drawBerry(guiGraphics)
        drawSnake(guiGraphics)
        if (!running && !gameOver) {
            drawBanner(guiGraphics, START_TEXTURE, 120, 120)
        }
        if (gameOver) {
            drawBanner(guiGraphics, GAME_OVER_TEXTURE, 120, 80)
        }
        // The mouse is converted while the cached transform matches this frame, so the dialog
        // hit-tests in logical space.
        val logicalMouseX = toLogicalX(mouseX)
        val logicalMouseY = toLogicalY(mouseY)
        // Popped before notifications so they draw in unscaled screen space across the full width.
        guiGraphics.method_51448().method_22909()

        ArcadeNotificationManager.render(guiGraphics, field_22789, partialTick)

        // The dialog reapplies the same transform so it sits on top of the board and the
        // notifications, in logical coordinates.
        if (shouldShowNoCoinsWindow()) {
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            guiGraphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(guiGraphics, logicalMouseX, logicalMouseY, partialTick)
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Default background drawing is suppressed; the backdrop is drawn at the start of method_25394
     * instead.
     */
    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    /**
     * Only left clicks reach the dialog, and a click it handles is consumed; everything else falls
     * through to the default handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val logicalMouseX = toLogicalX(mouseX.toInt())
        val logicalMouseY = toLogicalY(mouseY.toInt())
        if (shouldShowNoCoinsWindow() && noCoinsDialog.mouseClicked(logicalMouseX, logicalMouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "snake"
        // Escape or the configured quit key only sends the quit action; method_25422 returns
        // false, so the screen does not close itself here.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
            sendAction(ACTION_QUIT)
            return true
        }
        when {
            // Direction codes follow the header comment; sendDirection ignores them unless a game
            // is running.
            KeybindsConfig.matches(game, "up", keyCode) -> sendDirection(1)
            KeybindsConfig.matches(game, "down", keyCode) -> sendDirection(0)
            KeybindsConfig.matches(game, "left", keyCode) -> sendDirection(3)
            KeybindsConfig.matches(game, "right", keyCode) -> sendDirection(2)
            KeybindsConfig.matches(game, "start", keyCode) -> attemptStart()
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    /**
     * Runs when the screen is removed; a close the server did not request still reports a quit to
     * it.
     */
    override fun method_25432() {
        stopBgm()
        if (!closingFromServer) {
            sendAction(ACTION_QUIT)
        }
        super.method_25432()
    }

    private fun drawSnake(guiGraphics: class_332) {
        // Drawn tail first so the head at index 0 ends up on top; missing y or direction entries
        // fall back to 0 and to the current direction.
        for (index in snakeX.indices.reversed()) {
            val x = snakeX[index]
            val y = snakeY.getOrNull(index) ?: 0
            val segmentDirection = segmentDirections.getOrNull(index) ?: direction
            // Example: x = 4, direction 2, moveProgress 3 gives 56 + 64 + 6 = 126; the 16x32
            // sprite is then drawn from 8 pixels left of and 16 above that point.
            val centerX = GRID_X + x * CELL + dx(segmentDirection) * moveProgress * 2
            val centerY = GRID_Y + y * CELL + dy(segmentDirection) * moveProgress * 2
            if (index == 0) {
                val frame = headFrame(segmentDirection)
                // The head sheet is 16x256 with eight 32-pixel frames; headFrame picks the frame,
                // so v = frame * 32.
                guiGraphics.method_25290(ONIX_HEAD_TEXTURE, centerX - 8, centerY - 16, 0f, (frame * 32).toFloat(), 16, 32, 16, 256)
            } else {
                // The variant is clamped to the four body textures; each body sheet holds two
                // 32-pixel frames.
                val variant = (bodyVariants.getOrNull(index) ?: 0).coerceIn(0, BODY_TEXTURES.lastIndex)
                val frame = if ((serverTick / 15) % 2 == 0) 0 else 1
                guiGraphics.method_25290(BODY_TEXTURES[variant], centerX - 8, centerY - 16, 0f, (frame * 32).toFloat(), 16, 32, 16, 64)
            }
        }
    }

    private fun drawBerry(guiGraphics: class_332) {
        // Hidden only on the idle screen: drawn while running, after game over, or when the
        // message is START.
        if (!running && !gameOver && message != "START") return
        val centerX = GRID_X + berryX * CELL
        val centerY = GRID_Y + berryY * CELL
        guiGraphics.method_25290(BERRY_TEXTURES[berryVariant.coerceIn(0, BERRY_TEXTURES.lastIndex)], centerX - 8, centerY - 16, 0f, 0f, 16, 32, 16, 32)
    }

    private fun drawDigits(guiGraphics: class_332, value: Int, x: Int, y: Int, count: Int) {
        // Zero-pads to count digits and keeps the last count: 7 with count 2 becomes 07; callers
        // clamp values so nothing is cut off.
        val text = value.toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, c ->
            val digit = c.digitToIntOrNull() ?: 0
            // Digits sit 5 pixels apart; the sheet is a vertical strip of ten 16-pixel cells, so
            // digit 3 reads v = 48.
            guiGraphics.method_25290(DIGITS_TEXTURE, x + index * 5, y, 0f, (digit * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun drawBanner(guiGraphics: class_332, texture: class_2960, centerX: Int, centerY: Int) {
        // Alternates between two 32-pixel frames every 10 local ticks, centered on the given
        // point.
        val frame = (localTick / 10) % 2
        guiGraphics.method_25290(texture, centerX - 32, centerY - 16, 0f, (frame * 32).toFloat(), 64, 32, 64, 64)
    }

    /**
     * The game-over lock is checked first, then coins only when no game runs; while running, a
     * start action is still sent.
     */
    private fun attemptStart() {
        if (gameOver && localTick < gameOverLockUntilTick) return
        if (!running && coins < cost) {
            showNoCoins()
            return
        }
        sendAction(ACTION_START)
    }

    private fun showNoCoins() {
        // If the dialog is already visible, the original timer is kept rather than restarted.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    private fun shouldShowNoCoinsWindow(): Boolean {
        return !noCoinsDismissed && !noCoinsExpired()
    }

    /**
     * Shown at localTick 100, the dialog stays up through tick 179 and expires at 180.
     */
    private fun noCoinsExpired(): Boolean {
        return localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS
    }

    /**
     * Inverse of the render transform: with origin 20 and scale 2, screen x 260 maps to logical
     * 120.
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - lastOriginY) / lastScale).toInt()

    /**
     * Frames come in pairs per direction (down 0-1, up 2-3, right 4-5, left 6-7); odd 15-tick
     * periods add 1, so left at serverTick 20 gives frame 7.
     */
    private fun headFrame(direction: Int): Int {
        val base = when (direction) {
            0 -> 0
            1 -> 2
            2 -> 4
            3 -> 6
            else -> 0
        }
        return base + if ((serverTick / 15) % 2 == 0) 0 else 1
    }

    /**
     * Unit steps for the header's direction codes; y grows downward, so up is -1 in dy.
     */
    private fun dx(direction: Int): Int = when (direction) {
        3 -> -1
        2 -> 1
        else -> 0
    }

    private fun dy(direction: Int): Int = when (direction) {
        1 -> -1
        0 -> 1
        else -> 0
    }

    /**
     * value defaults to 0 and carries the direction code only for ACTION_DIRECTION.
     */
    private fun sendAction(action: Int, value: Int = 0) {
        NetworkManager.sendToServer(SnakeActionPacket(action, value))
    }

    private fun sendDirection(nextDirection: Int) {
        // Pressing the direction already requested sends nothing, and turns pressed before a game
        // starts are dropped.
        if (!running || nextDirection == desiredDirection) return
        desiredDirection = nextDirection
        sendDirectionPacket(nextDirection)
    }

    private fun sendDirectionPacket(nextDirection: Int) {
        // The same direction is not sent twice within 3 ticks, while a different one goes out
        // immediately.
        if (nextDirection == lastSentDirection && localTick - lastDirectionSentTick < DIRECTION_RESEND_TICKS) return
        lastSentDirection = nextDirection
        lastDirectionSentTick = localTick
        sendAction(ACTION_DIRECTION, nextDirection)
    }

    private fun loopInstance(event: class_3414): class_1109 {
        return class_1109(
            event.method_14833(),
            class_3419.field_15253,
            BGM_VOLUME,
            1f,
            class_5819.method_43047(),
            true,
            0,
            class_1113.class_1114.field_5478,
            0.0,
            0.0,
            0.0,
            true
        )
    }

    private fun updateBgm() {
        val soundManager = field_22787?.method_1483() ?: return
        stopBgm()
    }

    /**
     * Stops any playing loop through the client's sound manager and clears the tracking fields;
     * method_25432 also calls it on close.
     */
    private fun stopBgm() {
        bgm?.let { playing -> field_22787?.method_1483()?.method_4870(playing) }
        bgm = null
        bgmTrack = null
    }

    companion object {
        /**
         * Logical canvas size that render scales to the window.
         */
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 160
        /**
         * Pixel position of grid cell (0, 0) on the canvas, with 16-pixel cells.
         */
        private const val GRID_X = 56
        private const val GRID_Y = 16
        private const val CELL = 16
        /**
         * Action codes sent in SnakeActionPacket.
         */
        private const val ACTION_START = 0
        private const val ACTION_DIRECTION = 1
        private const val ACTION_QUIT = 3
        /**
         * Both durations are counted in local ticks.
         */
        private const val GAME_OVER_LOCK_TICKS = 80
        private const val BACKGROUND_MUSIC_ENABLED = false
        private const val BGM_VOLUME = 0.45f
        private const val DIRECTION_RESEND_TICKS = 3
        private const val NO_COINS_VISIBLE_TICKS = 80
        private val BACKGROUND_TEXTURE = texture("background.png")
        private val MENU_TEXTURE = texture("menu.png")
        private val DIGITS_TEXTURE = texture("digits.png")
        private val ONIX_HEAD_TEXTURE = texture("onix_head.png")
        private val START_TEXTURE = texture("start.png")
        private val GAME_OVER_TEXTURE = texture("gameover.png")
        private val BODY_TEXTURES = arrayOf(
            texture("onix_body_0.png"),
            texture("onix_body_1.png"),
            texture("onix_body_2.png"),
            texture("onix_body_3.png")
        )
        private val BERRY_TEXTURES = arrayOf(
            texture("berry_0.png"),
            texture("berry_1.png"),
            texture("berry_2.png")
        )
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.snake.no_coins.1",
            "text.cobblemonminigames.snake.no_coins.2"
        )

        /**
         * Resolves a file under textures/gui/snake in the cobblemonminigames namespace.
         */
        private fun texture(fileName: String): class_2960 {
            return class_2960.method_60655("cobblemonminigames", "textures/gui/snake/$fileName")
        }
    }
}
