/*
 * Runs a server-side Snake arcade game for each player and pushes the whole game state to that
 * player's client after every change. Client actions arrive through handleAction, which starts a
 * paid round, queues a turn or closes the screen. tickAll advances each open, active session once
 * per server tick, and the snake moves one tile every MOVE_FRAMES ticks. A collision ends the
 * round, pays out once based on score, and starts a countdown that plays the game-over sounds
 * before returning the session to its ready state.
 */
package com.talvario.cobblemonminigames.arcade.snake

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.snake.OpenSnakePacket
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

object SnakeController {
    /**
     * Key under which SessionManager stores this game's session for each player; the literal is
     * used only if the simple name is null.
     */
    private val SESSION_TYPE = SnakeSession::class.simpleName ?: "SnakeSession"

    /**
     * Direction codes used for both current and queued headings; dy treats y as growing downward,
     * so DOWN adds 1 to y.
     */
    const val DOWN = 0
    const val UP = 1
    const val RIGHT = 2
    const val LEFT = 3

    /**
     * Action codes sent by the client; handleAction ignores any other value.
     */
    private const val ACTION_START = 0
    private const val ACTION_DIRECTION = 1
    private const val ACTION_QUIT = 3

    /**
     * Board is 9 columns (x 0..8) by 8 rows (y 0..7); a head position outside these ranges ends
     * the game.
     */
    private const val WIDTH = 9
    private const val HEIGHT = 8
    /**
     * Past this many segments, eating a berry still scores but no longer adds a segment.
     */
    private const val MAX_LENGTH = 40
    /**
     * Number of ticks for one tile of movement, so the snake advances one tile every 8 processed
     * ticks.
     */
    private const val MOVE_FRAMES = 8
    /**
     * The countdown starts at 80 and drops by one per tick; the fanfare plays at 68, 12 ticks
     * after the collision, and the session resets when it reaches 0.
     */
    private const val GAME_OVER_SOUND_TICKS = 80
    private const val GAME_OVER_FANFARE_TICK = 68

    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.SNAKE)) return

        // Sets screenOpen before the state is sent, because tickAll skips sessions whose screen is
        // not marked open.
        getSession(player).screenOpen = true
        player.method_7346()
        player.method_17356(ModSounds.SNAKE_ONIX_CRY.get(), class_3419.field_15250, 0.85f, 1.0f)
        NetworkManager.sendToPlayer(player, OpenSnakePacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        when (action) {
            ACTION_START -> start(player, session)
            ACTION_DIRECTION -> setDirection(session, value)
            ACTION_QUIT -> {
                // Read before anything changes, so only a finished round is wiped; quitting
                // mid-run keeps the snake as it is, and tickAll stops advancing it while
                // screenOpen is false.
                val resetAfterClose = session.gameOver
                session.screenOpen = false
                SessionManager.deactivateGame(player, SessionManager.ArcadeGame.SNAKE)
                // The override sends "QUIT" to the client without storing it in the session
                // message.
                sendState(player, "QUIT")
                if (resetAfterClose) session.reset()
            }
        }
    }

    private fun start(player: class_3222, session: SnakeSession) {
        // Ignored while a round runs or while the game-over countdown is still going, so a restart
        // cannot cut the countdown short.
        if (session.running || session.gameOverSoundTicks > 0) return

        // Coins are taken before the reset, so a failed payment leaves the previous board and
        // score in place and only changes the message.
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.snakeCoinToPlay)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
            sendState(player)
            return
        }

        // reset clears screenOpen, so it is set again right after.
        session.reset()
        session.screenOpen = true
        session.running = true
        session.message = "START"
        createBerry(session)
        player.method_17356(ModSounds.SNAKE_START.get(), class_3419.field_15250, 1.0f, 1.0f)
        MiniGamesArcade.LOGGER.info("Snake started: player=${player.method_5477().string}")
        sendState(player)
    }

    fun tickAll(server: MinecraftServer) {
        server.method_3760().method_14571().forEach { player ->
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? SnakeSession ?: return@forEach
            if (!session.screenOpen) return@forEach
            if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.SNAKE)) return@forEach
            // Skips idle sessions: a tick happens only during a live round or while the game-over
            // countdown is above zero.
            if (!(session.running && !session.gameOver) && session.gameOverSoundTicks <= 0) return@forEach
            tick(player, session)
            sendState(player)
        }
    }

    private fun setDirection(session: SnakeSession, direction: Int) {
        if (!session.running || session.gameOver || direction !in 0..3) return
        // Checked against the current heading, not the queued one, so each accepted press replaces
        // the queue; moving RIGHT and pressing UP then DOWN leaves DOWN queued.
        if (isOpposite(direction, session.direction)) return
        session.pendingDirection = direction
    }

    private fun tick(player: class_3222, session: SnakeSession) {
        // Counts every processed tick, including countdown ticks, and is sent to the client.
        session.tickCounter++

        if (session.gameOverSoundTicks > 0) {
            session.gameOverSoundTicks--
            if (session.gameOverSoundTicks == GAME_OVER_FANFARE_TICK) {
                player.method_17356(ModSounds.SNAKE_GAME_OVER.get(), class_3419.field_15250, 1.0f, 1.0f)
            }
            // When the countdown reaches zero, the board returns to READY while the screen stays
            // open.
            if (session.gameOverSoundTicks <= 0) resetToReady(session)
            return
        }
        if (!session.running || session.gameOver) return

        // Turning and collision checks happen only at the start of a move, so a queued turn waits
        // until the current tile step ends.
        if (session.moveProgress == 0) {
            if (!isOpposite(session.pendingDirection, session.direction)) {
                session.direction = session.pendingDirection
            }

            val nextX = session.snakeX.first() + dx(session.direction)
            val nextY = session.snakeY.first() + dy(session.direction)
            // Checks the next tile before moving; for example, a head at (8,2) heading RIGHT gives
            // nextX 9, which is outside 0 until 9, so the game ends.
            if (nextX !in 0 until WIDTH || nextY !in 0 until HEIGHT || hitsBody(session, nextX, nextY)) {
                gameOver(player, session)
                return
            }
            beginMovement(session)
        }

        // After a move starts, moveProgress counts 1..8, and the tile step happens on the tick
        // where it reaches 8.
        session.moveProgress++
        if (session.moveProgress >= MOVE_FRAMES) {
            stepToNextTile(player, session)
        }
    }

    private fun stepToNextTile(player: class_3222, session: SnakeSession) {
        // Snapshots are needed because each segment copies its predecessor's old position, which
        // the loop would otherwise overwrite first.
        val previousX = session.snakeX.toList()
        val previousY = session.snakeY.toList()
        val previousDirections = session.segmentDirections.toList()
        val nextHeadX = previousX.first() + dx(session.direction)
        val nextHeadY = previousY.first() + dy(session.direction)

        session.snakeX[0] = nextHeadX
        session.snakeY[0] = nextHeadY
        // Each segment moves into the cell ahead of it; (4,3),(4,2),(4,1) moving DOWN becomes
        // (4,4),(4,3),(4,2).
        for (i in 1 until session.snakeX.size) {
            session.snakeX[i] = previousX[i - 1]
            session.snakeY[i] = previousY[i - 1]
        }
        session.moveProgress = 0

        if (nextHeadX == session.berryX && nextHeadY == session.berryY) {
            session.score = (session.score + 1).coerceAtMost(99)
            // A new segment is added on the old tail cell, which the body has just left, along
            // with that tail's direction and a random body variant 0..3.
            if (session.snakeX.size < MAX_LENGTH) {
                session.snakeX.add(previousX.last())
                session.snakeY.add(previousY.last())
                session.segmentDirections.add(previousDirections.last())
                session.bodyVariants.add(Random.nextInt(4))
            }
            player.method_17356(ModSounds.SNAKE_BERRY.get(), class_3419.field_15250, 0.65f, 1.0f)
            createBerry(session)
        }
    }

    private fun beginMovement(session: SnakeSession) {
        // Directions shift at the start of a move, while coordinates shift only after 8 ticks, so
        // during a move each segment already carries the heading of the tile it is moving into.
        val previousDirections = session.segmentDirections.toList()
        session.segmentDirections[0] = session.direction
        for (i in 1 until session.segmentDirections.size) {
            session.segmentDirections[i] = previousDirections[i - 1]
        }
    }

    private fun gameOver(player: class_3222, session: SnakeSession) {
        session.running = false
        session.gameOver = true
        session.message = "GAME OVER"
        session.gameOverSoundTicks = GAME_OVER_SOUND_TICKS
        finishAndPay(player, session)
        player.method_17356(ModSounds.SNAKE_WALL_HIT.get(), class_3419.field_15250, 0.65f, 1.0f)
        MiniGamesArcade.LOGGER.info(
            "Snake game over: player=${player.method_5477().string}, score=${session.score}, payout=${session.payout}",
        )
    }

    private fun finishAndPay(player: class_3222, session: SnakeSession) {
        // The paid flag makes sure coins are paid at most once per round, even if this is reached
        // again before a reset.
        if (!session.paid) {
            session.paid = true
            session.payout = CoinEconomy.scorePayout(session.score, DefaultConfig.snakeMultiplier)
            CoinEconomy.giveArcadeCoins(player, session.payout)
        }
        session.running = false
    }

    private fun resetToReady(session: SnakeSession) {
        session.reset()
        session.screenOpen = true
    }

    private fun createBerry(session: SnakeSession) {
        // Set of every cell the snake occupies, so a berry never spawns on the snake.
        val occupied = session.snakeX.indices.map { session.snakeX[it] to session.snakeY[it] }.toSet()
        // The three top-left cells never get a berry.
        val available = (0 until HEIGHT).flatMap { y ->
            (0 until WIDTH).map { x -> x to y }
        }.filter { it !in occupied && (it != 0 to 0 && it != 1 to 0 && it != 0 to 1) }
        // If no free cell remains, the berry falls back to (0,0).
        val selected = available.randomOrNull() ?: 0 to 0
        session.berryX = selected.first
        session.berryY = selected.second
        session.berryVariant = Random.nextInt(3)
    }

    // Checks the body between head and tail; the tail cell is not counted.
    private fun hitsBody(session: SnakeSession, x: Int, y: Int): Boolean {
        // Leaves out index 0 and the last index; with 3 segments only index 1 is checked, and with
        // 5 segments indices 1..3 are checked.
        for (i in 1 until (session.snakeX.size - 1).coerceAtLeast(1)) {
            if (session.snakeX[i] == x && session.snakeY[i] == y) return true
        }
        return false
    }

    private fun isOpposite(a: Int, b: Int): Boolean {
        return (a == UP && b == DOWN) || (a == DOWN && b == UP) ||
            (a == LEFT && b == RIGHT) || (a == RIGHT && b == LEFT)
    }

    private fun dx(direction: Int): Int = when (direction) {
        LEFT -> -1
        RIGHT -> 1
        else -> 0
    }

    private fun dy(direction: Int): Int = when (direction) {
        UP -> -1
        DOWN -> 1
        else -> 0
    }

    private fun getSession(player: class_3222): SnakeSession {
        // Each player keeps one session, created the first time it is needed and reused after
        // that.
        return SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { SnakeSession() }
    }

    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        // Lists are sent as copies made by toList, so later moves do not change a packet that has
        // already been built.
        NetworkManager.sendToPlayer(
            player,
            SnakeStatePacket(
                coins = CoinEconomy.countArcadeCoins(player),
                cost = DefaultConfig.snakeCoinToPlay,
                score = session.score,
                payout = session.payout,
                running = session.running,
                gameOver = session.gameOver,
                direction = session.direction,
                pendingDirection = session.pendingDirection,
                moveProgress = session.moveProgress,
                berryX = session.berryX,
                berryY = session.berryY,
                berryVariant = session.berryVariant,
                snakeX = session.snakeX.toList(),
                snakeY = session.snakeY.toList(),
                segmentDirections = session.segmentDirections.toList(),
                bodyVariants = session.bodyVariants.toList(),
                tickCounter = session.tickCounter,
                message = messageOverride ?: session.message,
            ),
        )
    }
}
