/*
 * Picks a weighted random species for a reward rarity and creates it at a chosen level, with a
 * chance to be shiny. On first use it builds one species-weight map per spawner bucket, and the
 * rarity's rarityName selects the map. Draws favour species the player does not own and exclude a
 * species drawn twice in a row, using per-player history that is shared for the life of the
 * object.
 */
package com.talvario.cobblemonminigames.pokemon

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.BestSpawner
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5819

object PokemonSelector {
    /**
     * Bucket name to species weight, built lazily by initCache; an empty map means the cache is
     * not built yet.
     */
    private val buckets: ConcurrentHashMap<String, HashMap<Species, Float>> = ConcurrentHashMap()
    /**
     * Per-player picks, newest first, capped at MAX_CONSECUTIVE entries.
     */
    private val playerRecentPokemon: ConcurrentHashMap<UUID, LinkedList<Species>> = ConcurrentHashMap()
    private const val MAX_CONSECUTIVE = 2
    private const val NEW_POKEMON_WEIGHT_MULTIPLIER = 1.5f

    /**
     * Fills each configured bucket from the world spawn pool, then gives every species still
     * missing a fallback weight, so every bucket lists every species.
     */
    private fun initCache() {
        for (bucket in BestSpawner.config.buckets) {
            buckets[bucket.name] = HashMap<Species, Float>()
        }

        val spawnPool = CobblemonSpawnPools.WORLD_SPAWN_POOL
        for (spawnDetail in spawnPool.details) {
            try {
                val bucketName = spawnDetail.bucket.name
                if (!buckets.containsKey(bucketName)) continue

                // A detail that is not a PokemonSpawnDetail throws on the cast and is logged
                // below, so one bad entry does not stop the build.
                val speciesName = (spawnDetail as PokemonSpawnDetail).pokemon.species ?: continue
                val species = PokemonSpecies.getByName(speciesName) ?: continue

                val weight = spawnDetail.weight
                val bucketMap = buckets[bucketName]!!

                // Keep the highest spawn weight seen for each species
                if (!bucketMap.containsKey(species)) {
                    bucketMap[species] = weight
                } else {
                    val existingWeight = bucketMap[species]!!
                    if (weight > existingWeight) {
                        bucketMap[species] = weight
                    }
                }
            } catch (e: Exception) {
                MiniGamesArcade.LOGGER.error("Failed to cache Pokemon spawn detail", e)
            }
        }

        // Species without a spawn entry get a default weight in every bucket
        for (species in PokemonSpecies.species) {
            for (bucketMap in buckets.values) {
                if (!bucketMap.containsKey(species)) {
                    // A species with both labels counts as legendary and gets 0.001.
                    if (species.labels.contains("legendary")) {
                        bucketMap[species] = 0.001f
                    } else if (species.labels.contains("mythical")) {
                        bucketMap[species] = 0.002f
                    } else {
                        bucketMap[species] = 10f
                    }
                }
            }
        }
    }

    /**
     * Builds the cache on first call and returns null when no bucket matches the rarity or that
     * bucket is empty.
     */
    fun selectPokemonByRarity(world: class_3218, player: class_3222, rarity: RewardRarity): Pokemon? {
        if (buckets.isEmpty()) {
            initCache()
        }

        if (!buckets.containsKey(rarity.rarityName)) {
            return null
        }

        val eligibleSpecies = buckets[rarity.rarityName]!!
        if (eligibleSpecies.isEmpty()) {
            return null
        }

        val random = world.field_9229
        val selectedSpecies = selectSpeciesWithWeights(eligibleSpecies, player, random)
        val level: Int = if (DefaultConfig.pokemonAvgLvl) {
            (getPokemonAvgLevel(player)).coerceIn(1, 100)
        } else {
            val minLevel = DefaultConfig.pokemonMinLvl.coerceIn(1, 100)
            // Clamping max to at least min keeps the span at 1 or more; min 30 and max 20 both
            // become 30.
            val maxLevel = DefaultConfig.pokemonMaxLvl.coerceIn(minLevel, 100)
            minLevel + world.field_9229.method_43048(maxLevel - minLevel + 1)
        }

        val pokemon = selectedSpecies.create(level)
        val shinyChance = DefaultConfig.pokemonShinyChance
        // The roll is bounded by pokemonShinyChance and must land on 0, so larger settings make
        // shinies rarer.
        if (world.field_9229.method_43048(shinyChance) == 0
        ) {
            pokemon.shiny = true
        }

        return pokemon
    }

