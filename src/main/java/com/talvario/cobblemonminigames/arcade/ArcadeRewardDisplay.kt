/*
 * Builds the GUI element that shows a reward. With glowItems set, stacks carrying Cobblemon's
 * POKEMON_ITEM component get a tint on that component instead of the item glow, and other stacks
 * glow. Without glowItems, nothing is changed.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.cobblemon.mod.common.CobblemonItemComponents
import net.minecraft.class_1799
import org.joml.Vector4f

internal object ArcadeRewardDisplay {
	fun createRewardBuilder(
		reward: class_1799,
		glowItems: Boolean = false,
	): GuiElementBuilder {
		val builder = GuiElementBuilder(reward.method_7972())
		val pokemonComponent = reward.method_57824(CobblemonItemComponents.POKEMON_ITEM)
		if (pokemonComponent != null) {
			if (glowItems) {
				builder.setComponent(
					CobblemonItemComponents.POKEMON_ITEM,
					pokemonComponent.copy(tint = pokemonGlowTint()),
				)
			}
		} else if (glowItems) {
			builder.glow()
		}
		return builder
	}

	private fun pokemonGlowTint(): Vector4f {
		return Vector4f(1F, 0.7F, 0.8F, 1F)
	}
}
