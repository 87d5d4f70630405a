// Stand-in for Minecraft's ShapeContext (not the real library): who asks for a shape; inert.
package net.minecraft;

public interface class_3726 {
}
