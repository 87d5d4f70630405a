package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import org.lwjgl.glfw.GLFW
import org.slf4j.Logger
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.MarkedYAMLException
import java.nio.file.Files
import java.nio.file.Path

/**
 * The keys that drive each game screen, kept in `keybinds.yml` in the mod's config folder.
 *
 * The file maps each game to its actions, and each action to one GLFW key code or a list of them,
 * e.g. `snake: {up: [265], start: [32, 257]}`. Games and actions left out keep their defaults.
 * Escape is not bound here: the screens always treat it as quit.
 */
object KeybindsConfig {
    private val LOGGER: Logger = MiniGamesArcade.LOGGER
    private const val CONFIG_FILE = "keybinds.yml"

    private var configPath: Path? = null
    private var keybinds: Map<String, Map<String, List<Int>>> = defaultKeybinds()

    /** Whether [keyCode] is bound to [action] in [game]; an unknown game or action matches nothing. */
    fun matches(game: String, action: String, keyCode: Int): Boolean =
        keybinds[game]?.get(action)?.contains(keyCode) == true

    /** Reads the file, writing it with the defaults when missing; on a broken file the defaults stay. */
    fun loadConfig(configDir: Path) {
        val path = configDir.resolve(CONFIG_FILE)
        configPath = path
        runCatching { load(path) }.onFailure { LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}") }
    }

    /**
     * Reads the same file again. A broken file throws with a message telling what is wrong, and
     * the keys in use stay as they were.
     */
    fun reload() {
        load(configPath ?: throw IllegalStateException("$CONFIG_FILE was never loaded"))
    }

    private fun load(path: Path) {
        if (Files.notExists(path)) {
            path.parent?.let { Files.createDirectories(it) }
            val defaults = defaultKeybinds()
            Files.newBufferedWriter(path).use { ConfigYaml.dump(defaults, it) }
            keybinds = defaults
            LOGGER.info("Created default $CONFIG_FILE")
            return
        }
        val data = try {
            Files.newBufferedReader(path).use { Yaml().load<Any?>(it) }
        } catch (e: MarkedYAMLException) {
            // Only the problem and its line, not the multi-line excerpt of the file.
            throw IllegalArgumentException("$CONFIG_FILE line ${(e.problemMark?.line ?: 0) + 1}: ${e.problem}")
        }
        keybinds = parse(data)
        LOGGER.info("Loaded $CONFIG_FILE")
    }

    /** The defaults overlaid with the file's values; anything of the wrong shape throws. */
    private fun parse(data: Any?): Map<String, Map<String, List<Int>>> {
        // An empty file reads as null and keeps every default.
        if (data == null) return defaultKeybinds()
        val games = data as? Map<*, *> ?: throw IllegalArgumentException("$CONFIG_FILE must map each game to its keys")
        return defaultKeybinds().mapValues { (game, defaults) ->
            val configured = games[game] ?: return@mapValues defaults
            val actions = configured as? Map<*, *> ?: throw IllegalArgumentException("$CONFIG_FILE: '$game' must map actions to keys")
            defaults.mapValues { (action, keys) ->
                when (val value = actions[action]) {
                    null -> keys
                    is Int -> listOf(value)
                    is List<*> -> value.map { it as? Int ?: throw badKey(game, action) }
                    else -> throw badKey(game, action)
                }
            }
        }
    }

    private fun badKey(game: String, action: String) =
        IllegalArgumentException("$CONFIG_FILE: '$game.$action' must be a key code or a list of key codes")

    private fun defaultKeybinds(): LinkedHashMap<String, LinkedHashMap<String, List<Int>>> {
        // Functions rather than shared lists, so each action gets its own list and the written YAML
        // holds plain lists instead of anchors and aliases.
        fun quit() = listOf(GLFW.GLFW_KEY_Q)
        fun confirm() = listOf(GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE)
        fun back() = listOf(GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_BACKSPACE)
        fun up() = listOf(GLFW.GLFW_KEY_UP)
        fun down() = listOf(GLFW.GLFW_KEY_DOWN)
        fun left() = listOf(GLFW.GLFW_KEY_LEFT)
        fun right() = listOf(GLFW.GLFW_KEY_RIGHT)
        return linkedMapOf(
            "blackjack" to linkedMapOf("quit" to quit(), "confirm" to confirm(), "up" to up(), "down" to down()),
            "blockstacker" to linkedMapOf(
                "primary" to confirm(), "left" to left(), "right" to right(), "back" to back(), "quit" to quit(),
            ),
            "derby" to linkedMapOf(
                "quit" to quit(), "left" to left(), "right" to right(), "up" to up(), "down" to down(),
                "confirm" to confirm(), "back" to back(),
            ),
            "flappybird" to linkedMapOf(
                "quit" to quit(), "flap" to listOf(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_UP),
            ),
            "roulette" to linkedMapOf(
                "quit" to quit(), "confirm" to confirm(), "up" to up(), "down" to down(), "left" to left(),
                "right" to right(), "bet_up" to listOf(GLFW.GLFW_KEY_W), "bet_down" to listOf(GLFW.GLFW_KEY_S),
            ),
            "slotmachine" to linkedMapOf(
                "quit" to quit(), "primary" to confirm(), "bet" to listOf(GLFW.GLFW_KEY_B),
                "max_bet" to listOf(GLFW.GLFW_KEY_M), "info" to listOf(GLFW.GLFW_KEY_I),
            ),
            "snake" to linkedMapOf(
                "quit" to quit(), "up" to up(), "down" to down(), "left" to left(), "right" to right(),
                "start" to confirm(),
            ),
            "voltorbflip" to linkedMapOf(
                "quit" to quit(), "confirm" to confirm(), "back" to back(), "left" to left(), "right" to right(),
                "up" to up(), "down" to down(), "note_prev" to listOf(GLFW.GLFW_KEY_A),
                "note_next" to listOf(GLFW.GLFW_KEY_D),
            ),
        )
    }
}
