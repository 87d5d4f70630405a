// Stand-in for Architectury's NetworkManager (not the real library): payloads go through their codec into bytes and back, then to the other side's receiver.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.api.EnvType;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import standin.host.Host;

/**
 * One server and one client in the same process. A send encodes the payload with the codec registered for its type
 * into a fresh buffer, decodes a new payload from those bytes and hands it to the receiver registered on the other
 * side, if any.
 */
public final class NetworkManager {
    private static final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> CODECS = new HashMap<>();
    private static final Map<Side, Map<class_8710.class_9154<?>, NetworkReceiver<?>>> RECEIVERS = new EnumMap<>(Side.class);

    static {
        RECEIVERS.put(Side.S2C, new HashMap<>());
        RECEIVERS.put(Side.C2S, new HashMap<>());
    }

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        /** The receiving side's player: the client player for S2C, the server player for C2S. */
        class_1657 getPlayer();

        /** Runs the task on the receiving side's thread. */
        void queue(Runnable runnable);

        EnvType getEnvironment();
    }

    /** Registers the payload type and the receiver that handles it on {@code side}. */
    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> type,
                                                               class_9139<? super class_9129, T> codec,
                                                               NetworkReceiver<T> receiver) {
        CODECS.put(type, codec);
        RECEIVERS.get(side).put(type, receiver);
    }

    /** Registers a server-to-client payload type whose receiver lives on a client elsewhere. */
    public static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> type,
                                                                     class_9139<? super class_9129, T> codec) {
        CODECS.put(type, codec);
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        deliver(Side.S2C, payload, new Context(EnvType.CLIENT) {
            @Override
            public class_1657 getPlayer() {
                return class_310.method_1551().field_1724;
            }

            @Override
            public void queue(Runnable runnable) {
                class_310.method_1551().execute(runnable);
            }
        });
    }

    public static void sendToServer(class_8710 payload) {
        deliver(Side.C2S, payload, new Context(EnvType.SERVER) {
            @Override
            public class_1657 getPlayer() {
                return Host.player();
            }

            @Override
            public void queue(Runnable runnable) {
                runnable.run();
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Side side, class_8710 payload, PacketContext context) {
        class_8710.class_9154<?> type = payload.method_56479();
        class_9139 codec = CODECS.get(type);
        if (codec == null) {
            throw new IllegalStateException("Payload type " + type.comp_2242() + " was never registered");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        Object decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            // As Minecraft does: a codec that reads less than it wrote is an error.
            throw new IllegalStateException("Payload " + type.comp_2242() + " was larger than its codec read: "
                    + buf.readableBytes() + " bytes extra");
        }
        NetworkReceiver receiver = RECEIVERS.get(side).get(type);
        if (receiver != null) {
            receiver.receive(decoded, context);
        }
    }

    private abstract static class Context implements PacketContext {
        private final EnvType environment;

        Context(EnvType environment) {
            this.environment = environment;
        }

        @Override
        public EnvType getEnvironment() {
            return environment;
        }
    }
}
