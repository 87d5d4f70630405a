// Stand-in for Cobblemon's main object (not the real library): gives access to the Pokémon storage.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager

object Cobblemon {
    val storage: PokemonStoreManager = PokemonStoreManager()
}
