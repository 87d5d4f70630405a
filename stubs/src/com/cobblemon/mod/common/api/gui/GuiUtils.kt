// Stand-in for Cobblemon's GUI drawing helpers (not the real library): blitk draws nothing here.
package com.cobblemon.mod.common.api.gui

import net.minecraft.class_2960
import net.minecraft.class_4587

/** Draws a texture region; inert in the stand-in (no pixels). Positional order: x, y, height, width. */
@Suppress("UNUSED_PARAMETER")
fun blitk(
    matrixStack: class_4587,
    texture: class_2960? = null,
    x: Number,
    y: Number,
    height: Number = 0,
    width: Number = 0,
    uOffset: Number = 0,
    vOffset: Number = 0,
    textureWidth: Number = width,
    textureHeight: Number = height,
    blitOffset: Number = 0,
    red: Number = 1,
    green: Number = 1,
    blue: Number = 1,
    alpha: Number = 1F,
    blend: Boolean = true,
    scale: Float = 1F,
) {
}
