// Stand-in for Minecraft's BlockRenderType (not the real library): how a block is drawn; inert here.
package net.minecraft;

public enum class_2464 {
    /** MODEL */
    field_11458
}
