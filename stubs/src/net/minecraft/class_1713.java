// Stand-in for Minecraft's SlotActionType (not the real library): the kinds of container clicks.
package net.minecraft;

public enum class_1713 {
    /** PICKUP */
    field_7790,
    /** QUICK_MOVE */
    field_7794,
    /** SWAP */
    field_7791,
    /** CLONE */
    field_7796,
    /** THROW */
    field_7795,
    /** QUICK_CRAFT */
    field_7789,
    /** PICKUP_ALL */
    field_7793;

    @Override
    public String toString() {
        return switch (this) {
            case field_7790 -> "PICKUP";
            case field_7794 -> "QUICK_MOVE";
            case field_7791 -> "SWAP";
            case field_7796 -> "CLONE";
            case field_7795 -> "THROW";
            case field_7789 -> "QUICK_CRAFT";
            case field_7793 -> "PICKUP_ALL";
        };
    }
}
