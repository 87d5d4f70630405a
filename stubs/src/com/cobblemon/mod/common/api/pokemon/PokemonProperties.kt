// Stand-in for Cobblemon's PokemonProperties (not the real library): the species name a spawn entry makes.
package com.cobblemon.mod.common.api.pokemon

class PokemonProperties(var species: String? = null)
