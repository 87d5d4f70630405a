// Stand-in for Minecraft's ServerWorld (not the real library): the server-side world, owned by a server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_2960 dimension;

    public class_3218(MinecraftServer server, class_2960 dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** Stand-in API: the dimension id (minecraft:overworld). */
    public class_2960 dimension() {
        return dimension;
    }

    @Override
    public String toString() {
        return "ServerWorld[" + dimension + "]";
    }
}
