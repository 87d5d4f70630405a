// Stand-in for Architectury's TickEvent (not the real library): the server post-tick event the launcher fires each tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    /** Fired at the end of each server tick. */
    Event<Server> SERVER_POST = new Event<>(Server.class);

    @FunctionalInterface
    interface Server {
        void tick(MinecraftServer server);
    }
}
