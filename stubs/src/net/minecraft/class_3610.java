// Stand-in for Minecraft's FluidState (not the real library): the fluid in a block cell.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    /** isOf */
    public boolean method_39360(class_3611 fluid) {
        return this.fluid == fluid;
    }

    /** getBlockState: the block this fluid leaves (air for no fluid) */
    public class_2680 method_15759() {
        return fluid.blockState();
    }
}
