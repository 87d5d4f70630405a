// Stand-in for Minecraft's ComponentType (not the real library): a named kind of item data; with a packet codec it also crosses the wire.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_9331<T> {
    private static final Map<String, class_9331<?>> BY_NAME = new ConcurrentHashMap<>();

    private final String name;
    private final class_9139<? super class_9129, T> packetCodec;

    /** A component type that stays on the side it was set on (not sent in item stack packets). */
    public class_9331(String name) {
        this(name, null);
    }

    /** Stand-in API: a component type sent in item stack packets with this codec. */
    public class_9331(String name, class_9139<? super class_9129, T> packetCodec) {
        this.name = name;
        this.packetCodec = packetCodec;
        if (packetCodec != null && BY_NAME.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Duplicate networked component type " + name);
        }
    }

    /** Stand-in API: the name given at construction. */
    public String name() {
        return name;
    }

    /** Stand-in API: the packet codec, or null when not networked. */
    public class_9139<? super class_9129, T> packetCodec() {
        return packetCodec;
    }

    static class_9331<?> byName(String name) {
        return BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
