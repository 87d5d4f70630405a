/*
 * Seeds the config folder with bundled default shop YAML files and rebuilds the shop catalogue
 * from the YAML files in that folder. `loadConfig` must run first: it records the folder that
 * `reloadRuntime` later parses. `reloadRuntime` reads the files one at a time in sorted order,
 * turning each into categories, then subcategories, then item or pokemon entries. Invalid parts
 * are dropped with a warning, and the result replaces the whole of `ShopRegistry`. The set of
 * warning keys is never cleared, so any given problem is logged once per process even across
 * reloads.
 */
package com.talvario.cobblemonminigames.shop

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.RewardRarity
import org.yaml.snakeyaml.Yaml
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import dev.architectury.platform.Platform
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_7923

object ShopConfig {

    private val LOGGER = MiniGamesArcade.LOGGER
    /**
     * Classpath folder holding the default files. It is also the path looked up inside a jar file
     * system when the resource is packed.
     */
    private const val SHOP_RESOURCE_PATH = "config/cobblemonminigames/shop"
    private const val SHOP_DIR_NAME = "shop"

    /**
     * Keyed by each rarity's `rarityName`. `parseEntry` lowercases the YAML value before looking
     * it up here.
     */
    private val VALID_RARITIES = RewardRarity.entries.associateBy { it.rarityName }
    private val invalidWarnings = mutableSetOf<String>()

    /**
     * Stays null until `loadConfig` runs, and `reloadRuntime` does nothing while it is null.
     */
    private var loadedShopDir: Path? = null

    /**
     * Only prepares the folder and copies defaults. The registry is filled only once
     * `reloadRuntime` is called.
     */
    fun loadConfig(configDir: Path) {
        val shopDir = configDir.resolve(SHOP_DIR_NAME)
        loadedShopDir = shopDir
        Files.createDirectories(shopDir)
        copyDefaultShopFiles(shopDir)
    }

    fun reloadRuntime() {
        val dir = loadedShopDir ?: return
        reload(dir)
    }

