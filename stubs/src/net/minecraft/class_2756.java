// Stand-in for Minecraft's DoubleBlockHalf (not the real library): upper or lower half of a two-block block.
package net.minecraft;

public enum class_2756 {
    /** UPPER */
    field_12609("upper"),
    /** LOWER */
    field_12607("lower");

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
