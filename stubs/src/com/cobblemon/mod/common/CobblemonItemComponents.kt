// Stand-in for Cobblemon's CobblemonItemComponents (not the real library): the Pokémon item data component type, sent to clients with its species and aspects.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.item.components.PokemonItemComponent
import net.minecraft.class_2540
import net.minecraft.class_9139
import net.minecraft.class_9331

object CobblemonItemComponents {
    @JvmField
    val POKEMON_ITEM: class_9331<PokemonItemComponent> = class_9331(
        "cobblemon:pokemon_item",
        class_9139.method_56437<class_2540, PokemonItemComponent>(
            { buf, component ->
                buf.method_10812(component.species)
                buf.method_34062(component.aspects) { out, aspect -> out.method_10814(aspect) }
            },
            { buf -> PokemonItemComponent(buf.method_10810(), buf.method_34066 { it.method_19772() }.toSet()) },
        ),
    )
}
