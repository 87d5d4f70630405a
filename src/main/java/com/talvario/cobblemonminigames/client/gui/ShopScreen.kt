/*
 * Builds the prize shop's whole widget tree from ShopClient's categories into `root`, and collects
 * the item icons to draw over it. Three indices, `selectedCategory`, `selectedSubcategory` and
 * `page`, persist across rebuilds and are clamped on every rebuild, so they survive registry
 * changes. Each tab, pager and buy click changes them and then calls `rebuild` again. A buy button
 * sends the category id, subcategory index and absolute entry index. `onBuyResult` only sets
 * `status`, which render reads every frame. All positions are absolute, derived from the window
 * fields that `method_25426` sets, so those must be set before the first `rebuild`.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.client.ShopClient
import com.talvario.cobblemonminigames.client.gui.ui.TextAlign
import com.talvario.cobblemonminigames.client.gui.ui.UiButton
import com.talvario.cobblemonminigames.client.gui.ui.UiButtonStyle
import com.talvario.cobblemonminigames.client.gui.ui.UiContainer
import com.talvario.cobblemonminigames.client.gui.ui.UiLabel
import com.talvario.cobblemonminigames.client.gui.ui.VanillaTheme
import com.talvario.cobblemonminigames.networking.packets.home.ArcadeViewActionPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopBuyPacket
import com.talvario.cobblemonminigames.shop.ItemEntry
import com.talvario.cobblemonminigames.shop.PokemonEntry
import com.talvario.cobblemonminigames.shop.ShopEntry
import dev.architectury.networking.NetworkManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import kotlin.math.min

/**
 * The prize shop: a tab per category, a tab per subcategory of the selected one, and a row per entry
 * with its name, quantity or level, price and a buy button. Data and balance come from ShopClient;
 * the layout is rebuilt whenever the registry arrives or a tab changes.
 */
@Environment(EnvType.CLIENT)
class ShopScreen : class_437(class_2561.method_43471("text.cobblemonminigames.shop.title")) {

    /**
     * Window rectangle in screen pixels, set in `method_25426` and read by every layout helper
     * below.
     */
    private var windowX = 0
    private var windowY = 0
    private var windowWidth = 0
    private var windowHeight = 0
    /**
     * Kept across rebuilds and only clamped in `rebuild`, so a selection outlives a registry sync
     * when its index still exists.
     */
    private var selectedCategory = 0
    private var selectedSubcategory = 0
    private var page = 0
    /**
     * Replaced wholesale on each rebuild, so widgets from the previous layout and their click
     * lambdas are dropped.
     */
    private var root = UiContainer(0, 0, 0, 0)
    /** Item icons drawn over the built components: category tab icons and item entry icons. */
    private val icons = mutableListOf<Triple<class_1799, Int, Int>>()
    /** The last buy outcome, shown at the bottom until the next one. */
    private var status: class_2561? = null

    /**
     * Leaves at least a 14-pixel margin on each side, caps the window at 320×220 and centres it.
     * For example, a 400-wide screen gives min(372, 320) = 320 and windowX = 40. The tree is
     * rebuilt because every widget stores absolute coordinates.
     */
    override fun method_25426() {
        windowWidth = min(field_22789 - 28, MAX_WINDOW_WIDTH)
        windowHeight = min(field_22790 - 28, MAX_WINDOW_HEIGHT)
        windowX = (field_22789 - windowWidth) / 2
        windowY = (field_22790 - windowHeight) / 2
        rebuild()
    }

    /** The categories in ShopClient changed; the selection is kept where it still exists. */
    fun onRegistrySynced() {
        // Rebuilding re-clamps the indices, so a category that vanished moves the selection to the
        // last one left.
        rebuild()
    }

