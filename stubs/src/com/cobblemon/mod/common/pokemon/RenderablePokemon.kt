// Stand-in for Cobblemon's RenderablePokemon (not the real library): what a client draw call needs to show a Pokémon.
package com.cobblemon.mod.common.pokemon

data class RenderablePokemon(val species: Species, val aspects: Set<String>)
