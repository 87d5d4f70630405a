package com.talvario.cobblemonminigames.arcade

import net.minecraft.class_1792

abstract class Session {
    /**
     * Each new session starts not spinning. What reset clears is up to each subclass.
     */
    var spinning = false
    /**
     * Coins inserted in a chest GUI's coin slot, all of one item; coinItem is null while none are in.
     */
    var coinCount = 0
    var coinItem: class_1792? = null
    /**
     * Set when the session's chest GUI closes.
     */
    var closed = false
    abstract fun reset()
}
