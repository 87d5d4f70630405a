// Stand-in for Minecraft's Properties (not the real library): the shared block-state properties the mod uses.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    /** HORIZONTAL_FACING */
    public static final class_2753 field_12481 = class_2753.method_11845("facing",
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);

    /** DOUBLE_BLOCK_HALF */
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
}
