/*
 * Tells the client to reload KeybindsConfig and reports the outcome to the local player as a
 * colored translated message. The packet has no payload: STREAM_CODEC writes nothing and decodes
 * to a fresh instance, so its TYPE alone carries the meaning.
 */
package com.talvario.cobblemonminigames.networking.packets

import com.talvario.cobblemonminigames.config.KeybindsConfig
import dev.architectury.networking.NetworkManager
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Packet sent to the client asking it to reload the keybinds configuration file.
 */
class ReloadKeybindsPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * Reloads the keybinds configuration and shows the result to the local player.
     */
    fun handle(context: NetworkManager.PacketContext) {
        // Catching Throwable turns any failure from reload into a failure message instead of
        // letting it escape the handler.
        val msg =
            try {
                KeybindsConfig.reload()
                // The success text is built only when reload returns without throwing.
                class_2561.method_43471("text.cobblemonminigames.keybinds_reloaded_success")
                    .method_27692(class_124.field_1060)
            } catch (e: Throwable) {
                // If the exception has no message, an empty string fills the translation argument.
                class_2561.method_43469(
                    "text.cobblemonminigames.keybinds_reloaded_failed",
                    e.message ?: "",
                )
                    .method_27692(class_124.field_1061)
            }
        // The player field may be null; then the reload still happens, but no message is shown.
        val player = class_310.method_1551().field_1724
        player?.method_7353(msg, false)
    }

    companion object {
        val TYPE: class_8710.class_9154<ReloadKeybindsPacket> =
            class_8710.class_9154(
                class_2960.method_60655(
                    "cobblemonminigames",
                    "reload_keybinds",
                ),
            )

        val STREAM_CODEC: class_9139<class_9129, ReloadKeybindsPacket> =
            class_9139.method_56437({ _, _ -> }, { ReloadKeybindsPacket() })
    }
}
