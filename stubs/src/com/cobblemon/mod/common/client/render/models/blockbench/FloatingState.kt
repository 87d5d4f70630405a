// Stand-in for Cobblemon's FloatingState (not the real library): the animation clock of a model drawn outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState {
    var currentPartialTicks: Float = 0F
        private set

    fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks
    }
}
