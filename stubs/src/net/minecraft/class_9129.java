// Stand-in for Minecraft's RegistryByteBuf (not the real library): the packet buffer payload codecs use; what is written can be read back by the same object.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {}
}
