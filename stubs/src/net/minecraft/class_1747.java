// Stand-in for Minecraft's BlockItem (not the real library): the item that places a block; links the block to it.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.setItem(this);
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    /** getTranslationKey: the block's key */
    @Override
    public String method_7876() {
        return block.method_9539();
    }
}
