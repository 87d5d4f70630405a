// Stand-in for Minecraft's ModifiableWorld (not the real library): write access to blocks.
package net.minecraft;

public interface class_1945 {
    /** setBlockState with flags (1 neighbours, 2 listeners, 16 no shape updates, 32 no drops) */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
