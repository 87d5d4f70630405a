/*
 * Client screen for a side-scrolling arcade game whose simulation runs on the server. applyState
 * copies every field of each incoming FlappyBirdStatePacket into local fields, and method_25394
 * draws only from those fields. The client holds no game rules beyond its animation counters.
 * Input travels the other way, as START, FLAP or QUIT codes sent through sendAction. The draw pass
 * scales a 240x160 logical canvas to the window and stores the origin and scale, which the input
 * handlers reuse to map clicks back onto that canvas.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdActionPacket
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdStatePacket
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
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW
import kotlin.math.min

@Environment(EnvType.CLIENT)
class FlappyBirdScreen : class_437(class_2561.method_43471("text.cobblemonminigames.flappybird.title")) {
    /**
     * Mirrors of the server's values, overwritten wholesale by applyState. The defaults only
     * matter before the first packet arrives.
     */
    private var coins = 0
    private var cost = 1
    private var score = 0
    private var payout = 0
    private var hiScore = 0
    /**
     * One of the STATE_* codes. It selects the actors and overlay that are drawn, and decides
     * whether the flap key flaps or tries to start a run.
     */
    private var state = 0
    private var posY = 80
    private var speedY = 0
    private var scrollFg = 0
    private var scrollBg = 0
    private var obstacle1 = 0
    private var obstacle2 = 1
    private var timer = 5
    private var timerDelay = 10
    /**
     * Server tick count, used only to pick animation frames so sprite animation follows the
     * server's clock.
     */
    private var serverTick = 0
    private var trailY = 72
    private var damageY = 74
    private var damageRotation = 0
    private var message = "READY"
    /**
     * Incremented once per method_25393 call. It drives the overlay blink and the no-coins
     * timeout, so these keep running even when no packets arrive.
     */
    private var localTick = 0
    /**
     * Origin and scale from the latest draw, reused to convert window coordinates into logical
     * ones. Before the first draw they map one to one.
     */
    private var lastOriginX = 0
    private var lastOriginY = 0
    private var lastScale = 1.0f
    /**
     * Starts a full timeout in the past: 0 - (-80) = 80 already counts as expired, so the dialog
     * stays hidden until showNoCoins runs.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = false
    private var closingFromServer = false
    /**
     * The lazy block runs on first access, which happens the first time the dialog is shown. Its
     * text lines are therefore built once, from cost at that moment. onClose marks the dialog
     * dismissed.
     */
    private val noCoinsDialog: ArcadeDialog by lazy {
        ArcadeDialog(
            arcadeX = 120,
            arcadeY = 80,
            arcadeWidth = 160,
            arcadeHeight = 88,
            header = null,
            optionRows = emptyList(),
            onClose = { noCoinsDismissed = true },
            textLines = noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost)
        )
    }
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    fun applyState(packet: FlappyBirdStatePacket) {
        // A QUIT message stops here and leaves the other fields at their old values.
        // closingFromServer is set before method_1507(null), so method_25432 skips sending
        // ACTION_QUIT back.
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        coins = packet.coins
        cost = packet.cost
        score = packet.score
        payout = packet.payout
        hiScore = packet.hiScore
        state = packet.state
        posY = packet.posY
        speedY = packet.speedY
        scrollFg = packet.scrollFg
        scrollBg = packet.scrollBg
        obstacle1 = packet.obstacle1
        obstacle2 = packet.obstacle2
        timer = packet.timer
        timerDelay = packet.timerDelay
        serverTick = packet.tickCounter
        trailY = packet.trailY
        damageY = packet.damageY
        damageRotation = packet.damageRotation
        message = packet.message

        updateBgm()
    }

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    /**
     * localTick advances here rather than in applyState, so local timers run independently of
     * packets.
     */
    override fun method_25393() {
        localTick++
        updateBgm()
    }

    /**
     * The world is drawn clipped to the playfield, then the screen overlay images, HUD, actors,
     * overlay text and credit badge, all inside one scaled push. Notifications are drawn after the
     * pop, in raw window coordinates. The no-coins dialog comes last, in its own scaled push, so
     * it sits above everything.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)

        // Fits 240x160 inside the window less a 12-pixel margin on each side, capped at 2x. A
        // 600x400 window gives min(576/240, 376/160) = 2.35, capped to 2, with origin
        // ((600-480)/2, (400-320)/2) = (60, 40).
        val scale = min((field_22789 - 24) / LOGICAL_WIDTH.toFloat(), (field_22790 - 24) / LOGICAL_HEIGHT.toFloat()).coerceAtMost(2f)
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()
        lastOriginX = originX
        lastOriginY = originY
        lastScale = scale

        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)

        withGameClip(graphics, originX, originY, scale) {
            drawScrolled(graphics, BACKGROUND_TEXTURE, scrollBg)
            drawScrolled(graphics, FOREGROUND_BASE_TEXTURE, scrollFg)
            drawObstacle(graphics, obstacle1, 96)
            drawObstacle(graphics, obstacle2, 224)
        }

        graphics.method_25290(ARCADE_SCREEN_TEXTURE, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, 256, 160)
        graphics.method_25290(TOP_LEFT_TEXTURE, 0, 0, 0f, 0f, 64, 32, 64, 32)
        graphics.method_25290(BOTTOM_LEFT_TEXTURE, 0, 128, 0f, 0f, 64, 32, 64, 32)

        drawHud(graphics)
        drawActors(graphics)
        drawOverlay(graphics)
        val font = field_22793
        drawCornerCreditBadge(graphics, font, coins)
        val logicalMouseX = toLogicalX(mouseX)
        val logicalMouseY = toLogicalY(mouseY)
        graphics.method_51448().method_22909()
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)

        if (shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(graphics, logicalMouseX, logicalMouseY, partialTick)
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Overridden with an empty body, so the super implementation draws nothing here.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    }

    /**
     * Only button 0 is handled. A visible no-coins dialog gets the click first. In STATE_GAME any
     * left click flaps, wherever it lands. In other states clicks fall through to super, so only
     * the flap key can start a run.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val logicalMouseX = toLogicalX(mouseX.toInt())
        val logicalMouseY = toLogicalY(mouseY.toInt())

        if (shouldShowNoCoinsWindow() && noCoinsDialog.mouseClicked(logicalMouseX, logicalMouseY)) {
            return true
        }

        if (state == STATE_GAME) {
            sendAction(ACTION_FLAP)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "flappybird"
        // Escape always quits, on top of any configured quit key. This check precedes flap, so a
        // key bound to both quits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
            sendAction(ACTION_QUIT)
            return true
        }
        // Outside STATE_GAME the flap key acts as start. The key is consumed even when
        // attemptStart refuses, for example during the countdown.
        if (KeybindsConfig.matches(game, "flap", keyCode)) {
            if (state == STATE_GAME) {
                sendAction(ACTION_FLAP)
            } else {
                attemptStart()
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    /**
     * Sends QUIT unless the close came from the server through applyState, so the server learns of
     * closes started on the client.
     */
    override fun method_25432() {
        stopBgm()
        if (!closingFromServer) {
            sendAction(ACTION_QUIT)
        }
        super.method_25432()
    }

    /**
     * Returns early if field_22787 or its method_1483 result is null. Because
     * BACKGROUND_MUSIC_ENABLED is a false constant, every other call ends in stopBgm.
     */
    private fun updateBgm() {
        field_22787?.method_1483() ?: return
        // Background music is switched off, so only stop whatever may still be playing
        if (!BACKGROUND_MUSIC_ENABLED) {
            stopBgm()
            return
        }
    }

    private fun loopInstance(event: class_3414): class_1109 {
        return class_1109(
            event.method_14833(),
            class_3419.field_15253,
            BGM_VOLUME,
            1.0f,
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

    private fun stopBgm() {
        // Copies bgm to a local so the null check and the stop call see the same value. Both
        // fields are cleared even when there is no sound system.
        val sound = bgm
        if (sound != null) {
            field_22787?.method_1483()?.method_4870(sound)
        }
        bgm = null
        bgmTrack = null
    }

    /**
     * Draws the 256-wide texture twice, side by side, shifted left by scroll. Scroll 100 places
     * the copies at -100 and 156. Any scroll from 0 to 272 covers the 240-wide canvas.
     */
    private fun drawScrolled(graphics: class_332, texture: class_2960, scroll: Int) {
        val x = -scroll
        graphics.method_25290(texture, x, 0, 0f, 0f, 256, 160, 256, 160)
        graphics.method_25290(texture, x + 256, 0, 0f, 0f, 256, 160, 256, 160)
    }

    /**
     * Converts the logical playfield 7,7..233,153 into window pixels, using the same origin and
     * scale as the matrix transform. With scale 2 and origin (60,40) this gives (74,54) to
     * (526,346). The clip is removed after draw returns.
     */
    private fun withGameClip(graphics: class_332, originX: Int, originY: Int, scale: Float, draw: () -> Unit) {
        val x1 = originX + (GAME_CLIP_X * scale).toInt()
        val y1 = originY + (GAME_CLIP_Y * scale).toInt()
        val x2 = originX + ((GAME_CLIP_X + GAME_CLIP_W) * scale).toInt()
        val y2 = originY + ((GAME_CLIP_Y + GAME_CLIP_H) * scale).toInt()
        graphics.method_44379(x1, y1, x2, y2)
        draw()
        graphics.method_44380()
    }

    private fun drawObstacle(graphics: class_332, obstacle: Int, worldX: Int) {
        // Ids 1..5 select a texture; 0 and any other value draw nothing.
        if (obstacle !in 1..5) return
        val texture = OBSTACLE_TEXTURES[obstacle - 1]
        // Wraps over a 256-pixel cycle. worldX 96 with scrollFg 120 gives floorMod(-24, 256) =
        // 232. Because that is past 208, a second copy is drawn at -24, and its right 8 pixels
        // show at the left edge.
        val x = floorMod(worldX - scrollFg, 256)
        graphics.method_25290(texture, x, 0, 0f, 0f, 32, LOGICAL_HEIGHT, 32, LOGICAL_HEIGHT)
        if (x > 208) {
            graphics.method_25290(texture, x - 256, 0, 0f, 0f, 32, LOGICAL_HEIGHT, 32, LOGICAL_HEIGHT)
        }
    }

    private fun drawHud(graphics: class_332) {
        graphics.method_25290(FLAP_TEXTURE, 188, 16, 0f, 0f, 32, 8, 32, 8)
        graphics.method_25290(SCORE_TEXTURE, 48, 122, 0f, 0f, 64, 32, 64, 32)
        graphics.method_25290(SCORE2_TEXTURE, 128, 122, 0f, 0f, 64, 32, 64, 32)
        // Clamped to the four digits the counters have room for.
        drawDigits(graphics, score.coerceIn(0, 9999), 68, 136, 4)
        drawDigits(graphics, hiScore.coerceIn(0, 9999), 148, 136, 4)
    }

    /**
     * Hit and damage phases replace the normal sprites with drawDamage, and the two end phases
     * draw no actor. The trail appears only in STATE_GAME and is drawn first, so it sits behind
     * the sprite.
     */
    private fun drawActors(graphics: class_332) {
        if (state == STATE_HIT || state == STATE_DAMAGE) {
            drawDamage(graphics)
            return
        }

        if (state == STATE_GAMEOVER || state == STATE_NEW_HISCORE) {
            return
        }

        if (state == STATE_GAME) {
            val trailFrame = (serverTick / 5) % 8
            graphics.method_25290(TRAIL_TEXTURE, 8, trailY - 16, 0f, (trailFrame * 32).toFloat(), 32, 32, 32, 256)
        }

        val butterfreeFrame = if (state == STATE_TITLE) {
            0
        } else {
            // Cycles 1,2,1,0, changing every 10 server ticks. serverTick 25 gives (25/10)%4 = 2,
            // so frame 1 is drawn from row 64 of the 192-high sheet.
            intArrayOf(1, 2, 1, 0)[(serverTick / 10) % 4]
        }
        graphics.method_25290(BUTTERFREE_TEXTURE, 3, posY - 38, 0f, (butterfreeFrame * 64).toFloat(), 64, 64, 64, 192)
    }

    private fun drawDamage(graphics: class_332) {
        // Two frames in a 128-high sheet: STATE_DAMAGE flips every 20 ticks, STATE_HIT every 2.
        // Translating to (35, damageY) and drawing at -32,-32 makes the rotation pivot on the
        // sprite's centre.
        val frame = if (state == STATE_DAMAGE) (serverTick / 20) % 2 else (serverTick / 2) % 2
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(35f, damageY.toFloat(), 0f)
        if (state == STATE_DAMAGE) {
            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(damageRotation.toFloat()))
        }
        graphics.method_25290(DAMAGE_TEXTURE, -32, -32, 0f, (frame * 64).toFloat(), 64, 64, 64, 128)
        graphics.method_51448().method_22909()
    }

    private fun drawOverlay(graphics: class_332) {
        // Countdown timer values 4..1 map to three, two, one and start. Other timer values, and
        // the GAME, HIT and DAMAGE phases, draw no overlay. The image blinks between two rows
        // every 10 local ticks.
        val overlayTexture = when {
            state == STATE_TITLE -> START_TEXTURE
            state == STATE_COUNTDOWN && timer == 4 -> THREE_TEXTURE
            state == STATE_COUNTDOWN && timer == 3 -> TWO_TEXTURE
            state == STATE_COUNTDOWN && timer == 2 -> ONE_TEXTURE
            state == STATE_COUNTDOWN && timer == 1 -> START_TEXTURE
            state == STATE_GAMEOVER -> GAME_OVER_TEXTURE
            state == STATE_NEW_HISCORE -> HI_SCORE_TEXTURE
            else -> return
        }
        val frame = (localTick / 10) % 2
        graphics.method_25290(overlayTexture, 88, 64, 0f, (frame * 32).toFloat(), 64, 32, 64, 64)
    }

    private fun drawDigits(graphics: class_332, value: Int, x: Int, y: Int, count: Int) {
        // Pads to count digits, then keeps the last count: 42 becomes 0042 and 123456 becomes
        // 3456. Glyphs are 8 wide but spaced 6 apart, one 16-pixel row per digit.
        val text = value.toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, c ->
            val digit = c.digitToIntOrNull() ?: 0
            graphics.method_25290(DIGITS_TEXTURE, x + index * 6, y, 0f, (digit * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun canStartRun(): Boolean {
        // && binds tighter than ||, so the title phase always allows a start, while both end
        // phases also need timerDelay at or below zero.
        return state == STATE_TITLE || state == STATE_GAMEOVER && timerDelay <= 0 || state == STATE_NEW_HISCORE && timerDelay <= 0
    }

    private fun attemptStart() {
        if (!canStartRun()) return
        // Coins are compared with cost from the last packet, and only when a start is allowed.
        // Pressing with no coins during the countdown therefore shows nothing.
        if (canStartRun() && coins < cost) {
            showNoCoins()
            return
        }

        sendAction(ACTION_START)
    }

    private fun showNoCoins() {
        // An already visible dialog keeps its original timer, so repeated presses do not extend
        // it. Otherwise the 80-tick window restarts and any earlier dismissal is cleared.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    private fun shouldShowNoCoinsWindow(): Boolean {
        return !noCoinsDismissed && !noCoinsExpired()
    }

    private fun noCoinsExpired(): Boolean {
        return localTick - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS
    }

    /**
     * Inverse of the draw transform, truncated toward zero: with origin (60,40) and scale 2,
     * window point (200,100) maps to logical (70,30).
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - lastOriginY) / lastScale).toInt()

    /**
     * The screen changes none of its own state here; it waits for the next state packet.
     */
    private fun sendAction(action: Int) {
        NetworkManager.sendToServer(FlappyBirdActionPacket(action))
    }

    private fun floorMod(value: Int, mod: Int): Int {
        // Unlike %, this gives 0..mod-1 for negative values: ((-24 % 256) + 256) % 256 = 232.
        return ((value % mod) + mod) % mod
    }

    companion object {
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 160
        /**
         * ACTION_* codes are what FlappyBirdActionPacket carries, and STATE_* codes are compared
         * with the state field from FlappyBirdStatePacket.
         */
        private const val ACTION_START = 0
        private const val ACTION_FLAP = 1
        private const val ACTION_QUIT = 2
        private const val STATE_TITLE = 0
        private const val STATE_COUNTDOWN = 1
        private const val STATE_GAME = 2
        private const val STATE_HIT = 3
        private const val STATE_DAMAGE = 4
        private const val STATE_GAMEOVER = 5
        private const val STATE_NEW_HISCORE = 6
        private const val GAME_CLIP_X = 7
        private const val GAME_CLIP_Y = 7
        private const val GAME_CLIP_W = 226
        private const val GAME_CLIP_H = 146
        /**
         * Counted in local ticks.
         */
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val BGM_VOLUME = 0.45f
        private const val BACKGROUND_MUSIC_ENABLED = false

        private fun texture(fileName: String): class_2960 {
            return class_2960.method_60655("cobblemonminigames", "textures/gui/flappybird/$fileName")
        }

        private val BACKGROUND_TEXTURE = texture("background.png")
        private val FOREGROUND_BASE_TEXTURE = texture("foreground_base.png")
        private val ARCADE_SCREEN_TEXTURE = texture("arcade_screen.png")
        private val TOP_LEFT_TEXTURE = texture("topleft.png")
        private val BOTTOM_LEFT_TEXTURE = texture("bottomleft.png")
        private val BUTTERFREE_TEXTURE = texture("butterfree.png")
        private val TRAIL_TEXTURE = texture("trail.png")
        private val DAMAGE_TEXTURE = texture("damage.png")
        private val START_TEXTURE = texture("start.png")
        private val GAME_OVER_TEXTURE = texture("gameover.png")
        private val HI_SCORE_TEXTURE = texture("hiscore.png")
        private val ONE_TEXTURE = texture("one.png")
        private val TWO_TEXTURE = texture("two.png")
        private val THREE_TEXTURE = texture("three.png")
        private val FLAP_TEXTURE = texture("flap.png")
        private val SCORE_TEXTURE = texture("score.png")
        private val SCORE2_TEXTURE = texture("score2.png")
        private val DIGITS_TEXTURE = texture("digits.png")
        /**
         * Indexed by obstacle id minus 1, so the order here decides which image each id shows.
         */
        private val OBSTACLE_TEXTURES = arrayOf(
            texture("obstacle_1.png"),
            texture("obstacle_2.png"),
            texture("obstacle_3.png"),
            texture("obstacle_4.png"),
            texture("obstacle_5.png")
        )
        /**
         * Passed, together with cost, to noCoinsDialogLines when the dialog is built.
         */
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.flappybird.no_coins.1",
            "text.cobblemonminigames.flappybird.no_coins.2"
        )
    }
}
