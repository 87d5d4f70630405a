// Stand-in for Minecraft's ServerCommandSource (not the real library): who runs a command; in the launcher, the player.
package net.minecraft;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() {
        return player;
    }
}
