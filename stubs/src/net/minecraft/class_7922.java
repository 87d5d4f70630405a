// Stand-in for Minecraft's DefaultedRegistry (not the real library): a registry whose lookups of unknown ids give its default entry (AIR).
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        super(key);
        this.defaultId = defaultId;
    }

    /** get: the value under the id, or the default entry when absent. */
    @Override
    public T method_10223(class_2960 id) {
        T value = id == null ? null : super.method_10223(id);
        return value != null ? value : super.method_10223(defaultId);
    }
}
