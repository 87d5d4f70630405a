// Stand-in for Minecraft's ButtonWidget (net.minecraft.client.gui.widget.ButtonWidget, not the real library): a widget whose click runs its press action; draws its message.
package net.minecraft;

public class class_4185 extends class_339 {
    /** DEFAULT_NARRATION_SUPPLIER (narration is not part of the stand-in) */
    public static final class_7841 field_40754 = new class_7841() {
    };

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
                         class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** renderWidget: the message, centred (the vanilla button art is not drawn). */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_27534(font, method_25369(), method_46426() + field_22758 / 2,
                method_46427() + (field_22759 - font.field_2000) / 2, 0xFFFFFFFF);
    }

    @Override
    void onClick() {
        onPress.onPress(this);
    }

    /** PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** NarrationSupplier (a marker here: nothing narrates). */
    public interface class_7841 {
    }
}
