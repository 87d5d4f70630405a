// Stand-in for Minecraft's GUI Element (net.minecraft.client.gui.Element, not the real library): mouse and key input, unhandled by default.
package net.minecraft;

public interface class_364 {
    /** mouseClicked: false unless an implementation handles the click. */
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed: false unless an implementation handles the key. */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
