// Stand-in for Minecraft's Registry (not the real library): an ordered id <-> value map; duplicate ids are refused.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** getId: the value's id, null when it is not registered. */
    public class_2960 method_10221(T value) {
        return idOf.get(value);
    }

    /** get: the value under the id, null when absent. */
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    /** Stand-in API: registers a value under an id; throws when the id is taken. */
    public synchronized T register(class_2960 id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.method_29177());
        }
        if (idOf.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + idOf.get(value) + " in registry " + key.method_29177());
        }
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    /** Stand-in API: every registered id, in registration order. */
    public Set<class_2960> ids() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** Stand-in API: this registry's key. */
    public class_5321<? extends class_2378<T>> key() {
        return key;
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
