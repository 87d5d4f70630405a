// Stand-in for Minecraft's PacketCodecs (not the real library): the basic codecs the mod uses.
package net.minecraft;

public final class class_9135 {
    private class_9135() {}

    /** VAR_INT */
    public static final class_9139<class_2540, Integer> field_48550 =
            class_9139.method_56437((buf, value) -> buf.method_10804(value), class_2540::method_10816);
}
