// Stand-in for Minecraft's SoundInstance (net.minecraft.client.sound.SoundInstance, not the real library): a sound to play; here nothing is heard.
package net.minecraft;

public interface class_1113 {
    /** AttenuationType */
    enum class_1114 {
        /** NONE */
        field_5478
    }
}
