/*
 * Shows a roulette minigame on the client by mirroring state that the server pushes, and sends the
 * player's input back as RouletteActionPacket values. applyState copies each packet field into
 * this screen, then starts the coin payout tally, picks the side for the unstick animation and
 * posts notifications. Each tick advances localTick, which times every blink and animation, and
 * drives the looping ball sound and the payout counter. Rendering fits a 240x160 logical arcade
 * into the window, and it stores the origin and scale it used so mouse clicks can be mapped back
 * into the same logical coordinates. Input that is not a quit is dropped while the ball spins, is
 * being unstuck, or a result is showing.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteActionPacket
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteStatePacket
import com.cobblemon.mod.common.api.gui.blitk
import dev.architectury.networking.NetworkManager
import kotlin.math.min
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1113
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3419
import net.minecraft.class_437
import net.minecraft.class_5819
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW

/**
 * Every field below is overwritten by applyState, except the local animation, dialog and sound
 * fields from localTick onward.
 */
@Environment(EnvType.CLIENT)
class RouletteScreen : class_437(class_2561.method_43471("text.cobblemonminigames.roulette.title")) {
    private var coins = 0
    private var bet = 1
    private var leftBet = 1
    private var rightBet = 3
    private var specialMode = false
    private var serviceDay = false
    private var state = STATE_BET_SELECT
    /**
     * Squares are numbered by adding a row id (5, 10, 15) to a column id (1 to 4), so 6 is the
     * first column of the first row. Ids 1 to 4 alone select a column, and 5, 10 or 15 alone
     * select a row.
     */
    private var selectionId = 6
    /**
     * An entry of 0 means no ball has landed there yet. Other entries are square ids.
     */
    private var hitSquares = List(BALLS_PER_TABLE) { 0 }
    /**
     * Counts balls already thrown. The counter sprites show BALLS_PER_TABLE minus this value.
     */
    private var ballNum = 0
    /**
     * Degrees. Both the wheel art and the slot icons are rotated by this value.
     */
    private var wheelAngle = 0
    private var ballAngle = 0
    /**
     * Distance in logical pixels from the wheel centre to the moving ball.
     */
    private var ballDistance = 68
    private var winningSquare = 0
    private var wonBet = false
    private var multiplier = 0
    private var score = 0
    private var spinTicks = 0
    private var resultTicks = 0
    private var ballStuck = false
    private var useTaillow = false
    private var stuckSlot = 0
    private var unstickTicks = 0
    /**
     * Set once on entry to STATE_UNSTICK from ballAngle. It decides which screen edge Taillow
     * flies in from.
     */
    private var unstickBallLeft = false
    private var message = "SELECT BET"

    /**
     * Counts client ticks since the screen opened. All blink phases and sprite frames are derived
     * from it, so they run on without waiting for packets.
     */
    private var localTick = 0
    /**
     * Origin and scale from the last render. toLogicalX and toLogicalY reuse them to map mouse
     * input, so clicks made before the first render use the defaults 0, 0 and 1.
     */
    private var lastOriginX = 0
    private var lastOriginY = 0
    private var lastScale = 1f
    /**
     * Starting at minus NO_COINS_VISIBLE_TICKS makes noCoinsExpired true at tick 0 (0 minus -80 is
     * 80, which is at least 80), so the dialog starts hidden.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    /**
     * Set when the server asks the screen to close, so method_25432 does not send a second quit.
     */
    private var closingFromServer = false
    private var noCoinsDialog: ArcadeDialog? = null
    private var ballSound: class_1109? = null
    private var bgm: class_1109? = null
    /**
     * Credit value actually drawn. It lags behind coins while a payout is being counted up.
     */
    private var displayCoins = 0
    private var payoutCounting = false
    /**
     * Coins added to displayCoins per tick during a payout.
     */
    private var payoutStep = 1

    /**
     * Stops any background music sound this screen still holds before the screen is
     * (re)initialised.
     */
    override fun method_25426() {
        super.method_25426()
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
    }

    /**
     * Applies a full server snapshot. The old message and state are read first because the payout,
     * unstick and notification steps below react only to transitions, not to repeated identical
     * packets.
     */
    fun applyState(packet: RouletteStatePacket) {
        // A QUIT message closes the screen without copying any fields. Setting closingFromServer
        // first stops method_25432 from echoing a quit action back to the server.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }
        val oldMessage = message
        val oldState = state
        coins = packet.coins; bet = packet.bet; leftBet = packet.leftBet; rightBet = packet.rightBet; specialMode = packet.specialMode
        serviceDay = packet.serviceDay
        state = packet.state; selectionId = packet.selectionId; hitSquares = packet.hitSquares; ballNum = packet.ballNum
        wheelAngle = packet.wheelAngle; ballAngle = packet.ballAngle; ballDistance = packet.ballDistance
        winningSquare = packet.winningSquare; wonBet = packet.wonBet; multiplier = packet.multiplier
        score = packet.score; spinTicks = packet.spinTicks; resultTicks = packet.resultTicks
        ballStuck = packet.ballStuck; useTaillow = packet.useTaillow; stuckSlot = packet.stuckSlot
        unstickTicks = packet.unstickTicks
        message = packet.message

        // Begin the win payout tally the moment a hit lands.
        if (state == STATE_RESULT && oldState != STATE_RESULT && score > 0) {
            // Example: a win of 60 that leaves coins at 160 starts the display at 100 with a step
            // of (60 + 24) / 25 = 3, so the count reaches 160 in 20 ticks. Rounding the step up
            // keeps any payout within PAYOUT_TALLY_TICKS ticks.
            payoutCounting = true
            // Clamped at 0 so a score larger than the coin total cannot start the counter below
            // zero.
            displayCoins = (coins - score).coerceAtLeast(0)
            payoutStep = ((score + PAYOUT_TALLY_TICKS - 1) / PAYOUT_TALLY_TICKS).coerceAtLeast(1)
        } else if (state != STATE_RESULT) {
            // Leaving the result state cancels any running tally and snaps the display to the real
            // total.
            payoutCounting = false
            displayCoins = coins
        } else if (!payoutCounting) {
            // A repeated result packet after the tally has finished only refreshes the shown
            // total.
            displayCoins = coins
        }

        // When a Pokemon bats the ball, fly the right character in from the
        // side the ball was on.
        if (state == STATE_UNSTICK && oldState != STATE_UNSTICK) {
            // floorMod brings any angle into 0 to 359, so -90 becomes 270. Angles from 181 to 359
            // have a negative sine and put the ball left of the wheel centre. 0 and 180 count as
            // right.
            val angle = Math.floorMod(ballAngle, 360)
            unstickBallLeft = angle in 181..359
        }

        val key = notificationKeyFor(message)
        // The message must have changed, so a repeated HIT packet does not stack the same
        // notification again.
        if (key != null && message != oldMessage) {
            ArcadeNotificationManager.addMessage(class_2561.method_43471(key))
        }
    }

