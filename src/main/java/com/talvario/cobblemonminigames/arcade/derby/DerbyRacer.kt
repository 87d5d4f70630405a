package com.talvario.cobblemonminigames.arcade.derby

/**
 * One of the six racers in a derby field. The fixed values come from DerbyController's
 * generateRacers and are re-randomized by copy() before each race; x and currentSpeed change on
 * every racing tick. x is in logical pixels and starts at RACE_START_X (784); racers run toward
 * smaller x.
 */
data class DerbyRacer(
    val species: Int,
    val shiny: Boolean,
    val condition: Int,
    val name: String,
    val startSpeed: Double,
    val raceSpeed: Double,
    val finishSpeed: Double,
    val finishPushProgress: Double,
    val paceCycles: Double,
    val paceAmplitude: Double,
    val pacePhase: Double,
    val payoutId: Int,
    var currentSpeed: Double = 0.0,
    var x: Double = DerbyController.RACE_START_X.toDouble(),
)
