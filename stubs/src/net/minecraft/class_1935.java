// Stand-in for Minecraft's ItemConvertible (not the real library): anything that names an item (items, blocks).
package net.minecraft;

public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
