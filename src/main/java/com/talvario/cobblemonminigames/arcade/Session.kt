package com.talvario.cobblemonminigames.arcade

abstract class Session {
    /**
     * Each new session starts not spinning. What reset clears is up to each subclass.
     */
    var spinning = false
    abstract fun reset()
}
