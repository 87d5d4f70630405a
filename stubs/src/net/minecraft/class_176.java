// Stand-in for Minecraft's LootContextType (not the real library): a named kind of loot context.
package net.minecraft;

public final class class_176 {
    private final String name;

    class_176(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "LootContextType[" + name + "]";
    }
}
