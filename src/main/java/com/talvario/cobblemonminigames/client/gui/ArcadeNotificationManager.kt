/*
 * Client-only stack of short notification cards, each a tooltip with an optional icon, kept newest
 * first. Adders build the tooltip once and stamp it with the millisecond clock. Render runs each
 * frame: it drops expired cards, lays the rest out top-down at a raised depth, and rewrites each
 * tooltip's position and alpha for slide-in and fade-out. The one mutable list is the state shared
 * between the adders and render.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.ItemTooltipIcon
import com.talvario.cobblemonminigames.client.gui.ui.TextAlign
import com.talvario.cobblemonminigames.client.gui.ui.TooltipIcon
import com.talvario.cobblemonminigames.client.gui.ui.UiTooltip
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object ArcadeNotificationManager {

    /**
     * Empty stacks are ignored. The stack is copied so that later changes to the caller's stack
     * don't alter the card, and the copy's name becomes the text.
     */
    fun addReward(stack: class_1799) {
        if (stack.method_7960()) return
        val copy = stack.method_7972()
        add(
            message = copy.method_7964(),
            icon = ItemTooltipIcon(copy),
        )
    }

    fun addMessage(message: class_2561) {
        add(message = message, icon = null)
    }

    fun addNotification(message: class_2561, icon: TooltipIcon? = null) {
        add(message = message, icon = icon)
    }

    private val notifications = mutableListOf<ArcadeNotification>()

    private const val WIDTH = 124
    private const val NOTIFICATION_Z = 400f
    private const val CARD_PADDING_X = 8
    private const val CARD_PADDING_Y = 8
    private const val MARGIN = 12
    private const val TOP = 16
    private const val GAP = 6
    private const val SLIDE_PX = 26
    private const val MAX_NOTIFICATIONS = 6
    private const val LIFETIME_MS = 4_600L
    private const val ENTER_MS = 220L
    private const val EXIT_MS = 650L

    /**
     * Cards with an icon left-align their text next to it; text-only cards centre it.
     */
    private fun add(message: class_2561, icon: TooltipIcon?) {
        val tooltip = UiTooltip(
            x = 0,
            y = 0,
            text = message,
            icon = icon,
            maxWidth = WIDTH,
            paddingX = CARD_PADDING_X,
            paddingY = CARD_PADDING_Y,
            align = if (icon == null) TextAlign.CENTER else TextAlign.LEFT,
        )
        // Newest first; the oldest is dropped once the stack is full.
        notifications.add(0, ArcadeNotification(tooltip, class_156.method_658()))
        // Each add inserts exactly one card, so dropping a single last entry keeps the list at no
        // more than six.
        if (notifications.size > MAX_NOTIFICATIONS) {
            notifications.removeAt(notifications.lastIndex)
        }
    }

    fun render(graphics: class_332, screenWidth: Int, partialTick: Float) {
        if (notifications.isEmpty()) return

        val now = class_156.method_658()
        // Expiry is checked only here, so cards are pruned only while render is being called.
        notifications.removeIf { notification ->
            now - notification.createdAt >= LIFETIME_MS
        }

        graphics.method_51448().method_22903()
        // The cards are drawn at z 400 so they sit above content drawn at lower depth; the pop at
        // the end restores the pose.
        graphics.method_51448().method_46416(0f, 0f, NOTIFICATION_Z)
        var cursorY = TOP
        notifications.forEach { notification ->
            val age = now - notification.createdAt
            val remaining = LIFETIME_MS - age
            // At age 110 ms, enter is 0.5, giving alpha 0.5 and a 13 px shift left of MARGIN. Exit
            // drops below 1 only in the last 650 ms: at age 4275 ms, 325 ms remain, exit is 0.5,
            // and the card is again shifted 13 px and half transparent.
            val enter = (age / ENTER_MS.toFloat()).coerceIn(0f, 1f)
            val exit = (remaining / EXIT_MS.toFloat()).coerceIn(0f, 1f)
            val alpha = minOf(enter, exit)
            val targetX = MARGIN
            val slide = ((1f - enter) * SLIDE_PX + (1f - exit) * SLIDE_PX).roundToInt()
            notification.tooltip.x = targetX - slide
            notification.tooltip.y = cursorY
            notification.tooltip.alpha = alpha
            notification.tooltip.render(graphics, 0, 0, partialTick)
            // Each card's height plus GAP pushes the next one down, so the cards stack in list
            // order with the newest at the top.
            cursorY += notification.tooltip.height + GAP
        }
        graphics.method_51448().method_22909()
    }

    private class ArcadeNotification(
        val tooltip: UiTooltip,
        val createdAt: Long,
    )
}
