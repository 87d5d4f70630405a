// Stand-in for Cobblemon's PokemonItemComponent (not the real library): the species shown by a Pokémon model item, its aspects and tint.
package com.cobblemon.mod.common.item.components

import net.minecraft.class_2960
import org.joml.Vector4f

data class PokemonItemComponent(
    val species: class_2960,
    val aspects: Set<String>,
    val tint: Vector4f? = null,
)