    private fun reload(shopDir: Path) {
        // Returning here skips `replaceAll`, so the registry keeps its previous contents.
        if (!Files.exists(shopDir)) {
            LOGGER.warn("Shop config dir not found: $shopDir")
            return
        }

        val categories = mutableListOf<ShopCategory>()

        // `use` closes the directory stream that `Files.list` opens.
        Files.list(shopDir).use { stream ->
            stream
                .filter { Files.isRegularFile(it) && it.toString().endsWith(".yml") }
                .sorted()
                .forEach { file ->
                    val modId = file.fileName.toString().removeSuffix(".yml")
                    // A file named `cobblemon.yml` bypasses the loaded-mod check.
                    if (modId != "cobblemon" && !Platform.isModLoaded(modId)) {
                        LOGGER.info("Skipping shop file '${file.fileName}' (mod '$modId' not loaded)")
                        return@forEach
                    }
                    // An exception anywhere in a file discards all of that file's categories but
                    // lets the remaining files load. This includes a non-map subcategory or item
                    // element, which fails the unchecked cast.
                    runCatching {
                        val fileCats = parseFile(file, modId)
                        categories += fileCats
                        LOGGER.info("Loaded shop file '${file.fileName}' (${fileCats.size} categories)")
                    }.onFailure { t ->
                        LOGGER.error("Failed to load shop file '${file.fileName}': ${t.message}")
                    }
                }
        }

        // The registry is replaced even when the list is empty, for example when every file was
        // skipped.
        ShopRegistry.replaceAll(categories)
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseFile(file: Path, modId: String): List<ShopCategory> {
        // A document whose root is not a map yields no categories.
        val root = Files.newBufferedReader(file).use { reader ->
            (Yaml().load<Any>(reader) as? Map<String, Any?>) ?: emptyMap()
        }
        val rawCategories = root["categories"] as? List<*> ?: return emptyList()
        // `idx` is zero-based and only appears in warning keys and messages.
        return rawCategories.mapIndexedNotNull { idx, raw ->
            parseCategory(raw, modId, idx, file.fileName.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseCategory(raw: Any?, modId: String, idx: Int, fileName: String): ShopCategory? {
        val cat = raw as? Map<String, Any?> ?: return null
        val id = (cat["id"] as? String)?.takeIf { it.isNotBlank() }
            ?: run {
                warnOnce("$fileName-cat-$idx", "[$fileName] category #$idx has no 'id'; skipping")
                return null
            }
        val name = (cat["name"] as? String) ?: id
        // The icon must pass the same registry check as item entries, or the category is dropped.
        val iconItemId = (cat["icon"] as? String)?.takeIf { isValidItem(it) }
            ?: run {
                warnOnce("$fileName-icon-$id", "[$fileName] category '$id' icon missing or not loadable; skipping")
                return null
            }
        val subcategories = ((cat["subcategories"] as? List<*>) ?: emptyList<Any>())
            .mapNotNull { rawSub -> parseSubcategory(rawSub as Map<String, Any?>, fileName, id) }
        if (subcategories.isEmpty()) {
            warnOnce("$fileName-empty-cat-$id", "[$fileName] category '$id' has no subcategories; skipping")
            return null
        }
        // For example, mod id `cobblemon` with category id `balls` gives `cobblemon:balls`.
        return ShopCategory(
            id = "$modId:$id",
            name = name,
            iconItemId = iconItemId,
            subcategories = subcategories
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseSubcategory(
        raw: Map<String, Any?>,
        fileName: String,
        categoryId: String
    ): ShopSubcategory? {
        // A subcategory without a name is dropped without any warning.
        val name = raw["name"] as? String ?: return null
        val items = (raw["items"] as? List<*>) ?: emptyList<Any>()
        val entries = items.mapNotNull { rawEntry ->
            parseEntry(rawEntry as Map<String, Any?>, fileName, categoryId, name)
        }
        // An empty subcategory is dropped, which can leave its category empty and skipped as well.
        if (entries.isEmpty()) return null
        return ShopSubcategory(name, entries)
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseEntry(
        raw: Map<String, Any?>,
        fileName: String,
        categoryId: String,
        subName: String
    ): ShopEntry? {
        // Lowercasing means `Item` is accepted. A missing type stays null and reaches the
        // invalid-type branch.
        val type = (raw["type"] as? String)?.lowercase()
        val id = (raw["id"] as? String)?.takeIf { it.isNotBlank() }
            ?: run {
                warnOnce(
                    "$fileName-noid-$categoryId-$subName",
                    "[$fileName] entry under '$categoryId/$subName' missing 'id'"
                )
                return null
            }
        // `toInt` truncates, so a price of 2.9 becomes 2 and 0.5 becomes 0, which is rejected.
        val price = (raw["price"] as? Number)?.toInt()?.takeIf { it >= 1 }
            ?: run {
                warnOnce("$fileName-price-$id", "[$fileName] entry '$id' has no positive 'price'")
                return null
            }
        // A missing or unrecognised rarity silently becomes COMMON.
        val rarity = (raw["rarity"] as? String)?.let { VALID_RARITIES[it.lowercase()] }
            ?: RewardRarity.COMMON

        return when (type) {
            "item" -> {
                if (!isValidItem(id)) {
                    warnOnce("$fileName-item-$id", "[$fileName] item '$id' not registered; skipping")
                    return null
                }
                // A quantity of 0 or below becomes 1, and a missing quantity also defaults to 1.
                val quantity = (raw["quantity"] as? Number)?.toInt()?.coerceAtLeast(1) ?: 1
                ItemEntry(id = id, price = price, rarity = rarity, quantity = quantity)
            }
            "pokemon" -> {
                // The level is clamped to the range 1 to 100: 150 becomes 100 and 0 becomes 1. It
                // defaults to 5 when absent.
                val level = (raw["level"] as? Number)?.toInt()?.coerceIn(1, 100) ?: 5
                val shiny = raw["shiny"] as? Boolean ?: false
                val aspect = (raw["aspect"] as? String) ?: ""
                if (!isValidPokemon(id)) {
                    warnOnce("$fileName-poke-$id", "[$fileName] pokemon '$id' not found; skipping")
                    return null
                }
                PokemonEntry(
                    id = id,
                    price = price,
                    rarity = rarity,
                    level = level,
                    shiny = shiny,
                    aspect = aspect
                )
            }
            else -> {
                warnOnce(
                    "$fileName-type-$id",
                    "[$fileName] entry '$id' has invalid type '$type'; expected 'item' or 'pokemon'"
                )
                null
            }
        }
    }

    private fun isValidItem(id: String): Boolean {
        // If `method_60654` throws on the id, the id is invalid. Otherwise the id is valid only
        // when the `field_41178` lookup result differs from `class_1802.field_8162`.
        val rl = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return false
        return class_7923.field_41178.method_10223(rl) != class_1802.field_8162
    }

    private fun isValidPokemon(id: String): Boolean {
        val rl = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return false
        // A match either by the full identifier or by its path through `getByName` is enough.
        return PokemonSpecies.getByIdentifier(rl) != null
            || PokemonSpecies.getByName(rl.method_12832()) != null
    }

    private fun warnOnce(key: String, message: String) {
        // `add` returns false for a key already seen, which is what suppresses the repeat warning.
        if (invalidWarnings.add(key)) LOGGER.warn(message)
    }

    private fun copyDefaultShopFiles(targetDir: Path) {
        // If no bundled folder exists, nothing is copied.
        val resource = javaClass.classLoader.getResource(SHOP_RESOURCE_PATH) ?: return
        var jarFileSystem: FileSystem? = null
        runCatching {
            val uri = resource.toURI()
            // Resources packed inside a jar need their own file system to be walked
            val resourcePath: Path = runCatching { Path.of(uri) }.getOrElse {
                FileSystems.newFileSystem(uri, emptyMap<String, Any>()).also { jarFileSystem = it }
                    .getPath(SHOP_RESOURCE_PATH)
            }
            // Depth 1 lists only the folder's direct children, and the folder itself is filtered
            // out.
            Files.walk(resourcePath, 1).use { paths -> paths
                .filter { it != resourcePath && it.toString().endsWith(".yml") }
                .forEach { source ->
                    val target = targetDir.resolve(source.fileName.toString())
                    // Existing files are never overwritten, so edits made in the config folder
                    // survive restarts.
                    if (Files.exists(target)) return@forEach
                    runCatching { Files.copy(source, target) }
                        .onSuccess { LOGGER.info("Copied default shop file: ${source.fileName}") }
                        .onFailure { LOGGER.error("Failed to copy ${source.fileName}: ${it.message}") }
                } }
        }.onFailure { LOGGER.error("Failed to enumerate default shop files: ${it.message}") }
        // Runs whether or not enumeration failed, and closes only a file system opened above.
        jarFileSystem?.close()
    }
}
