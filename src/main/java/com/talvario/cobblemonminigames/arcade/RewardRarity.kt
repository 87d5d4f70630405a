/*
 * Defines the reward tiers, each with its name, chat colour and a sound that is looked up from
 * ModSounds only when asked for.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.mods.ModSounds
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_124
import net.minecraft.class_3414

enum class RewardRarity(
    val rarityName: String,
    val chatColor: class_124,
    private val soundProvider: () -> RegistrySupplier<class_3414>
) {
    COMMON("common", class_124.field_1080, { ModSounds.COMMON_REWARD }),
    UNCOMMON("uncommon", class_124.field_1060, { ModSounds.UNCOMMON_REWARD }),
    RARE("rare", class_124.field_1075, { ModSounds.RARE_REWARD }),
    ULTRA_RARE("ultra-rare", class_124.field_1076, { ModSounds.ULTRA_RARE_REWARD });

    /**
     * Reads the sound supplier again on every access.
     */
    val sound: RegistrySupplier<class_3414>
        get() = soundProvider()
}
