/*
 * Runs a server-side betting race for each player: six racers are generated, the player picks one
 * and stakes arcade coins, and a simulation moves the racers toward the finish until one crosses
 * it. Player input arrives through handleAction, which drives the select and bet phases, while
 * tickAll advances the timed phases once per server tick. All state lives in a DerbySession from
 * SessionManager, and each change is pushed to the client as a full DerbyStatePacket via
 * sendState. Coins are taken when the race starts and paid out only for a first place.
 */
package com.talvario.cobblemonminigames.arcade.derby

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyStatePacket
import com.talvario.cobblemonminigames.networking.packets.derby.OpenDerbyPacket
import dev.architectury.networking.NetworkManager
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

/**
 * Keeps only constants and lookup tables; all per-player round state is held in DerbySession.
 */
object DerbyController {
    /**
     * Phases run in this order; tickAll only advances RACE_DELAY through RESULT, while SELECT and
     * BET change only on player input.
     */
    const val PHASE_SELECT = 0
    const val PHASE_BET = 1
    const val PHASE_RACE_DELAY = 2
    const val PHASE_COUNTDOWN = 3
    const val PHASE_RACING = 4
    const val PHASE_RESULT = 5

    /**
     * Racers move from high x to low x, so a smaller x is further ahead; the track is 768 units
     * long.
     */
    const val RACE_START_X = 784
    const val RACE_FINISH_X = 16

    /**
     * Action codes received from the client in handleAction.
     */
    private const val ACTION_A = 0
    private const val ACTION_B = 1
    private const val ACTION_LEFT = 2
    private const val ACTION_RIGHT = 3
    private const val ACTION_UP = 4
    private const val ACTION_DOWN = 5
    private const val ACTION_QUIT = 6

    /**
     * Species 0 to 4 are the regular racers that draw from ponytaNames; these three are the
     * special rolls made in generateRacers.
     */
    private const val SPECIES_RATTATA = 5
    private const val SPECIES_RAPIDASH = 6
    private const val SPECIES_FEEBAS = 7

    /**
     * Bets move in steps of 10 coins, so a bet is always a multiple of 10.
     */
    private const val BET_STEP = 10
    /**
     * Tick counts for the countdown and the result screen; the race delay of 30 ticks is set in
     * startRace.
     */
    private const val COUNTDOWN_TICKS = 120
    private const val RESULT_TICKS = 102
    /**
     * Fractions of track progress: launch pace blends out over the first 16%, the contested pace
     * fades in from 2% to 10%, and the final push blends over 8% past each racer's
     * finishPushProgress.
     */
    private const val LAUNCH_PORTION = 0.16
    private const val START_PACE_FACTOR = 0.72
    /**
     * Per-tick limits on speed change; speeding up is allowed faster than slowing down.
     */
    private const val MAX_ACCELERATION = 0.16
    private const val MAX_DECELERATION = 0.10
    private const val MIN_RACE_SPEED = 1.5
    private const val MAX_RACE_SPEED = 12.0
    private const val CONTEST_FADE_IN_START = 0.02
    private const val CONTEST_FADE_IN_LENGTH = 0.08
    private const val FINAL_PACE_TRANSITION = 0.08
    /**
     * Catch-up: a racer more than 1.5 units behind the leader gets 0.11 extra speed per unit of
     * gap, capped at 4.
     */
    private const val CATCH_UP_DEAD_ZONE = 1.5
    private const val PACK_CATCH_UP_PER_PIXEL = 0.11
    private const val MAX_PACK_CATCH_UP = 4.0
    /**
     * Weight of a racer's own raceSpeed when blended with the pack average in targetSpeed.
     */
    private const val CONTEST_INDIVIDUAL_PACE_WEIGHT = 0.45
    private const val TWO_PI = PI * 2.0

    /**
     * Key under which the session is stored in SessionManager.
     */
    private val SESSION_TYPE: String = DerbySession::class.simpleName ?: "DerbySession"

