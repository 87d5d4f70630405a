// Stand-in for Minecraft's client Window (net.minecraft.client.util.Window, not the real library): a fixed GUI-scaled size, no real window.
package net.minecraft;

public class class_1041 {
    /** The scaled (GUI) size every screen is laid out in: 480 x 270. */
    static final int SCALED_WIDTH = 480;
    static final int SCALED_HEIGHT = 270;

    class_1041() {
    }

    /** getScaledWidth */
    public int method_4486() {
        return SCALED_WIDTH;
    }

    /** getScaledHeight */
    public int method_4502() {
        return SCALED_HEIGHT;
    }
}
