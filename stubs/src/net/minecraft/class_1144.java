// Stand-in for Minecraft's SoundManager (net.minecraft.client.sound.SoundManager, not the real library): keeps which sounds are playing; makes no sound.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class class_1144 {
    /**
     * Looping sounds play until stopped. A one-shot sound has nothing to be heard here, so it is
     * over as soon as it is played.
     */
    private final Set<class_1113> playing = Collections.newSetFromMap(new IdentityHashMap<>());

    class_1144() {
    }

    /** play */
    public void method_4873(class_1113 sound) {
        if (sound instanceof class_1109 positioned && positioned.repeat) {
            playing.add(sound);
        }
    }

    /** stop */
    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** isPlaying */
    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }
}
