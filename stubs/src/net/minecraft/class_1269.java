// Stand-in for Minecraft's ActionResult (not the real library): the outcome of using a block or item.
package net.minecraft;

public enum class_1269 {
    /** SUCCESS */
    field_5812("SUCCESS"),
    /** CONSUME */
    field_21466("CONSUME"),
    /** PASS */
    field_5811("PASS"),
    /** FAIL */
    field_5814("FAIL");

    private final String readable;

    class_1269(String readable) {
        this.readable = readable;
    }

    @Override
    public String toString() {
        return readable;
    }
}
