// Stand-in for Cobblemon's PokemonStoreManager (not the real library): one party and one PC per player UUID, kept in memory.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import com.cobblemon.mod.common.api.storage.pc.PCStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_3222

class PokemonStoreManager {
    private val parties = ConcurrentHashMap<UUID, PlayerPartyStore>()
    private val pcs = ConcurrentHashMap<UUID, PCStore>()

    fun getParty(player: class_3222): PlayerPartyStore =
        parties.computeIfAbsent(player.method_5667()) { PlayerPartyStore(it) }

    fun getPC(player: class_3222): PCStore =
        pcs.computeIfAbsent(player.method_5667()) { PCStore(it) }

    /** Stand-in API for tests: forgets every party and PC. */
    fun reset() {
        parties.clear()
        pcs.clear()
    }
}
