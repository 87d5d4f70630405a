// Stand-in for Minecraft's SoundEvents (not the real library): the vanilla sounds the mod names, registered under minecraft:.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    /** UI_BUTTON_CLICK */
    public static final class_6880.class_6883<class_3414> field_15015 = reference("ui.button.click");

    private static class_6880.class_6883<class_3414> reference(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return new class_6880.class_6883<>(class_7923.field_41172.register(id, class_3414.method_47908(id)));
    }

    /** Stand-in API: loads this class (the vanilla sounds). */
    static void bootstrap() {}
}
