// Stand-in for Minecraft's BlockWithEntity (not the real library): a block that provides a block entity.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public abstract MapCodec<? extends class_2237> method_53969();
}
