// Stand-in for Minecraft's PositionedSoundInstance (net.minecraft.client.sound.PositionedSoundInstance, not the real library): which sound, and whether it loops.
package net.minecraft;

public class class_1109 implements class_1113 {
    /** Default volume of the master() factories, as in Minecraft. */
    private static final float MASTER_VOLUME = 0.25f;

    final class_2960 id;
    final boolean repeat;

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int repeatDelay, class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        this.id = id;
        this.repeat = repeat;
    }

    /** master(SoundEvent, pitch): a one-shot, non-positional sound in the MASTER category. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound.method_14833(), class_3419.field_15250, MASTER_VOLUME, pitch, null, false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }

    /** master(RegistryEntry&lt;SoundEvent&gt;, pitch) */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }

    @Override
    public String toString() {
        return "sound " + id + (repeat ? " (loop)" : "");
    }
}
