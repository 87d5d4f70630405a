/*
 * Tracks each player's arcade state on the server: game session objects keyed by player and
 * session type, the screen the player is viewing, the last game they played, and navigation
 * deferred to the next tick. Views are strings in activeViews. openHome sets the home view, and
 * openGame proceeds only from it, switching to a per-game view before handing off to that game's
 * controller or GUI. The *AfterClick methods queue navigation, which is drained on each
 * post-server tick before the controllers' tickAll calls. Enabled games are also packed into a
 * bitmask that is sent with the home packet.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController
import com.talvario.cobblemonminigames.arcade.blockstacker.BlockStackerController
import com.talvario.cobblemonminigames.arcade.derby.DerbyController
import com.talvario.cobblemonminigames.arcade.flappybird.FlappyBirdController
import com.talvario.cobblemonminigames.arcade.higherlower.HigherLowerGUI
import com.talvario.cobblemonminigames.arcade.memorymatch.MemoryMatchGUI
import com.talvario.cobblemonminigames.arcade.mysterybox.MysteryBoxGUI
import com.talvario.cobblemonminigames.arcade.roulette.RouletteController
import com.talvario.cobblemonminigames.arcade.slotmachine.SlotMachineController
import com.talvario.cobblemonminigames.arcade.snake.SnakeController
import com.talvario.cobblemonminigames.arcade.voltorbflip.VoltorbFlipController
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.networking.packets.home.OpenHomePacket
import com.talvario.cobblemonminigames.shop.ShopController

import dev.architectury.event.events.common.TickEvent
import dev.architectury.networking.NetworkManager

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import net.minecraft.class_3222

/**
 * Shared session store for the arcade games.
 * Games store their session state here keyed by (player UUID, session type).
 */
object SessionManager {

    /**
     * One deferred navigation step. playerId lets a newer request or removeAll drop it before it
     * runs.
     */
    private data class PendingNavigation(val playerId: UUID, val action: () -> Unit)

    /**
     * Each entry's ordinal is its bit in enabledGameMask, so reordering or inserting entries
     * changes the mask sent in OpenHomePacket.
     */
    enum class ArcadeGame {
        ROULETTE, SLOT_MACHINE, BLOCK_STACKER, SNAKE, FLAPPY_BIRD, DERBY, VOLTORB_FLIP, SHOP, BLACKJACK,
        HIGHER_LOWER, MYSTERY_BOX, MEMORY_MATCH
    }

    // Key: (player UUID, session type) to session object
    private val sessions = ConcurrentHashMap<Pair<UUID, String>, Session>()
    /**
     * The current view per player is HOME, COIN_CASE or GAME:<name>. A missing entry means no
     * arcade view is active.
     */
    private val activeViews = ConcurrentHashMap<UUID, String>()
    private val pendingNavigation = ConcurrentLinkedQueue<PendingNavigation>()
    /**
     * Changed only by rememberLastGame and clearLastGame. removeAll leaves it untouched.
     */
    private val lastGames = ConcurrentHashMap<UUID, ArcadeGame>()

    private const val HOME_VIEW = "HOME"
    private const val COIN_CASE_VIEW = "COIN_CASE"

    private fun key(playerId: UUID, sessionType: String) = playerId to sessionType

    /**
     * computeIfAbsent runs factory at most once per key. If the stored session has another class,
     * the unchecked cast fails only where the caller uses the result as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Session> getOrCreate(playerId: UUID, sessionType: String, factory: () -> T): T =
        sessions.computeIfAbsent(key(playerId, sessionType)) { factory() } as T

    /**
     * The chest GUIs' form: the given session is filed under its class's full name, so it never
     * shares a key (or a reset) with a controller's session filed under a simple class name.
     */
    fun getOrCreate(playerId: UUID, session: Session): Session =
        sessions.computeIfAbsent(key(playerId, session.javaClass.name)) { session }

    fun rememberLastGame(playerId: UUID, game: ArcadeGame) {
        lastGames[playerId] = game
    }

    fun clearLastGame(playerId: UUID) {
        lastGames.remove(playerId)
    }

    fun get(playerId: UUID, sessionType: String): Session? = sessions[key(playerId, sessionType)]

    fun remove(playerId: UUID, sessionType: String) {
        sessions.remove(key(playerId, sessionType))
    }

    /**
     * Drops every session, the view and any queued navigation for the player. lastGames is kept.
     */
    fun removeAll(playerId: UUID) {
        sessions.keys.removeIf { it.first == playerId }
        activeViews.remove(playerId)
        pendingNavigation.removeIf { it.playerId == playerId }
    }

    fun has(playerId: UUID, sessionType: String): Boolean =
        sessions.containsKey(key(playerId, sessionType))

    fun registerEvents() {
        // Queued navigation runs before the controllers tick, so their tickAll calls see views
        // that were changed during this tick.
        TickEvent.SERVER_POST.register(TickEvent.Server { server ->
            runPendingNavigation()
            RouletteController.tickAll(server)
            SnakeController.tickAll(server)
            FlappyBirdController.tickAll(server)
            BlockStackerController.tickAll(server)
            DerbyController.tickAll(server)
            VoltorbFlipController.tickAll(server)
            BlackjackController.tickAll(server)
        })
    }