    /**
     * Base (startSpeed, raceSpeed) per species id; generateRacers scales both by 1 plus
     * condition/10 and falls back to (4, 5) for an id not in the map. Species 7 has zero speeds.
     */
    private val speeds = mapOf(
        0 to (4.0 to 5.0),
        1 to (3.0 to 5.0),
        2 to (5.0 to 4.0),
        3 to (5.0 to 5.0),
        4 to (3.0 to 6.0),
        5 to (5.0 to 4.0),
        6 to (4.0 to 7.0),
        7 to (0.0 to 0.0),
    )

    /**
     * Twelve names for the regular slots; pickName keeps them unique within one field.
     */
    private val ponytaNames = listOf(
        "AIR BISCUIT",
        "MR. WINKY",
        "FLAMEFURY",
        "TROT",
        "BURNOUT",
        "STRIDER",
        "RUBY",
        "STUD MUFFIN",
        "FIERYDASH",
        "WILDFIRE",
        "JACKPOT",
        "HONSE",
    )

    private val rattataNames = listOf("REUBEN", "SPEEDSTER", "SQUEAKY", "DASH", "CHASE", "RATNADO", "TURBO")
    private val rapidashNames = listOf("SCORCHER", "RED COMET", "RAGINGFIRE", "APOLLO", "VICTORY", "EPONA")
    private val feebasNames = listOf("FISK", "BINGLE", "BASSINGA", "SKIPPER", "FLOPSTER", "DR. FUME")

