// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screen.Screen, not the real library): lifecycle, input defaults and ESC closing; draws nothing of its own.
package net.minecraft;

public abstract class class_437 implements class_4068, class_364 {
    /** GLFW_KEY_ESCAPE */
    private static final int KEY_ESCAPE = 256;

    /** title */
    protected final class_2561 field_22785;
    /** client; null until the screen is shown */
    protected class_310 field_22787;
    /** width (scaled) */
    public int field_22789;
    /** height (scaled) */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height): what setScreen does to the new screen; the fields are set before init() runs. */
    void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init: lays the screen out; nothing by default. */
    protected void method_25426() {
    }

    /** tick: nothing by default. */
    public void method_25393() {
    }

    /** render: the background; a screen draws the rest itself. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /** renderBackground: blur and darkening, inert. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** keyPressed: ESC closes the screen when shouldCloseOnEsc; any other key is not handled. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** close: shows no screen. */
    public void method_25419() {
        (field_22787 != null ? field_22787 : class_310.method_1551()).method_1507(null);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** removed: called when another screen (or none) replaces this one; nothing by default. */
    public void method_25432() {
    }
}