    fun openHome(player: class_3222) {
        // Setting HOME is what lets a later openGame pass its isHomeActive check.
        activeViews[player.method_5667()] = HOME_VIEW
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenHomePacket(enabledGameMask()))
    }

    fun openGame(player: class_3222, game: ArcadeGame): Boolean {
        // A game opens only from the home view. If the game is disabled or another view is
        // current, this returns false and changes no state.
        if (!isHomeActive(player) || !isGameEnabled(game)) {
            return false
        }

        // The view is set before the controller opens, so isGameActive already holds while open
        // runs.
        activeViews[player.method_5667()] = gameView(game)
        when (game) {
            ArcadeGame.ROULETTE -> RouletteController.open(player)
            ArcadeGame.SLOT_MACHINE -> SlotMachineController.open(player)
            ArcadeGame.BLOCK_STACKER -> BlockStackerController.open(player)
            ArcadeGame.SNAKE -> SnakeController.open(player)
            ArcadeGame.FLAPPY_BIRD -> FlappyBirdController.open(player)
            ArcadeGame.DERBY -> DerbyController.open(player)
            ArcadeGame.VOLTORB_FLIP -> VoltorbFlipController.open(player)
            ArcadeGame.BLACKJACK -> BlackjackController.open(player)
            ArcadeGame.SHOP -> ShopController.open(player)
            ArcadeGame.HIGHER_LOWER -> HigherLowerGUI(player).open()
            ArcadeGame.MYSTERY_BOX -> MysteryBoxGUI(player).open()
            ArcadeGame.MEMORY_MATCH -> MemoryMatchGUI(player).open()
        }
        return true
    }

    fun isHomeActive(player: class_3222): Boolean = activeViews[player.method_5667()] == HOME_VIEW

    fun isGameActive(player: class_3222, game: ArcadeGame): Boolean = activeViews[player.method_5667()] == gameView(game)

    fun deactivateGame(player: class_3222, game: ArcadeGame) {
        // The two-argument remove clears the entry only if it still equals this game's view, so a
        // late deactivate cannot wipe home or a game opened since.
        activeViews.remove(player.method_5667(), gameView(game))
    }

    fun activateCoinCase(player: class_3222) {
        activeViews[player.method_5667()] = COIN_CASE_VIEW
    }

    fun isCoinCaseActive(player: class_3222): Boolean = activeViews[player.method_5667()] == COIN_CASE_VIEW

    fun closeActiveView(player: class_3222) {
        activeViews.remove(player.method_5667())
    }

    fun openGameAfterClick(player: class_3222, game: ArcadeGame) {
        queueNavigation(player) {
            // Runs on the next tick and is skipped when method_14239 is true for the player.
            // openGame still applies its own home and enabled checks.
            if (!player.method_14239()) {
                openGame(player, game)
            }
        }
    }

    fun isGameEnabled(game: ArcadeGame): Boolean = when (game) {
        ArcadeGame.ROULETTE -> DefaultConfig.rouletteEnabled
        ArcadeGame.SLOT_MACHINE -> DefaultConfig.slotMachineEnabled
        ArcadeGame.BLOCK_STACKER -> DefaultConfig.blockStackerEnabled
        ArcadeGame.SNAKE -> DefaultConfig.snakeEnabled
        ArcadeGame.FLAPPY_BIRD -> DefaultConfig.flappyBirdEnabled
        ArcadeGame.DERBY -> DefaultConfig.derbyEnabled
        ArcadeGame.VOLTORB_FLIP -> DefaultConfig.voltorbFlipEnabled
        ArcadeGame.BLACKJACK -> DefaultConfig.blackjackEnabled
        // The shop needs no config flag and is always enabled.
        ArcadeGame.SHOP -> true
        // No config offers these three and the home screen lists none of them.
        ArcadeGame.HIGHER_LOWER, ArcadeGame.MYSTERY_BOX, ArcadeGame.MEMORY_MATCH -> false
    }

    /**
     * Example: with only ROULETTE (ordinal 0) and SHOP (ordinal 7) enabled, the mask is 1 or 128 =
     * 129.
     */
    fun enabledGameMask(): Int {
        var mask = 0
        for (game in ArcadeGame.entries) {
            if (isGameEnabled(game)) {
                mask = mask or bitMask(game)
            }
        }
        return mask
    }

    fun isGameEnabled(gameMask: Int, game: ArcadeGame): Boolean {
        // Decodes a mask from enabledGameMask. SHOP is reported enabled even when its bit is
        // clear.
        return game == ArcadeGame.SHOP || gameMask and bitMask(game) != 0
    }

    private fun bitMask(game: ArcadeGame): Int = 1 shl game.ordinal

    /**
     * The prefix keeps game views distinct from HOME and COIN_CASE.
     */
    private fun gameView(game: ArcadeGame): String = "GAME:${game.name}"

    fun openHomeAfterClick(player: class_3222) {
        queueNavigation(player) {
            if (!player.method_14239()) {
                openHome(player)
            }
        }
    }

    /**
     * Polls until the queue is empty, so an action queued while draining runs in the same pass.
     */
    private fun runPendingNavigation() {
        while (true) {
            val pending = pendingNavigation.poll() ?: break
            pending.action()
        }
    }

    // Defers the action to the next server tick, replacing any navigation already queued for the player
    private fun queueNavigation(player: class_3222, action: () -> Unit) {
        // Example: a click on a game followed by a click on home in the same tick leaves only the
        // home action to run.
        pendingNavigation.removeIf { it.playerId == player.method_5667() }
        pendingNavigation.add(PendingNavigation(player.method_5667(), action))
    }
}
