// Stand-in for the game host (not the real library): where the launcher publishes the one server, world and players it made.
package standin.host;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private Host() {}

    private static volatile MinecraftServer server;
    private static volatile class_3218 world;
    private static volatile class_3222 player;
    private static volatile class_746 clientPlayer;

    /** The server, null until the launcher boots. */
    public static MinecraftServer server() {
        return server;
    }

    /** The overworld, null until the launcher boots. */
    public static class_3218 world() {
        return world;
    }

    /** The one joined server player, null until the launcher boots. */
    public static class_3222 player() {
        return player;
    }

    /** The client side of that player, null until the launcher boots. */
    public static class_746 clientPlayer() {
        return clientPlayer;
    }

    static void set(MinecraftServer server, class_3218 world, class_3222 player, class_746 clientPlayer) {
        Host.server = server;
        Host.world = world;
        Host.player = player;
        Host.clientPlayer = clientPlayer;
    }
}
