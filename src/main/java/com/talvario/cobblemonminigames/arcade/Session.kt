package com.talvario.cobblemonminigames.arcade

import net.minecraft.class_1792

abstract class Session {
    /**
     * Each new session starts not spinning. What reset clears is up to each subclass.
     */
    var spinning = false
    // Subclasses call it in this form; the JVM name keeps it apart from the property's own setter.
    @JvmName("assignSpinning") fun setSpinning(value: Boolean) { spinning = value }
    /**
     * Coins inserted in a chest GUI's coin slot, all of one item; coinItem is null while none are in.
     */
    var coinCount = 0
    var coinItem: class_1792? = null
    /**
     * Set when the session's chest GUI closes. Callers write it as closed or isClosed: one flag.
     */
    var closed = false
    var isClosed: Boolean
        get() = closed
        @JvmName("assignClosed") set(value) { closed = value }
    abstract fun reset()
}
