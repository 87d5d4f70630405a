// Stand-in for Cobblemon's CobblemonSpawnPools (not the real library): the world spawn pool built from the stand-in data's spawn entries.
package com.cobblemon.mod.common.api.spawning

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail

object CobblemonSpawnPools {
    val WORLD_SPAWN_POOL: SpawnPool by lazy {
        val buckets = BestSpawner.config.buckets.associateBy { it.name }
        SpawnPool(
            PokemonSpecies.spawnData.spawns.map { (species, bucket, weight) ->
                PokemonSpawnDetail(
                    pokemon = PokemonProperties(species),
                    bucket = buckets[bucket] ?: SpawnBucket(bucket, 0f),
                    weight = weight,
                )
            }
        )
    }
}

/** A pool of spawn entries. */
class SpawnPool(val details: List<SpawnDetail>)
