// Stand-in for Minecraft's Fluids (not the real library): no fluid and water.
package net.minecraft;

public final class class_3612 {
    private class_3612() {}

    /** EMPTY */
    public static final class_3611 field_15906 = new class_3611(() -> class_2246.field_10124.method_9564());
    /** WATER */
    public static final class_3609 field_15910 = new class_3609(() -> class_2246.field_10382.method_9564());
}
