// Stand-in for Cobblemon's Species (not the real library): one species of the stand-in species list.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960

/**
 * A species: its display [name] (e.g. "Pikachu"), its national dex number, its [labels] (e.g. "legendary",
 * "mythical", "gen1") and its identifier `cobblemon:<lower-case name>`.
 */
class Species(
    val name: String,
    val nationalPokedexNumber: Int,
    val labels: Set<String>,
) {
    val resourceIdentifier: class_2960 = class_2960.method_60655("cobblemon", name.lowercase())

    /** A new Pokémon of this species at [level] (clamped to 1..100). */
    fun create(level: Int = 10): Pokemon = Pokemon(this, level)

    override fun toString(): String = "Species($resourceIdentifier)"
}
