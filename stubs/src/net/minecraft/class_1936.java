// Stand-in for Minecraft's WorldAccess (not the real library): a readable and writable world with world events.
package net.minecraft;

public interface class_1936 extends class_4538, class_1945 {
    /** syncWorldEvent */
    void method_8444(class_1657 player, int eventId, class_2338 pos, int data);
}
