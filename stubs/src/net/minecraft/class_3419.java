// Stand-in for Minecraft's SoundCategory (not the real library): the volume categories the mod names.
package net.minecraft;

public enum class_3419 {
    /** MASTER */
    field_15250,
    /** MUSIC */
    field_15253
}
