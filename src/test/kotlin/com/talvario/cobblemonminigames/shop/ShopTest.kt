/*
 * Checks how ShopConfig reads shop YAML files into ShopRegistry, how the Prize Shop screen lists
 * entries, and what a purchase does. withShop points ShopConfig at a temporary folder and, in
 * finally, back at the real config folder, calling loadConfig and then reloadRuntime both times.
 * buy() clicks where the Buy column meets the named row. count() adds up inventory stacks of one
 * id. stderrOf() captures the warnings written for skipped entries.
 */
package com.talvario.cobblemonminigames.shop

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.RewardRarity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ShopTest {
    private val configDir = ArcadeHost.configRoot.resolve("cobblemonminigames")
    private val coin = "cobblemonminigames:arcade_coin"

    /** A shop file with one category "test" holding one subcategory of the given flow-style entries. */
    private fun shop(vararg entries: String) =
        "categories:\n  - {id: test, icon: minecraft:diamond, subcategories: [{name: Sub, items: [${entries.joinToString()}]}]}\n"

    /** Reads [files] through ShopConfig from a temporary config folder, runs [check], then reloads the real shop. */
    private fun withShop(files: Map<String, String>, check: () -> Unit) {
        val dir = Files.createTempDirectory("shop")
        try {
            Files.createDirectories(dir.resolve("shop"))
            files.forEach { (name, yaml) -> Files.writeString(dir.resolve("shop").resolve(name), yaml) }
            // The same loadConfig then reloadRuntime order runs on entry and in finally. The check
            // sees only the temporary files, and later tests see the real shop again.
            ShopConfig.loadConfig(dir)
            ShopConfig.reloadRuntime()
            check()
        } finally {
            ShopConfig.loadConfig(configDir)
            ShopConfig.reloadRuntime()
            // The folder is deleted only after ShopConfig has been pointed back at the real one.
            dir.toFile().deleteRecursively()
        }
    }

    /**
     * single() throws unless the registry holds exactly one category with exactly one subcategory,
     * which is the shape shop() writes.
     */
    private fun entries() = ShopRegistry.all().single().subcategories.single().entries

    private fun stderrOf(block: () -> Unit): String {
        val old = System.err
        val buffer = ByteArrayOutputStream()
        // Autoflush writes each warning into the buffer as it is printed. The finally block
        // restores System.err even when the block throws.
        System.setErr(PrintStream(buffer, true))
        try { block() } finally { System.setErr(old) }
        return buffer.toString()
    }

    private fun openShop(coins: Int): List<String> {
        ArcadeHost.fresh()
        ArcadeHost.openHome(coins)
        return ArcadeHost.click("Prize Shop")
    }

    /** Clicks the Buy button on the row named [name]. */
    private fun buy(name: String): List<String> =
        ArcadeHost.run("click ${ArcadeHost.find("Buy").first + 2} ${ArcadeHost.find(name).second + 2}")

    /**
     * A line such as "slot 1: 64 cobblemonminigames:arcade_coin" gives 64 for that id. \S+ stops
     * at the space, so component data after the id is ignored.
     */
    private fun count(id: String) = ArcadeHost.run("inv").mapNotNull { Regex("^slot \\d+: (\\d+) (\\S+)").find(it) }
        .filter { it.groupValues[2] == id }.sumOf { it.groupValues[1].toInt() }

    private fun texts() = ArcadeHost.screenTexts().map { it.substringAfter(": ") }

    @Test
    fun firstStartCopiesAndReadsTheDefaultShop() {
        ArcadeHost.fresh()
        val bundled = javaClass.classLoader.getResource("config/cobblemonminigames/shop/cobblemon.yml")!!.readText()
        assertEquals(bundled, Files.readString(configDir.resolve("shop/cobblemon.yml")))
        assertEquals(listOf("cobblemon:items", "cobblemon:pokemon"), ShopRegistry.all().map { it.id })
        // The bundled shop has 6 item entries and 5 Pokémon entries across all subcategories.
        assertEquals(listOf(6, 5), ShopRegistry.all().map { c -> c.subcategories.sumOf { it.entries.size } })
    }

    @Test
    fun entriesWithUnknownIdsOrNoPriceAreSkippedWithAWarning() {
        ArcadeHost.fresh()
        // Three entries are skipped for three reasons: an unknown item id, an unknown species, and
        // an item with no price.
        val skipped = listOf("minecraft:no_such_item", "cobblemon:nosuchmon", "minecraft:gold_ingot")
        val log = stderrOf {
            withShop(mapOf("cobblemon.yml" to shop(
                "{type: item, id: minecraft:emerald, price: 5}",
                "{type: item, id: ${skipped[0]}, price: 5}",
                "{type: pokemon, id: ${skipped[1]}, price: 5}",
                "{type: item, id: ${skipped[2]}}"
            ))) { assertEquals(listOf("minecraft:emerald"), entries().map { it.id }) }
        }
        // Each skipped id must appear on a stderr line that also contains WARN.
        skipped.forEach { id -> assertTrue(log.lines().any { "WARN" in it && id in it }, "$id not warned: $log") }
    }

    @Test
    fun shopOpensFromHomeListingCategoriesAndEntries() {
        assertTrue("[screen] ShopScreen" in openShop(0))
        assertTrue(texts().containsAll(listOf("Items", "Pokemon", "Gems", "Materials", "Emerald", "x4", "20", "Buy")), texts().toString())
        ArcadeHost.click("Pokemon")
        assertTrue(texts().containsAll(listOf("Prizes", "Magikarp", "Lv. 5", "100", "Larvitar", "Lv. 5 Shiny")), texts().toString())
    }

    @Test
    fun buyingAnItemTakesThePriceAndGivesTheItems() {
        openShop(120)
        buy("Emerald")
        // Emerald costs 20 for 4, so 120 coins leave 100.
        assertEquals(100, count(coin))
        assertEquals(4, count("minecraft:emerald"))
        assertTrue(texts().containsAll(listOf("Purchase complete!", "100")), texts().toString())
        // Eight entries: five rows fit the frame, the rest are on a second page, where Buy buys that entry.
        val ids = listOf("stone", "dirt", "cobblestone", "oak_planks", "glass", "obsidian", "sand", "golden_apple")
        // Eight entries at five rows per page make two pages: stone to glass, then obsidian, sand
        // and golden apple.
        withShop(mapOf("cobblemon.yml" to shop(*ids.map { "{type: item, id: minecraft:$it, price: 30}" }.toTypedArray()))) {
            openShop(100)
            val first = texts()
            assertEquals(5, first.count { it == "Buy" }, first.toString())
            assertTrue(first.containsAll(listOf("Stone", "Glass", "1/2")) && "Obsidian" !in first, first.toString())
            ArcadeHost.click(">")
            assertTrue(texts().containsAll(listOf("2/2", "Obsidian", "Sand", "Golden Apple")) && "Stone" !in texts(), texts().toString())
            buy("Golden Apple")
            // Golden Apple costs 30, so 100 − 30 = 70.
            assertEquals(70, count(coin))
            assertEquals(1, count("minecraft:golden_apple"))
        }
    }

    @Test
    fun boughtPokemonGoesToThePartyOrToThePcWhenThePartyIsFull() {
        openShop(200)
        ArcadeHost.click("Pokemon")
        val player = ArcadeHost.launcher.player()
        assertTrue("[chat] It was added to your party." in buy("Magikarp"))
        val party = Cobblemon.storage.getParty(player)
        assertEquals(listOf("Magikarp 5"), party.map { "${it.species.name} ${it.level}" })
        // Five Eevee join the one Magikarp and fill all six party slots, so the next purchase has
        // to go to the PC.
        repeat(5) { party.add(PokemonSpecies.getByName("eevee")!!.create(5)) }
        buy("Magikarp")
        assertEquals(listOf("Magikarp"), Cobblemon.storage.getPC(player).map { it.species.name })
        // Two Magikarp at 100 each use all 200 coins.
        assertEquals(0, count(coin))
    }

    @Test
    fun tooFewCoinsTakesNothingAndTheScreenSaysSo() {
        openShop(10)
        buy("Emerald")
        // Emerald costs 20 and only 10 coins are held, so neither coins nor items change.
        assertEquals(10, count(coin))
        assertEquals(0, count("minecraft:emerald"))
        assertTrue("Not enough coins!" in texts(), texts().toString())
    }

    @Test
    fun backButtonReturnsHome() {
        openShop(0)
        assertTrue("[screen] HomeScreen" in ArcadeHost.click("Back"))
    }

    @Test
    fun rarityFallsBackToCommonAndQuantityAndLevelAreClamped() {
        ArcadeHost.fresh()
        withShop(mapOf("cobblemon.yml" to shop(
            "{type: item, id: minecraft:emerald, price: 1, rarity: Ultra-Rare, quantity: 0}",
            "{type: item, id: minecraft:diamond, price: 1, rarity: legendary}",
            "{type: pokemon, id: cobblemon:magikarp, price: 1, level: 150}",
            "{type: pokemon, id: cobblemon:eevee, price: 1, level: 0}",
            "{type: pokemon, id: cobblemon:pikachu, price: 1}"
        ))) {
            val entries = entries()
            // "Ultra-Rare" maps to ULTRA_RARE. "legendary" and a missing rarity both fall back to
            // COMMON.
            assertEquals(listOf(RewardRarity.ULTRA_RARE) + List(4) { RewardRarity.COMMON }, entries.map { it.rarity })
            // Quantity 0 is raised to 1, and the diamond with no quantity also gets 1.
            assertEquals(listOf(1, 1), entries.filterIsInstance<ItemEntry>().map { it.quantity })
            // Level 150 is cut to 100, level 0 is raised to 1, and Pikachu with no level gets 5.
            assertEquals(listOf(100, 1, 5), entries.filterIsInstance<PokemonEntry>().map { it.level })
        }
    }

    @Test
    fun aShopFileThatFailsKeepsNothingFromItWhileOthersLoad() {
        ArcadeHost.fresh()
        val entry = "{type: item, id: minecraft:emerald, price: 1}"
        // The second category's subcategory is not a map, so parsing fails after the first category was read.
        val broken = shop(entry) + "  - {id: broken, icon: minecraft:diamond, subcategories: [oops]}\n"
        withShop(mapOf("cobblemon.yml" to shop(entry), "minecraft.yml" to broken)) {
            // Category ids are prefixed with the file name, so cobblemon.yml with id test gives
            // "cobblemon:test". Nothing from minecraft.yml is kept.
            assertEquals(listOf("cobblemon:test"), ShopRegistry.all().map { it.id })
        }
    }
}
