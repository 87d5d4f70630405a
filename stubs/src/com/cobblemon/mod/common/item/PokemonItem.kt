// Stand-in for Cobblemon's PokemonItem (not the real library): the `cobblemon:pokemon_model` item, registered on first use, whose stacks show a Pokémon.
package com.cobblemon.mod.common.item

import com.cobblemon.mod.common.CobblemonItemComponents
import com.cobblemon.mod.common.item.components.PokemonItemComponent
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

class PokemonItem : class_1792(class_1792.class_1793()) {
    /** A stack showing a Pokémon is named after its species (`cobblemon.species.<name>.name`). */
    override fun method_7864(stack: class_1799): class_2561 {
        val species = stack.method_57824(CobblemonItemComponents.POKEMON_ITEM)?.species
            ?: return super.method_7864(stack)
        return class_2561.method_43471("${species.method_12836()}.species.${species.method_12832()}.name")
    }

    companion object {
        private val ID: class_2960 = class_2960.method_60655("cobblemon", "pokemon_model")

        /** A stack of [count] `cobblemon:pokemon_model` carrying the Pokémon's species and aspects. */
        fun from(pokemon: Pokemon, count: Int = 1): class_1799 {
            val stack = class_1799(item(), count)
            val aspects = if (pokemon.shiny) setOf("shiny") else emptySet()
            stack.method_57379(
                CobblemonItemComponents.POKEMON_ITEM,
                PokemonItemComponent(pokemon.species.resourceIdentifier, aspects),
            )
            return stack
        }

        /** The registered item; it is put into the item registry the first time it is needed. */
        @Synchronized
        private fun item(): class_1792 {
            val registry = class_7923.field_41178
            val existing = registry.method_10223(ID)
            if (existing is PokemonItem) return existing
            return registry.register(ID, PokemonItem())
        }
    }
}
