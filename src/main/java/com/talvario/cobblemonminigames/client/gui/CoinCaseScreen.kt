/*
 * Shows a centered coin case window with the player's stored and inventory coin balances, two
 * action buttons and a floating total, and turns button clicks into CoinCaseActionPacket requests
 * to the server. method_25426 works out the window rectangle into the four window fields, and both
 * drawing and click handling derive every position from those fields. method_25402 repeats
 * drawContent's layout arithmetic instead of sharing it, so any change to spacing must be made in
 * both places. Balances arrive through the constructor or updateBalances and drive whether each
 * button is enabled. Closing the screen first sends ArcadeViewActionPacket(0).
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.arcade.CoinCaseAction
import com.talvario.cobblemonminigames.client.gui.ui.VanillaTheme
import com.talvario.cobblemonminigames.networking.packets.coincase.CoinCaseActionPacket
import com.talvario.cobblemonminigames.networking.packets.home.ArcadeViewActionPacket
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.min

@Environment(EnvType.CLIENT)
class CoinCaseScreen(
    private var storedCoins: Int,
    private var inventoryCoins: Int,
    private var totalCoins: Int,
) : class_437(class_2561.method_43471("text.cobblemonminigames.coin_case.title")) {

    /**
     * TOTAL_HEIGHT sets the height of the floating total frame, and it is also reused as the title
     * band height and the content's top offset.
     */
    private companion object {
        private const val CLOSE_SIZE = 16
        private const val BUTTON_HEIGHT = 20
        private const val TOTAL_HEIGHT = 24
    }

    /**
     * Stay zero until method_25426 runs, so drawing or clicking before it would use an empty
     * rectangle at the origin.
     */
    private var windowX = 0
    private var windowY = 0
    private var windowWidth = 0
    private var windowHeight = 0

    /**
     * Only stores the new values without recomputing layout; the next frame and the next click
     * read them.
     */
    fun updateBalances(storedCoins: Int, inventoryCoins: Int, totalCoins: Int) {
        this.storedCoins = storedCoins
        this.inventoryCoins = inventoryCoins
        this.totalCoins = totalCoins
    }

    override fun method_25426() {
        // Caps the width at 260 with a floor of 210, but the floor never exceeds field_22789 - 16.
        // For example, at 300 the result is min(272, 260) = 260, while at 200 it is min(172, 260)
        // = 172, raised to min(210, 184) = 184.
        this.windowWidth = min(this.field_22789 - 28, 260).coerceAtLeast(210.coerceAtMost(this.field_22789 - 16))
        // Same rule for height, capped at 156 with a floor of 136. At 180 it gives min(152, 156) =
        // 152, which is already above the floor of 136.
        this.windowHeight = min(this.field_22790 - 28, 156).coerceAtLeast(136.coerceAtMost(this.field_22790 - 16))
        this.windowX = (this.field_22789 - this.windowWidth) / 2
        this.windowY = (this.field_22790 - this.windowHeight) / 2
    }

    override fun method_25421(): Boolean = false

    /**
     * Both star lines are inset 12 from the left, and width - 24 leaves matching 12-pixel margins.
     * One sits 12 below the top and the other 17 above the bottom.
     */
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        VanillaTheme.drawPanel(graphics, this.windowX, this.windowY, this.windowWidth, this.windowHeight)
        VanillaTheme.drawDecorationLine(
            graphics,
            this.windowX + 6 + 6,
            this.windowY + 6 + 6,
            this.windowWidth - 24,
            VanillaTheme.Decoration.STAR_LIGHT,
            5,
        )
        VanillaTheme.drawDecorationLine(
            graphics,
            this.windowX + 6 + 6,
            this.windowY + this.windowHeight - 6 - 11,
            this.windowWidth - 24,
            VanillaTheme.Decoration.STAR_LIGHT,
            5,
        )
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The background is painted first so the content lands on top of the panel.
        this.method_25420(graphics, mouseX, mouseY, partialTick)
        this.drawContent(graphics, mouseX, mouseY)
    }

    private fun drawContent(graphics: class_332, mouseX: Int, mouseY: Int) {
        VanillaTheme.drawFloatingTitle(graphics, this.windowX, this.windowY, this.windowWidth)
        val title = this.field_22785.method_30937()
        // Centered inside a TOTAL_HEIGHT band starting 12 above windowY, so the title straddles
        // the window's top edge.
        graphics.method_51430(
            this.field_22793,
            title,
            this.windowX + (this.windowWidth - this.field_22793.method_30880(title)) / 2,
            this.windowY - 12 + (TOTAL_HEIGHT - this.field_22793.field_2000) / 2 + 1,
            0xFF565972.toInt(),
            false,
        )

        // Centering the button on the top-right corner leaves half of it outside the panel.
        val closeX = this.windowX + this.windowWidth - CLOSE_SIZE / 2
        val closeY = this.windowY - CLOSE_SIZE / 2
        VanillaTheme.drawCloseButton(graphics, closeX, closeY, CLOSE_SIZE)

        // The 18-pixel left inset and width - 36 give equal 18-pixel margins on both sides.
        val contentX = this.windowX + 6 + 12
        val contentY = this.windowY + 6 + TOTAL_HEIGHT
        val contentWidth = this.windowWidth - 36
        // The value 52 is repeated literally in method_25402's buttonY.
        val balanceSectionHeight = 52
        VanillaTheme.drawFrameDark(graphics, contentX, contentY, contentWidth, balanceSectionHeight)
        val storedLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.stored")
        this.drawBalanceLine(graphics, storedLabel, this.storedCoins, contentX + 8, contentY + 9, contentWidth - 16)
        val inventoryLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.inventory")
        this.drawBalanceLine(graphics, inventoryLabel, this.inventoryCoins, contentX + 8, contentY + 27, contentWidth - 16)

        // The two buttons split the width around a 6-pixel gap. With contentWidth 224, each is 109
        // wide and the second starts at contentX + 115.
        val buttonY = contentY + balanceSectionHeight + 8
        val buttonWidth = (contentWidth - 6) / 2
        val depositLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.deposit_all")
        this.drawActionButton(
            graphics,
            mouseX,
            mouseY,
            contentX,
            buttonY,
            buttonWidth,
            BUTTON_HEIGHT,
            depositLabel,
            this.inventoryCoins > 0,
        )
        val withdrawLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.withdraw_stack")
        this.drawActionButton(
            graphics,
            mouseX,
            mouseY,
            contentX + buttonWidth + 6,
            buttonY,
            buttonWidth,
            BUTTON_HEIGHT,
            withdrawLabel,
            this.storedCoins > 0,
        )

        // Right-aligned 18 pixels inside the window. It is vertically centered on the window's
        // bottom edge, since totalY is windowHeight - 12 below windowY.
        val totalWidth = 86
        val totalX = this.windowX + this.windowWidth - 6 - 12 - totalWidth
        val totalY = this.windowY + this.windowHeight - TOTAL_HEIGHT / 2
        VanillaTheme.drawFrameFloating(graphics, totalX, totalY, totalWidth, TOTAL_HEIGHT)
        val totalLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.total").method_30937()
        val totalText = this.totalCoins.toString()
        // Label, 4-pixel gap, number, 2-pixel gap and icon are measured together so the group can
        // be centered. If it is wider than 86, the start shifts left past the frame.
        val contentWidthWithIcon = this.field_22793.method_30880(totalLabel) + 4 + this.field_22793.method_1727(totalText) + 2 + VanillaTheme.CurrencyIconSize.MINI.width
        var textStartX = totalX + (totalWidth - contentWidthWithIcon) / 2
        val textY = totalY + (TOTAL_HEIGHT - this.field_22793.field_2000) / 2 + 1
        graphics.method_51430(this.field_22793, totalLabel, textStartX, textY, 0xFF565972.toInt(), false)
        // The cursor advances by each drawn piece plus its gap, matching the measurement above.
        textStartX += this.field_22793.method_30880(totalLabel) + 4
        graphics.method_51433(this.field_22793, totalText, textStartX, textY, 0xFF565972.toInt(), false)
        textStartX += this.field_22793.method_1727(totalText) + 2
        VanillaTheme.drawCurrencyIcon(graphics, textStartX, totalY + (TOTAL_HEIGHT - VanillaTheme.CurrencyIconSize.MINI.height) / 2, VanillaTheme.CurrencyIconSize.MINI)
    }

    private fun drawBalanceLine(
        graphics: class_332,
        label: class_2561,
        amount: Int,
        x: Int,
        y: Int,
        width: Int,
    ) {
        val text = amount.toString()
        graphics.method_51439(this.field_22793, label, x, y, 0xFF565972.toInt(), false)
        // Amount is right-aligned, followed by the coin icon
        val iconX = x + width - VanillaTheme.CurrencyIconSize.MINI.width
        val textX = iconX - 2 - this.field_22793.method_1727(text)
        graphics.method_51433(this.field_22793, text, textX, y, 0xFF565972.toInt(), false)
        // The one-pixel raise lines the icon up with the text baseline row.
        VanillaTheme.drawCurrencyIcon(graphics, iconX, y - 1, VanillaTheme.CurrencyIconSize.MINI)
    }

    private fun drawActionButton(
        graphics: class_332,
        mouseX: Int,
        mouseY: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        label: class_2561,
        enabled: Boolean,
    ) {
        // Requiring enabled means a disabled button never shows a hover state.
        val hovered = enabled && inside(mouseX, mouseY, x, y, width, height)
        VanillaTheme.drawButton(graphics, x, y, width, height, hovered, enabled)
        val text = label.method_30937()
        graphics.method_51430(
            this.field_22793,
            text,
            x + (width - this.field_22793.method_30880(text)) / 2,
            VanillaTheme.centeredTextY(y, height, this.field_22793.field_2000),
            if (enabled) 0xFF565972.toInt() else 0xFF747D88.toInt(),
            false,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Truncation to Int matches the integer rectangles used for drawing.
        val x = mouseX.toInt()
        val y = mouseY.toInt()
        // Same layout as drawContent
        val contentX = this.windowX + 6 + 12
        val contentWidth = this.windowWidth - 36
        val buttonWidth = (contentWidth - 6) / 2
        // Equals contentY + balanceSectionHeight + 8 from drawContent.
        val buttonY = this.windowY + 6 + TOTAL_HEIGHT + 52 + 8
        if (inside(x, y, this.windowX + this.windowWidth - CLOSE_SIZE / 2, this.windowY - CLOSE_SIZE / 2, CLOSE_SIZE, CLOSE_SIZE)) {
            this.method_25419()
            return true
        }
        if (this.inventoryCoins > 0 && inside(x, y, contentX, buttonY, buttonWidth, BUTTON_HEIGHT)) {
            // Deposits exactly the inventory count this screen last received.
            NetworkManager.sendToServer(CoinCaseActionPacket(CoinCaseAction.DEPOSIT.id, this.inventoryCoins))
            return true
        }
        if (this.storedCoins > 0 && inside(x, y, contentX + buttonWidth + 6, buttonY, buttonWidth, BUTTON_HEIGHT)) {
            // Withdraws one stack of 64 coins
            NetworkManager.sendToServer(CoinCaseActionPacket(CoinCaseAction.WITHDRAW.id, 64))
            return true
        }
        // Clicks outside all three regions, and clicks on disabled buttons, fall through to the
        // superclass.
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun inside(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int): Boolean {
        // Half-open bounds: a point at exactly x + width or y + height is outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height
    }

    override fun method_25419() {
        // The server is notified before the superclass closing logic runs.
        NetworkManager.sendToServer(ArcadeViewActionPacket(0))
        super.method_25419()
    }
}