    /**
     * Reuses the player's existing session, so racers are generated only when the session has none
     * yet.
     */
    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.DERBY)) return
        val session = getSession(player)
        if (session.racers.isEmpty()) generateRacers(session)
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenDerbyPacket())
        sendState(player)
    }

    /**
     * Input is ignored unless the screen is open and six racers exist; direction keys act only in
     * their own phase, and unknown actions just resend state.
     */
    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (!session.screenOpen || session.racers.size != 6) return
        when (action) {
            ACTION_A -> handleA(player, session)
            ACTION_B -> handleB(player, session)
            ACTION_LEFT -> if (session.phase == PHASE_SELECT) shiftSelection(player, session, -1)
            ACTION_RIGHT -> if (session.phase == PHASE_SELECT) shiftSelection(player, session, 1)
            ACTION_UP -> if (session.phase == PHASE_BET) addBet(player, session)
            ACTION_DOWN -> if (session.phase == PHASE_BET) subBet(player, session)
            ACTION_QUIT -> {
                // tickAll skips a closed screen, so the result delay would never run out; the
                // reset to the select phase happens here instead, after the QUIT state is sent.
                val resetAfterClose = session.phase == PHASE_RESULT
                session.screenOpen = false
                SessionManager.deactivateGame(player, SessionManager.ArcadeGame.DERBY)
                sendState(player, "QUIT")
                if (resetAfterClose) prepareNextRace(session)
            }
            else -> sendState(player)
        }
    }

    /**
     * Only players with an open screen, an active derby game and a timed phase are ticked, and
     * each of them receives a state packet every tick.
     */
    fun tickAll(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? DerbySession ?: continue
            if (!session.screenOpen || !SessionManager.isGameActive(player, SessionManager.ArcadeGame.DERBY)) continue
            if (session.phase !in PHASE_RACE_DELAY..PHASE_RESULT) continue
            tick(player, session)
            sendState(player)
        }
    }

    private fun handleA(player: class_3222, session: DerbySession) {
        when (session.phase) {
            PHASE_SELECT -> {
                // The highlighted menu slot becomes the racer the bet applies to.
                session.phase = PHASE_BET
                session.selectedRacer = session.menuPosition
                session.message = "BET"
                player.method_17356(ModSounds.DERBY_SELECT.get(), class_3419.field_15250, 1f, 1f)
                sendState(player)
            }
            PHASE_BET -> startRace(player, session)
        }
    }

    private fun handleB(player: class_3222, session: DerbySession) {
        when (session.phase) {
            // B in the select phase closes the game like quit; in the bet phase it returns to
            // selection and drops the pending bet.
            PHASE_SELECT -> {
                session.screenOpen = false
                SessionManager.deactivateGame(player, SessionManager.ArcadeGame.DERBY)
                player.method_17356(ModSounds.DERBY_SELECT.get(), class_3419.field_15250, 1f, 1f)
                sendState(player, "QUIT")
            }
            PHASE_BET -> {
                session.phase = PHASE_SELECT
                session.bet = 0
                session.potentialWin = 0
                session.message = "SELECT"
                player.method_17356(ModSounds.DERBY_SELECT.get(), class_3419.field_15250, 1f, 1f)
                sendState(player)
            }
        }
    }

    private fun shiftSelection(player: class_3222, session: DerbySession, delta: Int) {
        // floorMod wraps the selection, so moving left from slot 0 lands on slot 5.
        session.menuPosition = floorMod(session.menuPosition + delta, 6)
        session.message = "SELECT"
        player.method_17356(ModSounds.DERBY_SELECT.get(), class_3419.field_15250, 1f, 1f)
        sendState(player)
    }

    private fun addBet(player: class_3222, session: DerbySession) {
        // Only the balance is checked here; coins are taken in startRace. E.g. with 25 coins and a
        // bet of 20, raising to 30 is refused.
        if (session.bet + BET_STEP > CoinEconomy.countArcadeCoins(player)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 1f)
            sendState(player)
            return
        }
        session.bet += BET_STEP
        // potentialWin is the full return including the stake, recalculated for the new bet; e.g.
        // payout id 4 with bet 30 gives 45.
        session.potentialWin = payoutFor(session.racers[session.selectedRacer].payoutId, session.bet)
        session.message = "BET ${session.bet}"
        player.method_17356(ModSounds.DERBY_BET_TICK.get(), class_3419.field_15250, 1f, 1f)
        sendState(player)
    }

    private fun subBet(player: class_3222, session: DerbySession) {
        if (session.bet <= 0) {
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 1f)
            sendState(player)
            return
        }
        // The clamp keeps the bet at zero or above.
        session.bet = (session.bet - BET_STEP).coerceAtLeast(0)
        session.potentialWin = payoutFor(session.racers[session.selectedRacer].payoutId, session.bet)
        session.message = "BET ${session.bet}"
        player.method_17356(ModSounds.DERBY_BET_TICK.get(), class_3419.field_15250, 1f, 1f)
        sendState(player)
    }

    private fun startRace(player: class_3222, session: DerbySession) {
        if (session.bet <= 0) {
            session.message = "NO BET"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 1f)
            sendState(player)
            return
        }
        // The balance can change after the bet was set, so the result of consuming the coins
        // decides whether the race starts.
        if (!CoinEconomy.consumeArcadeCoins(player, session.bet)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 1f)
            sendState(player)
            return
        }

        // Every racer, including one that never moves, is put back on the start line before the
        // race.
        for (racer in session.racers) {
            racer.x = RACE_START_X.toDouble()
            racer.currentSpeed = 0.0
        }
        session.placements = MutableList(6) { 0 }
        session.lastWin = 0
        session.delay = 30
        session.phase = PHASE_RACE_DELAY
        session.message = "LOCKED"
        // Speeds are rerolled after the bet is locked, so the payout shown while betting depends
        // only on species and condition.
        adjustByRandom(session)
        player.method_17356(ModSounds.DERBY_CONFIRM_BET.get(), class_3419.field_15250, 1f, 1f)
        MiniGamesArcade.LOGGER.info(
            "Derby started: player=${player.method_5477().string}, selected=${session.selectedRacer + 1}, bet=${session.bet}, potential=${session.potentialWin}",
        )
        sendState(player)
    }

    private fun tick(player: class_3222, session: DerbySession) {
        // tickCounter keeps counting across all ticked phases and is sent to the client.
        session.tickCounter++
        when (session.phase) {
            PHASE_RACE_DELAY -> {
                session.delay--
                if (session.delay <= 0) {
                    session.phase = PHASE_COUNTDOWN
                    session.countdownTicks = COUNTDOWN_TICKS
                    session.message = "COUNTDOWN"
                    player.method_17356(ModSounds.DERBY_COUNTDOWN.get(), class_3419.field_15250, 1f, 1f)
                }
            }
            PHASE_COUNTDOWN -> {
                session.countdownTicks--
                when (session.countdownTicks) {
                    // With 120 countdown ticks, the countdown sound plays on entry and at 90 and
                    // 60, the go sound at 30, and racing begins when the counter reaches 0.
                    30 -> player.method_17356(ModSounds.DERBY_GO.get(), class_3419.field_15250, 1f, 1f)
                    60,
                    90,
                    -> player.method_17356(ModSounds.DERBY_COUNTDOWN.get(), class_3419.field_15250, 1f, 1f)
                }
                if (session.countdownTicks <= 0) {
                    session.phase = PHASE_RACING
                    session.message = "GO"
                }
            }
            PHASE_RACING -> {
                // Feebas never moves and is left out of the pack calculations
                val activeRacers = session.racers.filterNot { it.species == SPECIES_FEEBAS }
                // At most one racer is species 7, so the active list has five or six entries and
                // minOf and average never see an empty list; the smallest x is the leader.
                val leaderX = activeRacers.minOf { it.x }
                val packAverageSpeed = activeRacers.map { it.raceSpeed }.average()

                for (racer in activeRacers) {
                    val targetSpeed = targetSpeed(racer, leaderX, packAverageSpeed)
                    // Speed moves toward the target by at most 0.16 up or 0.10 down per tick; e.g.
                    // at 3.0 with a target of 6.0 it becomes 3.16.
                    val acceleration = (targetSpeed - racer.currentSpeed).coerceIn(-MAX_DECELERATION, MAX_ACCELERATION)
                    racer.currentSpeed = (racer.currentSpeed + acceleration).coerceIn(0.0, MAX_RACE_SPEED)
                    // Position advances by half the current speed each tick.
                    racer.x -= racer.currentSpeed / 2.0
                }

                // The race ends on the first tick any racer reaches x 16; the others keep their
                // positions for placement.
                if (activeRacers.any { it.x <= RACE_FINISH_X.toDouble() }) {
                    finishRace(player, session)
                }
            }
            PHASE_RESULT -> {
                session.delay--
                if (session.delay <= 0) prepareNextRace(session)
            }
        }
    }

    private fun finishRace(player: class_3222, session: DerbySession) {
        assignPlacements(session)
        // Only first place (placement 2, ties included) pays; the stake was already taken in
        // startRace, so a win credits potentialWin and a loss credits nothing.
        val placement = session.placements.getOrNull(session.selectedRacer) ?: 0
        val won = placement == 2
        if (won) {
            session.lastWin = session.potentialWin
            CoinEconomy.giveArcadeCoins(player, session.lastWin)
            session.message = "WIN ${session.lastWin}"
        } else {
            session.lastWin = 0
            session.message = "LOSE"
        }
        player.method_17356(ModSounds.DERBY_END.get(), class_3419.field_15250, 1f, 1f)
        session.phase = PHASE_RESULT
        // After RESULT_TICKS ticks in the result phase, tick calls prepareNextRace.
        session.delay = RESULT_TICKS
        MiniGamesArcade.LOGGER.info(
            "Derby finished: player=${player.method_5477().string}, selected=${session.selectedRacer + 1}, won=$won, payout=${session.lastWin}, coins=${CoinEconomy.countArcadeCoins(player)}",
        )
    }

    /**
     * Resets all round state to the select phase and generates a fresh field of racers.
     */
    private fun prepareNextRace(session: DerbySession) {
        session.phase = PHASE_SELECT
        session.menuPosition = 0
        session.selectedRacer = 0
        session.bet = 0
        session.potentialWin = 0
        session.lastWin = 0
        session.delay = 0
        session.countdownTicks = 0
        session.message = "SELECT"
        session.placements = MutableList(6) { 0 }
        generateRacers(session)
    }

    // First place is 2, second 1, rest 0; racers tied on position share the earlier placement
    private fun assignPlacements(session: DerbySession) {
        // Sorting by x ascending puts the racer furthest ahead first. E.g. with two racers tied at
        // the front, both get 2 and the next racer, third in order, gets 0.
        val sorted = session.racers.mapIndexed { index, racer -> index to racer.x }
            .sortedBy { it.second }
        val placements = MutableList(6) { 0 }
        for ((order, entry) in sorted.withIndex()) {
            placements[entry.first] = when {
                order > 0 && entry.second == sorted[order - 1].second -> placements[sorted[order - 1].first]
                order == 0 -> 2
                order == 1 -> 1
                else -> 0
            }
        }
        session.placements = placements
    }

    private fun generateRacers(session: DerbySession) {
        // Each slot starts as a regular species 0 to 4; on a 1 in 100 roll one random slot becomes
        // species 7, otherwise a roll of 0 to 299 leaves the field as is (0 to 99) or puts one
        // species 5 (100 to 199) or one species 6 (200 to 299) in a random slot.
        val species = MutableList(6) { Random.nextInt(5) }
        val specialRoll = Random.nextInt(100)
        if (specialRoll == 99) {
            species[Random.nextInt(6)] = SPECIES_FEEBAS
        } else {
            when (Random.nextInt(300)) {
                in 100..199 -> species[Random.nextInt(6)] = SPECIES_RATTATA
                in 200..299 -> species[Random.nextInt(6)] = SPECIES_RAPIDASH
            }
        }

        // Conditions are 0 or 1 by default, and three distinct slots are forced to 4, 3 and 2, so
        // each field has exactly one racer of each of those conditions.
        val conditions = MutableList(6) { Random.nextInt(2) }
        val fastest = Random.nextInt(6).also { conditions[it] = 4 }
        var secondFastest = Random.nextInt(6)
        while (secondFastest == fastest) secondFastest = Random.nextInt(6)
        conditions[secondFastest] = 3
        var thirdFastest = Random.nextInt(6)
        while (thirdFastest == fastest || thirdFastest == secondFastest) thirdFastest = Random.nextInt(6)
        conditions[thirdFastest] = 2
        val usedPonytaNames = mutableSetOf<String>()

        session.racers = MutableList(6) { index ->
            val speciesId = species[index]
            // A 1 in 8192 chance per racer.
            val shiny = Random.nextInt(8192) == 777
            val condition = conditions[index]
            val base = speeds[speciesId] ?: (4.0 to 5.0)
            // E.g. species 6 with condition 4 gets multiplier 1.4, giving startSpeed 5.6 and
            // raceSpeed 9.8.
            val multiplier = 1.0 + (condition / 10.0)
            val name = pickName(speciesId, usedPonytaNames)
            DerbyRacer(
                species = speciesId,
                shiny = shiny,
                condition = condition,
                name = name,
                startSpeed = base.first * multiplier,
                raceSpeed = base.second * multiplier,
                finishSpeed = base.second * multiplier,
                finishPushProgress = 0.70,
                paceCycles = 0.0,
                paceAmplitude = 0.0,
                pacePhase = 0.0,
                payoutId = payoutId(speciesId, condition),
            )
        }
    }

    private fun pickName(species: Int, usedPonytaNames: MutableSet<String>): String {
        // Regular species get names not yet used in this field; with twelve names and six slots an
        // unused name always remains. Species 5 to 7 may repeat names.
        if (species < SPECIES_RATTATA) {
            val availableNames = ponytaNames.filterNot { it in usedPonytaNames }
            val choices = availableNames.ifEmpty { ponytaNames }
            val name = choices.random()
            usedPonytaNames.add(name)
            return name
        }
        return when (species) {
            SPECIES_RATTATA -> rattataNames.random()
            SPECIES_RAPIDASH -> rapidashNames.random()
            SPECIES_FEEBAS -> feebasNames.random()
            else -> ponytaNames.random()
        }
    }

    /**
     * Condition is first converted to 1 to 5; ids 1 to 6 map to rising multipliers in payoutFor
     * and 7 is kept for species 7. E.g. a regular racer with condition 4 becomes 5 and gets id 2;
     * species 5 with condition 0 becomes 1 and gets id 6.
     */
    private fun payoutId(species: Int, conditionZeroBased: Int): Int {
        val condition = conditionZeroBased + 1
        if (species == SPECIES_FEEBAS) return 7
        return when {
            species == SPECIES_RAPIDASH && condition >= 4 -> 1
            species < SPECIES_RATTATA && condition == 5 -> 2
            species == SPECIES_RAPIDASH && condition < 4 -> 2
            species < SPECIES_RATTATA && condition == 4 -> 3
            species == SPECIES_RATTATA && condition == 5 -> 3
            species < SPECIES_RATTATA && condition in 2..3 -> 4
            species == SPECIES_RATTATA && condition in 3..4 -> 4
            species < SPECIES_RATTATA && condition == 1 -> 5
            species == SPECIES_RATTATA && condition == 2 -> 5
            species == SPECIES_RATTATA && condition == 1 -> 6
            else -> 4
        }
    }

    /**
     * Integer division rounds down: a bet of 10 returns 11 on id 1 and 13 on id 3. A positive bet
     * on id 7 returns the cap, and ids outside 1 to 7 return 0.
     */
    private fun payoutFor(payoutId: Int, bet: Int): Int {
        if (bet <= 0) return 0
        return when (payoutId) {
            1 -> bet * 11 / 10
            2 -> bet * 12 / 10
            3 -> bet * 13 / 10
            4 -> bet * 15 / 10
            5 -> bet * 2
            6 -> bet * 3
            7 -> 99999999
            else -> 0
        }.coerceAtMost(99999999)
    }

    // Randomizes each racer's speeds and pace profile before a race, spreading pace phases around the circle
    private fun adjustByRandom(session: DerbySession) {
        var profileIndex = 0
        session.racers.replaceAll { racer ->
            val pacePhase = TWO_PI * profileIndex++ / session.racers.size + Random.nextDouble(-0.20, 0.21)
            // Species 7 keeps zero speeds and only receives its phase.
            if (racer.species == SPECIES_FEEBAS) {
                return@replaceAll racer.copy(
                    startSpeed = 0.0,
                    raceSpeed = 0.0,
                    finishSpeed = 0.0,
                    paceCycles = 0.0,
                    paceAmplitude = 0.0,
                    pacePhase = pacePhase,
                    currentSpeed = 0.0,
                )
            }

            var startSpeed = racer.startSpeed
            var raceSpeed = racer.raceSpeed
            // raceSpeed is nudged with chance 50 in 55 by up to 1.36 either way; startSpeed with
            // chance 50 in 65 by up to 0.41.
            if (Random.nextInt(55) < 50) {
                val offset = Random.nextDouble(0.0, 1.36)
                raceSpeed += if (Random.nextBoolean()) offset else -offset
            }
            if (Random.nextInt(65) < 50) {
                val offset = Random.nextDouble(0.0, 0.41)
                startSpeed += if (Random.nextBoolean()) offset else -offset
            }

            raceSpeed = raceSpeed.coerceIn(MIN_RACE_SPEED, MAX_RACE_SPEED)
            // finishSpeed lies within about 1.5 of the clamped raceSpeed and is clamped to the
            // same 1.5 to 12 range.
            val finishSpeed = (raceSpeed + Random.nextDouble(-1.50, 1.51)).coerceIn(MIN_RACE_SPEED, MAX_RACE_SPEED)
            racer.copy(
                startSpeed = startSpeed.coerceIn(MIN_RACE_SPEED, MAX_RACE_SPEED),
                raceSpeed = raceSpeed,
                finishSpeed = finishSpeed,
                finishPushProgress = Random.nextDouble(0.80, 0.84),
                paceCycles = Random.nextDouble(0.80, 1.61),
                paceAmplitude = Random.nextDouble(2.40, 3.61),
                pacePhase = pacePhase,
                currentSpeed = 0.0,
            )
        }
    }

    // Blends launch pace, a contested mid-race pace with catch-up toward the leader, and the final push
    private fun targetSpeed(racer: DerbyRacer, leaderX: Double, packAverageSpeed: Double): Double {
        val track = (RACE_START_X - RACE_FINISH_X).toDouble()
        // E.g. x 400 gives progress (784 - 400) / 768 = 0.5, so launchBlend and contestFadeIn are
        // 1 and, with finishPushProgress 0.82, finalBlend is 0: the target is individualCapability
        // plus oscillation and catch-up.
        val progress = ((RACE_START_X - racer.x) / track).coerceIn(0.0, 1.0)
        val launchBlend = ((progress / LAUNCH_PORTION).coerceIn(0.0, 1.0)).smoothStep()
        val launchSpeed = racer.startSpeed * START_PACE_FACTOR
        val contestFadeIn = (((progress - CONTEST_FADE_IN_START) / CONTEST_FADE_IN_LENGTH).coerceIn(0.0, 1.0)).smoothStep()
        val finalBlend = (((progress - racer.finishPushProgress) / FINAL_PACE_TRANSITION).coerceIn(0.0, 1.0)).smoothStep()
        val contestBlend = contestFadeIn * (1.0 - finalBlend)
        // The sine wave completes paceCycles periods over the whole track with height
        // paceAmplitude.
        val contestOscillation = sin(progress * racer.paceCycles * TWO_PI + racer.pacePhase) * racer.paceAmplitude
        // E.g. 20 units behind the leader gives (20 - 1.5) * 0.11 = 2.035 extra speed, applied
        // only in proportion to contestBlend.
        val gapToLeader = (racer.x - leaderX - CATCH_UP_DEAD_ZONE).coerceAtLeast(0.0)
        val catchUpBoost = (gapToLeader * PACK_CATCH_UP_PER_PIXEL).coerceIn(0.0, MAX_PACK_CATCH_UP)
        // A racer slower than the pack average is pulled 55% toward it: raceSpeed 5 with average 7
        // gives 7 + (5 - 7) * 0.45 = 6.1; a faster racer keeps its own raceSpeed.
        val individualCapability = max(
            racer.raceSpeed,
            lerp(packAverageSpeed, racer.raceSpeed, CONTEST_INDIVIDUAL_PACE_WEIGHT),
        )
        val contestedSpeed = individualCapability + ((contestOscillation + catchUpBoost) * contestBlend)
        val launchTarget = lerp(launchSpeed, contestedSpeed, launchBlend)
        // Near the finish, oscillation and catch-up fade out with contestBlend while the target
        // moves to finishSpeed.
        return lerp(launchTarget, racer.finishSpeed, finalBlend).coerceIn(MIN_RACE_SPEED, MAX_RACE_SPEED)
    }

    /**
     * Cubic ease 3t² - 2t³; callers clamp input to 0..1 first, and 0, 0.5 and 1 map to themselves.
     */
    private fun Double.smoothStep(): Double = this * this * (3.0 - (2.0 * this))

    /**
     * amount 0 gives start and amount 1 gives end.
     */
    private fun lerp(start: Double, end: Double, amount: Double): Double = start + ((end - start) * amount)

    private fun getSession(player: class_3222): DerbySession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { DerbySession() }

    /**
     * messageOverride changes only the sent message, not session.message. Positions go out as
     * hundredths, e.g. x 783.456 becomes 78346.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        val coins = CoinEconomy.countArcadeCoins(player)
        NetworkManager.sendToPlayer(
            player,
            DerbyStatePacket(
                arcadeCoins = coins,
                phase = session.phase,
                menuPosition = session.menuPosition,
                selectedRacer = session.selectedRacer,
                bet = session.bet,
                potentialWin = session.potentialWin,
                lastWin = session.lastWin,
                countdownTicks = session.countdownTicks,
                tickCounter = session.tickCounter,
                racerSpecies = session.racers.map { it.species },
                racerShiny = session.racers.map { it.shiny },
                racerCondition = session.racers.map { it.condition },
                racerPayoutId = session.racers.map { it.payoutId },
                racerXHundredths = session.racers.map { (it.x * 100.0).roundToInt() },
                racerNames = session.racers.map { it.name },
                racerPlacement = session.placements,
                message = messageOverride ?: session.message,
            ),
        )
    }

    /**
     * Keeps the result in 0 until mod for negative input: -1 gives ((-1 % 6) + 6) % 6 = 5.
     */
    private fun floorMod(value: Int, mod: Int): Int = ((value % mod) + mod) % mod
}