    /**
     * Uses the truncated party mean plus or minus 2, clamped to 1..100; levels 10, 11 and 14
     * average 11.67, giving 9 to 13.
     */
    fun getPokemonAvgLevel(player: class_3222): Int {
        val party = Cobblemon.storage.getParty(player)

        if (party.isEmpty()) {
            return (1..5).random()
        }

        val levels = party.map { it.level }
        val avgLevel = levels.average().toInt()

        val minLevel = (avgLevel - 2).coerceAtLeast(1)
        val maxLevel = (avgLevel + 2).coerceAtMost(100)

        return (minLevel..maxLevel).random()
    }

    private fun hasPlayerCaughtSpecies(player: class_3222, species: Species): Boolean {
        val partyStore = Cobblemon.storage.getParty(player)
        val pcStore = Cobblemon.storage.getPC(player)

        for (pokemon in partyStore) {
            if (pokemon.species.name == species.name) {
                return true
            }
        }

        for (pokemon in pcStore) {
            if (pokemon.species.name == species.name) {
                return true
            }
        }

        return false
    }

    private fun selectSpeciesWithWeights(
        weightedSpecies: HashMap<Species, Float>,
        player: class_3222,
        random: class_5819
    ): Species {
        // With one species, weighting is skipped and the pick is not recorded in history.
        if (weightedSpecies.size == 1) {
            return weightedSpecies.keys.first()
        }

        val uuid = player.method_5667()
        val recentPokemon = playerRecentPokemon.computeIfAbsent(uuid) { LinkedList() }

        // A species drawn twice in a row is excluded from this draw
        var blockedSpecies: Species? = null
        // History is newest first, so equal entries mean the last two draws matched.
        if (recentPokemon.size >= 2) {
            val first = recentPokemon[0]
            val second = recentPokemon[1]
            if (first == second) {
                blockedSpecies = first
            }
        }

        val adjustedWeights = mutableListOf<Float>()
        var totalWeight = 0f

        // Weights are stored in map iteration order, so indexes line up with the second pass over
        // the entries below.
        for ((species, baseWeight) in weightedSpecies) {
            if (species == blockedSpecies) {
                adjustedWeights.add(0.0f)
                continue
            }

            // Species the player does not own yet are favoured
            val adjustedWeight = if (hasPlayerCaughtSpecies(player, species)) {
                baseWeight
            } else {
                // An unowned species with weight 10 gets 15.
                baseWeight * NEW_POKEMON_WEIGHT_MULTIPLIER
            }

            adjustedWeights.add(adjustedWeight)
            totalWeight += adjustedWeight
        }

        // With no positive weight, the first key is returned when nothing is blocked; otherwise
        // history is cleared and the draw is retried without a block.
        if (totalWeight <= 0f) {
            if (blockedSpecies == null) {
                return weightedSpecies.keys.first()
            }
            recentPokemon.clear()
            return selectSpeciesWithWeights(weightedSpecies, player, random)
        }


        // Cumulative walk: weights 10, 0 and 15 with a roll of 0.6 give randomValue 15, which
        // lands on the third entry at a running total of 25.
        val randomValue = random.method_43058() * totalWeight
        var currentWeight = 0.0
        var selectedSpecies: Species? = null
        for ((index, entry) in weightedSpecies.entries.withIndex()) {
            currentWeight += adjustedWeights[index]
            if (randomValue <= currentWeight) {
                selectedSpecies = entry.key
                break
            }
        }

        // Covers rounding that leaves randomValue just above the final total.
        if (selectedSpecies == null) {
            selectedSpecies = weightedSpecies.keys.last()
        }


        // Records the pick and drops the oldest entry beyond MAX_CONSECUTIVE.
        recentPokemon.addFirst(selectedSpecies)
        if (recentPokemon.size > MAX_CONSECUTIVE) {
            recentPokemon.removeLast()
        }

        return selectedSpecies
    }
}
