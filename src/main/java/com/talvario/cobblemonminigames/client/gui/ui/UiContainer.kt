package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * A component that owns a list of children and forwards render/input to them in
 * order, subject to their [UiComponent.visible] flags.
 */
@Environment(EnvType.CLIENT)
open class UiContainer(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
) : UiComponent(x, y, width, height) {

    /**
     * List order is paint order: later children are drawn over earlier ones.
     */
    val children: MutableList<UiComponent> = mutableListOf()

    /** Add a child and hand it back, so the caller can keep a reference to it. */
    fun <T : UiComponent> add(child: T): T {
        children.add(child)
        return child
    }

    /** Override to paint this container's own background before its children. */
    protected open fun renderBackground(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    override fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // A hidden container hides and disables its whole subtree, whatever the children's own
        // flags.
        if (!visible) return
        renderBackground(graphics, mouseX, mouseY, partialTick)
        for (child in children) {
            if (child.visible) child.render(graphics, mouseX, mouseY, partialTick)
        }
    }

    /** Topmost (last added) visible child that reports a hit gets the click. */
    override fun mouseClicked(mouseX: Int, mouseY: Int): Boolean {
        if (!visible) return false
        // Walked backwards so hit-testing matches paint order, topmost first.
        for (i in children.indices.reversed()) {
            val child = children[i]
            // A child that declines the click lets it fall through to the ones below.
            if (child.visible && child.isMouseOver(mouseX, mouseY) && child.mouseClicked(mouseX, mouseY)) return true
        }
        return false
    }
}
