/*
 * Shows the arcade home menu: a fixed 288×200 logical window, scaled down to fit the screen,
 * holding a two-column grid of image buttons, one for each game that passes the enabled-mask
 * check. Layout runs once per init and fills window geometry, scale, origin and homeButtons, which
 * rendering and click handling then read. Rendering draws the backdrop in raw screen space, then
 * applies translate and scale around the panel, decorations, content frame, game buttons, title
 * and close button. Mouse positions are mapped back into the same logical space before
 * hit-testing, so layout, drawing and clicks share one coordinate system.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.client.gui.ui.UiButton
import com.talvario.cobblemonminigames.client.gui.ui.UiButtonStyle
import com.talvario.cobblemonminigames.client.gui.ui.VanillaTheme
import com.talvario.cobblemonminigames.networking.packets.home.ArcadeViewActionPacket
import com.talvario.cobblemonminigames.networking.packets.home.HomeActionPacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/** arcade home menu screen */
@Environment(EnvType.CLIENT)
class HomeScreen(
    private val enabledGameMask: Int
) : class_437(class_2561.method_43471("text.cobblemonminigames.home.title")) {
    /**
     * Window geometry in logical (unscaled) pixels; the pose transform set up in render maps it
     * onto the real screen.
     */
    private var windowX = 0
    private var windowY = 0
    private var windowWidth = 0
    private var windowHeight = 0
    /**
     * Recomputed in init; toLogicalX/toLogicalY invert screen = origin + logical × renderScale.
     */
    private var renderScale = 1.0F
    private var originX = 0
    private var originY = 0
    /**
     * Index 0 is always the close button and the rest are game buttons in grid order; render and
     * click handling rely on that position.
     */
    private val homeButtons = mutableListOf<UiButton>()

    override fun method_25426() {
        // Clearing first keeps repeated init runs from stacking duplicate buttons.
        homeButtons.clear()
        windowWidth = MAX_WINDOW_WIDTH
        windowHeight = MAX_WINDOW_HEIGHT
        windowX = SCREEN_MARGIN
        windowY = TOP_OVERHANG
        val canvasWidth = windowWidth + SIDE_OVERHANG * 2
        val canvasHeight = windowHeight + TOP_OVERHANG
        // The canvas adds SIDE_OVERHANG on both sides and TOP_OVERHANG above, giving 304×212. On a
        // 320×240 screen the ratios are 304/304 = 1.0 and 224/212 ≈ 1.06, so the scale is 1.0
        // (capped by MAX_SCALE). It never drops below MIN_SCALE, even if that makes the canvas
        // overflow.
        renderScale = minOf(
            MAX_SCALE,
            minOf(
                (field_22789 - SCREEN_MARGIN * 2).toFloat() / canvasWidth.toFloat(),
                (field_22790 - SCREEN_MARGIN * 2).toFloat() / canvasHeight.toFloat()
            )
        ).coerceAtLeast(MIN_SCALE)
        // Centres the scaled canvas: (320 − 304) / 2 = 8 and (240 − 212) / 2 = 14.
        originX = ((field_22789 - canvasWidth * renderScale) / 2.0F).toInt()
        originY = ((field_22790 - canvasHeight * renderScale) / 2.0F).toInt()
        val contentTop = contentTop()
        val contentBottom = contentBottom()
        // Floored at 1 so the centring math below never works with a zero or negative height.
        val contentHeight = (contentBottom - contentTop).coerceAtLeast(1)
        val entries = HomeEntry.entries.filter { it.isEnabled(enabledGameMask) }
        val columns = HOME_COLUMNS
        // Ceiling division: 9 enabled entries in 2 columns gives (9 + 1) / 2 = 5 rows.
        val rows = (entries.size + columns - 1) / columns
        // contentWidth is 264, so availableWidth = 264 − 12 = 252 (never below 2 × 72). The gap
        // stays 4, and buttonWidth = (252 − 4) / 2 = 124, which matches the texture width.
        val availableWidth = (contentWidth() - HOME_BUTTON_SIDE_INSET * 2).coerceAtLeast(MIN_BUTTON_WIDTH * columns)
        val columnGap = HOME_COLUMN_GAP.coerceAtMost((availableWidth / columns).coerceAtLeast(0))
        val buttonWidth = ((availableWidth - columnGap * (columns - 1)) / columns).coerceAtLeast(MIN_BUTTON_WIDTH)
        val buttonHeight = HOME_BUTTON_HEIGHT
        // Uses the smaller gap only when the normal spacing would not fit. Five rows need 5 × 22 +
        // 4 × 8 = 142 ≤ 154, so the normal gap of 8 is kept.
        val entryGap = if (contentHeight < rows * buttonHeight + BUTTON_GAP * (rows - 1)) COMPACT_BUTTON_GAP else BUTTON_GAP
        val blockHeight = rows * buttonHeight + entryGap * (rows - 1)
        // Centres the block vertically: 35 + (154 − 142) / 2 = 41. startX centres any horizontal
        // slack left over by integer division.
        val startY = contentTop + (contentHeight - blockHeight) / 2
        val startX = contentX() + HOME_BUTTON_SIDE_INSET + (availableWidth - (columns * buttonWidth + columnGap * (columns - 1))) / 2
        // Centres the close button on the window's top-right corner: (288, 4) with the default
        // geometry.
        val closeX = windowX + windowWidth - CLOSE_SIZE / 2
        val closeY = windowY - CLOSE_SIZE / 2
        homeButtons += UiButton(
            closeX,
            closeY,
            CLOSE_SIZE,
            CLOSE_SIZE,
            class_2561.method_43473(),
            UiButtonStyle.ICON,
            CLOSE_ICON,
            CLOSE_ICON_SIZE,
            CLOSE_ICON_SIZE,
            onClick = { method_25419() }
        )

        entries.forEachIndexed { index, entry ->
            val column = index % columns
            val row = index / columns
            val buttonX = startX + column * (buttonWidth + columnGap)
            val buttonY = startY + row * (buttonHeight + entryGap)
            homeButtons += UiButton(
                buttonX,
                buttonY,
                buttonWidth,
                buttonHeight,
                class_2561.method_43471(entry.titleKey),
                UiButtonStyle.IMAGE,
                homeButtonTexture(entry.textureName),
                HOME_BUTTON_WIDTH,
                HOME_BUTTON_HEIGHT,
                onClick = { NetworkManager.sendToServer(HomeActionPacket(entry.game.ordinal)) }
            )
        }
    }

    /**
     * Sends ArcadeViewActionPacket(0) before the parent close logic runs; the close button routes
     * here as well.
     */
    override fun method_25419() {
        NetworkManager.sendToServer(ArcadeViewActionPacket(0))
        super.method_25419()
    }

    /**
     * Called from render after the pose transform, so the panel is drawn in logical coordinates.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        VanillaTheme.drawPanel(graphics, windowX, windowY, windowWidth, windowHeight)
        drawDecorations(graphics)
    }

    private fun drawChrome(graphics: class_332) {
        VanillaTheme.drawFloatingTitle(graphics, windowX, windowY, windowWidth)
        // The title text is centred with VanillaTheme.centeredTextY over a 24-pixel band that
        // starts 12 pixels above windowY, so the band straddles the window's top edge.
        val titleText = field_22785.method_30937()

        graphics.method_51430(
            field_22793,
            titleText,
            windowX + (windowWidth - field_22793.method_30880(titleText)) / 2,
            windowY - 12 + VanillaTheme.centeredTextY(0, 24, field_22793.field_2000),
            0xFF565972.toInt(),
            false
        )
    }

    /**
     * Star rows sit inside the top and bottom 17-pixel decoration rows, inset by (17 − 5) / 2 = 6
     * so the 5-pixel stars are vertically centred.
     */
    private fun drawDecorations(graphics: class_332) {
        VanillaTheme.drawDecorationLine(
            graphics = graphics,
            x = decorationX(),
            y = topDecorationY(),
            width = decorationWidth(),
            pattern = VanillaTheme.Decoration.STAR_LIGHT,
            repeatCount = DECORATION_SIZE,
            alpha = 1.0F
        )
        VanillaTheme.drawDecorationLine(
            graphics = graphics,
            x = decorationX(),
            y = bottomDecorationY(),
            width = decorationWidth(),
            pattern = VanillaTheme.Decoration.STAR_LIGHT,
            repeatCount = DECORATION_SIZE,
            alpha = 1.0F
        )
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The backdrop is drawn before the push, so it covers the whole screen unscaled.
        drawArcadeBackdrop(graphics)
        val lx = toLogicalX(mouseX)
        val ly = toLogicalY(mouseY)
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0.0F)
        graphics.method_51448().method_22905(renderScale, renderScale, 1.0F)
        // The mouse position is passed in logical coordinates so button hover checks match the
        // scaled drawing.
        method_25420(graphics, lx, ly, partialTick)
        renderContentSections(graphics)
        // Game buttons are drawn before the title chrome. The close button is drawn after it so it
        // appears on top of the title band.
        homeButtons.drop(1).forEach { it.render(graphics, lx, ly, partialTick) }
        drawChrome(graphics)
        homeButtons.firstOrNull()?.render(graphics, lx, ly, partialTick)
        graphics.method_51448().method_22909()
    }

    /**
     * Example: origin 8 and scale 0.5 turn screen x 108 into logical x 200.
     */
    private fun toLogicalX(screenX: Int): Int = ((screenX - originX) / renderScale).toInt()

    private fun toLogicalY(screenY: Int): Int = ((screenY - originY) / renderScale).toInt()

    private fun renderContentSections(graphics: class_332) {
        VanillaTheme.drawFrameDark(graphics, contentX(), contentTop(), contentWidth(), contentHeight())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; every other button goes straight to the parent.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = toLogicalX(mouseX.toInt())
        val y = toLogicalY(mouseY.toInt())
        // Tests buttons from last to first and stops at the first one that both contains the point
        // and accepts the click. If none does, the parent handler gets the original screen
        // coordinates.
        for (homeButton in homeButtons.asReversed()) {
            if (homeButton.isMouseOver(x, y) && homeButton.mouseClicked(x, y)) return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Returning false means the game keeps running while this menu is open.
     */
    override fun method_25421(): Boolean = false

    private fun contentX(): Int = windowX + 6 + CONTENT_HORIZONTAL_PADDING

    private fun contentWidth(): Int = windowWidth - (6 + CONTENT_HORIZONTAL_PADDING) * 2

    private fun decorationX(): Int = windowX + 6 + CONTENT_HORIZONTAL_PADDING

    private fun decorationWidth(): Int = windowWidth - (6 + CONTENT_HORIZONTAL_PADDING) * 2

    private fun topDecorationRowY(): Int = windowY + 6

    private fun bottomDecorationRowY(): Int = windowY + windowHeight - 6 - DECORATION_ROW_HEIGHT

    private fun topDecorationY(): Int = topDecorationRowY() + (DECORATION_ROW_HEIGHT - DECORATION_SIZE) / 2

    private fun bottomDecorationY(): Int = bottomDecorationRowY() + (DECORATION_ROW_HEIGHT - DECORATION_SIZE) / 2

    /**
     * With defaults, top = 12 + 6 + 17 + 0 = 35 and bottom = 12 + 200 − 6 − 17 − 0 = 189, so the
     * content height is 154.
     */
    private fun contentTop(): Int = topDecorationRowY() + DECORATION_ROW_HEIGHT + CONTENT_GAP

    private fun contentBottom(): Int = bottomDecorationRowY() - CONTENT_GAP

    private fun contentHeight(): Int = (contentBottom() - contentTop()).coerceAtLeast(0)

    /**
     * Tiles one step past every screen edge with two 4×4 translucent squares per 24-pixel cell,
     * using raw screen coordinates.
     */
    private fun drawBackdropPattern(graphics: class_332) {
        val step = 24
        var y = -step
        while (y < field_22790 + step) {
            var x = if ((y / step) % 2 == 0) -step else 0
            while (x < field_22789 + step) {
                graphics.method_25294(x + 4, y + 4, x + 8, y + 8, 0x553B77A6)
                graphics.method_25294(x + 14, y + 14, x + 18, y + 18, 0x5541DE95)
                x += step
            }
            y += step
        }
    }

    /**
     * Declaration order sets grid order: entries fill left to right, then top to bottom, after
     * disabled games are filtered out.
     */
    private enum class HomeEntry(val titleKey: String, val game: SessionManager.ArcadeGame, val textureName: String) {
        SHOP("text.cobblemonminigames.shop.title", SessionManager.ArcadeGame.SHOP, "home_shop"),
        ROULETTE("text.cobblemonminigames.roulette.title", SessionManager.ArcadeGame.ROULETTE, "home_roulette"),
        SLOT_MACHINE("text.cobblemonminigames.slot.title", SessionManager.ArcadeGame.SLOT_MACHINE, "home_slotmachine"),
        DERBY("text.cobblemonminigames.derby.title", SessionManager.ArcadeGame.DERBY, "home_derby"),
        VOLTORB_FLIP("text.cobblemonminigames.voltorb_flip.title", SessionManager.ArcadeGame.VOLTORB_FLIP, "home_voltorbflip"),
        BLACKJACK("text.cobblemonminigames.blackjack.title", SessionManager.ArcadeGame.BLACKJACK, "home_blackjack"),
        FLAPPY_BIRD("text.cobblemonminigames.flappybird.title", SessionManager.ArcadeGame.FLAPPY_BIRD, "home_flappybird"),
        BLOCK_STACKER("text.cobblemonminigames.block_stacker.title", SessionManager.ArcadeGame.BLOCK_STACKER, "home_blockstacker"),
        SNAKE("text.cobblemonminigames.snake.title", SessionManager.ArcadeGame.SNAKE, "home_snake");

        /**
         * Delegates the mask test to SessionManager with this entry's game.
         */
        fun isEnabled(gameMask: Int): Boolean = SessionManager.isGameEnabled(gameMask, game)
    }

    /**
     * Sizes are logical pixels before renderScale is applied.
     */
    companion object {
        private const val BUTTON_GAP = 8
        private const val COMPACT_BUTTON_GAP = 6
        private const val HOME_COLUMNS = 2
        private const val HOME_COLUMN_GAP = 4
        private const val HOME_BUTTON_SIDE_INSET = 6
        private const val MIN_BUTTON_WIDTH = 72
        private const val MIN_BUTTON_HEIGHT = 22
        private const val HOME_BUTTON_WIDTH = 124
        private const val HOME_BUTTON_HEIGHT = 22
        private const val CONTENT_GAP = 0
        private const val CONTENT_HORIZONTAL_PADDING = 6
        private const val DECORATION_SIZE = 5
        private const val DECORATION_ROW_PADDING = 6
        private const val DECORATION_ROW_HEIGHT = 17
        private const val CLOSE_SIZE = 16
        private const val CLOSE_ICON_SIZE = 16
        private const val MAX_WINDOW_WIDTH = 288
        private const val MAX_WINDOW_HEIGHT = 200
        private const val SCREEN_MARGIN = 8
        private const val TOP_OVERHANG = 12
        private const val SIDE_OVERHANG = 8
        private const val MAX_SCALE = 1.0F
        private const val MIN_SCALE = 0.25F

        private val CLOSE_ICON: class_2960 = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/ui/button/square/square_button_cross.png"
        )

        /**
         * Maps a texture name such as home_shop to textures/gui/ui/home/home_shop.png in the
         * cobblemonminigames namespace.
         */
        private fun homeButtonTexture(name: String): class_2960 = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/ui/home/$name.png"
        )
    }
}
