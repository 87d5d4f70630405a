// Stand-in for Minecraft's BlockEntityProvider (not the real library): makes the block entity for a placed state (or null).
package net.minecraft;

public interface class_2343 {
    /** createBlockEntity */
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
