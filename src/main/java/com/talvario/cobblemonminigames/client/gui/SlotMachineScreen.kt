/*
 * Client-side view of a three-reel slot machine that mirrors game state from server state packets
 * (applyState) and sends player input back as action packets (sendAction). Between packets it
 * animates everything from a local tick counter. Each reel's tape offset comes from scene time
 * while spinning, then from a short local slide when A is pressed, then from an authoritative
 * settle when the server's stop arrives, and finally from a decaying bounce. The win sound, payout
 * count-up, line flashing and the result lock all wait until every reel is motionless. All drawing
 * happens in a 240x160 logical space that is scaled and centred in the window, and the same origin
 * and scale turn mouse positions and clip rectangles into that space.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.arcade.slotmachine.EmeraldSlotSymbol
import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineActionPacket
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineStatePacket
import com.cobblemon.mod.common.api.gui.blitk

import dev.architectury.networking.NetworkManager

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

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

@Environment(EnvType.CLIENT)
class SlotMachineScreen : class_437(class_2561.method_43471("text.cobblemonminigames.slot.title")) {
    /**
     * Coins, cost, bet and score are overwritten by every state packet; the starting 50 is shown
     * only until the first packet arrives.
     */
    private var coins: Int = 50
    private var coinToPlay: Int = 1
    private var bet: Int = 0
    private var score: Int = 0
    private var spinning: Boolean = false
    private var infoOpen: Boolean = false
    /**
     * Bit n set means reel n has been stopped in the current spin; applyState compares the old and
     * new masks to find a reel that has just stopped.
     */
    private var stoppedMask: Int = 0
    /**
     * Bits read by drawLineHighlights: 1 top, 2 middle, 4 bottom, 8 the NW-SE diagonal and 0x10
     * the NE-SW diagonal.
     */
    private var lineMask: Int = 0
    private var pikaPowerBolts: Int = 0
    private var reelTimeActive: Boolean = false
    /**
     * A draw of 0 selects the explosion and failure timeline of the reel-time scene, and any
     * positive draw selects the success timeline; the value is also part of the scene key.
     */
    private var reelTimeDraw: Int = 0
    private var reelTimeSpinsLeft: Int = 0
    /**
     * The server's elapsed scene time, which refreshScene uses to back-date sceneStartTick so a
     * reel-time scene picks up part way through instead of restarting.
     */
    private var reelTimeSceneTicks: Int = 0
    /**
     * Pixels the tape moves per tick while spinning. It also sets how long settles and local stop
     * slides take, and applyState keeps it within 2..8.
     */
    private var reelSpeedPixels: Int = REEL_NORMAL_SPEED_PIXELS
    /**
     * Compared against "QUIT", "LOSE" and "REPLAY" to choose between closing, the lose display,
     * the light show and the idle scene.
     */
    private var message: String = "INSERT BET"

    /**
     * Advanced only by the tick override, so every animation time here is a difference between
     * this counter and a recorded start or end tick.
     */
    private var tickCounter: Int = 0
    /**
     * Reset by refreshScene whenever the scene key changes; spinning reel motion, the STOP
     * letters, line flashing, lights and the reel-time timeline all measure from it.
     */
    private var sceneStartTick: Int = 0
    /**
     * Starts empty, and no sceneKey result is empty, so the first refreshScene always records a
     * scene start.
     */
    private var lastSceneKey: String = ""
    private var reels: IntArray = intArrayOf(0, 0, 0)
    /**
     * Indexes into REEL_STRIPS for each reel; restTapeOffset turns them into pixel offsets on the
     * 504-pixel tape.
     */
    private var reelPositions: IntArray = intArrayOf(0, 0, 0)
    /**
     * Per-reel counts from the server; reelStopShock uses them to size the stop bounce, and
     * authoritativeSettlingDistance allows its snap only for values in 0..MAX_EXTRA_TURNS.
     */
    private var reelExtraTurns: IntArray = intArrayOf(0, 0, 0)

    /**
     * Recorded at the start of every render so that clipping and mouse mapping in helpers use the
     * same transform as the frame being drawn.
     */
    private var lastOriginX: Int = 0
    private var lastOriginY: Int = 0
    private var lastScale: Float = 1f
    /**
     * One-shot flags for the current scene; refreshScene clears all four when the scene key
     * changes.
     */
    private var autoReelTimeCompleteSent: Boolean = false
    private var reelTimeExplosionPlayed: Boolean = false
    private var reelTimeReactionSoundPlayed: Boolean = false
    private var reelTimeMusicStopped: Boolean = false
    /**
     * Starting one full visibility window in the past makes noCoinsExpired true at tick 0 (0 -
     * (-80) = 80), so the dialog starts hidden.
     */
    private var noCoinsShownTick: Int = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed: Boolean = false
    /**
     * Set when the server sends QUIT, so the close handler does not send a quit action back for a
     * close the server started.
     */
    private var closingFromServer: Boolean = false
    // After a result (win or lose), bet/max-bet/A stay blocked until the reels have fully
    // settled and the result has been shown, so a premature press can't start a new spin.
    private var winFeedbackPending: Boolean = false
    /**
     * Armed when a spin ends on a win or a loss and turned into a timed lock once the reels
     * settle; a value of -1 for the until-tick means no timed lock.
     */
    private var resultLockArmed: Boolean = false
    private var resultLockUntilTick: Int = -1
    // Display-only count-up of the balance/score after a payout, so the pay isn't instant.
    private var displayCoins: Int = 50
    private var displayScore: Int = 0
    /**
     * payoutPending holds a win until the reels land, payoutCounting is true while the tally runs,
     * and payoutStep is how much moves from score to coins on each tick.
     */
    private var payoutPending: Boolean = false
    private var payoutCounting: Boolean = false
    private var payoutStep: Int = 1
    /**
     * The current music instance and the id of its track; both are set to null whenever the music
     * is stopped so updateBgm knows it must start a new one.
     */
    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null

    /**
     * An authoritative settle per reel: the reel moves forward from the start offset by the
     * distance, linearly between the start and end ticks. An end tick of -1 means no settle is
     * running.
     */
    private val settlingStartOffsets = IntArray(3)
    private val settlingDistances = IntArray(3)
    private val settlingStartTicks = IntArray(3) { -1 }
    private val settlingEndTicks = IntArray(3) { -1 }
    // Reel "shock" after stopping: a brief +/- bounce at the moment the symbol locks in.
    private val reelShakeStartTicks = IntArray(3) { -1 }
    /**
     * Set by reelStopShock when a stop arrives and halved over time by reelShockOffset.
     */
    private val reelShakeMagnitudes = IntArray(3)
    // Instant-input feedback: pressing A starts a fast local slide to the next symbol boundary.
    // The authoritative settle takes over when the state packet lands.
    private val pendingStopStartOffsets = IntArray(3)
    private val pendingStopTargetOffsets = IntArray(3)
    /**
     * An end tick of -1 means no local stop slide; any other value keeps the slide active until
     * applyState clears it.
     */
    private val pendingStopStartTicks = IntArray(3) { -1 }
    private val pendingStopEndTicks = IntArray(3) { -1 }

    /**
     * Built on first use. Its callback sets noCoinsDismissed, which hides the dialog until
     * showNoCoins opens it again.
     */
    private val noCoinsDialog: ArcadeDialog by lazy {
        ArcadeDialog(
            120, 80, 160, 88, null,
            emptyList(), { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, 1),
        )
    }

    override fun method_25426() {
        super.method_25426()
        // Starts or clears the music as soon as the screen is set up, before any state packet has
        // arrived.
        updateBgm()
    }

    /**
     * Builds a sound instance for the event's id at BGM_VOLUME and pitch 1, with a fresh random
     * source; updateBgm is its only caller.
     */
    private fun loopInstance(event: class_3414): class_1109 =
        class_1109(
            event.method_14833(), class_3419.field_15253, BGM_VOLUME, 1f,
            class_5819.method_43047(), true, 0,
            class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true,
        )

    /**
     * Music plays only while reel time is active and stopReelTimeMusic has not run; in both other
     * cases the current instance is stopped and the fields cleared. Because this runs every tick
     * as well as on each state packet, a track that should be playing but has been dropped is
     * started again within one tick.
     */
    private fun updateBgm() {
        val soundManager = field_22787?.method_1483() ?: return
        if (!reelTimeActive) {
            bgm?.let { soundManager.method_4870(it) }
            bgm = null
            bgmTrack = null
            return
        }
        if (reelTimeActive && reelTimeMusicStopped) {
            bgm?.let { soundManager.method_4870(it) }
            bgm = null
            bgmTrack = null
            return
        }

        // With both music switches off, the method returns here without starting anything and
        // leaves any instance already playing as it is.
        val desired = if (GAME_CORNER_MUSIC_ENABLED || REEL_TIME_MUSIC_ENABLED) {
            if (reelTimeActive) ModSounds.SLOT_REEL_TIME.get() else ModSounds.SLOT_GAME_CORNER.get()
        } else {
            return
        }
        val current = bgm
        // The running instance is kept only if it is the wanted track and the sound manager still
        // reports it through method_4877; otherwise it is stopped and replaced.
        if (bgmTrack == desired.method_14833() && current != null && soundManager.method_4877(current)) return
        current?.let { soundManager.method_4870(it) }
        val instance = loopInstance(desired)
        bgm = instance
        bgmTrack = desired.method_14833()
        soundManager.method_4873(instance)
    }

    /**
     * The flag is set before the sound manager is looked up, so updateBgm stays silent for the
     * rest of the scene even if nothing could be stopped now; refreshScene clears the flag for the
     * next scene.
     */
    private fun stopReelTimeMusic() {
        if (reelTimeMusicStopped) return
        reelTimeMusicStopped = true
        val soundManager = field_22787?.method_1483() ?: return
        bgm?.let { soundManager.method_4870(it) }
        bgm = null
        bgmTrack = null
    }

    /**
     * Applies one authoritative state packet. It copies the fields, starts a settle for each reel
     * that has just stopped, arms the win feedback, payout and result lock when a spin ends, then
     * updates the scene, the reel-time audio flags and the music.
     */
    fun applyState(packet: SlotMachineStatePacket) {
        if (packet.message == "QUIT") {
            // The flag must be set before the screen is closed so that the close handler sees it
            // and does not send a quit action back.
            closingFromServer = true
            field_22787?.method_1507(null)
            return
        }

        val previousSpinning = spinning
        val previousStoppedMask = stoppedMask
        // Taken before any field is overwritten, because reelTapeOffset reads spinning,
        // stoppedMask, reelPositions and the motion arrays. Computed afterwards, it would give the
        // new rest position instead of where the reel was visibly scrolling.
        val previousTapeOffsets = IntArray(3) { reelTapeOffset(it, includeMotion = true) }

        coins = packet.coins
        coinToPlay = packet.cost
        bet = packet.bet
        score = packet.score
        spinning = packet.spinning
        infoOpen = packet.infoOpen
        stoppedMask = packet.stoppedMask
        lineMask = packet.lineMask
        pikaPowerBolts = packet.pikaPowerBolts
        reelTimeActive = packet.reelTimeActive
        reelTimeDraw = packet.reelTimeDraw
        reelTimeSpinsLeft = packet.reelTimeSpinsLeft
        reelTimeSceneTicks = packet.reelTimeSceneTicks
        reelSpeedPixels = packet.reelSpeedPixels.coerceIn(REEL_QUARTER_SPEED_PIXELS, REEL_NORMAL_SPEED_PIXELS)
        message = packet.message
        // Short arrays from the packet are padded: a missing symbol becomes the CHERRY ordinal,
        // and a missing position or turn count becomes 0.
        reels = IntArray(3) { packet.reels.getOrNull(it) ?: EmeraldSlotSymbol.CHERRY.ordinal }
        reelPositions = IntArray(3) { packet.reelPositions.getOrNull(it) ?: 0 }
        reelExtraTurns = IntArray(3) { packet.reelExtraTurns.getOrNull(it) ?: 0 }
        // While a payout is counting up, the panel values are advanced locally every tick
        // (so they're paced, not jumped). Leave them alone here; refresh only when idle. A score
        // with no payout pending has already been counted up, so it shows as 0.
        if (!payoutCounting) {
            displayCoins = coins
            displayScore = if (payoutPending) score else 0
        }

        for (reel in 0 until 3) {
            // The reel's bit was clear before this packet and is set now.
            val newlyStopped = previousStoppedMask and (1 shl reel) == 0 && stoppedMask and (1 shl reel) != 0
            if (previousSpinning && newlyStopped) {
                // Clear any local instant-press slide; the authoritative settle below takes over,
                // continuing from wherever the reel was actually scrolling.
                pendingStopEndTicks[reel] = -1
                val targetOffset = restTapeOffset(reelPositions[reel])
                val previousOffset = previousTapeOffsets[reel]
                // targetOffset is where the server's final position rests on the tape. The
                // distance is measured forward from the visible offset, or is 0 when
                // authoritativeSettlingDistance allows a snap.
                val distance = authoritativeSettlingDistance(previousOffset, targetOffset, reelExtraTurns[reel])
                reelShakeMagnitudes[reel] = reelStopShock(reelExtraTurns[reel])
                // The bounce waits: clearExpiredSettling starts it when the slide ends, and the
                // branch below starts it at once when there is no slide.
                reelShakeStartTicks[reel] = -1
                if (distance > 0) {
                    settlingStartOffsets[reel] = previousOffset
                    settlingDistances[reel] = distance
                    settlingStartTicks[reel] = tickCounter
                    // For example, a distance of 30 pixels at speed 8 gives (30 + 7) / 8 = 4
                    // ticks.
                    settlingEndTicks[reel] = tickCounter + settlingDurationTicks(distance)
                } else {
                    settlingEndTicks[reel] = -1
                    // No slide needed — still start the shake so every stop lands with the locked-in jerk.
                    reelShakeStartTicks[reel] = tickCounter
                }
            } else if (!spinning && score == 0 && message != "LOSE") {
                settlingEndTicks[reel] = -1
                pendingStopEndTicks[reel] = -1
                reelShakeStartTicks[reel] = -1
            }
        }

        if (spinning) {
            // A new spin clears any feedback or lock left over from the previous result.
            winFeedbackPending = false
            resultLockArmed = false
            resultLockUntilTick = -1
        } else if (previousSpinning) {
            // A spin has just ended. A result with lines waits for the win sound, and a win or a
            // loss arms the result lock that the tick turns into a timed lock.
            if (lineMask != 0) winFeedbackPending = true
            if (score > 0 || message == "LOSE") resultLockArmed = true
            if (score > 0) {
                // Hold the win until the reels finish landing, then count the pay up (set up in the client tick).
                payoutPending = true
                // The panel first shows the balance before the win next to the win amount. For
                // example, with coins 130 and score 15 it shows 115 and 15, and the tick then
                // moves 1 per tick for 15 ticks until it shows 130 and 0.
                displayCoins = (coins - score).coerceAtLeast(0)
                displayScore = score
            }
        }

        // The order matters. refreshScene clears the reel-time audio flags on a new scene,
        // restoreReelTimeAudioTimeline then marks the beats the server says have already passed,
        // and updateBgm finally sees a stopped-music flag and stays silent.
        refreshScene()
        restoreReelTimeAudioTimeline()
        updateBgm()
    }

    /**
     * Joining a reel-time scene late marks the beats already passed as played, so their sounds do
     * not fire on the next tick. Past the explosion with draw 0, all three flags are set; past the
     * reaction with a positive draw, only the reaction and music flags are set.
     */
    private fun restoreReelTimeAudioTimeline() {
        if (!reelTimeActive) return
        if (reelTimeDraw == 0 && reelTimeSceneTicks >= REEL_TIME_EXPLOSION_TICK) {
            reelTimeExplosionPlayed = true
            reelTimeReactionSoundPlayed = true
            reelTimeMusicStopped = true
        } else if (reelTimeDraw > 0 && reelTimeSceneTicks >= REEL_TIME_REACTION_TICK) {
            reelTimeReactionSoundPlayed = true
            reelTimeMusicStopped = true
        }
    }

    private fun refreshScene() {
        val nextSceneKey = sceneKey()
        if (nextSceneKey != lastSceneKey) {
            lastSceneKey = nextSceneKey
            // In reel time the start tick is moved back by the server's elapsed scene time. For
            // example, at tick 500 with reelTimeSceneTicks 120, the start becomes 380, so local
            // scene time continues from 120.
            sceneStartTick = if (reelTimeActive) tickCounter - reelTimeSceneTicks.coerceAtLeast(0) else tickCounter
            autoReelTimeCompleteSent = false
            reelTimeExplosionPlayed = false
            reelTimeReactionSoundPlayed = false
            reelTimeMusicStopped = false
        }
    }

    // Runs every client tick: play the win sound once after the reels land, count up payouts,
    // unlock the result after a short grace period, and drive the reel-time sounds and completion.
    override fun method_25393() {
        tickCounter++
        clearExpiredSettling()
        updateBgm()
        if (winFeedbackPending && reelsSettled()) {
            winFeedbackPending = false
            // A score of 90 or more plays the jackpot sound; the digital display switches its
            // graphic at the same threshold.
            val winSound = if (score >= 90) ModSounds.SLOT_JACKPOT.get() else ModSounds.SLOT_WIN.get()
            field_22787?.method_1483()?.method_4873(class_1109.method_4758(winSound, 1f))
        }
        if (payoutPending && reelsSettled()) {
            payoutPending = false
            payoutCounting = true
            // Step size chosen so the payout is tallied over roughly PAYOUT_TALLY_TICKS.
            payoutStep = (((displayScore + PAYOUT_TALLY_TICKS - 1) / PAYOUT_TALLY_TICKS)).coerceAtLeast(1)
        }
        if (payoutCounting) {
            displayScore -= payoutStep
            displayCoins += payoutStep
            // Tally sound on every step.
            field_22787?.method_1483()?.method_4873(class_1109.method_4758(ModSounds.SLOT_PAYOUT_TICK.get(), 1f))
            // The last step can overshoot. A score of 101 gives step 5, which reaches -4 after 21
            // ticks, so the values are clamped and the coins are set back to the authoritative
            // balance.
            if (displayScore <= 0) {
                displayScore = 0
                displayCoins = coins
                payoutCounting = false
                resultLockUntilTick = tickCounter + PAYOUT_HOLD_TICKS // re-lock briefly so a queued state can't insta re-spin
            }
        }
        // Only a loss starts its timed lock here. A win stays locked through payoutCounting and
        // gets its hold when the tally ends.
        if (resultLockArmed && reelsSettled()) {
            resultLockArmed = false
            if (score <= 0) resultLockUntilTick = tickCounter + RESULT_LOCK_TICKS // lose: no payout to count up, lock now
        }
        refreshScene()
        if (reelTimeActive) {
            // Elapsed scene time for the reel-time beats below, the same measure that
            // drawReelTimeScene animates from.
            val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
            // On the failure path, the explosion beat fires once at tick 186: the music stops, the
            // explosion sound plays, and the reaction sound plays unless it has already been
            // marked as played.
            if (reelTimeDraw == 0 && !reelTimeExplosionPlayed && sceneTicks >= REEL_TIME_EXPLOSION_TICK) {
                reelTimeExplosionPlayed = true
                stopReelTimeMusic()
                field_22787?.method_1483()?.method_4873(class_1109.method_4758(ModSounds.SLOT_EXPLOSION.get(), 1f))
                if (!reelTimeReactionSoundPlayed) {
                    reelTimeReactionSoundPlayed = true
                    field_22787?.method_1483()?.method_4873(class_1109.method_4758(ModSounds.SLOT_TOO_BAD.get(), 1f))
                }
            }
            if (reelTimeDraw > 0 && !reelTimeReactionSoundPlayed && sceneTicks >= REEL_TIME_REACTION_TICK) {
                reelTimeReactionSoundPlayed = true
                stopReelTimeMusic()
                field_22787?.method_1483()?.method_4873(class_1109.method_4758(ModSounds.SLOT_WIN.get(), 1f))
            }
            // Sent once per scene. The failure path sends at tick 338 (282 + 56) and the success
            // path at tick 318 (230 + 88), each with the elapsed scene ticks.
            if (!autoReelTimeCompleteSent) {
                val closeTick = if (reelTimeDraw == 0) REEL_TIME_FAILURE_AUTO_CLOSE_TICK else REEL_TIME_SUCCESS_AUTO_CLOSE_TICK
                if (sceneTicks >= closeTick) {
                    autoReelTimeCompleteSent = true
                    sendAction(ACTION_REEL_TIME_COMPLETE, sceneTicks)
                }
            }
        }
    }

    /**
     * The largest scale that fits the logical area inside a 12-pixel margin, capped at 2 and not
     * rounded. A 480x320 window gives min((480 - 24) / 240, (320 - 24) / 160, 2) = min(1.9, 1.85,
     * 2) = 1.85.
     */
    private fun computeScale(): Float {
        val fitWidth = (field_22789 - SCREEN_MARGIN * 2) / LOGICAL_WIDTH.toFloat()
        val fitHeight = (field_22790 - SCREEN_MARGIN * 2) / LOGICAL_HEIGHT.toFloat()
        return minOf(fitWidth, fitHeight, MAX_SCALE)
    }

    /**
     * Draws the game with the pose matrix translated to the centred origin and scaled, so every
     * helper works in 240x160 logical pixels. The origin and scale are saved first because the
     * clipping helpers and the dialog's mouse mapping read them during this frame.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        val scale = computeScale()
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()
        lastOriginX = originX
        lastOriginY = originY
        lastScale = scale

        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)

        if (infoOpen) {
            blitFull(graphics, INFO_BOX_TEXTURE)
            drawInfoText(graphics)
            drawClickButton(graphics, INFO_BACK_BUTTON)
        } else {
            // The layers are drawn in order: the machine art, then the meter and lights, then the
            // reels, buttons, display and digits, and the reel-time scene on top of everything
            // when it is active.
            blitFull(graphics, MENU_TEXTURE)
            drawPikaPowerMeter(graphics)
            drawMachineLights(graphics)
            drawReels(graphics, originX, originY, scale)
            drawReelButtons(graphics)
            drawDigitalDisplay(graphics)
            drawPanelText(graphics)
            drawBottomButtons(graphics)
            if (reelTimeActive) drawReelTimeScene(graphics)
        }

        // The transform is popped before the debug panel and notifications, which are therefore
        // drawn in screen space.
        graphics.method_51448().method_22909()
        drawDebugPanel(graphics)
        ArcadeNotificationManager.render(graphics, field_22789, partialTick)
        // The dialog is drawn last, on top of the notifications, with the same transform pushed
        // again. The mouse position is converted to logical pixels for it with the origin saved
        // this frame.
        if (!infoOpen && shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
            graphics.method_51448().method_22909()
        }
    }

    // The arcade backdrop is drawn in render instead.
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    }

    /**
     * Stretches a texture over the whole 240x160 logical area; the menu, the info box and the reel
     * glass all use it.
     */
    private fun blitFull(graphics: class_332, texture: class_2960) {
        blitk(
            matrixStack = graphics.method_51448(),
            texture = texture,
            x = 0,
            y = 0,
            height = LOGICAL_HEIGHT,
            width = LOGICAL_WIDTH,
        )
    }

    /**
     * Each reel's tape offset decides both the sub-symbol scroll and which strip position is at
     * the top. The symbols are drawn through a clip the size of the reel window, and the glass
     * overlay is drawn over all three reels.
     */
    private fun drawReels(graphics: class_332, originX: Int, originY: Int, scale: Float) {
        drawReelWindows(graphics)
        drawLineHighlights(graphics)

        for (reel in 0 until 3) {
            val pixelOffset = reelTapeOffset(reel, includeMotion = true)
            val shockOffset = reelShockOffset(reel)
            // The tape wraps every 504 pixels, but only a 120-pixel loop of five symbol slots is
            // drawn; the remainder keeps the scroll within a symbol smooth.
            val visibleOffset = floorMod(pixelOffset, REEL_VISIBLE_LOOP_HEIGHT)
            val reelPosition = reelPositionFromTapeOffset(reel, pixelOffset)
            // The clip is 32 pixels wide around the reel centre and covers rows 40..112, which is
            // 72 pixels, or three 24-pixel symbols.
            enableLogicalScissor(graphics, originX, originY, scale, REEL_CENTER_X[reel] - 16, REEL_VISIBLE_TOP, REEL_CENTER_X[reel] + 16, REEL_VISIBLE_BOTTOM)
            // Five sprites 24 pixels apart fill the loop. With the base centre at 28 their centres
            // range from 28 to 148, plus any bounce, and the clip hides everything outside the
            // window.
            for (y in 0 until REEL_VISIBLE_LOOP_HEIGHT step REEL_SYMBOL_HEIGHT) {
                val drawOffset = floorMod(visibleOffset + y, REEL_VISIBLE_LOOP_HEIGHT)
                val absoluteSlot = drawOffset / REEL_SYMBOL_HEIGHT
                val symbolId = symbolAtRest(reel, reelPosition, absoluteSlot)
                val centerX = REEL_CENTER_X[reel]
                val centerY = REEL_BASE_CENTER_Y + drawOffset + shockOffset
                graphics.method_25290(symbolTexture(symbolId), centerX - 16, centerY - 12, 0f, 0f, 32, 24, 32, 24)
            }
            // The clip is turned off again after each reel, so each reel's clip never applies to
            // the next one.
            graphics.method_44380()
        }
        drawReelGlassOverlay(graphics)
    }

    /**
     * An opaque pale fill behind each strip, so the gaps between the symbol sprites are not
     * see-through.
     */
    private fun drawReelWindows(graphics: class_332) {
        for (centerX in REEL_CENTER_X) {
            graphics.method_25294(
                centerX - 16,
                REEL_VISIBLE_TOP,
                centerX + 16,
                REEL_VISIBLE_BOTTOM,
                0xFFF8F8F0.toInt(),
            )
        }
    }

    /**
     * The clip rectangle is given in screen pixels and is not affected by the pose matrix, so the
     * logical box is mapped by hand. At scale 2 with origin (100, 50), reel 0's box 32..64 x
     * 40..112 becomes 164..228 x 130..274.
     */
    private fun enableLogicalScissor(
        graphics: class_332,
        originX: Int,
        originY: Int,
        scale: Float,
        minX: Int,
        minY: Int,
        maxX: Int,
        maxY: Int,
    ) {
        graphics.method_44379(
            originX + (minX * scale).toInt(),
            originY + (minY * scale).toInt(),
            originX + (maxX * scale).toInt(),
            originY + (maxY * scale).toInt(),
        )
    }

    private fun drawLineHighlights(graphics: class_332) {
        // Nothing is drawn when no line is set; a winning line also waits until the reels have
        // settled.
        if (lineMask == 0) return
        // A winning line is shown only once the reels have actually landed.
        if (score > 0 && !reelsSettled()) return
        val brightness = matchLineBrightness()
        if (lineMask and 1 != 0) drawLineOverlay(graphics, LINE_TOP_TEXTURE, brightness)
        if (lineMask and 2 != 0) drawLineOverlay(graphics, LINE_MIDDLE_TEXTURE, brightness)
        if (lineMask and 4 != 0) drawLineOverlay(graphics, LINE_BOTTOM_TEXTURE, brightness)
        if (lineMask and 8 != 0) drawLineOverlay(graphics, LINE_NWSE_TEXTURE, brightness)
        if (lineMask and 0x10 != 0) drawLineOverlay(graphics, LINE_NESW_TEXTURE, brightness)
    }

    // Winning lines pulse darker and back, stepping through the flash sequence every two ticks.
    private fun matchLineBrightness(): Float {
        // Only a winning result pulses; otherwise the lines stay solid.
        if (score <= 0) return 1f
        val elapsed = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // Each entry lasts two ticks, giving a 16-tick cycle. At elapsed 5 the step is 2, the
        // flash value is 6 and the brightness is (16 - 6) / 16 = 0.625.
        val step = (elapsed / 2) % MATCH_LINE_FLASH_SEQUENCE.size
        val flash = MATCH_LINE_FLASH_SEQUENCE[step] // 0 = full brightness
        return (16 - flash) / 16f
    }

    /**
     * Darkens the line overlay by passing the same factor as its red, green and blue tint.
     */
    private fun drawLineOverlay(graphics: class_332, texture: class_2960, brightness: Float) {
        blitk(
            matrixStack = graphics.method_51448(),
            texture = texture,
            x = 0,
            y = 0,
            height = LOGICAL_HEIGHT,
            width = LOGICAL_WIDTH,
            red = brightness,
            green = brightness,
            blue = brightness,
        )
    }

    private fun drawMachineLights(graphics: class_332) {
        // The top lights cycle only after a win or a replay, once the reels are motionless.
        val active = (score > 0 || message == "REPLAY") && reelsSettled()
        if (!active) return
        val elapsed = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // Four frames of 5 ticks each make a 20-tick cycle. At elapsed 12 the index is 12 / 5 = 2,
        // which picks phase 1, the middle lights.
        val phase = TOP_LIGHT_SEQUENCE[(elapsed / TOP_LIGHT_FRAME_TICKS) % TOP_LIGHT_SEQUENCE.size]
        graphics.method_25290(TOP_LIGHT_TEXTURES[phase], 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
    }

    private fun drawPikaPowerMeter(graphics: class_332) {
        // Bolts are drawn 8 pixels apart from x 24. Index 0 uses the first texture and index 15
        // the last, so the end cap appears only when the meter is full at 16.
        val bolts = pikaPowerBolts.coerceIn(0, MAX_PIKA_POWER_BOLTS)
        for (index in 0 until bolts) {
            val texture = when (index) {
                0 -> PIKA_POWER_FIRST_TEXTURE
                MAX_PIKA_POWER_BOLTS - 1 -> PIKA_POWER_LAST_TEXTURE
                else -> PIKA_POWER_MIDDLE_TEXTURE
            }
            graphics.method_25290(texture, PIKA_POWER_X + index * 8, PIKA_POWER_Y, 0f, 0f, 8, 8, 8, 8)
        }
    }

    /**
     * Draws the reel-time scene from its elapsed ticks. The success and failure timelines share
     * the slide-in, the energy phase and the number reel, then split at tick 186 for the explosion
     * or continue to the reaction at tick 230.
     */
    private fun drawReelTimeScene(graphics: class_332) {
        val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // The scene slides in from the left at 8 pixels per tick: the offset is -200 at tick 0 and
        // reaches 0 at tick 25.
        val slideIn = (200 - sceneTicks * 8).coerceAtLeast(0)
        val slideX = -slideIn
        // On the failure path the explosion runs over ticks 186..281 and the broken machine takes
        // over from tick 282. The energy phase starts at tick 85 and ends at the explosion on
        // failure or at the reaction on success.
        val failure = reelTimeDraw == 0 && sceneTicks >= REEL_TIME_FAILURE_TICK
        val explosionActive = reelTimeDraw == 0 && sceneTicks in REEL_TIME_EXPLOSION_TICK until REEL_TIME_FAILURE_TICK
        val success = sceneTicks >= REEL_TIME_REACTION_TICK
        val energyEnd = if (reelTimeDraw == 0) REEL_TIME_EXPLOSION_TICK else REEL_TIME_REACTION_TICK
        val energyActive = sceneTicks in REEL_TIME_ENERGY_START_TICK until energyEnd
        val shake = if (explosionActive) reelTimeExplosionShake(sceneTicks) else 0
        // The frame selects a 64-pixel row of the 64x320 sheet, so frames 0..4. Until tick 85 it
        // shows frame 0, until 120 it alternates every 16 ticks, and then frame 4 during the
        // explosion or failure. Before the reaction it alternates every 4 ticks, and after a
        // success it alternates frames 2 and 3 every 32 ticks.
        val pikachuFrame = when {
            sceneTicks < REEL_TIME_ENERGY_START_TICK -> 0
            sceneTicks < 120 -> if ((sceneTicks / 16) % 2 == 0) 1 else 0
            explosionActive || failure -> 4
            !success -> if ((sceneTicks / 4) % 2 == 0) 1 else 0
            reelTimeDraw == 0 -> 4
            else -> 2 + (sceneTicks / 32) % 2
        }
        val reelOffset = reelTimeAnimatedPixelOffset(sceneTicks, reelTimeDraw)
        graphics.method_51448().method_22903()
        // The vertical explosion shake moves every element of the scene, because it is applied to
        // the pose before anything is drawn.
        graphics.method_51448().method_46416(0f, shake.toFloat(), 0f)

        graphics.method_25290(REEL_TIME_WINDOW_TEXTURE, 40 + slideX, 32, 0f, 0f, 160, 88, 160, 88)
        graphics.method_25290(REEL_TIME_SHADOW_TEXTURE, 56 + slideX, 96, 0f, 0f, 64, 16, 64, 16)
        if (!explosionActive) graphics.method_25290(REEL_TIME_SHADOW_TEXTURE, 136 + slideX, 92, 0f, 0f, 64, 16, 64, 16)

        if (energyActive) {
            // Both aura halves blink together between full and 0.55 alpha every 8 ticks.
            val pulseAlpha = if ((sceneTicks / 8) % 2 == 0) 1f else 0.55f
            blitk(
                matrixStack = graphics.method_51448(),
                texture = REEL_TIME_PIKA_AURA_LEFT_TEXTURE,
                x = 56 + slideX,
                y = 48,
                height = 64,
                width = 32,
                alpha = pulseAlpha,
            )
            blitk(
                matrixStack = graphics.method_51448(),
                texture = REEL_TIME_PIKA_AURA_RIGHT_TEXTURE,
                x = 88 + slideX,
                y = 48,
                height = 64,
                width = 32,
                alpha = pulseAlpha,
            )
        }

        graphics.method_25290(REEL_TIME_PIKACHU_TEXTURE, 48 + slideX, 48, 0f, (pikachuFrame * 64).toFloat(), 64, 64, 64, 320)
        if (!explosionActive && !failure) {
            // The number window is skipped while its clip would be empty, which happens while the
            // scene is still slid 176 pixels or more to the left.
            val numberClipLeft = (REEL_TIME_NUMBER_X + slideX).coerceAtLeast(0)
            val numberClipRight = (REEL_TIME_NUMBER_X + slideX + 16).coerceAtMost(LOGICAL_WIDTH)
            if (numberClipLeft < numberClipRight) {
                graphics.method_25294(
                    REEL_TIME_NUMBER_X + slideX - 1,
                    64,
                    REEL_TIME_NUMBER_X + slideX + 17,
                    90,
                    0xFF292941.toInt(),
                )
                enableLogicalScissor(graphics, lastOriginX, lastOriginY, lastScale, numberClipLeft, REEL_TIME_NUMBER_CLIP_TOP, numberClipRight, REEL_TIME_NUMBER_CLIP_BOTTOM)
                // Two sprites 20 pixels apart cycle over a 40-pixel span, with centres at 59 plus
                // their offset. The one centred at 79 sits inside the 68..88 clip and shows
                // REEL_TIME_SYMBOLS at position + 1, the same +1 that reelTimePixelOffsetForDraw
                // searches with.
                val reelPosition = floorMod(REEL_TIME_SYMBOL_COUNT - reelOffset / REEL_TIME_SYMBOL_HEIGHT, REEL_TIME_SYMBOL_COUNT)
                for (numberSprite in 0 until 2) {
                    val drawOffset = floorMod(reelOffset + numberSprite * REEL_TIME_SYMBOL_HEIGHT, REEL_TIME_SYMBOL_HEIGHT * 2)
                    val centerY = drawOffset + 59
                    val number = REEL_TIME_SYMBOLS[floorMod(reelPosition + drawOffset / REEL_TIME_SYMBOL_HEIGHT, REEL_TIME_SYMBOL_COUNT)]
                    graphics.method_25290(reelTimeNumberTexture(number), REEL_TIME_NUMBER_X + slideX, centerY - 8, 0f, 0f, 16, 16, 16, 16)
                }
                graphics.method_44380()
            }
        }

        if (explosionActive) {
            // The two explosion frames alternate every 16 ticks, counted from tick 186.
            val explosionFrame = ((sceneTicks - REEL_TIME_EXPLOSION_TICK) / REEL_TIME_EXPLOSION_FRAME_TICKS) % REEL_TIME_EXPLOSION_TEXTURES.size
            graphics.method_25290(REEL_TIME_EXPLOSION_TEXTURES[explosionFrame], 152 + slideX, 64, 0f, 0f, 32, 32, 32, 32)
        } else if (failure) {
            graphics.method_25290(REEL_TIME_BROKEN_MACHINE_TEXTURE, 136 + slideX, 56, 0f, 0f, 64, 48, 64, 48)
            drawReelTimeDucks(graphics, sceneTicks, slideX)
            drawReelTimeBreakSmoke(graphics, sceneTicks, slideX)
        } else {
            graphics.method_25290(REEL_TIME_MACHINE_ANTENNAE_TEXTURE, 136 + slideX, 40, 0f, 0f, 64, 24, 64, 24)
            graphics.method_25290(REEL_TIME_MACHINE_TEXTURE, 136 + slideX, 64, 0f, 0f, 64, 40, 64, 40)
        }

        if (energyActive) {
            val boltTicks = sceneTicks - REEL_TIME_ENERGY_START_TICK
            drawReelTimeBolt(graphics, boltTicks, 176 + slideX, mirrored = false)
            // The second bolt starts 8 ticks later. Since each bolt is visible for only 8 ticks of
            // a 40-tick cycle, the two flash one after the other.
            drawReelTimeBolt(graphics, boltTicks - REEL_TIME_LEFT_BOLT_INITIAL_DELAY, 144 + slideX, mirrored = true)
        }

        graphics.method_51448().method_22909()
    }

    /**
     * The shake halves every 32 ticks: 4 pixels for explosion ticks 0..31, 2 for 32..63, 1 for
     * 64..95 and then 0. It flips sign each tick, so it ends just as the failure stage starts at
     * tick 96 after the explosion.
     */
    private fun reelTimeExplosionShake(sceneTicks: Int): Int {
        val elapsed = (sceneTicks - REEL_TIME_EXPLOSION_TICK).coerceAtLeast(0)
        val magnitude = REEL_TIME_EXPLOSION_INITIAL_SHAKE shr (elapsed / REEL_TIME_EXPLOSION_SHAKE_STEP_TICKS)
        if (magnitude <= 0) return 0
        return if ((elapsed and 1) == 0) magnitude else -magnitude
    }

    /**
     * A bolt shows for the first 8 ticks of each 40-tick cycle and moves 1 pixel up and 1 pixel
     * sideways per tick, mirrored to the left when requested. Its two frames swap every 4 ticks;
     * negative ticks, from the delayed bolt, draw nothing.
     */
    private fun drawReelTimeBolt(graphics: class_332, animationTicks: Int, baseX: Int, mirrored: Boolean) {
        if (animationTicks < 0) return
        val cycleTick = animationTicks % REEL_TIME_BOLT_CYCLE_TICKS
        if (cycleTick >= REEL_TIME_BOLT_VISIBLE_TICKS) return
        val frame = (animationTicks / REEL_TIME_BOLT_FRAME_TICKS) % REEL_TIME_LARGE_BOLT_TEXTURES.size
        val x = baseX + if (mirrored) -cycleTick else cycleTick
        val y = 16 - cycleTick
        val textures = if (mirrored) REEL_TIME_LARGE_BOLT_LEFT_TEXTURES else REEL_TIME_LARGE_BOLT_TEXTURES
        graphics.method_25290(textures[frame], x, y, 0f, 0f, 16, 32, 16, 32)
    }

    // Stopped reels show their button pressed in until every reel is fully motionless.
    private fun drawReelButtons(graphics: class_332) {
        // With the machine idle and the reels still, no buttons are shown pressed; during and just
        // after a spin, each reel with its stop bit set shows the pressed overlay.
        if (!spinning && reelsSettled()) return
        for (reel in 0 until 3) {
            if (stoppedMask and (1 shl reel) != 0) {
                graphics.method_25290(REEL_BUTTON_PRESSED_TEXTURE, REEL_BUTTON_OVERLAY_X[reel], REEL_BUTTON_OVERLAY_Y, 0f, 0f, REEL_BUTTON_OVERLAY_W, REEL_BUTTON_OVERLAY_H, REEL_BUTTON_OVERLAY_W, REEL_BUTTON_OVERLAY_H)
            }
        }
    }

    private fun drawReelGlassOverlay(graphics: class_332) {
        blitFull(graphics, REEL_OVERLAY_TEXTURE)
    }

    // Smoke over the broken machine: grows for the first 16 ticks, then flickers every other
    // tick while drifting upward, and is gone after 56 ticks.
    private fun drawReelTimeBreakSmoke(graphics: class_332, sceneTicks: Int, slideX: Int) {
        val smokeTicks = (sceneTicks - REEL_TIME_FAILURE_TICK).coerceAtLeast(0)
        if (smokeTicks >= REEL_TIME_SMOKE_DURATION) return
        if (smokeTicks >= REEL_TIME_SMOKE_GROW_TICKS && smokeTicks % 2 != 0) return
        val growth = smokeTicks.coerceAtMost(REEL_TIME_SMOKE_GROW_TICKS)
        val size = 16 + growth
        // The smoke grows from 16 to 32 pixels and rises faster over time: at tick 48 it has
        // drifted 48 * 48 / 96 = 24 pixels up. It is gone from tick 56.
        val driftY = (smokeTicks * smokeTicks) / 96
        val centerX = 168 + slideX
        val centerY = 60 - driftY
        graphics.method_25290(REEL_TIME_SMOKE_TEXTURE, centerX - size / 2, centerY - size / 2, 0f, 0f, size, size, 16, 16)
    }

    // Four ducks circle on a flat ellipse, a quarter turn apart. Every 16 ticks the whole
    // group flips horizontally.
    private fun drawReelTimeDucks(graphics: class_332, sceneTicks: Int, slideX: Int) {
        val duckTicks = (sceneTicks - REEL_TIME_FAILURE_TICK).coerceAtLeast(0)
        val hFlip = (duckTicks / 16) % 2 != 0
        for (phase in DUCK_PHASES) {
            // Angles use 256 steps per turn and decrease by 2 per tick, so each duck completes a
            // lap every 128 ticks on a 20x6 ellipse centred at (80, 68), offset by the slide.
            val angle = floorMod(phase - duckTicks * 2, 256)
            val radians = angle * 2.0 * Math.PI / 256.0
            val centerX = 80 + slideX + (cos(radians) * 20.0).roundToInt()
            val centerY = 68 + (sin(radians) * 6.0).roundToInt()
            drawDuck(graphics, centerX - 4, centerY - 4, hFlip)
        }
    }

    /**
     * The flip translates to the right edge of the 8x8 box and then mirrors the x axis, so the
     * flipped duck covers the same box as the unflipped one.
     */
    private fun drawDuck(graphics: class_332, x: Int, y: Int, hFlip: Boolean) {
        if (!hFlip) {
            graphics.method_25290(REEL_TIME_DUCK_TEXTURE, x, y, 0f, 0f, 8, 8, 8, 8)
            return
        }
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416((x + 8).toFloat(), y.toFloat(), 0f)
        graphics.method_51448().method_22905(-1f, 1f, 1f)
        graphics.method_25290(REEL_TIME_DUCK_TEXTURE, 0, 0, 0f, 0f, 8, 8, 8, 8)
        graphics.method_51448().method_22909()
    }

    private fun drawPanelText(graphics: class_332) {
        // The digits show the count-up values rather than the authoritative coins and score, so a
        // payout is seen ticking across.
        drawCoinNumber(graphics, displayCoins, false)
        drawCoinNumber(graphics, displayScore, true)
    }

    private fun drawBottomButtons(graphics: class_332) {
        for (button in BOTTOM_BUTTONS) drawClickButton(graphics, button)
    }

    /**
     * Draws a filled box with a 1-pixel border on each edge and a label centred horizontally, 4
     * pixels from the top. The zone's enabled lambda picks both the colours and the text colour.
     */
    private fun drawClickButton(graphics: class_332, button: ClickZone) {
        val enabled = button.enabled(this)
        val bg = if (enabled) BUTTON_BACKGROUND_ENABLED else BUTTON_BACKGROUND_DISABLED
        val border = if (enabled) BUTTON_BORDER_ENABLED else BUTTON_BORDER_DISABLED
        graphics.method_25294(button.x, button.y, button.x + button.w, button.y + button.h, bg)
        graphics.method_25294(button.x, button.y, button.x + button.w, button.y + 1, border)
        graphics.method_25294(button.x, button.y + button.h - 1, button.x + button.w, button.y + button.h, border)
        graphics.method_25294(button.x, button.y, button.x + 1, button.y + button.h, border)
        graphics.method_25294(button.x + button.w - 1, button.y, button.x + button.w, button.y + button.h, border)
        if (button.labelKey.isNotEmpty()) {
            val text = class_2561.method_43471(button.labelKey).method_30937()
            val textColor = if (enabled) BUTTON_TEXT_ENABLED else BUTTON_TEXT_DISABLED
            graphics.method_51430(field_22793, text, button.x + (button.w - field_22793.method_30880(text)) / 2, button.y + 4, textColor, false)
        }
    }

    /**
     * The dialog is visible from showNoCoins until it is dismissed or 80 ticks have passed,
     * whichever comes first.
     */
    private fun shouldShowNoCoinsWindow(): Boolean = !noCoinsDismissed && !noCoinsExpired()

    /**
     * Only a single bet is checked, and only while idle. The bet is treated as 0 when a win is on
     * show; the press is blocked when that bet is below MAX_BET and the coins cannot cover the
     * cost.
     */
    private fun blockedByNoCoins(action: Int): Boolean {
        if (spinning || reelTimeActive) return false
        return when (action) {
            ACTION_BET_ONE -> {
                val betAfterPress = if (score > 0) 0 else bet
                betAfterPress < MAX_BET && coins < coinToPlay
            }
            else -> false
        }
    }

    private fun showNoCoins() {
        // Pressing again while the dialog is open, or while the info box is shown, does not
        // restart its 80-tick window.
        if (infoOpen || shouldShowNoCoinsWindow()) return
        noCoinsShownTick = tickCounter
        noCoinsDismissed = false
    }

    private fun noCoinsExpired(): Boolean = tickCounter - noCoinsShownTick >= NO_COINS_VISIBLE_TICKS

    private fun drawDebugPanel(graphics: class_332) {
        if (!DEBUG_BOLTS_ENABLED) return
    }

    private fun drawCoinNumber(graphics: class_332, value: Int, isScore: Boolean) {
        // Values are clamped to 0..9999 and drawn as four digits from the ones digit leftward, 7
        // pixels apart, with leading zeros. Coins 1234 place 4 at x 199, 3 at 192, 2 at 185 and 1
        // at 178.
        val clamped = value.coerceIn(0, 9999)
        var divisor = 1
        var x = if (isScore) 235 else 203
        repeat(4) {
            val digit = (clamped % (divisor * 10)) / divisor
            graphics.method_25290(numberTexture(digit), x - 4, 15, 0f, 0f, 8, 16, 8, 16)
            divisor *= 10
            x -= 7
        }
    }

    private fun drawInfoText(graphics: class_332) {
        // Each translated info line is drawn 12 pixels below the previous one, starting at y 30.
        for ((index, key) in INFO_TEXT_KEYS.withIndex()) {
            val text = class_2561.method_43471(key).method_30937()
            graphics.method_51430(field_22793, text, 20, 30 + index * 12, 0xFFFFFFFF.toInt(), false)
        }
    }

    private fun drawDigitalDisplay(graphics: class_332) {
        val sceneTicks = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // Everything on the display is clipped to the logical box 176..240 x 32..136, mapped to
        // screen pixels with this frame's origin and scale.
        graphics.method_44379(lastOriginX + (DISPLAY_CLIP_LEFT * lastScale).toInt(), lastOriginY + (DISPLAY_CLIP_TOP * lastScale).toInt(), lastOriginX + (DISPLAY_CLIP_RIGHT * lastScale).toInt(), lastOriginY + (DISPLAY_CLIP_BOTTOM * lastScale).toInt())
        // The first matching branch wins. The reel-time result comes first, then pending reel-time
        // spins, then a win graded by score from 300, then from 90, then any amount, then a loss,
        // then the idle insert prompt. The last branch covers spinning and settling.
        when {
            reelTimeActive && reelTimeDraw > 0 && sceneTicks >= REEL_TIME_DISPLAY_START_TICK -> drawReelTimeDisplay(graphics, sceneTicks - REEL_TIME_DISPLAY_START_TICK, reelTimeDraw)
            !spinning && reelTimeSpinsLeft > 0 && score == 0 -> drawReelTimeDisplay(graphics, sceneTicks, reelTimeSpinsLeft)
            !spinning && !resolutionSettling() && score > 0 && score >= 300 -> {
                drawDisplayObject(graphics, DISPLAY_BIG_BASE_TILE, 208, 52, 64, 24)
                drawDisplayObject(graphics, DISPLAY_BONUS_BASE_TILE, 208, 72, 64, 16)
                drawPokeball(graphics, 208, 112)
            }
            !spinning && !resolutionSettling() && score > 0 && score >= 90 -> {
                drawDisplayObject(graphics, DISPLAY_REG_BASE_TILE, 208, 52, 64, 24)
                drawDisplayObject(graphics, DISPLAY_BONUS_BASE_TILE, 208, 72, 64, 16)
                drawPokeball(graphics, 208, 112)
            }
            !spinning && !resolutionSettling() && score > 0 -> { drawDisplayObject(graphics, DISPLAY_WIN_BASE_TILE, 208, 64, 64, 24); drawPokeball(graphics, 208, 112) }
            !spinning && !resolutionSettling() && message == "LOSE" -> { drawDisplayObject(graphics, DISPLAY_LOSE_BASE_TILE, 208, 56, 64, 32); drawSmoke(graphics, 0, 192, 88); drawSmoke(graphics, 1, 224, 88); drawSmoke(graphics, 2, 192, 120); drawSmoke(graphics, 3, 224, 120) }
            !spinning && !resolutionSettling() -> { drawDisplayObject(graphics, DISPLAY_INSERT_BASE_TILE, 208, 56, 64, 16); drawDPad(graphics, 208, 84); if (bet > 0) drawAButton(graphics, 208, 116) }
            else -> { drawStopLetters(graphics, sceneTicks); if (sceneTicks > 32) drawAButton(graphics, 208, 72); drawPokeballDrop(graphics, sceneTicks) }
        }
        graphics.method_44380()
    }

    /**
     * REEL slides in from x 144 and TIME from x 272, each 4 pixels per tick until both meet at 208
     * at tick 16. They hold until tick 106 and then leave in opposite directions; the number
     * follows a slightly earlier slide from 168.
     */
    private fun drawReelTimeDisplay(graphics: class_332, sceneTicks: Int, spins: Int) {
        val reelCenterX = when {
            sceneTicks < 16 -> 144 + sceneTicks * 4
            sceneTicks <= 106 -> 208
            else -> 208 + (sceneTicks - 106) * 4
        }
        val timeCenterX = when {
            sceneTicks < 16 -> 272 - sceneTicks * 4
            sceneTicks <= 106 -> 208
            else -> 208 - (sceneTicks - 106) * 4
        }
        val numberCenterX = when {
            sceneTicks < 4 -> 168
            sceneTicks < 14 -> 168 + (sceneTicks - 4) * 4
            sceneTicks <= 104 -> 208
            else -> 208 + (sceneTicks - 104) * 4
        }
        drawDisplayObject(graphics, DISPLAY_REEL_BASE_TILE, reelCenterX, 56, 64, 48)
        drawDisplayObject(graphics, DISPLAY_TIME_BASE_TILE, timeCenterX, 88, 64, 16)
        // Each 16x16 number is a 2x2 block of four atlas tiles, so the spin count, clamped to
        // 1..5, steps the base tile by 4.
        drawDisplayObject(graphics, DISPLAY_REEL_TIME_NUMBER_BASE_TILE + (spins.coerceIn(1, 5) - 1) * 4, numberCenterX, 112, 16, 16)
    }

    private fun drawStopLetters(graphics: class_332, sceneTicks: Int) {
        for (index in STOP_LETTER_CENTERS.indices) {
            val targetY = 48
            val startY = index * 8
            // Letters start 8 pixels apart in height and, after tick 8, fall 2 pixels per tick
            // until they reach y 48: the first at tick 32 and the last, starting at 24, at tick
            // 20.
            val animatedY = if (sceneTicks <= 8) startY else (startY + (sceneTicks - 8) * 2).coerceAtMost(targetY)
            val center = STOP_LETTER_CENTERS[index]
            val tileOffset = index * 2
            // Each letter is two 16x8 strips whose tiles sit 8 atlas entries apart, which is one
            // atlas row.
            blitDisplayTiles(graphics, DISPLAY_STOP_BASE_TILE, tileOffset, center - 8, animatedY - 8, 16, 8)
            blitDisplayTiles(graphics, DISPLAY_STOP_BASE_TILE, tileOffset + 8, center - 8, animatedY, 16, 8)
        }
    }

    private fun drawPokeballDrop(graphics: class_332, sceneTicks: Int) {
        // The ball drops 8 pixels per tick from y 8 and lands at 112 on tick 13, then stays there.
        val centerY = if (sceneTicks <= 13) 8 + sceneTicks * 8 else 112
        drawPokeball(graphics, 208, centerY.coerceAtMost(112))
    }

    private fun drawSmoke(graphics: class_332, smokeId: Int, centerX: Int, centerY: Int) {
        val elapsed = (tickCounter - sceneStartTick).coerceAtLeast(0)
        // The smoke switches size every 16 ticks. The small puffs shift 4 pixels toward the middle
        // of the four-puff cluster at (208, 104).
        val small = (elapsed / 16) % 2 != 0
        if (small) {
            val xOffset = SMOKE_SMALL_X_OFFSETS[smokeId]
            val yOffset = SMOKE_SMALL_Y_OFFSETS[smokeId]
            graphics.method_25290(SMOKE_SMALL_TEXTURES[smokeId], centerX + xOffset - 8, centerY + yOffset - 8, 0f, 0f, 16, 16, 16, 16)
        } else {
            graphics.method_25290(SMOKE_BIG_TEXTURES[smokeId], centerX - 16, centerY - 16, 0f, 0f, 32, 32, 32, 32)
        }
    }

    private fun drawAButton(graphics: class_332, centerX: Int, centerY: Int) {
        // The A prompt and the D-pad each swap their two frames every 30 ticks, and the Poke Ball
        // every 16.
        val frame = (tickCounter / 30) % 2
        drawDisplayObject(graphics, if (frame == 0) DISPLAY_A_BUTTON_0_BASE_TILE else DISPLAY_A_BUTTON_1_BASE_TILE, centerX, centerY, 32, 32)
    }

    private fun drawDPad(graphics: class_332, centerX: Int, centerY: Int) {
        val base = if ((tickCounter / 30) % 2 == 0) DISPLAY_DPAD_0_BASE_TILE else DISPLAY_DPAD_1_BASE_TILE
        blitDisplayTiles(graphics, base, 0, centerX - 16, centerY - 12, 32, 16)
        blitDisplayTiles(graphics, base, 8, centerX - 16, centerY + 4, 16, 8)
        blitDisplayTiles(graphics, base, 10, centerX, centerY + 4, 16, 8)
    }

    private fun drawPokeball(graphics: class_332, centerX: Int, centerY: Int) {
        val base = if ((tickCounter / 16) % 2 == 0) DISPLAY_POKEBALL_0_BASE_TILE else DISPLAY_POKEBALL_1_BASE_TILE
        drawDisplayObject(graphics, base, centerX, centerY, 48, 48)
    }

    /**
     * Centres an object on the given point; the width and height must be multiples of 8, because
     * blitDisplayTiles counts whole tiles.
     */
    private fun drawDisplayObject(graphics: class_332, baseTile: Int, centerX: Int, centerY: Int, width: Int, height: Int) {
        blitDisplayTiles(graphics, baseTile, 0, centerX - width / 2, centerY - height / 2, width, height)
    }

    /**
     * The object's tiles are numbered row by row from baseTile plus tileOffset, with tilesWide per
     * row. Each number maps into the 64x400 atlas of 8 tiles per row; for example, tile 100 is
     * read from (32, 96).
     */
    private fun blitDisplayTiles(graphics: class_332, baseTile: Int, tileOffset: Int, dstX: Int, dstY: Int, width: Int, height: Int) {
        val tilesWide = width / 8
        val tilesHigh = height / 8
        for (tileY in 0 until tilesHigh) {
            for (tileX in 0 until tilesWide) {
                val sourceTile = baseTile + tileOffset + tileY * tilesWide + tileX
                val sourceX = (sourceTile % DISPLAY_ATLAS_TILES_PER_ROW) * 8
                val sourceY = (sourceTile / DISPLAY_ATLAS_TILES_PER_ROW) * 8
                graphics.method_25290(DIGITAL_DISPLAY_TEXTURE, dstX + tileX * 8, dstY + tileY * 8, sourceX.toFloat(), sourceY.toFloat(), 8, 8, 64, 400)
            }
        }
    }

    /**
     * Spinning and settling share the key "stop", so the scene clock is not reset while the reels
     * come to rest; resetting it would make the motion formula jump. Including the bet or draw in
     * the key restarts the scene when either changes.
     */
    private fun sceneKey(): String = when {
        infoOpen -> "info"
        reelTimeActive -> "reel_time:$reelTimeDraw"
        spinning -> "stop"
        resolutionSettling() -> "stop"
        score >= 300 -> "big"
        score >= 90 -> "reg"
        score > 0 -> "win"
        reelTimeSpinsLeft > 0 -> "reel_time_ready:$reelTimeSpinsLeft"
        message == "REPLAY" -> "replay"
        message == "LOSE" -> "lose"
        else -> "insert:$bet"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary mouse button is handled here; the origin and scale are recomputed with
        // the same formula render uses.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val scale = computeScale()
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()

        // The dialog gets the first chance at the click, using logical coordinates.
        if (shouldShowNoCoinsWindow() && noCoinsDialog.mouseClicked(((mouseX - originX) / scale).toInt(), ((mouseY - originY) / scale).toInt())) {
            return true
        }
        if (infoOpen) {
            if (INFO_BACK_BUTTON.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale)) {
                sendAction(ACTION_B_BUTTON)
                return true
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        // During reel time only the quit button works, and all other clicks on the screen are
        // swallowed.
        if (reelTimeActive) {
            val quitButton = BOTTOM_BUTTONS.first { it.action == ACTION_B_BUTTON }
            if (quitButton.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale)) sendAction(ACTION_B_BUTTON, currentSceneTicks())
            return true
        }

        // The first enabled zone under the cursor wins; the reel stop buttons are checked before
        // the bottom row, and the zone supplies the action's value.
        val zone = CLICK_ZONES.firstOrNull { it.enabled(this) && it.contains(mouseX.toInt(), mouseY.toInt(), originX, originY, scale) }
            ?: return super.method_25402(mouseX, mouseY, button)
        sendAction(zone.action, zone.value(this))
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "slotmachine"
        // Escape and the quit binding always send B with the scene ticks. Returning true keeps the
        // default key handling from running.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeybindsConfig.matches(game, "quit", keyCode)) {
            sendAction(ACTION_B_BUTTON, currentSceneTicks())
            return true
        }
        // During reel time or while any reel is moving, every other key is swallowed; the info key
        // is the only one that ignores the result lock.
        if (reelTimeActive || anyReelStopping()) return true
        val locked = resultLocked()
        if (KeybindsConfig.matches(game, "primary", keyCode)) { if (!locked) sendAction(ACTION_A_BUTTON, currentAButtonValue()); return true }
        if (KeybindsConfig.matches(game, "bet", keyCode)) { if (!locked) sendAction(ACTION_BET_ONE); return true }
        if (KeybindsConfig.matches(game, "max_bet", keyCode)) { if (!locked) sendAction(ACTION_BET_MAX); return true }
        if (KeybindsConfig.matches(game, "info", keyCode)) { sendAction(ACTION_SELECT); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25422(): Boolean = false

    override fun method_25421(): Boolean = false

    /**
     * Stops the music, then tells the server the player left, unless the close came from the
     * server's QUIT.
     */
    override fun method_25432() {
        bgm?.let { field_22787?.method_1483()?.method_4870(it) }
        bgm = null
        bgmTrack = null
        if (!closingFromServer) sendAction(ACTION_B_BUTTON, currentSceneTicks())
        super.method_25432()
    }

    private fun symbolTexture(symbolId: Int): class_2960 {
        val symbol = EmeraldSlotSymbol.fromId(symbolId)
        return class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_symbols_cropped/${symbol.fileName}.png")
    }

    private fun numberTexture(digit: Int): class_2960 =
        class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/numbers/${digit.coerceIn(0, 9)}.png")

    private fun reelTimeNumberTexture(number: Int): class_2960 =
        class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time_numbers/${number.coerceIn(0, 5)}.png")

    /**
     * Position plus offset wraps around the 21-symbol strip of that reel.
     */
    private fun symbolAtRest(reel: Int, position: Int, offset: Int): Int {
        val strip = REEL_STRIPS[reel]
        return strip[floorMod(position + offset, strip.size)]
    }

    /**
     * The tape offset has four sources, checked in order: an authoritative settle, then a local
     * stop slide, then spinning motion for a reel not yet stopped, then the rest offset. With
     * includeMotion false only the rest offset is used. A settle from 100 over 30 pixels in 4
     * ticks is at 115 after 2 ticks.
     */
    private fun reelTapeOffset(reel: Int, includeMotion: Boolean): Int {
        if (includeMotion && isReelSettling(reel)) {
            val duration = (settlingEndTicks[reel] - settlingStartTicks[reel]).coerceAtLeast(1)
            val elapsed = (tickCounter - settlingStartTicks[reel]).coerceIn(0, duration)
            return floorMod(settlingStartOffsets[reel] + settlingDistances[reel] * elapsed / duration, REEL_TAPE_HEIGHT)
        }
        if (includeMotion && isPendingStop(reel)) {
            val duration = (pendingStopEndTicks[reel] - pendingStopStartTicks[reel]).coerceAtLeast(1)
            val elapsed = (tickCounter - pendingStopStartTicks[reel]).coerceIn(0, duration)
            val distance = floorMod(pendingStopTargetOffsets[reel] - pendingStopStartOffsets[reel], REEL_TAPE_HEIGHT)
            return floorMod(pendingStopStartOffsets[reel] + distance * elapsed / duration, REEL_TAPE_HEIGHT)
        }
        val moving = spinning && stoppedMask and (1 shl reel) == 0
        val base = restTapeOffset(reelPositions[reel])
        if (!includeMotion || !moving) return floorMod(base, REEL_TAPE_HEIGHT)
        // Spinning motion is scene time multiplied by speed, added to the rest offset; this is why
        // sceneKey must keep the same key while the reels settle.
        val motion = (tickCounter - sceneStartTick).coerceAtLeast(0) * reelSpeedPixels
        return floorMod(base + motion, REEL_TAPE_HEIGHT)
    }

    /**
     * A position and its rest offset match each other. Position 3 gives (21 - 3) * 24 = 432, and
     * position 0 gives 504 mod 504 = 0.
     */
    private fun restTapeOffset(position: Int): Int = floorMod((SYMBOLS_PER_REEL - position) * REEL_SYMBOL_HEIGHT, REEL_TAPE_HEIGHT)

    /**
     * Ceiling division of the distance by the speed, with at least 1 tick; a distance of 0 still
     * takes 1 tick.
     */
    private fun settlingDurationTicks(distance: Int): Int = ((distance + reelSpeedPixels - 1) / reelSpeedPixels).coerceAtLeast(1)

    // If the local scroll has already run past the authoritative target by less than one symbol,
    // snap in place instead of sliding a whole lap forward to reach it.
    private fun authoritativeSettlingDistance(startOffset: Int, targetOffset: Int, extraTurns: Int): Int {
        val forwardDistance = floorMod(targetOffset - startOffset, REEL_TAPE_HEIGHT)
        val predictedOvershoot = floorMod(startOffset - targetOffset, REEL_TAPE_HEIGHT)
        // Starting at 100 with a target of 96, the forward distance is 500 and the overshoot is 4.
        // That lies in 1..24, so the reel snaps when its turn count is in 0..4 and otherwise
        // slides 500 pixels.
        val targetJustBehind = predictedOvershoot in 1 until 25
        return if (extraTurns in 0..MAX_EXTRA_TURNS && targetJustBehind) 0 else forwardDistance
    }

    // Locking a reel produces a brief +/- bounce; it grows with the extra turns the reel took to stop.
    private fun reelStopShock(extraTurns: Int): Int = when {
        extraTurns <= 0 -> 2
        extraTurns >= MAX_EXTRA_TURNS -> 8
        else -> 4
    }

    // Vertical bounce applied to the reel sprites right after a stop: starts at the full magnitude
    // and halves every REEL_SHAKE_STEP_TICKS, alternating direction each tick. Only the reels move.
    private fun reelShockOffset(reel: Int): Int {
        val startTick = reelShakeStartTicks[reel]
        if (startTick < 0) return 0
        val elapsed = tickCounter - startTick
        // A magnitude of 8 gives ±8 for ticks 0..3, ±4 for 4..7, ±2 for 8..11, ±1 for 12..15 and 0
        // from tick 16, changing sign every tick.
        val magnitude = reelShakeMagnitudes[reel] shr (elapsed / REEL_SHAKE_STEP_TICKS)
        if (magnitude <= 0) return 0
        return if ((elapsed and 1) == 0) magnitude else -magnitude
    }

    /**
     * Finds the offset whose sprite in the centre slot shows the drawn number. For draw 3 the loop
     * reaches symbolOffset 3, where position 3 + 1 = 4 gives REEL_TIME_SYMBOLS[4] = 3, so the
     * offset is 60.
     */
    private fun reelTimePixelOffsetForDraw(draw: Int): Int {
        val target = draw.coerceIn(0, 5)
        for (symbolOffset in 0 until REEL_TIME_SYMBOL_COUNT) {
            val reelTimePosition = floorMod(REEL_TIME_SYMBOL_COUNT - symbolOffset, REEL_TIME_SYMBOL_COUNT)
            if (REEL_TIME_SYMBOLS[floorMod(reelTimePosition + 1, REEL_TIME_SYMBOL_COUNT)] == target) {
                return symbolOffset * REEL_TIME_SYMBOL_HEIGHT
            }
        }
        return 0
    }

    // The reel-time number spins at a constant speed, then eases out so it lands gently on
    // the drawn number instead of stopping abruptly.
    private fun reelTimeAnimatedPixelOffset(sceneTicks: Int, draw: Int): Int {
        val landEndTick = if (draw == 0) REEL_TIME_EXPLOSION_TICK else REEL_TIME_REACTION_TICK
        if (sceneTicks <= 0) return 0
        if (sceneTicks >= landEndTick) return reelTimePixelOffsetForDraw(draw)

        if (sceneTicks <= REEL_TIME_LAND_START_TICK) {
            return floorMod(sceneTicks * REEL_TIME_SPIN_SPEED, REEL_TIME_REEL_HEIGHT)
        }

        // The spin covers 150 * 5 = 750 pixels, which lands at 750 mod 120 = 30. Extra 120-pixel
        // laps are added until the distance is at least a third of the spin distance; draw 3 over
        // 80 ticks turns 30 into 150.
        val startOffset = floorMod(REEL_TIME_LAND_START_TICK * REEL_TIME_SPIN_SPEED, REEL_TIME_REEL_HEIGHT)
        val targetOffset = reelTimePixelOffsetForDraw(draw)
        val duration = (landEndTick - REEL_TIME_LAND_START_TICK).coerceAtLeast(1)
        var distance = floorMod(targetOffset - startOffset, REEL_TIME_REEL_HEIGHT)
        val minDistanceForGentleStop = REEL_TIME_SPIN_SPEED * duration / 3
        while (distance < minDistanceForGentleStop) distance += REEL_TIME_REEL_HEIGHT
        // The exponent makes the curve's starting speed (exponent + 1) * distance / duration equal
        // 5 pixels per tick, so the landing continues from the spin speed without a jump. For draw
        // 3 it is 400 / 150 - 1 ≈ 1.67; the 0.35 floor applies only when the distance is long.
        val exponent = (REEL_TIME_SPIN_SPEED.toDouble() * duration / distance - 1.0).coerceAtLeast(0.35)
        val progress = (sceneTicks - REEL_TIME_LAND_START_TICK).toDouble() / duration
        val eased = 1.0 - (1.0 - progress).pow(exponent + 1.0)
        return floorMod(startOffset + (distance * eased).roundToInt(), REEL_TIME_REEL_HEIGHT)
    }

    private fun visualReelPosition(reel: Int): Int {
        return reelPositionFromTapeOffset(reel, reelTapeOffset(reel, includeMotion = true))
    }

    /**
     * The reverse of restTapeOffset on whole symbols: offset 432 gives (21 - 18) mod 21 = 3, and
     * the remainder within a symbol is dropped.
     */
    private fun reelPositionFromTapeOffset(reel: Int, tapeOffset: Int): Int {
        val strip = REEL_STRIPS[reel]
        return floorMod(strip.size - tapeOffset / REEL_SYMBOL_HEIGHT, strip.size)
    }

    private fun currentAButtonValue(): Int {
        val reel = currentStoppingReel()
        // The value sent with A is the reel's visible strip position, or 0 when no reel can be
        // stopped, as at the start of a spin.
        return if (reel == -1) 0 else visualReelPosition(reel)
    }

    private fun currentAButtonValueFor(reel: Int): Int =
        if (spinning && currentStoppingReel() == reel) visualReelPosition(reel) else currentAButtonValue()

    private fun currentStoppingReel(): Int {
        // No reel can be stopped while another one is still sliding, settling or shaking.
        if (anyReelStopping() || !spinning) return -1
        // The lowest-numbered reel without its stop bit is the next one to stop, so reels stop
        // from left to right.
        for (reel in 0 until 3) {
            if (stoppedMask and (1 shl reel) == 0) return reel
        }
        return -1
    }

    private fun currentSceneTicks(): Int = (tickCounter - sceneStartTick).coerceAtLeast(0)

    private fun sendAction(action: Int, value: Int = 0) {
        // The gates run in order: the result lock drops A and both bet actions, reel time allows
        // only quit and completion, and A is ignored while any reel is moving. A single bet
        // without enough coins opens the dialog instead of being sent.
        if (resultLocked() && (action == ACTION_A_BUTTON || action == ACTION_BET_ONE || action == ACTION_BET_MAX)) return
        if (reelTimeActive && action != ACTION_B_BUTTON && action != ACTION_REEL_TIME_COMPLETE) return
        if (anyReelStopping() && action == ACTION_A_BUTTON) return
        if (blockedByNoCoins(action)) {
            showNoCoins()
            return
        }
        // Pressing A during a spin starts the local slide before the packet is sent, so the stop
        // is seen without waiting for the server.
        if (action == ACTION_A_BUTTON && spinning) {
            startPendingStop()
        }
        NetworkManager.sendToServer(SlotMachineActionPacket(action, value))
    }

    /**
     * The -1 sentinel in the end tick is never greater than the counter, which is at least 0, so
     * an unused slot reads as not settling.
     */
    private fun isReelSettling(reel: Int): Boolean = tickCounter < settlingEndTicks[reel]

    private fun anyReelSettling(): Boolean = (0 until 3).any { isReelSettling(it) }

    /**
     * reelShockOffset returns ±magnitude while the magnitude is above 0, so a bounce counts as
     * shaking until it has fully decayed.
     */
    private fun isReelShaking(reel: Int): Boolean = reelShockOffset(reel) != 0

    private fun anyReelShaking(): Boolean = (0 until 3).any { isReelShaking(it) }

    // Motionless only once every reel has finished its slide, settle ease, and post-stop shake.
    // Winline/payout effects and the A button wait for this.
    private fun anyReelStopping(): Boolean = anyReelSettling() || anyPendingStop() || anyReelShaking()

    private fun reelsSettled(): Boolean = !anyReelStopping()

    // The result still counts as in-flight while the reels ease into place, so the player can't start the next spin mid-settle.
    private fun resolutionSettling(): Boolean = !spinning && !reelTimeActive && !reelsSettled()

    // Block bet/max-bet/A from re-triggering a spin while a result is still being shown.
    fun resultLocked(): Boolean =
        payoutCounting || ((score > 0 || message == "LOSE") && (resultLockArmed || tickCounter < resultLockUntilTick))

    /**
     * A slide stays pending after its end tick, holding at the target because the elapsed time is
     * clamped, until applyState clears it. Until then it blocks A and the result effects.
     */
    private fun isPendingStop(reel: Int): Boolean = pendingStopEndTicks[reel] >= 0

    private fun anyPendingStop(): Boolean = (0 until 3).any { isPendingStop(it) }

    // Fire and forget: glide to the next symbol boundary immediately and let the server's
    // authoritative response replace this visual with the real settle once it arrives.
    private fun startPendingStop() {
        val reel = currentStoppingReel()
        if (reel == -1) return
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(ModSounds.SLOT_REEL_STOP.get(), 1f))
        val startOffset = reelTapeOffset(reel, includeMotion = true)
        // The slide covers only the distance to the very next symbol boundary.
        val pixelRemainder = floorMod(startOffset, REEL_SYMBOL_HEIGHT)
        val distanceToNextSymbol = if (pixelRemainder == 0) 0 else REEL_SYMBOL_HEIGHT - pixelRemainder
        pendingStopStartOffsets[reel] = startOffset
        pendingStopTargetOffsets[reel] = floorMod(startOffset + distanceToNextSymbol, REEL_TAPE_HEIGHT)
        pendingStopStartTicks[reel] = tickCounter
        pendingStopEndTicks[reel] = tickCounter + settlingDurationTicks(distanceToNextSymbol)
    }

    private fun clearExpiredSettling() {
        // Once a reel's authoritative settle finishes, record when the reel actually landed so
        // its brief post-stop shake can play out before the shock fades to zero.
        for (reel in 0 until 3) {
            if (settlingEndTicks[reel] >= 0 && tickCounter >= settlingEndTicks[reel]) {
                settlingEndTicks[reel] = -1
                reelShakeStartTicks[reel] = tickCounter
            }
            // Clears the shake marker once the bounce has faded, so this reel no longer counts as
            // moving.
            if (reelShakeStartTicks[reel] >= 0 && !isReelShaking(reel)) reelShakeStartTicks[reel] = -1
        }
    }

    /**
     * Maps a screen position into logical pixels with the origin and scale saved by the last
     * render.
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - lastOriginY) / lastScale).toInt()

    private fun debugPanelX(): Int = (lastOriginX - DEBUG_PANEL_WIDTH - 8).coerceAtLeast(4)

    private fun debugPanelY(): Int = lastOriginY.coerceAtLeast(8)

    private fun reelTimeTriggerProbabilityPercent(): Double {
        val odds = REEL_TIME_TRIGGER_ODDS[pikaPowerBolts.coerceIn(0, MAX_PIKA_POWER_BOLTS)]
        return odds * 100.0 / 256.0
    }

    /**
     * A clickable rectangle in logical pixels. Its enabled lambda decides both whether it accepts
     * clicks and how it is coloured, and its value lambda supplies the number sent with the
     * action.
     */
    private data class ClickZone(
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
        val action: Int,
        val labelKey: String = "",
        val enabled: (SlotMachineScreen) -> Boolean = { true },
        val value: (SlotMachineScreen) -> Int = { 0 },
    ) {
        // At scale 2 with origin (100, 50), a click at (200, 338) maps to (50, 144), which falls
        // inside the bet button covering 26..67 x 144..159.
        fun contains(mouseX: Int, mouseY: Int, originX: Int, originY: Int, scale: Float): Boolean {
            val localX = ((mouseX - originX) / scale).toInt()
            val localY = ((mouseY - originY) / scale).toInt()
            return localX in x until (x + w) && localY in y until (y + h)
        }
    }

    private data class DebugButton(val x: Int, val y: Int, val w: Int, val h: Int, val label: String, val action: Int)

    companion object {
        /**
         * Logical design size; computeScale fits this area into the window.
         */
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 160
        private const val SCREEN_MARGIN = 12
        private const val MAX_SCALE = 2f

        // Background music switches for the normal machine and for reel time.
        private const val GAME_CORNER_MUSIC_ENABLED = false
        private const val REEL_TIME_MUSIC_ENABLED = true

        private val MENU_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/menu_full.png")
        private val INFO_BOX_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/info_box_full.png")
        private val DIGITAL_DISPLAY_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_display.png")
        private val REEL_TIME_PIKACHU_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time_pikachu.png")
        private val REEL_TIME_WINDOW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/window.png")
        private val REEL_TIME_MACHINE_ANTENNAE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/machine_antennae.png")
        private val REEL_TIME_MACHINE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/machine.png")
        private val REEL_TIME_BROKEN_MACHINE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/machine_broken.png")
        private val REEL_TIME_SMOKE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/smoke.png")
        private val REEL_TIME_DUCK_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/duck.png")
        private val REEL_TIME_SHADOW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/shadow.png")
        private val REEL_TIME_PIKA_AURA_LEFT_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/pika_aura.png")
        private val REEL_TIME_PIKA_AURA_RIGHT_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/pika_aura_right.png")
        private val REEL_TIME_LARGE_BOLT_LEFT_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/large_bolt_left_0.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time/large_bolt_left_1.png"),
        )
        private val REEL_TIME_LARGE_BOLT_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/large_bolt/0.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/large_bolt/1.png"),
        )
        private val REEL_TIME_EXPLOSION_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time_explosion/0.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_time_explosion/1.png"),
        )
        private val LINE_TOP_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/line_overlays/top.png")
        private val LINE_MIDDLE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/line_overlays/middle.png")
        private val LINE_BOTTOM_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/line_overlays/bottom.png")
        private val LINE_NWSE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/line_overlays/nwse.png")
        private val LINE_NESW_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/line_overlays/nesw.png")
        private val REEL_OVERLAY_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_overlay.png")
        private val REEL_BUTTON_PRESSED_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/reel_button_pressed.png")
        private val PIKA_POWER_FIRST_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/pika_power/bolt_first.png")
        private val PIKA_POWER_MIDDLE_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/pika_power/bolt_middle.png")
        private val PIKA_POWER_LAST_TEXTURE = class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/pika_power/bolt_last.png")

        private val SMOKE_BIG_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/big_nw.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/big_ne.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/big_sw.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/big_se.png"),
        )
        private val SMOKE_SMALL_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/small_nw.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/small_ne.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/small_sw.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/digital_smoke/small_se.png"),
        )

        private val TOP_LIGHT_TEXTURES = arrayOf(
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/top_lights/inside.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/top_lights/middle.png"),
            class_2960.method_60655("cobblemonminigames", "textures/gui/slot_machine/top_lights/outside.png"),
        )

        private const val MAX_BET = 3
        private const val MAX_EXTRA_TURNS = 4
        private const val ACTION_BET_ONE = 0
        private const val ACTION_BET_MAX = 1
        private const val ACTION_A_BUTTON = 2
        private const val ACTION_B_BUTTON = 3
        private const val ACTION_SELECT = 4
        private const val ACTION_DEBUG_ADD_BOLT = 5
        private const val ACTION_DEBUG_REMOVE_BOLT = 6
        private const val ACTION_REEL_TIME_COMPLETE = 7

        private const val DEBUG_BOLTS_ENABLED = false

        private val BUTTON_BACKGROUND_ENABLED = 0xFFFF6239.toInt()
        private val BUTTON_BACKGROUND_DISABLED = 0xFFFB9075.toInt()
        private val BUTTON_BORDER_ENABLED = 0xFFAC3900.toInt()
        private val BUTTON_BORDER_DISABLED = 0xFFAF6A48.toInt()
        private val BUTTON_TEXT_ENABLED = 0xFFFFFFFF.toInt()
        private val BUTTON_TEXT_DISABLED = 0xFF888888.toInt()
        private val DEBUG_PANEL_BACKGROUND = 0xAA000000.toInt()
        private val DEBUG_BUTTON_BACKGROUND = 0xFF263852.toInt()
        private val DEBUG_BUTTON_BORDER = 0xFF78A7D8.toInt()

        private val MATCH_LINE_FLASH_SEQUENCE = intArrayOf(2, 4, 6, 8, 6, 4, 2, 0)

        private const val DISPLAY_ATLAS_TILES_PER_ROW = 8
        private const val DISPLAY_REEL_BASE_TILE = 0
        private const val DISPLAY_TIME_BASE_TILE = 48
        private const val DISPLAY_INSERT_BASE_TILE = 64
        private const val DISPLAY_STOP_BASE_TILE = 80
        private const val DISPLAY_WIN_BASE_TILE = 96
        private const val DISPLAY_LOSE_BASE_TILE = 128
        private const val DISPLAY_BONUS_BASE_TILE = 160
        private const val DISPLAY_BIG_BASE_TILE = 176
        private const val DISPLAY_REG_BASE_TILE = 200
        private const val DISPLAY_A_BUTTON_0_BASE_TILE = 224
        private const val DISPLAY_A_BUTTON_1_BASE_TILE = 240
        private const val DISPLAY_SMOKE_BASE_TILE = 256
        private const val DISPLAY_REEL_TIME_NUMBER_BASE_TILE = 276
        private const val DISPLAY_POKEBALL_0_BASE_TILE = 304
        private const val DISPLAY_POKEBALL_1_BASE_TILE = 340
        private const val DISPLAY_DPAD_0_BASE_TILE = 376
        private const val DISPLAY_DPAD_1_BASE_TILE = 388

        private const val DISPLAY_CLIP_LEFT = 176
        private const val DISPLAY_CLIP_TOP = 32
        private const val DISPLAY_CLIP_RIGHT = DISPLAY_CLIP_LEFT + 64
        private const val DISPLAY_CLIP_BOTTOM = DISPLAY_CLIP_TOP + 104

        private const val REEL_SYMBOL_HEIGHT = 24
        private const val SYMBOLS_PER_REEL = 21
        /**
         * The full tape is 21 symbols of 24 pixels, 504 pixels; the drawn loop is five symbols,
         * 120 pixels.
         */
        private const val REEL_TAPE_HEIGHT = REEL_SYMBOL_HEIGHT * SYMBOLS_PER_REEL
        private const val REEL_VISIBLE_LOOP_HEIGHT = REEL_SYMBOL_HEIGHT * 5
        private const val REEL_NORMAL_SPEED_PIXELS = 8
        private const val REEL_HALF_SPEED_PIXELS = 4
        private const val REEL_QUARTER_SPEED_PIXELS = 2
        private const val REEL_BASE_CENTER_Y = 28
        private const val REEL_VISIBLE_TOP = 40
        private const val REEL_VISIBLE_BOTTOM = 112
        /**
         * The horizontal centres of the three reels, which position the window fills, the clip
         * boxes and the symbol sprites.
         */
        private val REEL_CENTER_X = intArrayOf(48, 88, 128)
        private const val REEL_BUTTON_OVERLAY_Y = 121
        private const val REEL_BUTTON_OVERLAY_W = 14
        private const val REEL_BUTTON_OVERLAY_H = 15
        private val REEL_BUTTON_OVERLAY_X = intArrayOf(40, 80, 120)

        private val STOP_LETTER_CENTERS = intArrayOf(184, 200, 216, 232)

        private const val TOP_LIGHT_FRAME_TICKS = 5
        private val TOP_LIGHT_SEQUENCE = intArrayOf(1, 2, 1, 0) // middle, outside, middle, inside

        /**
         * Numbers in reel order; reelTimePixelOffsetForDraw and the number sprites index this
         * array by reel position.
         */
        private val REEL_TIME_SYMBOLS = intArrayOf(1, 0, 5, 4, 3, 2)
        private const val REEL_TIME_SYMBOL_COUNT = 6
        private const val REEL_TIME_SYMBOL_HEIGHT = 20
        private const val REEL_TIME_REEL_HEIGHT = REEL_TIME_SYMBOL_COUNT * REEL_TIME_SYMBOL_HEIGHT
        private const val REEL_TIME_SPIN_SPEED = 5
        private const val REEL_TIME_ENERGY_START_TICK = 85
        private const val REEL_TIME_LEFT_BOLT_INITIAL_DELAY = 8
        private const val REEL_TIME_BOLT_CYCLE_TICKS = 40
        private const val REEL_TIME_BOLT_VISIBLE_TICKS = 8
        private const val REEL_TIME_BOLT_FRAME_TICKS = 4
        /**
         * Reel-time beats in scene ticks: energy at 85, landing from 150, explosion at 186 on
         * failure, reaction and result display at 230, and broken machine at 282.
         */
        private const val REEL_TIME_EXPLOSION_TICK = 186
        private const val REEL_TIME_EXPLOSION_FRAME_TICKS = 16
        private const val REEL_TIME_EXPLOSION_INITIAL_SHAKE = 4
        private const val REEL_TIME_EXPLOSION_SHAKE_STEP_TICKS = 32
        private const val REEL_TIME_FAILURE_TICK = 282
        private const val REEL_TIME_REACTION_TICK = 230
        private const val REEL_TIME_LAND_START_TICK = 150
        private const val REEL_TIME_DISPLAY_START_TICK = 230
        // Smoke grows for 16 ticks, then flickers until it vanishes.
        private const val REEL_TIME_SMOKE_GROW_TICKS = 16
        private const val REEL_TIME_SMOKE_DURATION = 56
        // Hold a beat after the last result beat before closing the scene.
        private const val REEL_TIME_SUCCESS_AUTO_CLOSE_TICK = REEL_TIME_REACTION_TICK + 88
        private const val REEL_TIME_FAILURE_AUTO_CLOSE_TICK = REEL_TIME_FAILURE_TICK + 56

        // How long a lost result stays locked once the reels have settled.
        private const val RESULT_LOCK_TICKS = 40
        // The payout count-up is spread over about this many ticks, followed by a brief hold
        // before the result lock ends.
        private const val PAYOUT_TALLY_TICKS = 25
        private const val PAYOUT_HOLD_TICKS = 16

        private const val BGM_VOLUME = 0.5f

        private const val REEL_SHAKE_STEP_TICKS = 4

        private const val REEL_TIME_NUMBER_X = 160
        private const val REEL_TIME_NUMBER_CLIP_TOP = 68
        private const val REEL_TIME_NUMBER_CLIP_BOTTOM = 88

        private const val MAX_PIKA_POWER_BOLTS = 16
        private const val PIKA_POWER_X = 24
        private const val PIKA_POWER_Y = 16

        private const val DEBUG_PANEL_WIDTH = 88

        private const val NO_COINS_VISIBLE_TICKS = 80

        private val DUCK_PHASES = intArrayOf(0, 64, 128, 192)

        private val INFO_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.slot_machine.info.title",
            "text.cobblemonminigames.slot_machine.info.1",
            "text.cobblemonminigames.slot_machine.info.2",
            "text.cobblemonminigames.slot_machine.info.3",
            "text.cobblemonminigames.slot_machine.info.4",
            "text.cobblemonminigames.slot_machine.info.5",
        )

        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.slot_machine.no_coins.1",
            "text.cobblemonminigames.slot_machine.no_coins.2",
        )

        private val SMOKE_SMALL_X_OFFSETS = intArrayOf(4, -4, 4, -4)
        private val SMOKE_SMALL_Y_OFFSETS = intArrayOf(4, 4, -4, -4)

        private val REEL_TIME_TRIGGER_ODDS = intArrayOf(0, 4, 8, 12, 16, 24, 32, 40, 52, 64, 80, 96, 112, 144, 176, 208, 256)

        /**
         * Each of the three strips lists 21 symbol ids, read through EmeraldSlotSymbol.fromId.
         */
        private val REEL_STRIPS = arrayOf(
            intArrayOf(0, 4, 2, 6, 5, 3, 1, 3, 4, 5, 6, 2, 0, 5, 3, 6, 2, 1, 5, 3, 6),
            intArrayOf(0, 4, 6, 3, 2, 4, 6, 5, 5, 3, 1, 3, 6, 4, 2, 3, 6, 4, 3, 6, 4),
            intArrayOf(0, 5, 1, 6, 3, 2, 6, 3, 5, 2, 6, 3, 2, 5, 6, 3, 2, 5, 6, 3, 4),
        )

        /**
         * Bet and max bet need the machine idle and the result unlocked; info needs only the
         * machine idle; quit is always enabled.
         */
        private val BOTTOM_BUTTONS = listOf(
            ClickZone(26, 144, 42, 16, ACTION_BET_ONE, "text.cobblemonminigames.slot_machine.button.bet", enabled = { !it.spinning && !it.reelTimeActive && !it.resultLocked() }),
            ClickZone(74, 144, 42, 16, ACTION_BET_MAX, "text.cobblemonminigames.slot_machine.button.max", enabled = { !it.spinning && !it.reelTimeActive && !it.resultLocked() }),
            ClickZone(122, 144, 48, 16, ACTION_SELECT, "text.cobblemonminigames.slot_machine.button.info", enabled = { !it.spinning && !it.reelTimeActive }),
            ClickZone(176, 144, 48, 16, ACTION_B_BUTTON, "text.cobblemonminigames.slot_machine.button.quit"),
        )
        private val INFO_BACK_BUTTON = ClickZone(96, 144, 48, 16, ACTION_B_BUTTON, "text.cobblemonminigames.slot_machine.button.back")

        /**
         * A stop button works either while the machine is idle with a bet placed, to start a spin,
         * or while its own reel is the next to stop. The result lock disables both uses.
         */
        private val REEL_STOP_BUTTONS = listOf(
            ClickZone(32, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 0) && !it.resultLocked() }, value = { it.currentAButtonValueFor(0) }),
            ClickZone(72, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 1) && !it.resultLocked() }, value = { it.currentAButtonValueFor(1) }),
            ClickZone(112, 112, 32, 24, ACTION_A_BUTTON, enabled = { (!it.spinning && it.bet > 0 || it.currentStoppingReel() == 2) && !it.resultLocked() }, value = { it.currentAButtonValueFor(2) }),
        )
        /**
         * The reel buttons come first in this list, so they are matched before the bottom row.
         */
        private val CLICK_ZONES = REEL_STOP_BUTTONS + BOTTOM_BUTTONS

        private val DEBUG_BUTTONS = listOf(
            DebugButton(0, 40, 38, 16, "-1", ACTION_DEBUG_REMOVE_BOLT),
            DebugButton(44, 40, 38, 16, "+1", ACTION_DEBUG_ADD_BOLT),
        )

        // Modulo that always returns a non-negative result for a positive modulus.
        private fun floorMod(value: Int, mod: Int): Int = (value % mod + mod) % mod
    }
}
