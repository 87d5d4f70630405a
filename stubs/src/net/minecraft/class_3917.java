// Stand-in for Minecraft's ScreenHandlerType (not the real library): the kind of container screen (here only the 9x6 chest).
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** GENERIC_9X6 */
    public static final class_3917<class_1703> field_17327 = new class_3917<>("minecraft:generic_9x6");

    private final String name;

    private class_3917(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
