/*
 * Client screen that draws a block-stacking arcade game from state the server pushes, and sends
 * player input back as numbered action packets. applyState copies each BlockStackerStatePacket
 * into fields. Rendering reads those fields to draw a 240x160 logical board scaled to fit the
 * window. Key and mouse handlers choose an action from the current state and send it through
 * sendAction. Each render saves its origin and scale so the click handler can map screen
 * coordinates back to logical ones. A local tick counter times a no-coins dialog shown when a
 * start is tried with fewer coins than the cost.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ArcadeDialog
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerActionPacket
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerStatePacket

import dev.architectury.networking.NetworkManager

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

@Environment(EnvType.CLIENT)
class BlockStackerScreen : class_437(class_2561.method_43471("text.cobblemonminigames.block_stacker.title")) {

    private var coins = 0
    private var cost = 1
    /**
     * Server-defined phase number. Drawing and input branch on it: 0 and 6 accept a start, 1
     * accepts a drop, 1 and 2 show the current row and the arrow, and 3 shows the yes/no prompt.
     */
    private var state = 0
    private var currentRow = 1
    private var blocksLeft = 3
    /**
     * Bit n set means a block in column n (0..6). For example, 28 (binary 0011100) fills columns
     * 2, 3 and 4.
     */
    private var currentMask = 0
    private var droppedMask = 0
    /**
     * One mask per stacked row, index 0 being row 1. It starts as eight empty rows until the first
     * packet arrives.
     */
    private var rowMasks: List<Int> = List(8) { 0 }
    private var payout = 0
    private var promptSelection = 0
    private var tickCounter = 0
    private var message = "TITLE"

    /**
     * Saved by each render so mouse handling, which runs outside render, can undo the translate
     * and scale. Before the first render they are 0, 0 and 1, so clicks map one to one.
     */
    private var lastOriginX = 0
    private var lastOriginY = 0
    private var lastScale = 1f
    private var localTick = 0
    /**
     * Starting at minus the visible duration makes localTick - noCoinsShownTick equal 80 at tick
     * 0. That is not below 80, so the dialog starts hidden even apart from the dismissed flag.
     */
    private var noCoinsShownTick = -NO_COINS_VISIBLE_TICKS
    private var noCoinsDismissed = true
    /**
     * Set only when the server sends QUIT, so the close hook does not echo a quit action back.
     */
    private var closingFromServer = false

    /**
     * Lazy, so the cost shown in its text is the value cost holds the first time the dialog is
     * touched. Later cost changes do not rebuild it. Its callback marks it dismissed.
     */
    private val noCoinsDialog: ArcadeDialog by lazy {
        ArcadeDialog(
            120, 80, 160, 88,
            null,
            emptyList(),
            { noCoinsDismissed = true },
            noCoinsDialogLines(NO_COINS_TEXT_KEYS, cost)
        )
    }

    private var bgm: class_1109? = null
    private var bgmTrack: class_2960? = null
    private var musicRow = 0

    override fun method_25426() {
        super.method_25426()
        updateBgm()
    }

    override fun method_25393() {
        // localTick is the clock the no-coins dialog's visibility window is measured in.
        localTick++
        updateBgm()
    }

    private fun loopInstance(event: class_3414) = class_1109(
        event.method_14833(), class_3419.field_15253, BGM_VOLUME, 1.0f, class_5819.method_43047(), true, 0,
        class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true
    )

    private fun updateBgm() {
        // Background music is disabled, so only stop anything still playing
        val soundManager = field_22787?.method_1483() ?: return
        bgm?.let { soundManager.method_4870(it) }
        bgm = null
        bgmTrack = null
    }

    fun applyState(packet: BlockStackerStatePacket) {
        // A QUIT message closes the screen without copying the rest of the packet. The flag is set
        // first so the close hook skips sending action 6.
        if (packet.message == "QUIT") { closingFromServer = true; field_22787?.method_1507(null); return }
        coins = packet.coins
        cost = packet.cost
        state = packet.state
        currentRow = packet.currentRow
        blocksLeft = packet.blocksLeft
        currentMask = packet.currentMask
        droppedMask = packet.droppedMask
        rowMasks = packet.rowMasks
        payout = packet.payout
        promptSelection = packet.promptSelection
        tickCounter = packet.tickCounter
        message = packet.message
        // States 0, 4 and 6 reset musicRow to zero, state 1 follows the current row, and any other
        // state leaves it as it was.
        when (state) {
            0, 4, 6 -> musicRow = 0
            1 -> musicRow = currentRow
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)

        // For a 500x300 window, the scale is min((500-24)/240, (300-24)/160, 2) = 1.725. The
        // origin is then ((500-414)/2, (300-276)/2) = (43, 12).
        val scale = computeScale()
        val originX = ((field_22789 - LOGICAL_WIDTH * scale) / 2f).toInt()
        val originY = ((field_22790 - LOGICAL_HEIGHT * scale) / 2f).toInt()
        lastOriginX = originX
        lastOriginY = originY
        lastScale = scale

        val panelLeft = originX
        val panelTop = originY
        val panelRight = (originX + LOGICAL_WIDTH * scale).roundToInt()
        val panelBottom = (originY + LOGICAL_HEIGHT * scale).roundToInt()

        // Game art is drawn between this call, which takes the panel's screen-space edges, and the
        // matching call after the pose pop. The credit badge is drawn after that call.
        graphics.method_44379(panelLeft, panelTop, panelRight, panelBottom)

        // Translating by the origin and scaling lets every draw helper below use 240x160 logical
        // coordinates.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)

        graphics.method_25290(BACKGROUND_TEXTURE, 0, 0, 0f, 0f, LOGICAL_WIDTH, LOGICAL_HEIGHT, LOGICAL_WIDTH, LOGICAL_HEIGHT)
        drawRows(graphics)
        drawRhydon(graphics)
        drawLives(graphics)
        drawOverlays(graphics)

        graphics.method_51448().method_22909()
        graphics.method_44380()

        // The credit badge gets its own push with the same transform, outside the panel bounds set
        // above.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        drawCredit(graphics)
        graphics.method_51448().method_22909()

        ArcadeNotificationManager.render(graphics, field_22789, partialTick)

        // The dialog gets the mouse in logical coordinates because it is drawn under the same
        // transform.
        if (shouldShowNoCoinsWindow()) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            noCoinsDialog.render(graphics, toLogicalX(mouseX), toLogicalY(mouseY), partialTick)
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Left empty because render draws its own arcade backdrop first.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit
    override fun method_25421(): Boolean = false
    override fun method_25422(): Boolean = false

    private fun shouldShowNoCoinsWindow(): Boolean {
        // Visible only while not dismissed and within 80 local ticks of being shown. Shown at tick
        // 100, it stays up through tick 179.
        return !noCoinsDismissed && localTick - noCoinsShownTick < NO_COINS_VISIBLE_TICKS
    }

    private fun showNoCoins() {
        // A repeat attempt while the dialog is up does not restart its timer.
        if (shouldShowNoCoinsWindow()) return
        noCoinsShownTick = localTick
        noCoinsDismissed = false
    }

    private fun attemptStart() {
        // The coin check is done on the client. When coins cover the cost, action 0 goes to the
        // server, which decides the result.
        if (coins < cost) {
            showNoCoins()
            return
        }
        sendAction(0)
    }

    private fun computeScale(): Float {
        val widthScale = (field_22789 - SCREEN_MARGIN * 2) / LOGICAL_WIDTH.toFloat()
        val heightScale = (field_22790 - SCREEN_MARGIN * 2) / LOGICAL_HEIGHT.toFloat()
        // The smaller fit ratio wins so the whole board fits with a 12-pixel margin, and the scale
        // is capped at 2.
        return minOf(widthScale, heightScale, MAX_SCALE)
    }

    private fun drawRows(graphics: class_332) {
        for (row in 1..8) {
            // getOrNull treats a shorter rowMasks list as empty rows instead of throwing.
            val mask = rowMasks.getOrNull(row - 1) ?: 0
            drawMask(graphics, row, mask, true)
        }
        // The current row is drawn over the stacked rows. It uses the unlocked frame in state 1
        // and the locked frame in state 2.
        if (state == 1 || state == 2) {
            drawMask(graphics, currentRow, currentMask, state != 1)
        }
        // Dropped cells are marked with the X sprite on the current row.
        if (droppedMask != 0) {
            drawDropped(graphics, currentRow, droppedMask)
        }
        drawArrow(graphics)
    }

    private fun drawMask(graphics: class_332, row: Int, mask: Int, locked: Boolean) {
        if (mask == 0) return
        val y = rowY(row)
        // The block sheet is 16x32 with two stacked frames: v 0 for unlocked and v 16 for locked.
        val frameY = if (locked) 16f else 0f
        for (column in 0 until COLUMNS) {
            if ((mask and (1 shl column)) != 0) {
                graphics.method_25290(BLOCK_TEXTURE, columnX(column), y, 0f, frameY, 16, 16, 16, 32)
            }
        }
    }

    private fun drawDropped(graphics: class_332, row: Int, mask: Int) {
        val y = rowY(row)
        for (column in 0 until COLUMNS) {
            if ((mask and (1 shl column)) != 0) {
                graphics.method_25290(X_TEXTURE, columnX(column), y, 0f, 0f, 16, 16, 16, 16)
            }
        }
    }

    private fun drawArrow(graphics: class_332) {
        if (state != 1 && state != 2) return
        // The tick counter is scaled by 3 and wrapped at 90. For example, tickCounter 25 gives 75,
        // which falls in the 70..79 band and selects frame 2 (v 32).
        val gbaFrame = (tickCounter * GBA_FRAMES_PER_TICK) % ARROW_ANIMATION_FRAMES
        val frame = when {
            gbaFrame < 60 -> 0
            gbaFrame < 70 -> 1
            gbaFrame < 80 -> 2
            else -> 3
        }
        graphics.method_25290(ARROW_TEXTURE, ARROW_X, arrowY(currentRow), 0f, (frame * 16).toFloat(), 16, 16, 16, 64)
    }

    private fun drawRhydon(graphics: class_332) {
        // The frame advances every 10 scaled frames across 8 frames of 64 pixels. tickCounter 7
        // gives 21/10 = 2, so v is 128.
        val frame = ((tickCounter * GBA_FRAMES_PER_TICK) / 10) % RHYDON_FRAMES
        graphics.method_25290(RHYDON_TEXTURE, RHYDON_X, RHYDON_Y, 0f, (frame * RHYDON_SIZE).toFloat(), RHYDON_SIZE, RHYDON_SIZE, RHYDON_SIZE, RHYDON_SIZE * RHYDON_FRAMES)
    }

    private fun drawLives(graphics: class_332) {
        // Clamped so out-of-range counts still select a strip in the three-frame sheet. blocksLeft
        // 0 shows one block (v 0), and 3 shows v 16.
        val visibleBlocks = blocksLeft.coerceIn(1, 3)
        val sourceY = ((visibleBlocks - 1) * LIVES_HEIGHT).toFloat()
        graphics.method_25290(LIVES_TEXTURE, LIVES_X, LIVES_Y, 0f, sourceY, LIVES_WIDTH, LIVES_HEIGHT, LIVES_WIDTH, LIVES_HEIGHT * 3)
    }

    private fun drawCredit(graphics: class_332) {
        drawCornerCreditBadge(graphics, field_22793, coins)
    }

    private fun drawOverlays(graphics: class_332) {
        when (state) {
            0 -> {
                // The title and start sprites alternate every 60 scaled frames. tickCounter 20
                // gives 60/60 = 1, which is odd, so the start sprite is shown.
                val texture = if ((tickCounter * GBA_FRAMES_PER_TICK / 60) % 2 == 0) TITLE_TEXTURE else START_TEXTURE
                drawDialogSprite(graphics, texture)
                graphics.method_25290(COMMANDS_TEXTURE, COMMANDS_X, COMMANDS_Y, 0f, 0f, COMMANDS_WIDTH, COMMANDS_HEIGHT, COMMANDS_WIDTH, COMMANDS_HEIGHT)
            }
            3 -> drawKeepGoing(graphics)
            // In states 4 and 6 the sprite appears only when the message reads exactly GAME OVER.
            4, 6 -> if (message == "GAME OVER") drawDialogSprite(graphics, GAME_OVER_TEXTURE)
            5 -> drawDialogSprite(graphics, WINNER_TEXTURE)
            else -> Unit
        }
    }

    private fun drawDialogSprite(graphics: class_332, texture: class_2960) {
        // Two 32-pixel frames toggle every 10 scaled frames. tickCounter 4 gives 12/10 = 1, so v
        // is 32.
        val frame = ((tickCounter * GBA_FRAMES_PER_TICK) / DIALOG_FRAME_TICKS) % 2
        graphics.method_25290(texture, DIALOG_X, 64, 0f, (frame * DIALOG_FRAME_HEIGHT).toFloat(), DIALOG_SIZE, DIALOG_FRAME_HEIGHT, DIALOG_SIZE, DIALOG_FRAME_HEIGHT * 2)
    }

    private fun drawKeepGoing(graphics: class_332) {
        drawDialogSprite(graphics, KEEP_GOING_TEXTURE)
        // The selected option uses v 0 and the other uses v 64 of a three-frame sheet.
        val yesV = if (promptSelection == 0) 0f else 64f
        val noV = if (promptSelection == 1) 0f else 64f
        graphics.method_25290(YES_TEXTURE, YES_X, YES_NO_Y, 0f, yesV, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE * 3)
        graphics.method_25290(NO_TEXTURE, NO_X, YES_NO_Y, 0f, noV, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE, YES_NO_SIZE * 3)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val game = "blockstacker"
        // The branches are checked in order, so a key bound to several names triggers only the
        // first match. Unmatched keys fall through to the superclass.
        when {
            KeybindsConfig.matches(game, "primary", keyCode) -> {
                when {
                    // The primary key's action depends on state. In other states it does nothing
                    // but is still consumed.
                    state == 1 -> sendAction(1)
                    state == 3 -> sendAction(4)
                    state == 0 || state == 6 -> attemptStart()
                }
                return true
            }
            // Left, right and back are sent whatever the state, and the server decides whether
            // they apply.
            KeybindsConfig.matches(game, "left", keyCode) -> { sendAction(2); return true }
            KeybindsConfig.matches(game, "right", keyCode) -> { sendAction(3); return true }
            KeybindsConfig.matches(game, "back", keyCode) -> { sendAction(5); return true }
            keyCode == 256 || KeybindsConfig.matches(game, "quit", keyCode) -> {
                sendAction(6)
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val logicalMouseX = toLogicalX(mouseX.toInt())
        val logicalMouseY = toLogicalY(mouseY.toInt())
        // Only button 0 is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // While the no-coins dialog is up it takes every click, so no game action can fire behind
        // it.
        if (shouldShowNoCoinsWindow()) {
            noCoinsDialog.mouseClicked(logicalMouseX, logicalMouseY)
            return true
        }

        if (state == 0 || state == 6) {
            attemptStart()
            return true
        }

        if (state == 1) {
            sendAction(1)
            return true
        }

        if (state == 3) {
            // Clicking Yes sends the left-key action and then the confirm action, so selection and
            // confirmation both go through the same path as keyboard input. No does the same with
            // the right-key action.
            if (logicalMouseX in YES_X until YES_X + YES_NO_SIZE && logicalMouseY in YES_NO_Y until YES_NO_Y + YES_NO_SIZE) {
                sendAction(2)
                sendAction(4)
                return true
            }
            if (logicalMouseX in NO_X until NO_X + YES_NO_SIZE && logicalMouseY in YES_NO_Y until YES_NO_Y + YES_NO_SIZE) {
                sendAction(3)
                sendAction(4)
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25432() {
        bgm?.let { sound -> field_22787?.method_1483()?.method_4870(sound) }
        bgm = null; bgmTrack = null
        // Every close not started by the server tells the server the player quit.
        if (!closingFromServer) sendAction(6)
        super.method_25432()
    }

    private fun sendAction(action: Int) = NetworkManager.sendToServer(BlockStackerActionPacket(action))

    /**
     * Inverse of the render transform. With origin 43 and scale 1.725, mouse x 100 maps to
     * (100-43)/1.725, which is about 33.
     */
    private fun toLogicalX(mouseX: Int): Int = ((mouseX - lastOriginX) / lastScale).toInt()

    private fun toLogicalY(mouseY: Int): Int = ((mouseY - lastOriginY) / lastScale).toInt()

    private fun columnX(column: Int): Int = BOARD_X + column * CELL

    /**
     * Rows count upward from the board base. Row 1 is at 144-16 = 128 and row 8 is at 16.
     */
    private fun rowY(row: Int): Int = BOARD_BASE_Y - CELL * row

    /**
     * The arrow base is one pixel below the board base, so the arrow for row 1 sits at y 129.
     */
    private fun arrowY(row: Int): Int = ARROW_BASE_Y - CELL * row

    companion object {
        /**
         * Logical canvas size. Every texture offset and hit box below is in these units.
         */
        private const val LOGICAL_WIDTH = 240
        private const val LOGICAL_HEIGHT = 160
        private const val SCREEN_MARGIN = 12
        private const val MAX_SCALE = 2f
        private const val NO_COINS_VISIBLE_TICKS = 80
        private const val BGM_VOLUME = 0.5f
        private const val BACKGROUND_MUSIC_ENABLED = false
        private val NO_COINS_TEXT_KEYS = arrayOf(
            "text.cobblemonminigames.block_stacker.no_coins.1",
            "text.cobblemonminigames.block_stacker.no_coins.2"
        )

        private const val BOARD_X = 0x18
        private const val BOARD_BASE_Y = 0x90
        private const val CELL = 0x10
        private const val COLUMNS = 7
        /**
         * Multiplies the server's tick counter into the frame counts the animation thresholds use.
         */
        private const val GBA_FRAMES_PER_TICK = 3
        private const val ARROW_ANIMATION_FRAMES = 90
        private const val ARROW_X = 0x06
        private const val ARROW_BASE_Y = 0x91
        private const val RHYDON_SIZE = 0x40
        private const val RHYDON_FRAMES = 8
        private const val RHYDON_X = 151
        private const val RHYDON_Y = 80
        private const val LIVES_X = 196
        private const val LIVES_Y = 20
        private const val LIVES_WIDTH = 0x10
        private const val LIVES_HEIGHT = 0x08
        private const val DIALOG_X = 48
        private const val DIALOG_Y = 48
        private const val DIALOG_SIZE = 0x40
        private const val DIALOG_FRAME_HEIGHT = 0x20
        private const val DIALOG_FRAME_TICKS = 10
        private const val COMMANDS_X = 164
        private const val COMMANDS_Y = 34
        private const val COMMANDS_WIDTH = 0x40
        private const val COMMANDS_HEIGHT = 0x20
        private const val YES_NO_SIZE = 0x20
        private const val YES_X = 34
        private const val NO_X = 88
        private const val YES_NO_Y = 94
        /**
         * Builds a resource location in this mod's namespace under textures/gui/block_stacker.
         */
        private fun texture(name: String): class_2960 = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/block_stacker/$name.png"
        )

        private val BACKGROUND_TEXTURE = texture("background")
        private val BLOCK_TEXTURE = texture("blocks")
        private val X_TEXTURE = texture("x")
        private val ARROW_TEXTURE = texture("arrow")
        private val TITLE_TEXTURE = texture("title")
        private val START_TEXTURE = texture("start")
        private val COMMANDS_TEXTURE = texture("commands")
        private val GAME_OVER_TEXTURE = texture("gameover")
        private val KEEP_GOING_TEXTURE = texture("keepgoing")
        private val WINNER_TEXTURE = texture("winner")
        private val YES_TEXTURE = texture("yes")
        private val NO_TEXTURE = texture("no")
        private val RHYDON_TEXTURE = texture("rhydon")
        private val LIVES_TEXTURE = texture("lives")
    }
}
