// Stand-in for Minecraft's StateManager (not the real library): makes a block's first state from its properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_2689<O, S extends class_2688<O, S>> {
    private final S defaultState;

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        Map<class_2769<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (class_2769<?> p : properties) {
            first.put(p, p.method_11898().iterator().next());
        }
        // Only this one state is built; Minecraft builds every combination of property values up
        // front and serves later states from that set.
        this.defaultState = factory.apply(owner, first);
    }

    /** getDefaultState: each property at its first value */
    public S method_11664() {
        return defaultState;
    }

    /** StateManager.Builder */
    public static final class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... properties) {
            for (class_2769<?> p : properties) {
                for (class_2769<?> existing : this.properties) {
                    if (existing.method_11899().equals(p.method_11899())) {
                        throw new IllegalArgumentException(owner + " has duplicate property " + p.method_11899());
                    }
                }
                this.properties.add(p);
            }
            return this;
        }

        /** Stand-in API: the manager, making states with the factory. */
        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, new ArrayList<>(properties), factory);
        }
    }
}
