// Stand-in for Minecraft's ServerPlayerEntity (not the real library): the server side of a joined player.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** server */
    public final MinecraftServer field_13995;
    private final class_3218 serverWorld;
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.field_13995 = server;
        this.serverWorld = world;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return serverWorld;
    }

    /** isDisconnected */
    public boolean method_14239() {
        return disconnected;
    }

    /** onDisconnect */
    public void method_14231() {
        disconnected = true;
        method_7346();
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + method_5477().getString() + "]";
    }
}
