// Stand-in for Minecraft's BlockView (not the real library): read access to blocks and block entities.
package net.minecraft;

public interface class_1922 {
    /** getBlockState (air where nothing is set) */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity */
    class_2586 method_8321(class_2338 pos);

    /** getTopY: one above the highest buildable layer (the overworld's 320) */
    default int method_31600() {
        return 320;
    }
}
