// Stand-in for Cobblemon's CobblemonItemComponents (not the real library): the Pokémon item data component type.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.item.components.PokemonItemComponent
import net.minecraft.class_9331

object CobblemonItemComponents {
    @JvmField
    val POKEMON_ITEM: class_9331<PokemonItemComponent> = class_9331("cobblemon:pokemon_item")
}
