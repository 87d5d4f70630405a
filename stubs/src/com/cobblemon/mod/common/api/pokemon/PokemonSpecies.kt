// Stand-in for Cobblemon's PokemonSpecies (not the real library): the species list, read from standin/cobblemon/species.json on the class path.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.class_2960

object PokemonSpecies {
    private val data: StandinSpeciesData by lazy { StandinSpeciesData.load() }

    /** Every species, in national dex order of the data file. */
    val species: Collection<Species>
        get() = data.species

    fun getByIdentifier(identifier: class_2960): Species? = data.byIdentifier[identifier]

    /** By the lower-case name, i.e. the path of the identifier (`pikachu`). */
    fun getByName(name: String): Species? = data.byName[name.lowercase()]

    /** Stand-in API for the spawning stand-ins: the world spawn entries and buckets of the data file. */
    internal val spawnData: StandinSpeciesData
        get() = data
}

/** The parsed data file. */
internal class StandinSpeciesData(
    val species: List<Species>,
    val buckets: List<Pair<String, Float>>,
    /** (species name, bucket, weight) for each spawn entry. */
    val spawns: List<Triple<String, String, Float>>,
) {
    val byIdentifier: Map<class_2960, Species> = species.associateBy { it.resourceIdentifier }
    val byName: Map<String, Species> = species.associateBy { it.resourceIdentifier.method_12832() }

    companion object {
        private const val RESOURCE = "standin/cobblemon/species.json"

        fun load(): StandinSpeciesData {
            val stream = StandinSpeciesData::class.java.classLoader.getResourceAsStream(RESOURCE)
                ?: error("Missing stand-in data $RESOURCE")
            val root = stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
            val buckets = root.getAsJsonArray("buckets").map {
                val bucket = it.asJsonObject
                bucket.get("name").asString to bucket.get("weight").asFloat
            }
            val species = ArrayList<Species>()
            val spawns = ArrayList<Triple<String, String, Float>>()
            for (element in root.getAsJsonArray("species")) {
                val entry: JsonObject = element.asJsonObject
                val name = entry.get("name").asString
                species += Species(
                    name = name,
                    nationalPokedexNumber = entry.get("nationalPokedexNumber").asInt,
                    labels = entry.getAsJsonArray("labels").map { it.asString }.toSet(),
                )
                entry.getAsJsonArray("spawns")?.forEach {
                    val spawn = it.asJsonObject
                    spawns += Triple(name.lowercase(), spawn.get("bucket").asString, spawn.get("weight").asFloat)
                }
            }
            return StandinSpeciesData(species, buckets, spawns)
        }
    }
}
