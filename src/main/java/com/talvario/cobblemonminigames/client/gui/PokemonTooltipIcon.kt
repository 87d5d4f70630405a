package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.TooltipIcon
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

import org.joml.Quaternionf

/**
 * A [TooltipIcon] that draws a 3D profile render of a Pokémon instead of a flat texture.
 *
 * Renders [RenderablePokemon] via Cobblemon's `drawProfilePokemon`, clipped to the icon's area.
 */
@Environment(EnvType.CLIENT)
class PokemonTooltipIcon(private val pokemon: RenderablePokemon) : TooltipIcon(WIDTH, HEIGHT) {
    // Per-icon model animation state.
    private val state = FloatingState()

    override fun render(graphics: class_332, x: Int, y: Int, alpha: Float, partialTick: Float) {
        // Advance the animation clock each frame.
        state.updatePartialTicks(partialTick.coerceAtLeast(0.05f))

        // The scissor clips the model to the icon; it must be disabled again after drawing.
        graphics.method_44379(x, y, x + width, y + height)
        // The pose push here is paired with the pop below, so the translation doesn't leak into
        // later GUI draws.
        graphics.method_51448().method_22903()
        // The 120 on the depth axis lifts the model forward over the flat GUI drawn underneath.
        graphics.method_51448().method_46416(x + ANCHOR_X, y + ANCHOR_Y, 120F)

        // The model is tilted 13° about X and turned 35° about Y for a three-quarter view.
        val renderRotation = Quaternionf().rotationXYZ(Math.toRadians(13.0).toFloat(), Math.toRadians(35.0).toFloat(), 0f)
        drawProfilePokemon(
            renderable = pokemon,
            matrixStack = graphics.method_51448(),
            rotation = renderRotation,
            poseType = PoseType.PROFILE,
            state = state,
            partialTicks = partialTick,
            scale = SCALE,
            r = 1f,
            g = 1f,
            b = 1f,
            a = alpha
        )

        graphics.method_51448().method_22909()
        graphics.method_44380()
    }

    companion object {
        private const val WIDTH = 28
        private const val HEIGHT = 28

        // Anchor horizontally at the icon's center and nudge up so the head isn't clipped.
        private const val ANCHOR_X = WIDTH / 2f
        private const val ANCHOR_Y = -2.5f

        // Tuned so the rendered model fills the icon while staying inside the slot.
        private const val SCALE = 15F
    }
}
