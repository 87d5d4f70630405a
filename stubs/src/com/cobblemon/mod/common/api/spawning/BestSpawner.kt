// Stand-in for Cobblemon's BestSpawner (not the real library): the spawn config with the buckets of the stand-in data.
package com.cobblemon.mod.common.api.spawning

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies

object BestSpawner {
    val config: SpawnConfig by lazy {
        SpawnConfig(PokemonSpecies.spawnData.buckets.map { (name, weight) -> SpawnBucket(name, weight) }.toMutableList())
    }
}

/** The spawner's configuration; only its buckets are used. */
class SpawnConfig(val buckets: MutableList<SpawnBucket>)
