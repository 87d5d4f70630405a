// Stand-in for Minecraft's MinecraftServer (not the real library): one overworld, a player list and a tick counter.
package net.minecraft.server;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;
    private int ticks;

    public MinecraftServer() {
        this.overworld = new class_3218(this, class_2960.method_60654("overworld"));
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return overworld;
    }

    /** Stand-in API: one server tick's own work (tick counter and world time); the host fires the tick events. */
    public void tick() {
        ticks++;
        overworld.tickTime();
    }
}
