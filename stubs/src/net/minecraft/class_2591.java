// Stand-in for Minecraft's BlockEntityType (not the real library): a block entity factory and the blocks it serves.
package net.minecraft;

import com.mojang.datafixers.types.Type;
import java.util.Set;

public final class class_2591<T extends class_2586> {
    /**
     * The factory is stored, but nothing in this stub makes a block entity from it or checks the
     * block set, unlike Minecraft's instantiate and supports.
     */
    private final class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41181.method_10221(this);
        return id == null ? "BlockEntityType" + blocks : id.toString();
    }

    /** BlockEntityType.BlockEntityFactory */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** BlockEntityType.Builder */
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        /** create */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** build (the datafixer type is ignored) */
        public class_2591<T> method_11034(Type<?> type) {
            return new class_2591<>(factory, blocks);
        }
    }
}
