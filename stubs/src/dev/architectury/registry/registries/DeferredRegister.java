// Stand-in for Architectury's DeferredRegister (not the real library): collects entries and puts them into the class_7923 registry of its key.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class DeferredRegister<T> {
    private final String modId;
    private final class_5321<? extends class_2378<T>> key;
    private final List<Entry<T, ? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<? extends class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<? extends class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    /** Adds {@code modId:name}; once {@link #register()} has run, the entry is registered at once. */
    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        Entry<T, R> entry = new Entry<>(class_2960.method_60655(modId, name), supplier);
        entries.add(entry);
        if (registered) {
            entry.registerInto(class_7923.forKey(key));
        }
        return entry;
    }

    /** Puts every entry, in the order added, into the registry of this register's key. */
    public void register() {
        // A second call returns quietly in this stub, unlike Architectury, which throws an
        // IllegalStateException when a deferred register is registered twice.
        if (registered) {
            return;
        }
        registered = true;
        class_2378<T> registry = class_7923.forKey(key);
        for (Entry<T, ? extends T> entry : entries) {
            entry.registerInto(registry);
        }
    }

    private static final class Entry<T, R extends T> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private R value;

        Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        void registerInto(class_2378<T> registry) {
            R created = supplier.get();
            registry.register(id, created);
            value = created;
        }

        @Override
        public R get() {
            if (value == null) {
                throw new IllegalStateException("Registry entry " + id + " is not registered yet");
            }
            return value;
        }

        @Override
        public class_2960 getId() {
            return id;
        }

        @Override
        public String toString() {
            return "RegistrySupplier[" + id + "]";
        }
    }
}
