/*
 * Client-side screen for the derby minigame, where players pick a racer, place a bet and watch the
 * race. It keeps a local copy of game state that only applyState overwrites from each
 * DerbyStatePacket. Keys and clicks never change that state directly; each one becomes a
 * DerbyActionPacket sent to the server, and the next state packet shows the result. Drawing
 * happens in a 240x160 logical space that method_25394 scales and centres. The origin and scale
 * from the last frame are kept so mouse positions can be mapped back into that space for hit
 * tests. Phase 0 shows the select view, phases 1–2 the bet view, and other phases the race. In
 * phases 2–5 every input except quit is ignored.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyActionPacket
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyStatePacket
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
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_437
import net.minecraft.class_5819
import org.lwjgl.glfw.GLFW

/**
 * All fields below mirror the latest server packet or hold per-frame bookkeeping. Their defaults
 * only matter until the first applyState call.
 */
@Environment(EnvType.CLIENT)
class DerbyScreen : class_437(class_2561.method_43471("text.cobblemonminigames.derby.title")) {
    private var coins = 500
    /**
     * The screen uses 0 for select and 1–2 for the bet view. It draws the countdown in 3, animates
     * the runners in 4 and 5, and shows the result in 5. raceLocked treats 2–5 as locked.
     */
    private var phase = 0
    /**
     * menuPosition and selectedRacer index the six-entry racer lists, so applyState clamps both to
     * 0..5.
     */
    private var menuPosition = 0
    private var selectedRacer = 0
    private var bet = 0
    private var potentialWin = 0
    private var lastWin = 0
    private var countdownTicks = 0
    private var serverTick = 0
    /**
     * The previous value is compared with each new one, so a dialog opens only when the message
     * changes. "QUIT" is handled before this field is touched.
     */
    private var message: String = "SELECT"

    /**
     * After applyState, each per-racer list has exactly six entries because padSix pads or
     * truncates to six.
     */
    private var species: MutableList<Int> = MutableList(6) { 0 }
    private var shiny: MutableList<Boolean> = MutableList(6) { false }
    private var conditions: MutableList<Int> = MutableList(6) { 0 }
    private var payoutIds: MutableList<Int> = MutableList(6) { 1 }
    /**
     * Positions are in hundredths of a logical pixel, so 78400 means x = 784 near the right end of
     * the 800-wide track. Racers move toward smaller x.
     */
    private var racerX: MutableList<Int> = MutableList(6) { 78400 }
    /**
     * Holds the positions from the packet before, which renderedRacerX blends toward racerX. It
     * starts as the same list, so early frames show no motion.
     */
    private var previousRacerX: MutableList<Int> = racerX
    /**
     * While false, the first packet's positions also become the previous ones. This keeps racers
     * from sliding in from the 784 default.
     */
    private var hasRacerPositions = false
    private var names: MutableList<String> = MutableList(6) { "" }
    private var placements: MutableList<Int> = MutableList(6) { 0 }

    /**
     * The origin and scale are stored on every render and read by toLogicalX/toLogicalY. Until the
     * first frame they are 0, 0 and 1.
     */
    private var lastOriginX = 0
    private var lastOriginY = 0
    private var lastScale = 1f
    /**
     * Set only when the server sends "QUIT", so method_25432 does not send ACTION_QUIT back.
     */
    private var closingFromServer = false
    /**
     * Counts calls to method_25393. It drives arrow and cursor blinking and the dialog timeout,
     * independent of the server's tick counter.
     */
    private var localTick = 0
    /**
     * Starting at -80 makes localTick - dialogShownTick equal 80 at tick 0, which is not below
     * DIALOG_VISIBLE_TICKS. No dialog shows before showDialog runs.
     */
    private var dialogShownTick = -DIALOG_VISIBLE_TICKS
    private var dialogDismissed = true
    /**
     * The keys of the current dialog. showDialog rebuilds the dialog only when these differ.
     */
    private var dialogTextKeys: List<String> = emptyList()
    private var activeDialog: ArcadeDialog? = null

    /**
     * stopBgm stops this handle if one is set and clears both fields.
     */
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    /**
     * Each call advances localTick before the music check, so animation and dialog timing follow
     * these calls.
     */
    override fun method_25393() {
        localTick++
        updateBgm()
    }