    /** The balance in ShopClient is already updated when this runs. */
    fun onBuyResult(success: Boolean, rarity: RewardRarity) {
        // Success plays the rarity's sound and colours the message with the rarity's chat colour.
        // No rebuild is needed because render draws the status and the balance every frame.
        status = if (success) {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(rarity.sound.get(), 1.0f))
            class_2561.method_43471("text.cobblemonminigames.shop.bought").method_27692(rarity.chatColor)
        } else {
            class_2561.method_43471("text.cobblemonminigames.shop.not_enough_coins").method_27692(class_124.field_1061)
        }
    }

    private fun rebuild() {
        root = UiContainer(windowX, windowY, windowWidth, windowHeight)
        icons.clear()
        val font = class_310.method_1551().field_1772
        val categories = ShopClient.categories()
        // With no categories, the upper bound coerces to 0, so the index becomes 0 and `getOrNull`
        // yields null. With 2 categories, a stale index of 3 becomes 1.
        selectedCategory = selectedCategory.coerceIn(0, (categories.size - 1).coerceAtLeast(0))
        val category = categories.getOrNull(selectedCategory)
        selectedSubcategory = selectedSubcategory.coerceIn(0, ((category?.subcategories?.size ?: 0) - 1).coerceAtLeast(0))

        // The close button is centred on the window's top-right corner, so half of it hangs
        // outside the panel.
        root.add(
            UiButton(
                windowX + windowWidth - CLOSE_SIZE / 2,
                windowY - CLOSE_SIZE / 2,
                CLOSE_SIZE,
                CLOSE_SIZE,
                class_2561.method_43473(),
                UiButtonStyle.ICON,
                CLOSE_ICON,
                CLOSE_SIZE,
                CLOSE_SIZE,
                onClick = { method_25419() }
            )
        )
        root.add(
            UiButton(
                contentX(),
                windowY + windowHeight - 26,
                BACK_WIDTH,
                ROW_BUTTON_HEIGHT + 2,
                class_2561.method_43471("text.cobblemonminigames.shop.back"),
                // The server answers by reopening home, which replaces this screen without closing the view.
                onClick = { NetworkManager.sendToServer(ArcadeViewActionPacket(ArcadeViewActionPacket.ACTION_SHOP_HOME)) }
            )
        )

        // With no categories, only the close and back buttons and this label are built, so `icons`
        // stays empty.
        if (category == null) {
            root.add(UiLabel(contentX(), entriesTop() + 20, contentWidth(), class_2561.method_43471("text.cobblemonminigames.shop.empty")))
            return
        }

        // Category tabs: the label sits between two 20 pixel margins, the left one holding the icon.
        var tabX = contentX()
        // The selected tab is shown by being disabled. Clicking another tab resets the subcategory
        // and page before rebuilding.
        categories.forEachIndexed { index, cat ->
            val label = class_2561.method_43470(cat.name)
            val width = font.method_30880(label.method_30937()) + 40
            root.add(
                UiButton(
                    tabX, categoryTabY(), width, TAB_HEIGHT, label,
                    enabledProvider = { selectedCategory != index },
                    onClick = { selectedCategory = index; selectedSubcategory = 0; page = 0; rebuild() }
                )
            )
            // The icon goes inside the tab's 20-pixel left margin. An unresolvable id just draws
            // no icon.
            itemStack(cat.iconItemId)?.let { icons += Triple(it, tabX + 2, categoryTabY() + 2) }
            tabX += width + TAB_GAP
        }

        var subX = contentX()
        category.subcategories.forEachIndexed { index, sub ->
            val label = class_2561.method_43470(sub.name)
            // The subcategory tabs get 6 pixels of padding on each side of the label.
            val width = font.method_30880(label.method_30937()) + 12
            root.add(
                UiButton(
                    subX, subcategoryTabY(), width, SUB_TAB_HEIGHT, label,
                    enabledProvider = { selectedSubcategory != index },
                    onClick = { selectedSubcategory = index; page = 0; rebuild() }
                )
            )
            subX += width + TAB_GAP
        }

        // A missing subcategory leaves the list empty, which gives 0 pages and no rows.
        val entries = category.subcategories.getOrNull(selectedSubcategory)?.entries ?: emptyList()
        val buyX = contentX() + contentWidth() - 6 - BUY_WIDTH
        // Rows that don't fit the frame go onto further pages, paged from the right of the subcategory tabs.
        val pages = (entries.size + rowsPerPage() - 1) / rowsPerPage()
        // Example: 5 entries at 3 rows per page gives pages = 2. With no entries, pages is 0 and
        // the page clamps to 0.
        page = page.coerceIn(0, (pages - 1).coerceAtLeast(0))
        if (pages > 1) {
            // The pager is laid out from the right edge: '>' sits flush right, the 32-pixel page
            // label sits left of it, and '<' sits left of the label.
            val nextX = contentX() + contentWidth() - SUB_TAB_HEIGHT
            val labelX = nextX - PAGE_LABEL_WIDTH
            val labelY = VanillaTheme.centeredTextY(subcategoryTabY(), SUB_TAB_HEIGHT, font.field_2000)
            root.add(
                UiButton(
                    labelX - SUB_TAB_HEIGHT, subcategoryTabY(), SUB_TAB_HEIGHT, SUB_TAB_HEIGHT, class_2561.method_43470("<"),
                    enabledProvider = { page > 0 },
                    onClick = { page--; rebuild() }
                )
            )
            root.add(UiLabel(labelX, labelY, PAGE_LABEL_WIDTH, class_2561.method_43469("text.cobblemonminigames.shop.page", page + 1, pages)))
            root.add(
                UiButton(
                    nextX, subcategoryTabY(), SUB_TAB_HEIGHT, SUB_TAB_HEIGHT, class_2561.method_43470(">"),
                    enabledProvider = { page < pages - 1 },
                    onClick = { page++; rebuild() }
                )
            )
        }
        // `index` stays the entry's position in the whole subcategory list, and the buy packet
        // sends that index. For example, at 3 rows per page, index 4 is on page 1, row 1, so rowY
        // = entriesTop + 4 + 24.
        entries.forEachIndexed { index, entry ->
            if (index / rowsPerPage() != page) return@forEachIndexed
            val rowY = entriesTop() + 4 + index % rowsPerPage() * ROW_HEIGHT
            val textY = VanillaTheme.centeredTextY(rowY, ROW_HEIGHT - 4, font.field_2000)
            // Only item entries get an icon. Pokémon rows leave the 24-pixel icon gap empty.
            val stack = if (entry is ItemEntry) itemStack(entry.id) else null
            stack?.let { icons += Triple(it, contentX() + 4, rowY + 1) }
            root.add(UiLabel(contentX() + 24, textY, contentWidth() / 2 - 24, entryName(entry, stack), TextAlign.LEFT, fitToWidth = true))
            root.add(UiLabel(contentX() + contentWidth() / 2, textY, 60, entryDetail(entry), TextAlign.LEFT))
            // The price is right-aligned to end at buyX − 16, leaving room for the coin icon that
            // `drawEntryCoinIcons` draws at buyX − 14.
            root.add(UiLabel(buyX - 70, textY, 54, class_2561.method_43470(entry.price.toString()), TextAlign.RIGHT))
            root.add(
                UiButton(
                    buyX, rowY + 1, BUY_WIDTH, ROW_BUTTON_HEIGHT,
                    class_2561.method_43471("text.cobblemonminigames.shop.buy"),
                    onClick = { NetworkManager.sendToServer(ShopBuyPacket(category.id, selectedSubcategory, index)) }
                )
            )
        }
    }

    private fun itemStack(id: String): class_1799? {
        // `runCatching` turns a malformed id into null, and the result is treated the same as the
        // air item, so callers get null for anything that doesn't name a real item.
        val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(id)) }.getOrNull()
        return if (item == null || item == class_1802.field_8162) null else class_1799(item)
    }

    private fun entryName(entry: ShopEntry, stack: class_1799?): class_2561 = when (entry) {
        is ItemEntry -> stack?.method_7964() ?: class_2561.method_43470(entry.id)
        // Cobblemon names its species under cobblemon.species.<name>.name.
        is PokemonEntry -> class_2561.method_43471("cobblemon.species.${entry.id.substringAfter(':')}.name")
    }

    private fun entryDetail(entry: ShopEntry): class_2561 = when (entry) {
        is ItemEntry -> class_2561.method_43469("text.cobblemonminigames.shop.quantity", entry.quantity)
        is PokemonEntry -> class_2561.method_43469("text.cobblemonminigames.shop.level", entry.level).let {
            // A shiny Pokémon gets a space and the translated shiny word appended after its level.
            if (entry.shiny) it.method_27693(" ").method_10852(class_2561.method_43471("text.cobblemonminigames.shop.shiny")) else it
        }
    }

    /**
     * Returning false keeps the game running instead of pausing while the shop is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        drawArcadeBackdrop(graphics)
        VanillaTheme.drawPanel(graphics, windowX, windowY, windowWidth, windowHeight)
        // The dark frame outlines the entry area whose height `rowsPerPage` divides into rows.
        VanillaTheme.drawFrameDark(graphics, contentX(), entriesTop(), contentWidth(), entriesHeight())
    }

    /**
     * Drawing order matters: item icons and coin icons come after `root`, so they sit on top of
     * the widgets, and the status and balance box come last.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics, mouseX, mouseY, partialTick)
        VanillaTheme.drawFloatingTitle(graphics, windowX, windowY, windowWidth)
        val title = field_22785.method_30937()
        // The title is centred over the floating title strip, which runs 24 pixels tall from
        // windowY − 12.
        graphics.method_51430(
            field_22793,
            title,
            windowX + (windowWidth - field_22793.method_30880(title)) / 2,
            windowY - 12 + VanillaTheme.centeredTextY(0, 24, field_22793.field_2000),
            TEXT_COLOR,
            false
        )
        root.render(graphics, mouseX, mouseY, partialTick)
        icons.forEach { (stack, x, y) -> graphics.renderIsolatedItemIcon(stack, x, y) }
        drawEntryCoinIcons(graphics)

        status?.let {
            val width = field_22793.method_27525(it)
            graphics.method_51439(field_22793, it, windowX + (windowWidth - width) / 2, windowY + windowHeight - 20, TEXT_COLOR, false)
        }

        // The balance box sits on the window's bottom edge, like the coin case's total.
        val coinsText = ShopClient.coins().toString()
        // The 24 extra pixels hold a 7-pixel left pad, a 2-pixel gap and the mini coin icon. boxY
        // puts the box's middle on the window's bottom edge.
        val boxWidth = field_22793.method_1727(coinsText) + 24
        val boxX = windowX + windowWidth - 12 - boxWidth
        val boxY = windowY + windowHeight - BALANCE_HEIGHT / 2
        VanillaTheme.drawFrameFloating(graphics, boxX, boxY, boxWidth, BALANCE_HEIGHT)
        val textY = VanillaTheme.centeredTextY(boxY, BALANCE_HEIGHT, field_22793.field_2000)
        graphics.method_51433(field_22793, coinsText, boxX + 7, textY, TEXT_COLOR, false)
        VanillaTheme.drawCurrencyIcon(
            graphics,
            boxX + 7 + field_22793.method_1727(coinsText) + 2,
            boxY + (BALANCE_HEIGHT - VanillaTheme.CurrencyIconSize.MINI.height) / 2,
            VanillaTheme.CurrencyIconSize.MINI
        )
    }

    /** A coin icon right of each price on the page, at the same rows the prices were laid out on. */
    private fun drawEntryCoinIcons(graphics: class_332) {
        // This reads ShopClient again instead of the rows built in `rebuild`. `count` is how many
        // entries remain from this page's first row, so 5 entries on page 1 at 3 rows per page
        // gives 2 icons. A negative count draws nothing.
        val category = ShopClient.categories().getOrNull(selectedCategory) ?: return
        val count = (category.subcategories.getOrNull(selectedSubcategory)?.entries?.size ?: 0) - page * rowsPerPage()
        val iconX = contentX() + contentWidth() - 6 - BUY_WIDTH - 14
        for (index in 0 until min(count, rowsPerPage())) {
            val rowY = entriesTop() + 4 + index * ROW_HEIGHT
            // The icon is centred in the same ROW_HEIGHT − 4 band that centres the row text.
            VanillaTheme.drawCurrencyIcon(graphics, iconX, rowY + (ROW_HEIGHT - 4 - VanillaTheme.CurrencyIconSize.MINI.height) / 2, VanillaTheme.CurrencyIconSize.MINI)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only left clicks go to the widget tree. Other buttons, and left clicks no widget takes,
        // fall through to the default handling.
        if (button == 0 && root.mouseClicked(mouseX.toInt(), mouseY.toInt())) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Every way of closing (the X, ESC) tells the server first.
     */
    override fun method_25419() {
        // Action 0 is sent here, distinct from the back button's ACTION_SHOP_HOME, before the
        // screen closes locally.
        NetworkManager.sendToServer(ArcadeViewActionPacket(0))
        super.method_25419()
    }

    private fun contentX(): Int = windowX + 12

    private fun contentWidth(): Int = windowWidth - 24

    private fun categoryTabY(): Int = windowY + 18

    private fun subcategoryTabY(): Int = categoryTabY() + TAB_HEIGHT + 4

    /**
     * This evaluates to windowY + 18 + 20 + 4 + 16 + 4 = windowY + 62.
     */
    private fun entriesTop(): Int = subcategoryTabY() + SUB_TAB_HEIGHT + 4

    /**
     * The bottom 32 pixels are left for the back button, status line and balance box.
     */
    private fun entriesHeight(): Int = windowHeight - (entriesTop() - windowY) - 32

    /**
     * With a 220-high window, entriesHeight is 220 − 62 − 32 = 126, giving (126 − 4) / 24 = 5
     * rows. At least 1 row is always used, so the page arithmetic never divides by zero.
     */
    private fun rowsPerPage(): Int = ((entriesHeight() - 4) / ROW_HEIGHT).coerceAtLeast(1)

    companion object {
        private const val MAX_WINDOW_WIDTH = 320
        private const val MAX_WINDOW_HEIGHT = 220
        private const val CLOSE_SIZE = 16
        private const val TAB_HEIGHT = 20
        private const val SUB_TAB_HEIGHT = 16
        private const val TAB_GAP = 4
        private const val ROW_HEIGHT = 24
        private const val ROW_BUTTON_HEIGHT = 18
        private const val BUY_WIDTH = 40
        private const val BACK_WIDTH = 60
        private const val PAGE_LABEL_WIDTH = 32
        private const val BALANCE_HEIGHT = 24
        // An opaque ARGB colour shared by the title, status line and balance text.
        private const val TEXT_COLOR = 0xFF565972.toInt()

        private val CLOSE_ICON: class_2960 = class_2960.method_60655(
            "cobblemonminigames",
            "textures/gui/ui/button/square/square_button_cross.png"
        )
    }
}
