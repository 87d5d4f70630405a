// Stand-in for Minecraft's Direction (not the real library): the six directions with their offsets, opposites and axes.
package net.minecraft;

public enum class_2350 {
    /** DOWN */
    field_11033("down", 0, -1, 0),
    /** UP */
    field_11036("up", 0, 1, 0),
    /** NORTH */
    field_11043("north", 0, 0, -1),
    /** SOUTH */
    field_11035("south", 0, 0, 1),
    /** WEST */
    field_11039("west", -1, 0, 0),
    /** EAST */
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** getAxis */
    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** getOffsetX */
    public int method_10148() {
        return dx;
    }

    /** getOffsetY */
    public int method_10164() {
        return dy;
    }

    /** getOffsetZ */
    public int method_10165() {
        return dz;
    }

    /** Stand-in API: the direction by its lower-case name (north, up...), or null. */
    public static class_2350 byName(String name) {
        for (class_2350 d : values()) {
            if (d.name.equals(name)) return d;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Direction.Axis */
    public enum class_2351 {
        /** X */
        field_11048,
        /** Y */
        field_11052,
        /** Z */
        field_11051;

        @Override
        public String toString() {
            return this == field_11048 ? "x" : this == field_11052 ? "y" : "z";
        }
    }
}
