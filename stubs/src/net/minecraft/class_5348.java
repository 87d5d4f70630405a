// Stand-in for Minecraft's StringVisitable (not the real library): anything that reads as a plain string.
package net.minecraft;

public interface class_5348 {
    /** The plain text, with translations resolved. */
    String getString();
}