    /**
     * A "QUIT" message sets closingFromServer, passes null to field_22787's method_1507 and
     * returns without updating any other field. Otherwise every field is replaced from the packet.
     */
    fun applyState(packet: DerbyStatePacket) {
        if (packet.message == "QUIT") {
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        coins = packet.arcadeCoins
        phase = packet.phase
        // Only the two index fields are clamped. Amounts such as bet stay raw, and drawDigits
        // limits what is shown to 0..9999.
        menuPosition = packet.menuPosition.coerceIn(0, 5)
        selectedRacer = packet.selectedRacer.coerceIn(0, 5)
        bet = packet.bet
        potentialWin = packet.potentialWin
        lastWin = packet.lastWin
        countdownTicks = packet.countdownTicks
        serverTick = packet.tickCounter
        // For example, a packet with four species gives [a, b, c, d, 0, 0]. speciesKey then draws
        // the padded entries with the "ponyta" textures.
        species = packet.racerSpecies.padSix(0)
        shiny = packet.racerShiny.padSix(false)
        conditions = packet.racerCondition.padSix(0)
        payoutIds = packet.racerPayoutId.padSix(1)
        // The old racerX must be captured before it is replaced. On the first packet the new list
        // itself becomes previousRacerX, so interpolation starts at rest.
        val nextRacerX = packet.racerXHundredths.padSix(78400)
        previousRacerX = if (hasRacerPositions) racerX else nextRacerX
        racerX = nextRacerX
        hasRacerPositions = true
        names = packet.racerNames.padSix("")
        placements = packet.racerPlacement.padSix(0)
        val previousMessage = message
        message = packet.message
        // Resending the same message does not reopen a dialog the player already dismissed. "NO
        // COINS" also passes body lines from noCoinsDialogLines built with the bet step of 10.
        if (message != previousMessage) {
            when (message) {
                "NO COINS" -> showDialog(NO_COINS_TEXT_KEYS.toList(), noCoinsDialogLines(NO_COINS_TEXT_KEYS, DERBY_BET_STEP))
                "NO BET" -> showDialog(NO_BET_TEXT_KEYS.toList())
            }
        }
        updateBgm()
    }

    /**
     * The logical area must fit inside the window minus 12 px on each side, and the scale is
     * capped at 2. For a 500x340 window, scale = min(476/240 = 1.983, 316/160 = 1.975) = 1.975.
     * That gives originX = (500 - 474) / 2 = 13 and originY = (340 - 316) / 2 = 12.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        val scale = min((field_22789 - 24) / LOGICAL_WIDTH.toFloat(), (field_22790 - 24) / LOGICAL_HEIGHT.toFloat()).coerceAtMost(2f)
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()
        lastOriginX = originX
        lastOriginY = originY
        lastScale = scale
        // Passes the screen bounds of the scaled area, rounded outward with floor and ceil, to
        // method_44379. method_44380 after the pose restore closes the pair.
        graphics.method_44379(
            kotlin.math.floor(originX.toDouble()).toInt(),
            kotlin.math.floor(originY.toDouble()).toInt(),
            kotlin.math.ceil(originX + LOGICAL_WIDTH * scale.toDouble()).toInt(),
            kotlin.math.ceil(originY + LOGICAL_HEIGHT * scale.toDouble()).toInt()
        )
        // method_22903 and method_22909 bracket a translate to the origin and a scale. Every draw
        // helper can then use logical 240x160 coordinates.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)

        // Phases 3, 4, 5 and any other value fall through to drawRace.
        when (phase) {
            0 -> drawSelect(graphics)
            1, 2 -> drawBet(graphics)
            else -> drawRace(graphics, partialTick)
        }

        graphics.method_51448().method_22909()
        graphics.method_44380()
        // Notifications are drawn after the transform is restored, so they use raw screen
        // coordinates and the full width.
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)
        // The dialog is drawn last, on top of everything, with the same transform re-applied and
        // the mouse converted to logical coordinates.
        if (shouldShowDialog()) {
            val logicalMouseX = toLogicalX(mouseX)
            val logicalMouseY = toLogicalY(mouseY)
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            activeDialog?.render(graphics, logicalMouseX, logicalMouseY, partialTick)
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Left empty. The backdrop is drawn by drawArcadeBackdrop at the start of method_25394
     * instead.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    }

    /**
     * Escape or the configured quit key always sends ACTION_QUIT, even while the race is locked.
     * Keys matching no binding go to super.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "derby"
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
            sendAction(ACTION_QUIT)
            return true
        }

        // While locked, every other key is consumed by returning true, so none reach super.
        if (raceLocked()) return true
        when {
            KeybindsConfig.matches(game, "left", keyCode) -> sendAction(ACTION_LEFT)
            KeybindsConfig.matches(game, "right", keyCode) -> sendAction(ACTION_RIGHT)
            KeybindsConfig.matches(game, "up", keyCode) -> sendAction(ACTION_UP)
            KeybindsConfig.matches(game, "down", keyCode) -> sendAction(ACTION_DOWN)
            KeybindsConfig.matches(game, "confirm", keyCode) -> sendAction(ACTION_A)
            KeybindsConfig.matches(game, "back", keyCode) -> sendAction(ACTION_B)
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    /**
     * Only button 0 is handled here. Coordinates are converted to logical space with the last
     * frame's origin and scale before any hit test.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = toLogicalX(mouseX.toInt())
        val y = toLogicalY(mouseY.toInt())
        // The dialog gets the click before the lock check, so it can still be dismissed during
        // phases 2–5.
        if (shouldShowDialog() && activeDialog?.mouseClicked(x, y) == true) {
            return true
        }
        if (raceLocked()) return true
        return when (phase) {
            0 -> {
                when {
                    // Each select arrow has a 24x24 box with its top-left at (24, 80) or (88, 80).
                    // The bet and cancel buttons share one row at y 140..157.
                    inRect(x, y, SELECT_LEFT_X, SELECT_ARROW_Y, ARROW_HIT_SIZE, ARROW_HIT_SIZE) -> sendAction(ACTION_LEFT)
                    inRect(x, y, SELECT_RIGHT_X, SELECT_ARROW_Y, ARROW_HIT_SIZE, ARROW_HIT_SIZE) -> sendAction(ACTION_RIGHT)
                    inRect(x, y, BOTTOM_BET_X, BOTTOM_ACTION_Y, BOTTOM_BET_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_A)
                    inRect(x, y, BOTTOM_CANCEL_X, BOTTOM_ACTION_Y, BOTTOM_CANCEL_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_B)
                    else -> return super.method_25402(mouseX, mouseY, button)
                }
                true
            }
            1 -> {
                when {
                    // The up and down boxes are 8x8 and stacked at x 156..163, one at y 72..79 and
                    // one at y 80..87. They sit over the P10 sprite that drawP10 places at (156,
                    // 72).
                    inRect(x, y, BET_UP_X, BET_UP_Y, BET_ARROW_WIDTH, BET_ARROW_HEIGHT) -> sendAction(ACTION_UP)
                    inRect(x, y, BET_DOWN_X, BET_DOWN_Y, BET_ARROW_WIDTH, BET_ARROW_HEIGHT) -> sendAction(ACTION_DOWN)
                    inRect(x, y, BOTTOM_BET_X, BOTTOM_ACTION_Y, BOTTOM_BET_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_A)
                    inRect(x, y, BOTTOM_CANCEL_X, BOTTOM_ACTION_Y, BOTTOM_CANCEL_WIDTH, BOTTOM_ACTION_HEIGHT) -> sendAction(ACTION_B)
                    else -> return super.method_25402(mouseX, mouseY, button)
                }
                true
            }
            else -> super.method_25402(mouseX, mouseY, button)
        }
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    /**
     * Music stops first. A quit action goes to the server only when the server did not request the
     * close.
     */
    override fun method_25432() {
        stopBgm()
        if (!closingFromServer) {
            sendAction(ACTION_QUIT)
        }
        super.method_25432()
    }

    /**
     * Returns early when field_22787 or its method_1483 is null. In every other case any tracked
     * track is stopped.
     */
    private fun updateBgm() {
        if (field_22787?.method_1483() == null) return
        // Background music is disabled, so any playing track is stopped.
        stopBgm()
    }

    private fun loopInstance(event: class_3414): class_1109 =
        class_1109(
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

    /**
     * Both fields are always cleared, so calling this again, or with nothing playing, does nothing
     * further.
     */
    private fun stopBgm() {
        bgm?.let { sound ->
            field_22787?.method_1483()?.method_4870(sound)
        }
        bgm = null
        bgmTrack = null
    }

    /**
     * Shows the racer at menuPosition. The sprite sits at x 64 with a species-specific centre y,
     * and name, condition and payout are stacked at x 164. Coins are drawn as four digits.
     */
    private fun drawSelect(graphics: class_332) {
        graphics.method_25290(BET_BG, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
        val currentSpecies = species[menuPosition]
        centerBlit(graphics, frontTexture(currentSpecies, shiny[menuPosition]), 64, frontCenterY(currentSpecies), 64, 64)
        centerBlit(graphics, speciesNameTexture(currentSpecies), 164, 60, 64, 32)
        centerBlit(graphics, conditionTexture(conditions[menuPosition]), 164, 93, 64, 32)
        centerBlit(graphics, payoutTexture(payoutIds[menuPosition]), 164, 124, 64, 32)
        centerBlit(graphics, uiTexture(menuPosition), 64, 64, 64, 32)
        drawArrow(graphics, ARROW_LEFT, 32, 88)
        drawArrow(graphics, ARROW_RIGHT, 96, 88)
        centerBlit(graphics, CREDIT_ICON, 28, 126, 32, 8)
        drawDigits(graphics, coins, 50, 136, 4, DIGITS)
        drawNickname(graphics, menuPosition)
    }

    /**
     * Uses selectedRacer rather than menuPosition. The bet digits are 5 px apart and the potential
     * win digits 6 px apart, both from the DIGITS_2 strip.
     */
    private fun drawBet(graphics: class_332) {
        graphics.method_25290(BET_BG_2, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
        val selectedSpecies = species[selectedRacer]
        centerBlit(graphics, frontTexture(selectedSpecies, shiny[selectedRacer]), 64, frontCenterY(selectedSpecies), 64, 64)
        centerBlit(graphics, CREDIT_ICON_RED, 28, 126, 32, 8)
        drawDigits(graphics, coins, 50, 136, 4, DIGITS)
        drawDigits(graphics, bet, 148, 103, 4, DIGITS_2, 5)
        drawDigits(graphics, potentialWin, 186, 125, 4, DIGITS_2, 6)
        drawP10(graphics)
        drawNickname(graphics, selectedRacer, BET_NICKNAME_COLOR)
    }

    /**
     * The camera is computed once per frame and shared by the background, racers and cursor, so
     * all three scroll together.
     */
    private fun drawRace(graphics: class_332, partialTick: Float) {
        val cameraX = raceCameraX(partialTick)
        drawRaceBackground(graphics, cameraX)
        for (racer in 0 until 6) {
            drawRacer(graphics, racer, cameraX, partialTick)
        }
        drawCursor(graphics, cameraX, partialTick)
        if (phase == 3) countdownTexture()?.let { centerBlit(graphics, it, 120, 76, 64, 64) }
        if (phase == 5) {
            drawClefairy(graphics)
            drawResultText(graphics, if (lastWin > 0) DERBY_RESULT_WIN_KEY else DERBY_RESULT_LOSE_KEY)
        }
    }

    private fun drawClefairy(graphics: class_332) {
        // Advances one frame every 20 server ticks through a 4-frame sheet 32 px per frame. For
        // example, serverTick 130 gives 6 % 4 = 2, so v = 64.
        val frame = (serverTick / 20) % 4
        blitFrame(graphics, CLEF, 88, 60, 64, 32, frame * 32, 64, 128)
    }

    private fun drawResultText(graphics: class_332, translationKey: String) {
        val text = class_2561.method_43471(translationKey).method_30937()
        // Centring uses the scaled width. Text 80 px wide becomes 100 px at 1.25, so x = (240 -
        // 100) / 2 = 70.
        val x = (LOGICAL_WIDTH - field_22793.method_30880(text) * RESULT_TEXT_SCALE) / 2f
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(x, RESULT_TEXT_Y.toFloat(), 0f)
        graphics.method_51448().method_22905(RESULT_TEXT_SCALE, RESULT_TEXT_SCALE, 1f)
        // The shadow is drawn first, 1 px down and right in scaled space, so the white text lands
        // on top.
        graphics.method_51430(field_22793, text, 1, 1, RESULT_TEXT_SHADOW_COLOR, false)
        graphics.method_51430(field_22793, text, 0, 0, RESULT_TEXT_COLOR, false)
        graphics.method_51448().method_22909()
    }

    /**
     * The end piece covers x 0..40 and the start piece x 760..800. The fill is tiled 32 px at a
     * time from x 40, so tile edges stay fixed in world space as the camera moves. For cameraX
     * 100, floorDiv(60, 32) = 1 gives a first tile at 72, then 104, 136 and so on while x < 340.
     * floorDiv also rounds down for cameraX below 40. Tiles that start left of 40 are clipped
     * away, and the last tile at 744 is trimmed to 16 px at 760.
     */
    private fun drawRaceBackground(graphics: class_332, cameraX: Int) {
        drawWorldSegment(graphics, RACE_BG_END, 0, RACE_BG_END_WIDTH, cameraX)
        val fillStart = RACE_BG_START_WIDTH
        val fillEnd = RACE_WORLD_WIDTH - RACE_BG_START_WIDTH
        val firstFillX = fillStart + Math.floorDiv(cameraX - fillStart, RACE_BG_FILL_WIDTH) * RACE_BG_FILL_WIDTH
        var fillX = firstFillX
        while (fillX < cameraX + LOGICAL_WIDTH && fillX < fillEnd) {
            drawWorldSegment(graphics, RACE_BG_FILL, fillX, RACE_BG_FILL_WIDTH, cameraX, fillStart, fillEnd)
            fillX += RACE_BG_FILL_WIDTH
        }
        drawWorldSegment(graphics, RACE_BG_START, RACE_WORLD_WIDTH - RACE_BG_START_WIDTH, RACE_BG_START_WIDTH, cameraX)
    }

    private fun drawWorldSegment(
        graphics: class_332,
        texture: class_2960,
        segmentWorldX: Int,
        segmentWidth: Int,
        cameraX: Int,
        clipStart: Int = segmentWorldX,
        clipEnd: Int = segmentWorldX + segmentWidth
    ) {
        // The drawn span is the overlap of the segment, its clip range and the 240-wide camera
        // window. For a segment at 744 with width 32, clipEnd 760 and camera 560, the span is
        // 744..760. That gives 16 px from sourceX 0 drawn at screenX 184.
        val visibleStart = maxOf(segmentWorldX, clipStart, cameraX)
        val visibleEnd = minOf(segmentWorldX + segmentWidth, clipEnd, cameraX + LOGICAL_WIDTH)
        val visibleWidth = visibleEnd - visibleStart
        if (visibleWidth <= 0) return

        val sourceX = visibleStart - segmentWorldX
        val screenX = visibleStart - cameraX
        graphics.method_25290(texture, screenX, 0, sourceX.toFloat(), 0f, visibleWidth, LOGICAL_HEIGHT, segmentWidth, LOGICAL_HEIGHT)
    }

    /**
     * The camera follows the racer with the smallest x, skipping Feebas, and uses 784 when no
     * racer qualifies. Positions 16..784 map onto a camera range of 0..560. A leader at 784 puts
     * the camera at 560, at the right end. A leader at 400 gives (384 / 768) * 560 = 280.
     */
    private fun raceCameraX(partialTick: Float): Int {
        val leaderX = species.indices
            .filter { species[it] != SPECIES_FEEBAS }
            .map { renderedRacerX(it, partialTick) }
            .minOrNull()
            ?.toDouble() ?: 784.0
        val progress = ((leaderX - 16) / 768.0).coerceIn(0.0, 1.0)
        val maxScroll = RACE_WORLD_WIDTH - LOGICAL_WIDTH
        return ((progress * maxScroll).toInt()).coerceIn(0, maxScroll)
    }

    /**
     * Species 5 and up, except Rapidash, use 32x16 frames from a 2-frame 32x32 sheet. The others
     * use 32x32 frames from a 3-frame 32x96 sheet. Feebas changes frame every 20 ticks in every
     * phase, while the rest step every 5 ticks only in phases 4 and 5.
     */
    private fun drawRacer(graphics: class_332, index: Int, cameraX: Int, partialTick: Float) {
        val speciesId = species[index]
        val texture = owTexture(speciesId, shiny[index])
        val centerX = renderedRacerX(index, partialTick) - cameraX
        val centerY = raceCenterY(index, speciesId)
        val running = phase == 4 || phase == 5
        if (speciesId >= SPECIES_RATTATA && speciesId != SPECIES_RAPIDASH) {
            val frame = when {
                speciesId == SPECIES_FEEBAS -> (serverTick / 20) % 2
                running -> (serverTick / 5) % 2
                else -> 0
            }
            blitFrame(graphics, texture, centerX - 16, centerY - 8, 32, 16, frame * 16, 32, 32)
        } else {
            val frame = if (running) (serverTick / 5) % 3 else 0
            blitFrame(graphics, texture, centerX - 16, centerY - 16, 32, 32, frame * 32, 32, 96)
        }
    }

    /**
     * The cursor sits on the selected racer's row at y = 40 + 16 * row and follows that racer's
     * interpolated x. Row 2 gives y 72.
     */
    private fun drawCursor(graphics: class_332, cameraX: Int, partialTick: Float) {
        val row = selectedRacer.coerceIn(0, 5)
        val frame = uiAnimationFrame()
        val centerX = renderedRacerX(row, partialTick) - cameraX
        val centerY = 40 + row * 16
        blitFrame(graphics, SELECTION, centerX - 8, centerY - 8, 16, 16, frame * 16, 16, 32)
    }

    /**
     * Interpolates in hundredths, then converts to pixels. With previous 50000, current 49000 and
     * partialTick 0.3, the value is 49700, which gives x 497. A missing index falls back to 78400,
     * and a missing previous entry falls back to the current value.
     */
    private fun renderedRacerX(index: Int, partialTick: Float): Int {
        val current = racerX.getOrElse(index) { 78400 }
        val previous = previousRacerX.getOrElse(index) { current }
        val amount = partialTick.coerceIn(0f, 1f)
        return ((previous + ((current - previous) * amount)) / 100.0f).roundToInt()
    }

    private fun drawArrow(graphics: class_332, texture: class_2960, centerX: Int, centerY: Int) {
        val frame = uiAnimationFrame()
        blitFrame(graphics, texture, centerX - 8, centerY - 8, 16, 16, frame * 16, 16, 32)
    }

    private fun drawP10(graphics: class_332) {
        val frame = uiAnimationFrame()
        blitFrame(graphics, P10, 156, 72, 32, 16, frame * 16, 32, 32)
    }

    /**
     * The frame toggles roughly every 6–7 client ticks. Ticks 0–6 give 0, ticks 7–13 give 1 (21/20
     * up to 39/20), and ticks 14–19 give 2 % 2 = 0 again.
     */
    private fun uiAnimationFrame(): Int = (localTick * GBA_FRAMES_PER_TICK / UI_ANIMATION_FRAME_TICKS) % 2

    /**
     * Above 90 the screen shows 3, above 60 shows 2 and above 30 shows 1. From 1 to 30 it shows
     * GO, and at 0 or below nothing is drawn.
     */
    private fun countdownTexture(): class_2960? = when {
        countdownTicks > 90 -> COUNTDOWN_3
        countdownTicks > 60 -> COUNTDOWN_2
        countdownTicks > 30 -> COUNTDOWN_1
        countdownTicks > 0 -> COUNTDOWN_GO
        else -> null
    }

    /**
     * The value is clamped to 0..9999, zero-padded, then cut to its last count digits. For
     * example, 37 with count 4 draws "0037". Digit i lands at centerX - 4 + i * xStep.
     */
    private fun drawDigits(
        graphics: class_332,
        value: Int,
        centerX: Int,
        centerY: Int,
        count: Int,
        texture: class_2960,
        xStep: Int = 8
    ) {
        val text = value.coerceIn(0, 9999).toString().padStart(count, '0').takeLast(count)
        text.forEachIndexed { index, c ->
            val digit = c.digitToIntOrNull() ?: 0
            // Each glyph is an 8x16 slice of an 8x160 strip holding ten digits, so digit d starts
            // at v = d * 16.
            graphics.method_25290(texture, centerX - 4 + index * xStep, centerY - 8, 0f, (digit * 16).toFloat(), 8, 16, 8, 160)
        }
    }

    private fun drawLabel(graphics: class_332, text: String, x: Int, y: Int, color: Int = NICKNAME_COLOR) {
        graphics.method_51433(field_22793, text, x, y, color, false)
    }

    /**
     * The index is clamped before the lookup, and every nickname is drawn at (50, 45).
     */
    private fun drawNickname(graphics: class_332, index: Int, color: Int = NICKNAME_COLOR) {
        val name = names[index.coerceIn(0, 5)]
        drawLabel(graphics, name, 50, 45, color)
    }

    /**
     * Draws the whole texture at its own size, with the top-left corner half its size up and left
     * of the centre. Halving uses integer division.
     */
    private fun centerBlit(graphics: class_332, texture: class_2960, centerX: Int, centerY: Int, width: Int, height: Int) {
        graphics.method_25290(texture, centerX - width / 2, centerY - height / 2, 0f, 0f, width, height, width, height)
    }

    /**
     * Frames are stacked vertically, so u is always 0 and v picks the frame.
     */
    private fun blitFrame(
        graphics: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        v: Int,
        textureWidth: Int,
        textureHeight: Int
    ) {
        graphics.method_25290(texture, x, y, 0f, v.toFloat(), width, height, textureWidth, textureHeight)
    }

    private fun frontCenterY(species: Int): Int = when (species) {
        SPECIES_RATTATA -> 100
        SPECIES_RAPIDASH -> 88
        else -> 96
    }

    /**
     * Both sprite heights end up with the same bottom edge per row. A 16-tall sprite centred at 56
     * and a 32-tall one centred at 48 both reach 64 + 16 * index.
     */
    private fun raceCenterY(index: Int, species: Int): Int {
        val base = if (species >= SPECIES_RATTATA && species != SPECIES_RAPIDASH) 56 else 48
        return base + index * 16
    }

    /**
     * Each id is clamped into the range of its asset files. Condition 0..4 maps to files 1..5,
     * payout is limited to 1..7, and the ui index 0..5 maps to files 1..6.
     */
    private fun speciesNameTexture(species: Int): class_2960 = texture("species_name/name-${speciesKey(species)}.png")
    private fun conditionTexture(condition: Int): class_2960 = texture("condition/condition-${condition.coerceIn(0, 4) + 1}.png")
    private fun payoutTexture(payoutId: Int): class_2960 = texture("payout/payout-${payoutId.coerceIn(1, 7)}.png")
    private fun uiTexture(index: Int): class_2960 = texture("pokemon_ui/ui-${index.coerceIn(0, 5) + 1}.png")
    private fun frontTexture(species: Int, shiny: Boolean): class_2960 {
        return texture("pokemon/${speciesKey(species)}_front${if (shiny) "_shiny" else ""}.png")
    }
    private fun owTexture(species: Int, shiny: Boolean): class_2960 {
        return texture("pokemon/${speciesKey(species)}_ow${if (shiny) "_shiny" else ""}.png")
    }

    /**
     * Only ids 5, 6 and 7 have their own names, and every other id uses "ponyta" assets.
     */
    private fun speciesKey(species: Int): String = when (species) {
        SPECIES_RATTATA -> "rattata"
        SPECIES_RAPIDASH -> "rapidash"
        SPECIES_FEEBAS -> "feebas"
        else -> "ponyta"
    }

    /**
     * Reverses the render transform. With origin 40 and scale 2, screen x 100 maps to logical x
     * 30.
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - lastOriginY) / lastScale).toInt()

    /**
     * The left and top edges count as inside, and the right and bottom edges do not.
     */
    private fun inRect(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int): Boolean {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height
    }

    /**
     * While locked, only ACTION_QUIT is sent. Every caller here leaves value at 0.
     */
    private fun sendAction(action: Int, value: Int = 0) {
        if (raceLocked() && action != ACTION_QUIT) return
        NetworkManager.sendToServer(DerbyActionPacket(action, value))
    }

    private fun raceLocked(): Boolean = phase == 2 || phase == 3 || phase == 4 || phase == 5

    /**
     * Takes the first six entries and replaces missing or null ones with fallback.
     */
    private fun <T> List<T>.padSix(fallback: T): MutableList<T> = MutableList(6) { index -> getOrNull(index) ?: fallback }

    /**
     * Rebuilds the dialog only for new keys or when none exists. Every call restarts the timer and
     * clears the dismissed flag, and the dialog's callback sets that flag back.
     */
    private fun showDialog(textKeys: List<String>, bodyComponents: List<class_2561>? = null) {
        if (textKeys != dialogTextKeys || activeDialog == null) {
            dialogTextKeys = textKeys
            activeDialog = ArcadeDialog(
                120,
                80,
                160,
                88,
                null,
                textKeys,
                { dialogDismissed = true },
                bodyComponents
            )
        }
        dialogShownTick = localTick
        dialogDismissed = false
    }

    /**
     * The dialog stays up for 80 client ticks after showDialog unless it is dismissed sooner.
     */
    private fun shouldShowDialog(): Boolean =
        !dialogDismissed && localTick - dialogShownTick < DIALOG_VISIBLE_TICKS && activeDialog != null

    companion object {
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 160

        /**
         * These integers are sent unchanged in DerbyActionPacket, so their values are part of the
         * exchange with the server.
         */
        private const val ACTION_A = 0
        private const val ACTION_B = 1
        private const val ACTION_LEFT = 2
        private const val ACTION_RIGHT = 3
        private const val ACTION_UP = 4
        private const val ACTION_DOWN = 5
        private const val ACTION_QUIT = 6

        /**
         * These ids are compared with the entries in racerSpecies from the state packet.
         */
        private const val SPECIES_RATTATA = 5
        private const val SPECIES_RAPIDASH = 6
        private const val SPECIES_FEEBAS = 7

        private const val BGM_VOLUME = 0.45f
        // Background music is disabled.
        private const val BACKGROUND_MUSIC_ENABLED = false

        private const val DERBY_BET_STEP = 10
        /**
         * All hit boxes are in logical coordinates and match the layout drawn by drawSelect and
         * drawBet.
         */
        private const val SELECT_LEFT_X = 24
        private const val SELECT_RIGHT_X = 88
        private const val SELECT_ARROW_Y = 80
        private const val ARROW_HIT_SIZE = 24
        private const val BOTTOM_ACTION_Y = 140
        private const val BOTTOM_ACTION_HEIGHT = 18
        private const val BOTTOM_BET_X = 118
        private const val BOTTOM_BET_WIDTH = 52
        private const val BOTTOM_CANCEL_X = 174
        private const val BOTTOM_CANCEL_WIDTH = 58
        private const val BET_UP_X = 156
        private const val BET_UP_Y = 72
        private const val BET_DOWN_X = 156
        private const val BET_DOWN_Y = 80
        private const val BET_ARROW_WIDTH = 8
        private const val BET_ARROW_HEIGHT = 8

        private const val DIALOG_VISIBLE_TICKS = 80
        private const val RESULT_TEXT_Y = 96
        private const val RESULT_TEXT_SCALE = 1.25f
        private const val RESULT_TEXT_COLOR = 0xFFFFFFFF.toInt()
        private const val RESULT_TEXT_SHADOW_COLOR = 0xFF000000.toInt()

        private const val GBA_FRAMES_PER_TICK = 3
        private const val UI_ANIMATION_FRAME_TICKS = 20
        private const val NICKNAME_COLOR = 0xFF500878.toInt()
        private const val BET_NICKNAME_COLOR = 0xFF871919.toInt()
        private const val DERBY_RESULT_WIN_KEY = "text.cobblemonminigames.derby.result.win"
        private const val DERBY_RESULT_LOSE_KEY = "text.cobblemonminigames.derby.result.lose"
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.derby.no_coins.1",
            "text.cobblemonminigames.derby.no_coins.2"
        )
        private val NO_BET_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.derby.no_bet.1",
            "text.cobblemonminigames.derby.no_bet.2"
        )

        private val BET_BG = texture("betslip_bg_full.png")
        private val BET_BG_2 = texture("betslip_bg_2_full.png")

        /**
         * The track is 800 wide, made of a 40 px end piece, a 720 px tiled fill and a 40 px start
         * piece. The camera can scroll 800 - 240 = 560.
         */
        private const val RACE_WORLD_WIDTH = 800
        private const val RACE_BG_END_WIDTH = 40
        private const val RACE_BG_FILL_WIDTH = 32
        private const val RACE_BG_START_WIDTH = 40
        private const val MAX_CAMERA_X = RACE_WORLD_WIDTH - LOGICAL_WIDTH
        private val RACE_BG_END = texture("bg_end.png")
        private val RACE_BG_FILL = texture("bg_fill.png")
        private val RACE_BG_START = texture("bg_start.png")
        private val ARROW_LEFT = texture("arrow-1.png")
        private val ARROW_RIGHT = texture("arrow-2.png")
        private val CREDIT_ICON = texture("credit.png")
        private val CREDIT_ICON_RED = texture("creditred.png")
        private val DIGITS = texture("digits.png")
        private val DIGITS_2 = texture("digits_2.png")
        private val P10 = texture("10p.png")
        private val SELECTION = texture("selection.png")
        private val CLEF = texture("clef.png")

        private val COUNTDOWN_3 = texture("countdown/countdown-3.png")
        private val COUNTDOWN_2 = texture("countdown/countdown-2.png")
        private val COUNTDOWN_1 = texture("countdown/countdown-1.png")
        private val COUNTDOWN_GO = texture("countdown/go.png")

        /**
         * Every derby sprite is built with method_60655 from "cobblemonminigames" and a path under
         * textures/gui/derby/.
         */
        private fun texture(fileName: String): class_2960 =
            class_2960.method_60655("cobblemonminigames", "textures/gui/derby/$fileName")
    }
}
