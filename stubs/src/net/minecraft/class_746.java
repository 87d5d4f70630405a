// Stand-in for Minecraft's ClientPlayerEntity (not the real library): the client side of the player (no client world here).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_746(UUID uuid, String name) {
        super(null, uuid, name);
    }

    @Override
    public String toString() {
        return "ClientPlayer[" + method_5477().getString() + "]";
    }
}
