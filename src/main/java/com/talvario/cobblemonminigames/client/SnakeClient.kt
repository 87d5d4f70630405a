/*
 * Opens the snake screen and forwards snake state packets to it, running both steps through the
 * client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.SnakeScreen
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object SnakeClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(SnakeScreen())
        }
    }

    fun update(packet: SnakeStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            // If the snake screen is not current when the task runs, the packet is ignored and no
            // screen is opened.
            val screen = client.field_1755
            if (screen is SnakeScreen) {
                screen.applyState(packet)
            }
        }
    }
}
