// Stand-in for Minecraft's Widget (net.minecraft.client.gui.widget.Widget, not the real library): a positioned GUI piece.
package net.minecraft;

public interface class_8021 {
    /** getX */
    int method_46426();

    /** getY */
    int method_46427();
}
