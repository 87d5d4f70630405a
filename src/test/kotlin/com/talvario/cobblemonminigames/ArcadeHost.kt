package com.talvario.cobblemonminigames

import com.cobblemon.mod.common.Cobblemon
import com.talvario.cobblemonminigames.config.DefaultConfig
import java.nio.file.Files
import java.nio.file.Path
import standin.host.Launcher

/**
 * The host launcher, booted once per test JVM on an empty config folder; [fresh] gives each test a
 * new world and player (the old one leaves, so the mod's quit handler runs).
 */
object ArcadeHost {
    val configRoot: Path = Path.of(System.getProperty("arcade.configDir", "target/test-config"))

    val launcher: Launcher by lazy {
        if (Files.exists(configRoot)) {
            Files.walk(configRoot).sorted(Comparator.reverseOrder()).forEach(Files::delete)
        }
        Launcher.boot()
    }

    fun fresh(): Launcher {
        launcher.reset()
        Cobblemon.storage.reset()
        return launcher
    }

    /**
     * Runs [block] with a file of the mod's config folder edited and loaded, as an edited file read on
     * the next start, then restores and reloads it.
     */
    fun withConfig(
        name: String, load: (Path) -> Unit = DefaultConfig::loadConfig, edit: (String) -> String, block: () -> Unit
    ) {
        val dir = configRoot.resolve("cobblemonminigames")
        val original = Files.readString(dir.resolve(name))
        try {
            Files.writeString(dir.resolve(name), edit(original))
            load(dir)
            block()
        } finally {
            Files.writeString(dir.resolve(name), original)
            load(dir)
        }
    }

    /** An edit for [withConfig] that sets each `key: value`. */
    fun set(vararg values: Pair<String, Any>): (String) -> String = { text ->
        values.fold(text) { t, (key, value) -> t.replace(Regex("$key: [\\w.]+"), "$key: $value") }
    }

    /** Runs each command in turn and returns everything they printed. */
    fun run(vararg commands: String): List<String> = commands.flatMap { launcher.run(it) }

    /** Places an arcade machine at 0 1 0 and right-clicks it: the home screen opens. */
    fun openHome(coins: Int = 0): List<String> = run(
        "hold cobblemonminigames:arcade_block", "place 0 1 0",
        *(if (coins > 0) arrayOf("give cobblemonminigames:arcade_coin $coins") else emptyArray()),
        "use 0 1 0"
    )

    /** The open screen's texts as `x,y: text` lines. */
    fun screenTexts(): List<String> = run("screen").filter { it.startsWith("text ") }.map { it.removePrefix("text ") }

    /** Screen coordinates of the first text on screen that equals [label]. */
    fun find(label: String): Pair<Int, Int> {
        val line = screenTexts().first { it.substringAfter(": ") == label }
        val (x, y) = line.substringBefore(":").split(",").map(String::toInt)
        return x to y
    }

    fun click(label: String): List<String> = find(label).let { (x, y) -> run("click ${x + 2} ${y + 2}") }
}
