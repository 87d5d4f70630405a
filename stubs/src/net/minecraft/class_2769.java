// Stand-in for Minecraft's Property (not the real library): a named block-state property with its allowed values.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** getName */
    public String method_11899() {
        return name;
    }

    /** getType */
    public Class<T> method_11902() {
        return type;
    }

    /** getValues */
    public Collection<T> method_11898() {
        return values;
    }

    @Override
    public String toString() {
        return name + values;
    }
}
