// Stand-in for Cobblemon's client GUI helpers (not the real library): drawProfilePokemon draws nothing here.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_4587
import org.joml.Quaternionf

/** Draws the Pokémon's model in its profile pose; inert in the stand-in (no pixels). */
@Suppress("UNUSED_PARAMETER")
fun drawProfilePokemon(
    renderable: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType = PoseType.PROFILE,
    state: FloatingState,
    partialTicks: Float,
    scale: Float = 20F,
    r: Float = 1F,
    g: Float = 1F,
    b: Float = 1F,
    a: Float = 1F,
) {
}
