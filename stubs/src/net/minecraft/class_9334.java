// Stand-in for Minecraft's DataComponentTypes (not the real library): the vanilla item components the mod uses.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data",
            class_9139.<class_2540, class_9279>method_56437(
                    (buf, value) -> buf.method_10794(value.method_57461()),
                    buf -> class_9279.method_57456(buf.method_10798())));

    /** CUSTOM_MODEL_DATA */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data",
            class_9139.<class_2540, class_9280>method_56437(
                    (buf, value) -> buf.method_10804(value.comp_2382()),
                    buf -> new class_9280(buf.method_10816())));
}
