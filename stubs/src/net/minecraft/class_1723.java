// Stand-in for Minecraft's PlayerScreenHandler (not the real library): the player's own slots (0 result, 1-4 crafting, 5-8 armor, 9-35 main, 36-44 hotbar, 45 off hand).
package net.minecraft;

/**
 * Lays out 46 slots; unlike Minecraft, slots 0-4 hold plain stacks with no crafting result, and
 * onServer and owner are ignored.
 */
public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        class_1263 crafting = new class_1263() {
            private final class_2371<class_1799> stacks = class_2371.method_10213(5, class_1799.field_8037);

            @Override
            public int method_5439() {
                return 5;
            }

            @Override
            public class_1799 method_5438(int slot) {
                return stacks.get(slot);
            }

            @Override
            public void method_5447(int slot, class_1799 stack) {
                stacks.set(slot, stack);
            }

            @Override
            public void method_5431() {
            }
        };
        for (int i = 0; i < 5; i++) method_7621(new class_1735(crafting, i, 0, 0));
        for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) method_7621(new class_1735(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(inventory, i, 0, 0));
        method_7621(new class_1735(inventory, 40, 77, 62));
    }
}
