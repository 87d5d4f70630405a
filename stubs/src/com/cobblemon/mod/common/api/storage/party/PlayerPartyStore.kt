// Stand-in for Cobblemon's PlayerPartyStore (not the real library): a player's party of six slots.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PlayerPartyStore(val uuid: UUID) : Iterable<Pokemon> {
    private val slots = arrayOfNulls<Pokemon>(SIZE)

    /** Puts the Pokémon in the first free slot; false when all six are taken. */
    fun add(pokemon: Pokemon): Boolean {
        val free = slots.indexOfFirst { it == null }
        if (free < 0) return false
        slots[free] = pokemon
        return true
    }

    fun isEmpty(): Boolean = slots.all { it == null }

    /** The Pokémon held, in slot order. */
    override fun iterator(): Iterator<Pokemon> = slots.filterNotNull().iterator()

    companion object {
        const val SIZE = 6
    }
}
