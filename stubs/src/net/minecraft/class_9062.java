// Stand-in for Minecraft's ItemActionResult (not the real library): the outcome of using an item on a block.
package net.minecraft;

public enum class_9062 {
    /** SUCCESS */
    field_47728("SUCCESS"),
    /** CONSUME */
    field_47729("CONSUME"),
    /** PASS_TO_DEFAULT_BLOCK_INTERACTION */
    field_47731("PASS_TO_DEFAULT_BLOCK_INTERACTION"),
    /** SKIP_DEFAULT_BLOCK_INTERACTION */
    field_47732("SKIP_DEFAULT_BLOCK_INTERACTION"),
    /** FAIL */
    field_47733("FAIL");

    private final String readable;

    class_9062(String readable) {
        this.readable = readable;
    }

    @Override
    public String toString() {
        return readable;
    }
}
