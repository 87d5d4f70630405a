// Stand-in for Minecraft's ComponentHolder (not the real library): read access to data components.
package net.minecraft;

public interface class_9322 {
    /** get: the component's value, null when unset */
    <T> T method_57824(class_9331<? extends T> type);

    /** getOrDefault */
    default <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

}
