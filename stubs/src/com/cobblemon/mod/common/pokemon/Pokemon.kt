// Stand-in for Cobblemon's Pokemon (not the real library): a Pokémon with its species, level and shiny flag.
package com.cobblemon.mod.common.pokemon

class Pokemon(species: Species, level: Int) {
    var species: Species = species

    /** Always within 1..100, as Cobblemon keeps it. */
    var level: Int = level.coerceIn(1, MAX_LEVEL)
        set(value) {
            field = value.coerceIn(1, MAX_LEVEL)
        }

    var shiny: Boolean = false

    /** Aspects set from outside (e.g. a form such as "alolan"), kept as given. */
    var forcedAspects: Set<String> = emptySet()

    override fun toString(): String = "Pokemon(${species.name}, level=$level, shiny=$shiny)"

    private companion object {
        const val MAX_LEVEL = 100
    }
}
