// Stand-in for Minecraft's BlockSoundGroup (not the real library): a block's sounds; inert.
package net.minecraft;

public final class class_2498 {
    /** WOOD */
    public static final class_2498 field_11547 = new class_2498("wood");

    private final String name;

    private class_2498(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