    /**
     * Runs once per client tick. The payout counter advances by payoutStep and plays one tick
     * sound per step. It then clamps to coins, because the last step can overshoot: with step 3
     * and 10 coins left, the fourth step would reach 12.
     */
    override fun method_25393() {
        localTick += 1
        updateBallSound()
        if (payoutCounting) {
            displayCoins += payoutStep
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(ModSounds.SLOT_PAYOUT_TICK.get(), 1.0f)
            )
            if (displayCoins >= coins) {
                displayCoins = coins
                payoutCounting = false
            }
        }
    }

    /**
     * Starts the roll loop when the ball is moving and stops it otherwise. A new instance is
     * created whenever the sound manager no longer reports the old one as active, so a loop cut
     * off by the sound engine is restarted on the next tick.
     */
    private fun updateBallSound() {
        val soundManager = field_22787?.method_1483() ?: return
        val spinning = state == STATE_SPIN || state == STATE_UNSTICK
        val sound = ballSound
        if (spinning) {
            if (sound == null || !soundManager.method_4877(sound)) {
                // Looping, non-attenuated roll sound while the ball is moving.
                ballSound = class_1109(
                    ModSounds.ROULETTE_BALL_ROLL.get().method_14833(),
                    class_3419.field_15250,
                    BALL_VOLUME,
                    1f,
                    class_5819.method_43047(),
                    true,
                    0,
                    class_1113.class_1114.field_5478,
                    0.0, 0.0, 0.0,
                    true,
                )
                // The non-null assertion holds because ballSound was assigned on the line above.
                soundManager.method_4873(ballSound!!)
            }
        } else if (sound != null) {
            // Both STATE_RESULT and the selection states fall here, so the loop stops as soon as
            // the ball settles.
            soundManager.method_4870(sound)
            ballSound = null
        }
    }

    /**
     * Returns the largest scale that fits the arcade inside the window minus SCREEN_MARGIN on each
     * side, capped at MAX_SCALE. Example: a 500x350 window gives 476/240 = 1.98 and 326/160 =
     * 2.04, so the scale is 1.98.
     */
    private fun computeScale(): Float {
        val fitWidth = (field_22789 - (SCREEN_MARGIN * 2)) / ARCADE_WIDTH.toFloat()
        val fitHeight = (field_22790 - (SCREEN_MARGIN * 2)) / ARCADE_HEIGHT.toFloat()
        return min(min(fitWidth, fitHeight), MAX_SCALE)
    }

    /**
     * Draws the arcade centred in the window. The scissor rectangle clips the scaled layers to the
     * arcade area, and the layer order puts the table fill first and the table selection panel
     * last, on top of everything.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTicks: Float) {
        drawArcadeBackdrop(guiGraphics)
        val scale = computeScale()
        val originX = ((field_22789 - (ARCADE_WIDTH * scale)) / 2f).toInt()
        val originY = ((field_22790 - (ARCADE_HEIGHT * scale)) / 2f).toInt()
        // Stored for the mouse mapping in toLogicalX and toLogicalY.
        lastOriginX = originX; lastOriginY = originY; lastScale = scale

        guiGraphics.method_44379(originX, originY, (originX + ARCADE_WIDTH * scale).roundToInt(), (originY + ARCADE_HEIGHT * scale).roundToInt())
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        guiGraphics.method_51448().method_22905(scale, scale, 1f)

        drawTable(guiGraphics)
        drawWheel(guiGraphics)
        drawGrid(guiGraphics)
        drawBalls(guiGraphics)
        drawTableSelection(guiGraphics)

        // The pose is popped and the scissor removed before the notifications, so those draw in
        // window coordinates across the full screen width.
        guiGraphics.method_51448().method_22909()
        guiGraphics.method_44380()
        drawDebugPanel(guiGraphics)
        ArcadeNotificationManager.render(guiGraphics, field_22789, partialTicks)
        val dialog = if (shouldShowNoCoinsWindow()) noCoinsDialog else null
        // The dialog gets the same translate and scale as the arcade, so its position and the
        // converted mouse coordinates share one logical space.
        dialog?.let { activeDialog ->
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            guiGraphics.method_51448().method_22905(scale, scale, 1f)
            activeDialog.render(guiGraphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTicks)
            guiGraphics.method_51448().method_22909()
        }
    }

    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTicks: Float) {
        // No vanilla background; render() draws its own backdrop.
    }

    /**
     * Only left clicks are handled here. A visible no-coins dialog gets the click first, and a
     * click it consumes does not reach the table cards beneath it.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(mouseX, mouseY, button)
        val mx = toLogicalX(mouseX.toInt())
        val my = toLogicalY(mouseY.toInt())
        if (shouldShowNoCoinsWindow()) {
            val dialog = noCoinsDialog
            if (dialog != null && dialog.mouseClicked(mx, my)) return true
        }
        if (state == STATE_TABLE_SELECT) {
            val tableIndex = clickedTableIndex(mx, my)
            if (tableIndex != null) {
                // Index 0 is the left card. The coin check runs on the client against that table's
                // wager, so the dialog names the right amount instead of the current bet.
                val targetBet = if (tableIndex == 0) leftBet else rightBet
                if (coins < targetBet) showNoCoins(targetBet) else sendAction(ACTION_SELECT_TABLE, tableIndex)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun drawDebugPanel(guiGraphics: class_332) {
    }

    /**
     * Places the panel to the left of the arcade with an 8 pixel gap, but never closer than 4
     * pixels to the window's left edge.
     */
    private fun debugPanelX(): Int = (lastOriginX - DEBUG_PANEL_WIDTH - 8).coerceAtLeast(4)

    private fun debugPanelY(): Int = lastOriginY.coerceAtLeast(8)

    /**
     * Escape always quits, even if the configured quit key is different. Every matched key returns
     * true even when it is ignored as locked, so locked keys do not fall through to the base
     * screen handler.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val group = "roulette"
        return when {
            keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(group, "quit", keyCode) -> { sendAction(ACTION_QUIT); true }
            KeybindsConfig.matches(group, "confirm", keyCode) -> { attemptPrimaryAction(); true }
            KeybindsConfig.matches(group, "up", keyCode) -> { if (!resultLocked()) sendAction(ACTION_MOVE_UP); true }
            KeybindsConfig.matches(group, "down", keyCode) -> { if (!resultLocked()) sendAction(ACTION_MOVE_DOWN); true }
            KeybindsConfig.matches(group, "left", keyCode) -> { if (!resultLocked()) sendAction(ACTION_MOVE_LEFT); true }
            KeybindsConfig.matches(group, "right", keyCode) -> { if (!resultLocked()) sendAction(ACTION_MOVE_RIGHT); true }
            KeybindsConfig.matches(group, "bet_up", keyCode) -> { if (!resultLocked()) sendAction(ACTION_BET_UP); true }
            KeybindsConfig.matches(group, "bet_down", keyCode) -> { if (!resultLocked()) sendAction(ACTION_BET_DOWN); true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    /**
     * Confirm is blocked while a result or payout is showing. In the two selection states, a bet
     * larger than the coin total opens the dialog locally and no packet is sent.
     */
    private fun attemptPrimaryAction() {
        if (resultLocked()) return
        if ((state == STATE_TABLE_SELECT || state == STATE_BET_SELECT) && coins < bet) showNoCoins() else sendAction(ACTION_CONFIRM)
    }

    /**
     * Does nothing while a dialog is already visible, so repeated presses do not restart its
     * timer. A new dialog auto-hides NO_COINS_VISIBLE_TICKS after localTick is recorded here, or
     * earlier when its callback sets noCoinsDismissed.
     */
    private fun showNoCoins(wager: Int = bet) {
        if (shouldShowNoCoinsWindow()) return
        noCoinsDialog = ArcadeDialog(120, 80, 160, 88, null, emptyList(), { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, wager))
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    /**
     * Returning false keeps the game running behind the screen and leaves Escape to method_25404,
     * which sends a quit action instead of closing locally.
     */
    override fun method_25421(): Boolean = false
    override fun method_25422(): Boolean = false

    /**
     * Runs when the screen is removed. Both held sounds are stopped so neither keeps playing after
     * the screen is gone, and the server is told about the exit only if the close did not start
     * from its own QUIT message.
     */
    override fun method_25432() {
        ballSound?.let { field_22787?.method_1483()?.method_4870(it) }
        ballSound = null
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        if (!closingFromServer) sendAction(ACTION_QUIT)
        super.method_25432()
    }

    private fun drawTable(guiGraphics: class_332) {
        // Fills the whole logical area, so this acts as the background for every later layer.
        guiGraphics.method_25294(0, 0, ARCADE_WIDTH, ARCADE_HEIGHT, if (specialMode) TABLE_BACKGROUND_GREEN else TABLE_BACKGROUND_RED)
    }

    /**
     * Rotates the wheel about a pivot. Translating to the centre and blitting at minus the pivot
     * offset puts texture point (116, 84) on the centre. Glows are drawn between the wheel and the
     * centre cap, so the cap covers their inner ends. The moving ball and the unstick sprite are
     * drawn last, so they sit over the slot icons.
     */
    private fun drawWheel(guiGraphics: class_332) {
        val centerX = wheelCenterX()
        guiGraphics.method_51448().method_22903(); guiGraphics.method_51448().method_46416(centerX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        guiGraphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(wheelAngle.toFloat()))
        guiGraphics.method_25290(WHEEL_TEXTURE, -WHEEL_PIVOT_X, -WHEEL_PIVOT_Y, 0f, 0f, 256, 256, 256, 256)
        guiGraphics.method_51448().method_22909()

        drawWheelHighlights(guiGraphics, centerX)

        guiGraphics.method_51448().method_22903(); guiGraphics.method_51448().method_46416(centerX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        guiGraphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(wheelAngle.toFloat()))
        guiGraphics.method_25290(CENTER_TEXTURE, -32, -32, 0f, 0f, 64, 64, 64, 64)
        guiGraphics.method_51448().method_22909()

        drawWheelSlots(guiGraphics, centerX)
        drawLandedBalls(guiGraphics, centerX)
        if (state == STATE_SPIN || state == STATE_UNSTICK) drawBall(guiGraphics, ballAngle, ballDistance, centerX)
        if (state == STATE_UNSTICK) drawUnstickMon(guiGraphics, centerX)
    }

    /**
     * Places one 16x16 icon per slot on a radius of WHEEL_RADIUS. Slots are 30 degrees apart, and
     * the +15 centres an icon in its segment. Example at wheelAngle 0, slot 0: sin 15 times 40 is
     * about 10 and cos 15 times 40 is about 39, so the icon's top-left is (centerX + 2, 33) after
     * the minus 8 centring.
     */
    private fun drawWheelSlots(guiGraphics: class_332, centerX: Int) {
        val (iconSlots, _) = wheelHighlight()
        // True for ICON_BLINK_TICKS ticks, then false for as many, so highlighted icons alternate
        // on an 22 tick cycle.
        val blanked = (localTick / ICON_BLINK_TICKS) % 2 == 0
        for (slot in SLOT_IDS.indices) {
            val square = SLOT_IDS[slot]
            // A square that already holds a ball shows no icon. drawLandedBalls draws the ball on
            // it instead.
            if (square in hitSquares) continue
            val angle = Math.toRadians((slot * 30 + 15 + wheelAngle).toDouble())
            val x = centerX + (kotlin.math.sin(angle) * WHEEL_RADIUS).roundToInt() - 8
            val y = WHEEL_CENTER_Y - (kotlin.math.cos(angle) * WHEEL_RADIUS).roundToInt() - 8
            val row = rowOf(square)
            val col = colOf(square)
            // Highlighted slots blink between the icon and its tinted silhouette.
            if (slot in iconSlots && blanked) {
                drawIconSilhouette(guiGraphics, col, x, y, row)
            } else {
                drawIcon(guiGraphics, col, x, y, row)
            }
        }
    }

    /**
     * Draws each landed ball 10 pixels inside the icon ring, one degree short of the segment
     * centre, so the ball follows the rotation of its slot. Texture v 48 is frame 3 of the ball
     * sheet, the same still frame displayedBallFrame uses outside the spin.
     */
    private fun drawLandedBalls(guiGraphics: class_332, centerX: Int) {
        for (square in hitSquares) {
            // The value 0 marks an empty entry in hitSquares, as in its initial List(BALLS_PER_TABLE) { 0 }.
            if (square == 0) continue
            val slot = SLOT_IDS.indexOf(square)
            // Square ids with no wheel slot are skipped, not drawn at slot -1.
            if (slot < 0) continue
            val angle = Math.toRadians((slot * 30 + 14 + wheelAngle).toDouble())
            val x = centerX + (kotlin.math.sin(angle) * (WHEEL_RADIUS - 10)).roundToInt()
            val y = WHEEL_CENTER_Y - (kotlin.math.cos(angle) * (WHEEL_RADIUS - 10)).roundToInt()
            guiGraphics.method_25290(BALL_TEXTURE, x - 8, y - 8, 0f, 48f, 16, 16, 16, 128)
        }
    }

    /**
     * slot % 3 picks the colour because SLOT_IDS cycles through the orange, green and purple rows.
     * Each run of three slots shares one quarter-turn rotation. Example: slot 7 is square 14 in
     * the green row, and it is drawn with the green glow rotated 7 / 3 * 90 = 180 degrees plus
     * wheelAngle.
     */
    private fun drawWheelHighlights(guiGraphics: class_332, centerX: Int) {
        val (_, colorSlots) = wheelHighlight()
        if (colorSlots.isNotEmpty()) {
            val alpha = segmentPulse() * SEGMENT_GLOW_MAX_ALPHA
            for (slot in colorSlots) {
                val texture = when (slot % 3) {
                    1 -> SEGMENT_GLOW_GREEN
                    2 -> SEGMENT_GLOW_PURPLE
                    else -> SEGMENT_GLOW_ORANGE
                }
                val rotation = (slot / 3 * 90 + wheelAngle).toFloat()
                blitWheelGlow(guiGraphics, texture, centerX, rotation, 1f, 1f, 1f, alpha)
            }
        }
        // The edge flash shows only on a winning result and is visible on alternate
        // EDGE_BLINK_TICKS windows.
        if (state == STATE_RESULT && wonBet && (localTick / EDGE_BLINK_TICKS) % 2 == 0) {
            blitWheelGlow(guiGraphics, EDGE_GLOW_TEXTURE, centerX, wheelAngle.toFloat(),
                EDGE_FLASH_R, EDGE_FLASH_G, EDGE_FLASH_B, 1f)
        }
    }

    /**
     * Draws a 256x256 glow texture rotated about the same pivot as the wheel art, so it lines up
     * with the segments. A zero alpha skips the draw, and larger values are clamped to 1.
     */
    private fun blitWheelGlow(guiGraphics: class_332, texture: class_2960, centerX: Int, rotationDeg: Float, red: Float, green: Float, blue: Float, alpha: Float) {
        if (alpha <= 0f) return
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(centerX.toFloat(), WHEEL_CENTER_Y.toFloat(), 0f)
        guiGraphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotationDeg))
        blitk(guiGraphics.method_51448(), texture, -WHEEL_PIVOT_X, -WHEEL_PIVOT_Y, 256, 256,
            red = red, green = green, blue = blue, alpha = alpha.coerceIn(0f, 1f))
        guiGraphics.method_51448().method_22909()
    }

    /**
     * The ball position is computed as in drawBall, and the character is placed relative to it.
     * Taillow comes in from the screen edge on the ball's side, hovers 12 pixels above the ball,
     * then rises to y -48. Shroomish drops from y -32, sits 14 pixels above the ball, then leaves
     * to x -48 whatever side the ball is on.
     */
    private fun drawUnstickMon(guiGraphics: class_332, centerX: Int) {
        val angleRad = Math.toRadians(ballAngle.toDouble())
        val bx = centerX + (kotlin.math.sin(angleRad) * ballDistance).roundToInt()
        val by = WHEEL_CENTER_Y - (kotlin.math.cos(angleRad) * ballDistance).roundToInt()
        val t = unstickTicks
        if (useTaillow) {
            val edgeX = if (unstickBallLeft) -24 else ARCADE_WIDTH + 24
            val mx: Int
            val my: Int
            if (t < UNSTICK_FLYIN) {
                // Example: at t = 20, p is 20 / 45 = 0.444, which eases to 0.444 squared times (3
                // minus 0.889), about 0.417, so the bird has covered about 42 percent of its path.
                val p = ease(t / UNSTICK_FLYIN.toFloat())
                mx = lerp(edgeX, bx, p); my = lerp(44, by - 12, p)
            } else if (t < UNSTICK_LEAVE) {
                mx = bx; my = by - 12
            } else {
                val p = ((t - UNSTICK_LEAVE) / (UNSTICK_TOTAL - UNSTICK_LEAVE).toFloat()).coerceIn(0f, 1f)
                mx = bx; my = lerp(by - 12, -48, p)
            }
            // Two 32 pixel frames from a 64 pixel tall sheet, switching every 4 ticks.
            val frame = (localTick / 4) % 2
            guiGraphics.method_25290(TAILLOW_TEXTURE, mx - 16, my - 16, 0f, (frame * 32).toFloat(), 32, 32, 32, 64)
        } else {
            val mx: Int
            val my: Int
            if (t < UNSTICK_FLYIN) {
                val p = ease(t / UNSTICK_FLYIN.toFloat())
                mx = bx; my = lerp(-32, by - 14, p)
            } else if (t < UNSTICK_LEAVE) {
                mx = bx; my = by - 14
            } else {
                val p = ((t - UNSTICK_LEAVE) / (UNSTICK_TOTAL - UNSTICK_LEAVE).toFloat()).coerceIn(0f, 1f)
                mx = lerp(bx, -48, p); my = by - 14
            }
            // Five 32 pixel frames from a 160 pixel tall sheet, switching every 5 ticks.
            val frame = (localTick / 5) % 5
            guiGraphics.method_25290(SHROOMISH_TEXTURE, mx - 16, my - 16, 0f, (frame * 32).toFloat(), 32, 32, 32, 160)
        }
    }

    /** (icons, color-segments) to highlight on the wheel for the current selection. */
    private fun wheelHighlight(): Pair<Set<Int>, Set<Int>> {
        val icons = mutableSetOf<Int>()
        val colors = mutableSetOf<Int>()
        when (selectionId) {
            in 1..4 -> {
                val targets = COLOR_ROWS.map { it + selectionId }.filter { it !in hitSquares }
                targets.forEach { sq -> slotOfSquare(sq)?.let { icons += it } }
                if (targets.size == 1) slotOfSquare(targets[0])?.let { colors += it }
            }
            5, 10, 15 -> {
                val targets = POKE_COLUMNS.map { selectionId + it }.filter { it !in hitSquares }
                targets.forEach { sq -> slotOfSquare(sq)?.let { colors += it } }
            }
            else -> {
                if (selectionId !in hitSquares) {
                    slotOfSquare(selectionId)?.let { icons += it; colors += it }
                }
            }
        }
        return icons to colors
    }

    private fun slotOfSquare(square: Int): Int? = SLOT_IDS.indexOf(square).takeIf { it >= 0 }

    /** 0..1 soft pulse for the segment glow. */
    private fun segmentPulse(): Float {
        val phase = localTick * 0.7
        return ((1.0 - kotlin.math.cos(phase)) / 2.0).toFloat()
    }

    /**
     * Smoothstep on the clamped input, so motion starts and ends slowly. Inputs below 0 or above 1
     * give 0 or 1.
     */
    private fun ease(p: Float): Float { val q = p.coerceIn(0f, 1f); return q * q * (3f - 2f * q) }
    /**
     * Clamping p keeps the result between a and b even if a timer runs past its range.
     */
    private fun lerp(a: Int, b: Int, p: Float): Int = a + ((b - a) * p.coerceIn(0f, 1f)).roundToInt()

    /**
     * Angle 0 is straight up, and angles grow clockwise on screen, because y is subtracted.
     */
    private fun drawBall(guiGraphics: class_332, angleDegrees: Int, distance: Int, centerX: Int) {
        val angle = Math.toRadians(angleDegrees.toDouble())
        val x = centerX + (kotlin.math.sin(angle) * distance).roundToInt()
        val y = WHEEL_CENTER_Y - (kotlin.math.cos(angle) * distance).roundToInt()
        guiGraphics.method_25290(BALL_TEXTURE, x - 8, y - 8, 0f, displayedBallFrame() * 16f, 16, 16, 16, 128)
    }

    /**
     * The whole grid is shifted right by gridOffsetX as the wheel slides over, and it is skipped
     * entirely once the shift reaches GRID_OFFSCREEN_X. The height GRID_CELL * 5 - 16 = 104 spans
     * the header row and the three colour rows down to the bottom edge at y 160.
     */
    private fun drawGrid(guiGraphics: class_332) {
        val offsetX = gridOffsetX()
        if (offsetX >= GRID_OFFSCREEN_X) return
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(offsetX.toFloat(), 0f, 0f)
        guiGraphics.method_25290(GRID_BASE_TEXTURE, GRID_LABEL_X, GRID_HEADER_Y, 0f, 0f, 128, GRID_CELL * 5 - 16, 128, GRID_CELL * 5 - 16)
        drawSelectionTilemap(guiGraphics)

        POKE_COLUMNS.forEachIndexed { index, col ->
            val x = GRID_X + index * GRID_CELL - 4
            drawHeaderIcon(guiGraphics, col, x, GRID_HEADER_Y - 2, selectionId == col)
        }
        COLOR_ROWS.forEachIndexed { index, row ->
            val y = GRID_Y + index * GRID_CELL - 4
            drawColorHeader(guiGraphics, row, ROW_HEADER_X, y)
        }

        COLOR_ROWS.forEachIndexed { rowIndex, row ->
            POKE_COLUMNS.forEachIndexed { colIndex, col ->
                val square = row + col
                val x = GRID_X + colIndex * GRID_CELL
                val y = GRID_Y + rowIndex * GRID_CELL
                val hit = square in hitSquares
                // Only selected squares get the blinking alpha from flashAlpha. All others draw
                // fully opaque.
                drawGridIcon(guiGraphics, rowIndex, colIndex, x + 4, y + 4, if (isInSelection(square, selectionId)) flashAlpha(square) else 1f)
                // Frame 0 of the ball sheet marks a hit square on the grid.
                if (hit) guiGraphics.method_25290(BALL_TEXTURE, x + 4, y + 4, 0f, 0f, 16, 16, 16, 128)
            }
        }

        drawWinningCursor(guiGraphics)
        guiGraphics.method_51448().method_22909()
    }

    /**
     * Shown only while choosing a bet, on even SELECTION_BLINK_TICKS windows: ticks 0 to 5 are
     * visible and ticks 6 to 11 hidden.
     */
    private fun drawSelectionTilemap(guiGraphics: class_332) {
        if (state != STATE_BET_SELECT || (localTick / SELECTION_BLINK_TICKS) % 2 == 1) return
        when (selectionId) {
            in 1..4 -> {
                val x = GRID_X + (selectionId - 1) * GRID_CELL
                guiGraphics.method_25290(SELECTION_COLUMN_TEXTURE, x, GRID_HEADER_Y, 0f, 0f, GRID_CELL, GRID_CELL * 5 - 16, GRID_CELL, GRID_CELL * 5 - 16)
            }
            5, 10, 15 -> {
                val y = GRID_Y + COLOR_ROWS.indexOf(selectionId) * GRID_CELL
                guiGraphics.method_25290(SELECTION_ROW_TEXTURE, GRID_LABEL_X, y, 0f, 0f, 128, GRID_CELL, 128, GRID_CELL)
            }
            in 6..19 -> {
                // A square id outside the grid, such as 10 as a square, has no bounds and draws
                // nothing.
                val bounds = selectionBounds(selectionId) ?: return
                val texture = when (rowOf(selectionId)) {
                    10 -> SELECTION_SQUARE_GREEN_TEXTURE
                    15 -> SELECTION_SQUARE_PURPLE_TEXTURE
                    else -> SELECTION_SQUARE_ORANGE_TEXTURE
                }
                guiGraphics.method_25290(texture, bounds.x, bounds.y, 0f, 0f, GRID_CELL, GRID_CELL, GRID_CELL, GRID_CELL)
            }
        }
    }

    /**
     * The cursor marks the winning square during a result. After a win it blinks every 8 ticks,
     * and after a loss it stays solid.
     */
    private fun drawWinningCursor(guiGraphics: class_332) {
        if (state != STATE_RESULT || winningSquare == 0) return
        if ((localTick / 8) % 2 == 1 && wonBet) return
        val bounds = selectionBounds(winningSquare) ?: return
        guiGraphics.method_25290(CURSOR_TEXTURE, bounds.x, bounds.y, 0f, 0f, 32, 32, 32, 32)
    }

    private fun drawInterfaceSprites(guiGraphics: class_332) {
        guiGraphics.method_25290(CREDIT_TEXTURE, 176, 0, 0f, 0f, 64, 32, 64, 32)
        // Clamped to 4 digits to match drawCreditDigits.
        drawCreditDigits(guiGraphics, displayCoins.coerceIn(0, 9999))
        drawWagerStatus(guiGraphics)

        // Three counter icons each stand for two balls. Frame 0 is a full pair, 1 is a single ball
        // and 2 is empty. Example: ballNum 1 gives 5 remaining, so icons 0 and 1 show frame 0 and
        // icon 2 shows frame 1.
        val displayBalls = (BALLS_PER_TABLE - ballNum).coerceIn(0, BALLS_PER_TABLE)
        for (i in 0 until 3) {
            val frame = when {
                displayBalls >= (i + 1) * 2 -> 0
                displayBalls == i * 2 + 1 -> 1
                else -> 2
            }
            guiGraphics.method_25290(BALL_COUNTER_TEXTURE, 184 + i * 16, 32, 0f, frame * 8f, 16, 8, 16, 40)
        }

        // Only multipliers 3, 4, 6 and 12 have frames. Any other value shows frame 0.
        val multiplierFrame = when (multiplier) {
            3 -> 1
            4 -> 2
            6 -> 3
            12 -> 4
            else -> 0
        }
        val offsetX = gridOffsetX()
        // The multiplier badge uses the same offset as the grid, so it slides out with it.
        if (offsetX < GRID_OFFSCREEN_X) {
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_46416(offsetX.toFloat(), 0f, 0f)
            guiGraphics.method_25290(MULTIPLIER_TEXTURE, 104, 60, 0f, multiplierFrame * 16f, 32, 16, 32, 80)
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Fixed box at the top-left showing the current bet and the label of the table in use, tinted
     * green or pink by specialMode.
     */
    private fun drawWagerStatus(guiGraphics: class_332) {
        val x = 8
        val y = 8
        val w = 72
        val h = 24
        guiGraphics.method_25294(x, y, x + w, y + h, 0xAA1B1B26.toInt())
        guiGraphics.method_25294(x, y + h - 2, x + w, y + h, 0xAA000000.toInt())
        val innerWidth = w - 12
        val wagerText = class_2561.method_43469("text.cobblemonminigames.roulette.wager", bet)
        val tableText = class_2561.method_43471(tableLabelKey())
        drawFittedText(guiGraphics, wagerText, x + 6, y + 4, innerWidth, 0xFFFFFFFF.toInt())
        drawFittedText(guiGraphics, tableText, x + 6, y + 14, innerWidth, if (specialMode) 0xFFB8F28B.toInt() else 0xFFFFA0B8.toInt())
    }

    /**
     * Overlay panel for STATE_TABLE_SELECT, covering x 36 to 204 and y 28 to 132 in logical
     * pixels. Both cards come from tableCardRects, so what is drawn matches what clickedTableIndex
     * tests.
     */
    private fun drawTableSelection(guiGraphics: class_332) {
        if (state != STATE_TABLE_SELECT) return
        val panelX = 36
        val panelY = 28
        val panelW = ARCADE_WIDTH - panelX * 2
        val panelH = 104
        guiGraphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xDD1B1B26.toInt())
        guiGraphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFFFEF6F0.toInt())
        guiGraphics.method_25294(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH, 0xAA000000.toInt())
        drawCenteredText(guiGraphics, class_2561.method_43471("text.cobblemonminigames.roulette.table_select.title"), panelX, panelY + 8, panelW, 0xFFFFFFFF.toInt())
        drawCenteredText(guiGraphics, class_2561.method_43471("text.cobblemonminigames.roulette.table_select.hint"), panelX, panelY + 20, panelW, 0xFFC1E5EA.toInt())
        if (serviceDay) {
            drawCenteredText(guiGraphics, class_2561.method_43471("text.cobblemonminigames.roulette.service_day"), panelX, panelY + 32, panelW, 0xFFF3C220.toInt())
        }

        val (leftCard, rightCard) = tableCardRects()
        // The right card counts as selected whenever bet differs from leftBet, so exactly one card
        // is outlined even when the two wagers are equal.
        drawTableCard(guiGraphics, leftCard, false, selected = bet == leftBet, wager = leftBet)
        drawTableCard(guiGraphics, rightCard, true, selected = bet != leftBet, wager = rightBet)
    }

    /**
     * The outline is four 2 pixel strips drawn just outside the card rectangle.
     */
    private fun drawTableCard(guiGraphics: class_332, card: Rect, rightTable: Boolean, selected: Boolean, wager: Int) {
        val fill = if (rightTable) TABLE_BACKGROUND_GREEN else TABLE_BACKGROUND_RED
        guiGraphics.method_25294(card.x, card.y, card.x + card.w, card.y + card.h, fill)
        guiGraphics.method_25294(card.x, card.y + card.h - 3, card.x + card.w, card.y + card.h, 0x77000000)
        if (selected) {
            guiGraphics.method_25294(card.x - 2, card.y - 2, card.x + card.w + 2, card.y, 0xFFFEF6F0.toInt())
            guiGraphics.method_25294(card.x - 2, card.y + card.h, card.x + card.w + 2, card.y + card.h + 2, 0xFFFEF6F0.toInt())
            guiGraphics.method_25294(card.x - 2, card.y, card.x, card.y + card.h, 0xFFFEF6F0.toInt())
            guiGraphics.method_25294(card.x + card.w, card.y, card.x + card.w + 2, card.y + card.h, 0xFFFEF6F0.toInt())
        }
        val label = class_2561.method_43471(if (rightTable) rightTableLabelKey() else "text.cobblemonminigames.roulette.table.left")
        val wagerText = class_2561.method_43469("text.cobblemonminigames.roulette.table.wager", wager)
        drawCenteredText(guiGraphics, label, card.x, card.y + 8, card.w, 0xFFFFFFFF.toInt())
        drawCenteredText(guiGraphics, wagerText, card.x, card.y + 22, card.w, 0xFFFFFFFF.toInt())
    }

    /**
     * Text that fits is centred at full size. Wider text is scaled down to fit, but not below
     * MIN_TEXT_SCALE, so very long text can still overflow. Example: 90 pixels of text in a 60
     * pixel box is drawn at scale 0.667, centred.
     */
    private fun drawCenteredText(guiGraphics: class_332, text: class_2561, x: Int, y: Int, width: Int, color: Int) {
        val ordered = text.method_30937()
        val textWidth = field_22793.method_30880(ordered)
        if (textWidth <= width) {
            guiGraphics.method_51430(field_22793, ordered, x + (width - textWidth) / 2, y, color, false)
            return
        }

        val textScale = (width.toFloat() / textWidth.toFloat()).coerceAtLeast(MIN_TEXT_SCALE)
        guiGraphics.method_51448().method_22903()
        val drawnWidth = textWidth * textScale
        guiGraphics.method_51448().method_46416((x + (width - drawnWidth) / 2f), y.toFloat(), 0f)
        guiGraphics.method_51448().method_22905(textScale, textScale, 1f)
        guiGraphics.method_51430(field_22793, ordered, 0, 0, color, false)
        guiGraphics.method_51448().method_22909()
    }

    /**
     * Same fit rule as drawCenteredText, but left-aligned at x.
     */
    private fun drawFittedText(guiGraphics: class_332, text: class_2561, x: Int, y: Int, width: Int, color: Int) {
        val ordered = text.method_30937()
        val textWidth = field_22793.method_30880(ordered)
        if (textWidth <= width) {
            guiGraphics.method_51430(field_22793, ordered, x, y, color, false)
            return
        }

        val textScale = (width.toFloat() / textWidth.toFloat()).coerceAtLeast(MIN_TEXT_SCALE)
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        guiGraphics.method_51448().method_22905(textScale, textScale, 1f)
        guiGraphics.method_51430(field_22793, ordered, 0, 0, color, false)
        guiGraphics.method_51448().method_22909()
    }

    private fun drawBalls(guiGraphics: class_332) {
        drawInterfaceSprites(guiGraphics)
    }

    /**
     * Draws four 8 pixel digit slots at x 192 to 216, with leading zeros hidden. The last slot is
     * always drawn, so 0 appears as a single digit. Example: 305 skips slot 0, then draws 3, 0 and
     * 5. A 0 after a non-zero digit still shows because printedNonZero stays set.
     */
    private fun drawCreditDigits(guiGraphics: class_332, value: Int) {
        var number = value
        var divisor = 1000
        var printedNonZero = false
        for (i in 0 until 4) {
            val digit = number / divisor
            if (digit > 0 || printedNonZero || i == 3) {
                guiGraphics.method_25290(NUMBERS_TEXTURE, 192 + i * 8, 16, 0f, digit * 16f, 8, 16, 8, 160)
                printedNonZero = true
            }
            number %= divisor
            divisor /= 10
        }
    }

    /**
     * Column ids 2 to 4 have their own icon. Column 1 and any other value use WYNAUT_TEXTURE.
     */
    private fun iconTexture(col: Int): class_2960 = when (col) {
        2 -> AZURILL_TEXTURE
        3 -> SKITTY_TEXTURE
        4 -> MAKUHITA_TEXTURE
        else -> WYNAUT_TEXTURE
    }

    private fun silhouetteTexture(col: Int): class_2960 = when (col) {
        2 -> AZURILL_SILHOUETTE
        3 -> SKITTY_SILHOUETTE
        4 -> MAKUHITA_SILHOUETTE
        else -> WYNAUT_SILHOUETTE
    }

    /**
     * The row picks frame 0, 2 or 4 from a six-frame, 96 pixel tall sheet.
     */
    private fun drawIcon(guiGraphics: class_332, col: Int, x: Int, y: Int, row: Int) {
        guiGraphics.method_25290(iconTexture(col), x, y, 0f, rowFrame(row) * 16f, 16, 16, 16, 96)
    }

    /** Render the pokemon silhouette tinted with the row's wheel colour. */
    private fun drawIconSilhouette(guiGraphics: class_332, col: Int, x: Int, y: Int, row: Int) {
        val tint = wheelIconTint(row)
        // Splits the 0xRRGGBB tint into 0 to 1 channel multipliers. Example: 0xDEFFFF gives red
        // 222/255, about 0.87, with green and blue at 1.
        val r = ((tint shr 16) and 0xFF) / 255f
        val g = ((tint shr 8) and 0xFF) / 255f
        val b = (tint and 0xFF) / 255f
        blitk(guiGraphics.method_51448(), silhouetteTexture(col), x, y, 16, 16,
            vOffset = rowFrame(row) * 16, textureWidth = 16, textureHeight = 96, red = r, green = g, blue = b)
    }

    /**
     * Cell art is chosen by column index from a four-frame sheet.
     */
    private fun drawGridIcon(guiGraphics: class_332, rowIndex: Int, colIndex: Int, x: Int, y: Int, alpha: Float) {
        blitk(guiGraphics.method_51448(), GRID_ICONS_TEXTURE, x, y, 16, 16,
            vOffset = colIndex * 16, textureWidth = 16, textureHeight = 64, alpha = alpha)
    }

    /**
     * The header sheet holds 11 frames of 32 pixels. Columns use an unselected and a selected
     * frame each, frames 0 to 7, so column 3 selected is frame 5 at v 160. drawColorHeader uses
     * frames 8 to 10 for the rows.
     */
    private fun drawHeaderIcon(guiGraphics: class_332, col: Int, x: Int, y: Int, selected: Boolean) {
        val v = ((col - 1) * 2 + if (selected) 1 else 0) * 32f
        guiGraphics.method_25290(HEADERS_TEXTURE, x, y, 0f, v, 32, 32, 32, 352)
    }

    private fun drawColorHeader(guiGraphics: class_332, row: Int, x: Int, y: Int) {
        val index = COLOR_ROWS.indexOf(row).coerceAtLeast(0)
        guiGraphics.method_25290(HEADERS_TEXTURE, x, y, 0f, (8 + index) * 32f, 32, 32, 32, 352)
    }

    /**
     * Gives a 10 tick on and off blink between full and 0.45 alpha for selected squares, and for
     * the winning square during a result.
     */
    private fun flashAlpha(square: Int): Float {
        val active = isInSelection(square, selectionId) || (state == STATE_RESULT && square == winningSquare)
        if (!active) return 1f
        return if ((localTick / 10) % 2 == 0) 1f else 0.45f
    }

    private fun wheelIconTint(row: Int): Int = when (row) {
        10 -> WHEEL_ICON_FLASH_GREEN
        15 -> WHEEL_ICON_FLASH_PURPLE
        else -> WHEEL_ICON_FLASH_ORANGE
    }

    /**
     * Moves from x 56 to 116 as progress goes from 0 to 1. At 1 the centre lands on WHEEL_PIVOT_X.
     * Example: spinTicks 16 gives progress 0.5, a centre at 86 and a grid offset of 64.
     */
    private fun wheelCenterX(): Int = WHEEL_LEFT_CENTER_X + (WHEEL_CENTER_TRAVEL * wheelFocusProgress()).roundToInt()

    private fun gridOffsetX(): Int = (GRID_OFFSCREEN_X * wheelFocusProgress()).roundToInt()

    /**
     * The spin slides the wheel in over SLIDE_TICKS. A result slides it back out over the same
     * span, so it is at rest once resultTicks reaches 32. Unstick keeps it fully over.
     */
    private fun wheelFocusProgress(): Float = when (state) {
        STATE_SPIN -> (spinTicks / SLIDE_TICKS.toFloat()).coerceIn(0f, 1f)
        STATE_RESULT -> if (resultTicks < SLIDE_TICKS) 1f - (resultTicks / SLIDE_TICKS.toFloat()).coerceIn(0f, 1f) else 0f
        STATE_UNSTICK -> 1f
        else -> 0f
    }

    /**
     * While spinning, frames 0, 1, 2, 1 each last 5 ticks, so the cycle takes 20 ticks. Otherwise
     * frame 3, the still ball.
     */
    private fun displayedBallFrame(): Int = if (state == STATE_SPIN) {
        BALL_ROLL_FRAMES[(localTick / 5) % BALL_ROLL_FRAMES.size]
    } else {
        3
    }

    /**
     * Visible only between showNoCoins and either dismissal or the timeout.
     */
    private fun shouldShowNoCoinsWindow(): Boolean {
        return !noCoinsDismissed && !noCoinsExpired()
    }

    private fun noCoinsExpired(): Boolean {
        return localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS
    }

    /**
     * Inverse of the render transform. Example: in a 500 pixel wide window with scale 1.98 the
     * origin is 12, so mouse x 250 maps to (250 - 12) / 1.98, which truncates to 120.
     */
    private fun toLogicalX(mouseX: Int): Int = ((mouseX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(mouseY: Int): Int = ((mouseY - lastOriginY) / lastScale).toInt()

    /**
     * Every send passes through here. While the ball moves or a result shows, everything except
     * ACTION_QUIT is dropped, so a quit can still reach the server mid-spin.
     */
    private fun sendAction(action: Int, value: Int = 0) {
        if ((state == STATE_SPIN || state == STATE_UNSTICK || state == STATE_RESULT) && action != ACTION_QUIT) return
        NetworkManager.sendToServer(RouletteActionPacket(action, value))
    }

    /**
     * Also true during a payout tally that outlives the result state, so movement and confirm stay
     * blocked until the count finishes.
     */
    private fun resultLocked(): Boolean = state == STATE_RESULT || payoutCounting

    /**
     * The special label needs both a service day and the special table. Otherwise specialMode
     * alone picks right or left.
     */
    private fun tableLabelKey(): String = when {
        serviceDay && specialMode -> "text.cobblemonminigames.roulette.table.special"
        specialMode -> "text.cobblemonminigames.roulette.table.right"
        else -> "text.cobblemonminigames.roulette.table.left"
    }

    private fun rightTableLabelKey(): String = when {
        serviceDay -> "text.cobblemonminigames.roulette.table.special"
        else -> "text.cobblemonminigames.roulette.table.right"
    }

    /**
     * Returns 0 for the left card, 1 for the right card and null for a miss, in logical
     * coordinates.
     */
    private fun clickedTableIndex(mx: Int, my: Int): Int? {
        val (leftCard, rightCard) = tableCardRects()
        return when {
            leftCard.contains(mx, my) -> 0
            rightCard.contains(mx, my) -> 1
            else -> null
        }
    }

    /**
     * The two cards are centred in the 168 pixel panel with a 12 pixel gap: startX is 36 + (168 -
     * 160) / 2 = 40, so the cards span x 40 to 114 and 126 to 200, both at y 76.
     */
    private fun tableCardRects(): Pair<Rect, Rect> {
        val panelX = 36
        val panelY = 28
        val panelW = ARCADE_WIDTH - panelX * 2
        val cardW = 74
        val cardH = 46
        val gap = 12
        val startX = panelX + (panelW - (cardW * 2 + gap)) / 2
        val y = panelY + 48
        return Rect(startX, y, cardW, cardH) to Rect(startX + cardW + gap, y, cardW, cardH)
    }

    /**
     * Only these four server messages produce a notification. Any other message, including the
     * starting SELECT BET, returns null.
     */
    private fun notificationKeyFor(message: String): String? = when (message) {
        "HIT" -> "text.cobblemonminigames.roulette.message.hit"
        "MISS" -> "text.cobblemonminigames.roulette.message.miss"
        "JACKPOT" -> "text.cobblemonminigames.roulette.message.jackpot"
        "BOARD CLEARED" -> "text.cobblemonminigames.roulette.message.board_cleared"
        else -> null
    }

    /**
     * A column id gives a tall rect from the header down through the three rows. A row id gives a
     * 128 pixel wide strip from the label column. A square gives its single cell. Any other id
     * gives null.
     */
    private fun selectionBounds(selection: Int): Rect? = when (selection) {
        in 1..4 -> Rect(GRID_X + (selection - 1) * GRID_CELL, GRID_HEADER_Y, GRID_CELL, GRID_CELL * 5 - 16)
        5, 10, 15 -> Rect(GRID_LABEL_X, GRID_Y + COLOR_ROWS.indexOf(selection) * GRID_CELL, 128, GRID_CELL)
        in 6..19 -> {
            val row = COLOR_ROWS.indexOf(rowOf(selection))
            val col = POKE_COLUMNS.indexOf(colOf(selection))
            if (row < 0 || col < 0) null else Rect(GRID_X + col * GRID_CELL, GRID_Y + row * GRID_CELL, GRID_CELL, GRID_CELL)
        }
        else -> null
    }

    /**
     * The ranges are tested in order, so 5, 10 and 15 are rows here, and any value above 4 that is
     * not a row is compared as a square.
     */
    private fun isInSelection(square: Int, selection: Int): Boolean = when (selection) {
        in 1..4 -> colOf(square) == selection
        5, 10, 15 -> rowOf(square) == selection
        else -> square == selection
    }

    /**
     * Example: 13 maps to row 10. Row and column ids, and values outside the grid, are returned
     * unchanged.
     */
    private fun rowOf(selection: Int): Int = when (selection) {
        in 6..9 -> 5
        in 11..14 -> 10
        in 16..19 -> 15
        else -> selection
    }

    /**
     * Example: 13 maps to column 3. Column ids 2 to 4 map to themselves, and everything else,
     * including squares 6, 11 and 16 and the row ids, falls to column 1.
     */
    private fun colOf(selection: Int): Int = when (selection) {
        7, 12, 17 -> 2
        8, 13, 18 -> 3
        9, 14, 19 -> 4
        in 2..4 -> selection
        else -> 1
    }

    /**
     * Orange, green and purple rows use frames 0, 2 and 4, and any other value uses 0.
     */
    private fun rowFrame(row: Int): Int = when (row) {
        5 -> 0
        10 -> 2
        15 -> 4
        else -> 0
    }

    private fun rowColor(row: Int): Int = when (row) {
        10 -> 0xFF58B870.toInt()
        15 -> 0xFFA068C8.toInt()
        else -> 0xFFE89040.toInt()
    }

    private fun rowName(row: Int): String = when (row) {
        10 -> "G"
        15 -> "P"
        else -> "O"
    }

    /**
     * For a positive mod the result lies in 0 until mod even for negative input. Example: -30 with
     * 360 gives 330.
     */
    private fun floorMod(value: Int, mod: Int): Int = ((value % mod) + mod) % mod

    companion object {
        /**
         * Logical arcade size. Every layout value below is in these units before scaling.
         */
        private const val ARCADE_WIDTH = 240
        private const val ARCADE_HEIGHT = 160
        private const val SCREEN_MARGIN = 12
        private const val MAX_SCALE = 2f

        /**
         * Values compared against the state field carried by RouletteStatePacket.
         */
        private const val STATE_TABLE_SELECT = -1
        private const val STATE_BET_SELECT = 0
        private const val STATE_SPIN = 1
        private const val STATE_RESULT = 2
        private const val STATE_UNSTICK = 3

        /**
         * Values sent as the action field of RouletteActionPacket.
         */
        private const val ACTION_CONFIRM = 0
        private const val ACTION_QUIT = 1
        private const val ACTION_MOVE_UP = 2
        private const val ACTION_MOVE_DOWN = 3
        private const val ACTION_MOVE_LEFT = 4
        private const val ACTION_MOVE_RIGHT = 5
        private const val ACTION_BET_UP = 6
        private const val ACTION_BET_DOWN = 7
        private const val ACTION_SELECT_TABLE = 8
        private const val ROULETTE_DEBUG_FILL = 10
        private const val ROULETTE_DEBUG_STUCK = 11
        private const val ROULETTE_DEBUG_CLEAR = 12

        private const val DEBUG_ENABLED = false
        private const val DEBUG_PANEL_WIDTH = 60
        private const val DEBUG_PANEL_HEIGHT = 90
        private const val DEBUG_PANEL_BACKGROUND = 0xCC000000.toInt()
        private const val DEBUG_BUTTON_BACKGROUND = 0xFF263852.toInt()
        private const val DEBUG_BUTTON_BORDER = 0xFF78A7D8.toInt()
        private data class DebugButton(val x: Int, val y: Int, val w: Int, val h: Int, val label: String, val action: Int)
        private val DEBUG_BUTTONS = listOf(
            DebugButton(0, 24, 56, 16, "Fill", ROULETTE_DEBUG_FILL),
            DebugButton(0, 44, 56, 16, "Stuck", ROULETTE_DEBUG_STUCK),
            DebugButton(0, 64, 56, 16, "Clear", ROULETTE_DEBUG_CLEAR)
        )

        private const val WHEEL_RADIUS = 40
        private const val WHEEL_LEFT_CENTER_X = 56
        private const val WHEEL_CENTER_Y = 80
        private const val WHEEL_CENTER_TRAVEL = 60
        /**
         * Equals the wheel centre when it is fully slid over, 56 + 60 = 116, and is the point in
         * the 256 pixel wheel textures that the rotation turns around.
         */
        private const val WHEEL_PIVOT_X = WHEEL_LEFT_CENTER_X + WHEEL_CENTER_TRAVEL
        private const val WHEEL_PIVOT_Y = 84
        private const val GRID_LABEL_X = 112
        private const val ROW_HEADER_X = GRID_LABEL_X - 2
        private const val GRID_HEADER_Y = 56
        private const val GRID_X = 136
        private const val GRID_Y = 80
        private const val GRID_CELL = 24
        /**
         * Ticks the wheel and grid take to slide one way, as used by wheelFocusProgress.
         */
        private const val SLIDE_TICKS = 32
        /**
         * Grid shift in logical pixels at which drawGrid stops drawing.
         */
        private const val GRID_OFFSCREEN_X = 128
        private const val SELECTION_BLINK_TICKS = 6
        private const val MIN_TEXT_SCALE = 0.5f
        private const val NO_COINS_VISIBLE_TICKS = 80
        /**
         * Also the length of hitSquares and the full count behind the ball counter.
         */
        private const val BALLS_PER_TABLE = 6

        private const val ICON_BLINK_TICKS = 11
        private const val EDGE_BLINK_TICKS = 5
        private const val SEGMENT_GLOW_MAX_ALPHA = 0.55f
        private const val EDGE_FLASH_R = 0xB5 / 255f   // B5F7EF
        private const val EDGE_FLASH_G = 0xF7 / 255f
        private const val EDGE_FLASH_B = 0xEF / 255f

        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.roulette.no_coins.1",
            "text.cobblemonminigames.roulette.no_coins.2"
        )
        private const val TABLE_BACKGROUND_RED = 0xFFC62152.toInt()
        private const val TABLE_BACKGROUND_GREEN = 0xFF529C31.toInt()
        private const val BACKGROUND_MUSIC_ENABLED = false

        // Roulette coin tick speed: spread the win payout over this many ticks.
        private const val PAYOUT_TALLY_TICKS = 25

        // Unstick animation timing (total 110t): fly in 0-45, settle 45-92,
        // bat away 92-110.
        private const val UNSTICK_FLYIN = 45
        private const val UNSTICK_LEAVE = 92
        private const val UNSTICK_TOTAL = 110

        private const val BALL_VOLUME = 0.42f
        private const val BGM_VOLUME = 0.5f

        private val WHEEL_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/wheel_bg.png")
        private val GRID_BASE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/grid_base.png")
        private val SELECTION_COLUMN_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/selection_column.png")
        private val SELECTION_ROW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/selection_row.png")
        private val SELECTION_SQUARE_ORANGE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/selection_square_orange.png")
        private val SELECTION_SQUARE_GREEN_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/selection_square_green.png")
        private val SELECTION_SQUARE_PURPLE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/selection_square_purple.png")
        private val CENTER_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/center.png")
        private val BALL_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/ball.png")
        private val BALL_COUNTER_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/ball_counter.png")
        private val CREDIT_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/credit.png")
        private val NUMBERS_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/numbers.png")
        private val MULTIPLIER_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/multiplier.png")
        private val CURSOR_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/cursor.png")
        private val HEADERS_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/headers.png")
        private val GRID_ICONS_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/grid_icons.png")
        private val WYNAUT_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/wynaut.png")
        private val AZURILL_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/azurill.png")
        private val SKITTY_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/skitty.png")
        private val MAKUHITA_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/makuhita.png")
        private val TAILLOW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/tailow.png")
        private val SHROOMISH_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/shroomish.png")

        private val SEGMENT_GLOW_ORANGE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/glow_orange.png")
        private val SEGMENT_GLOW_GREEN = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/glow_green.png")
        private val SEGMENT_GLOW_PURPLE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/glow_purple.png")
        private val EDGE_GLOW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/edge_glow.png")

        private val WYNAUT_SILHOUETTE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/wynaut_silhouette.png")
        private val AZURILL_SILHOUETTE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/azurill_silhouette.png")
        private val SKITTY_SILHOUETTE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/skitty_silhouette.png")
        private val MAKUHITA_SILHOUETTE = class_2960.method_60655("cobblemonminigames", "textures/gui/roulette/makuhita_silhouette.png")

        private val COLOR_ROWS = intArrayOf(5, 10, 15)
        private val POKE_COLUMNS = intArrayOf(1, 2, 3, 4)
        /**
         * Wheel order clockwise from the top, one square per 30 degree slot. Rows repeat orange,
         * green, purple, so slot % 3 gives the colour, and each column appears once per row.
         */
        private val SLOT_IDS = intArrayOf(6, 12, 18, 9, 11, 17, 8, 14, 16, 7, 13, 19)
        /**
         * Order of ball sheet frames while rolling. Frame 1 repeats, so the roll runs back and
         * forth.
         */
        private val BALL_ROLL_FRAMES = intArrayOf(0, 1, 2, 1)
        /** Wheel icon tint colours (0xRRGGBB). */
        private const val WHEEL_ICON_FLASH_ORANGE = 0xFFFFA4
        private const val WHEEL_ICON_FLASH_GREEN = 0xDEFFFF
        private const val WHEEL_ICON_FLASH_PURPLE = 0xFFDEFF
    }

    /**
     * Integer rectangle in logical coordinates. contains includes the left and top edges but
     * excludes the right and bottom, so a card at x 40 with width 74 covers x 40 to 113.
     */
    private data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
        fun contains(px: Int, py: Int): Boolean = px >= x && px < x + w && py >= y && py < y + h
    }
}
