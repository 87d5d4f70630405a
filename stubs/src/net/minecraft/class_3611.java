// Stand-in for Minecraft's Fluid (not the real library): a fluid kind and its default fluid state.
package net.minecraft;

import java.util.function.Supplier;

public class class_3611 {
    private final class_3610 defaultState;
    private final Supplier<class_2680> block;

    class_3611(Supplier<class_2680> block) {
        this.block = block;
        this.defaultState = new class_3610(this);
    }

    /** getDefaultState */
    public class_3610 method_15785() {
        return defaultState;
    }

    class_2680 blockState() {
        return block.get();
    }
}
