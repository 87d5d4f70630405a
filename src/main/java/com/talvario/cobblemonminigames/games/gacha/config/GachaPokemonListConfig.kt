/*
 * Loads one YAML list of weighted Pokemon ids per gacha machine from a "gacha" subfolder, creating
 * an empty list file for any machine that lacks one, and serves those lists by machine. loadConfig
 * must run before pokemonEntries returns anything other than empty lists. It builds the whole map
 * first and then swaps it in through a volatile field, so readers see either the old set or the
 * new one.
 */
package com.talvario.cobblemonminigames.games.gacha.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.config.ConfigYaml
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale

object GachaPokemonListConfig {
    private const val GACHA_DIR_NAME = "gacha"

    private val yaml = Yaml(SafeConstructor(LoaderOptions()))
    /**
     * Starts with an empty list for each machine, so lookups made before the first load return
     * empty lists.
     */
    @Volatile
    private var pokemonEntriesByMachine: Map<GachaMachine, List<GachaPokemonConfigEntry>> = emptyLists()

    fun loadConfig(configDir: Path) {
        val gachaDir = configDir.resolve(GACHA_DIR_NAME)
        Files.createDirectories(gachaDir)

        val loaded = GachaMachine.entries.associateWith { machine ->
            val path = gachaDir.resolve("${machine.id}.yml")
            if (!Files.exists(path)) {
                writeDefaultList(path)
                MiniGamesArcade.LOGGER.info("Created default gacha/${machine.id}.yml")
            }
            readPokemonEntries(path)
        }

        pokemonEntriesByMachine = loaded
    }

    fun pokemonEntries(machine: GachaMachine): List<GachaPokemonConfigEntry> = pokemonEntriesByMachine[machine] ?: emptyList()

    private fun writeDefaultList(path: Path) {
        Files.newBufferedWriter(path).use { writer ->
            ConfigYaml.dump(
                linkedMapOf(
                    "pokemons" to emptyList<Any?>(),
                ),
                writer,
            )
        }
    }

    /**
     * A file whose top level is not a map, or which has no "pokemons" list, yields an empty list.
     * Invalid entries are logged by 1-based position and dropped. Among duplicate ids, compared
     * without case, the first is kept, so "Pikachu" followed by "pikachu" keeps only "Pikachu".
     */
    private fun readPokemonEntries(path: Path): List<GachaPokemonConfigEntry> {
        val data = Files.newBufferedReader(path).use { reader ->
            yaml.load<Any?>(reader)
        } as? Map<*, *> ?: emptyMap<Any?, Any?>()
        val raw = data["pokemons"] as? Iterable<*> ?: emptyList<Any?>()
        return raw.mapIndexedNotNull { index, item ->
            parseEntry(item).also { entry ->
                if (entry == null) {
                    MiniGamesArcade.LOGGER.warn(
                        "[gacha/${path.fileName}] Pokemon entry #${index + 1} must have a non-empty id and a positive finite weight; skipping",
                    )
                }
            }
        }.distinctBy { it.id.lowercase(Locale.ROOT) }
    }

    private fun parseEntry(value: Any?): GachaPokemonConfigEntry? {
        val map = value as? Map<*, *> ?: return null
        val id = (map["id"] as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Accepts numbers or numeric strings, so "2.5" becomes 2.5. Any other type rejects the
        // entry.
        val weight = when (val raw = map["weight"]) {
            is Number -> raw.toDouble()
            is String -> raw.trim().toDoubleOrNull()
            else -> null
        } ?: return null
        // Rejects NaN, infinities, zero and negative weights.
        if (!weight.isFinite() || weight <= 0.0) return null
        return GachaPokemonConfigEntry(id = id, weight = weight)
    }

    private fun emptyLists(): Map<GachaMachine, List<GachaPokemonConfigEntry>> =
        GachaMachine.entries.associateWith { emptyList() }
}
