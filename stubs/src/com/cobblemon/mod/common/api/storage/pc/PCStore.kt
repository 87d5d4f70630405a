// Stand-in for Cobblemon's PCStore (not the real library): a player's PC of 30 boxes of 30.
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PCStore(val uuid: UUID) : Iterable<Pokemon> {
    private val pokemon = ArrayList<Pokemon>()

    /** Stores the Pokémon; false when the PC is full. */
    fun add(pokemon: Pokemon): Boolean {
        if (this.pokemon.size >= CAPACITY) return false
        this.pokemon += pokemon
        return true
    }

    override fun iterator(): Iterator<Pokemon> = pokemon.toList().iterator()

    companion object {
        const val CAPACITY = 30 * 30
    }
}
