// Stand-in for Cobblemon's PokemonSpawnDetail (not the real library): a spawn entry that spawns a Pokémon.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.SpawnBucket

class PokemonSpawnDetail(val pokemon: PokemonProperties, bucket: SpawnBucket, weight: Float) : SpawnDetail(bucket, weight)
