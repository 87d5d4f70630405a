// Stand-in for Minecraft's FlowableFluid (not the real library): a fluid that flows (water).
package net.minecraft;

import java.util.function.Supplier;

public class class_3609 extends class_3611 {
    class_3609(Supplier<class_2680> block) {
        super(block);
    }
}
