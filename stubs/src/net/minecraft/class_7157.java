// Stand-in for Minecraft's CommandRegistryAccess (not the real library): handed to command registration; nothing of it is read.
package net.minecraft;

public interface class_7157 {
}
