// Stand-in for Minecraft's Nameable (not the real library): something with a display name.
package net.minecraft;

public interface class_1275 {
    /** getName */
    class_2561 method_5477();
}
