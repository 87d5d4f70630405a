/*
 * Client entry point for the block stacker screen: open shows it unless it is already current, and
 * update applies state packets, opening the screen when needed and closing it on a QUIT message.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.BlockStackerScreen
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object BlockStackerClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            // Skipping the reopen keeps the existing screen and the state already applied to it.
            if (client.field_1755 !is BlockStackerScreen) {
                client.method_1507(BlockStackerScreen())
            }
        }
    }

    fun update(packet: BlockStackerStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            // QUIT is checked before any screen lookup, so a quit packet never creates a screen
            // and only closes one when the block stacker screen is current.
            if (packet.message == "QUIT") {
                if (client.field_1755 is BlockStackerScreen) {
                    client.method_1507(null)
                }
                return@execute
            }
            // Unlike the other game clients, a state packet that arrives with no block stacker
            // screen open creates and shows one before the state is applied.
            val screen = client.field_1755 as? BlockStackerScreen ?: BlockStackerScreen().also { client.method_1507(it) }
            screen.applyState(packet)
        }
    }
}
