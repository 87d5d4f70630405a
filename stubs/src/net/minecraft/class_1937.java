// Stand-in for Minecraft's World (not the real library): a map of block states and block entities; setBlockState runs the block hooks and neighbour shape updates the flags ask for.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1936 {
    /** The update order Minecraft uses for neighbour shape updates. */
    private static final class_2350[] UPDATE_ORDER = {
            class_2350.field_11039, class_2350.field_11034, class_2350.field_11043,
            class_2350.field_11035, class_2350.field_11033, class_2350.field_11036};

    /** random */
    public final class_5819 field_9229 = class_5819.method_43047();
    /** isClient */
    public final boolean field_9236;

    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1542> itemEntities = new ArrayList<>();
    private long time;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** getFluidState */
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, 512);
    }

    /** setBlockState with an update depth limit */
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        if (pos.method_10264() >= method_31600()) {
            return false;
        }
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        boolean moved = (flags & 64) != 0;
        if (!field_9236) {
            old.method_26204().method_9536(old, this, pos, state, moved);
        } else if (old.method_31709() && !old.method_27852(state.method_26204())) {
            method_8544(pos);
        }
        if (!method_8320(pos).method_27852(state.method_26204())) {
            return false;
        }
        if (state.method_31709()) {
            class_2586 existing = blockEntities.get(pos);
            if (existing == null) {
                class_2586 created = ((class_2343) state.method_26204()).method_10123(pos, state);
                if (created != null) {
                    method_8438(created);
                }
            } else {
                existing.method_31664(state);
            }
        }
        if (!method_8320(pos).equals(state)) {
            return true;
        }
        if ((flags & 16) == 0 && maxUpdateDepth > 0) {
            int neighbourFlags = flags & ~(1 | 32);
            for (class_2350 direction : UPDATE_ORDER) {
                replaceWithStateForNeighborUpdate(direction.method_10153(), state, pos.method_10093(direction), pos, neighbourFlags, maxUpdateDepth - 1);
            }
        }
        return true;
    }

    /** replaceWithStateForNeighborUpdate: asks the neighbour at pos for its new state and applies it (air breaks it) */
    private void replaceWithStateForNeighborUpdate(class_2350 direction, class_2680 neighborState, class_2338 pos, class_2338 neighborPos, int flags, int maxUpdateDepth) {
        class_2680 current = method_8320(pos);
        class_2680 updated = current.method_26204().method_9559(current, direction, neighborState, this, pos, neighborPos);
        if (!updated.equals(current)) {
            if (updated.method_26215()) {
                if (!field_9236) {
                    method_8651(pos, (flags & 32) == 0, null, maxUpdateDepth);
                }
            } else {
                method_30092(pos, updated, flags & ~32, maxUpdateDepth);
            }
        }
    }

    /** breakBlock: world event 2001, the drops when asked, then the fluid's block (air) with flag 3 */
    public boolean method_8651(class_2338 pos, boolean drop, class_1657 breakingEntity, int maxUpdateDepth) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        class_3610 fluid = method_8316(pos);
        method_8444(null, 2001, pos, class_2248.method_9507(state));
        if (drop) {
            dropStacks(state, pos);
        }
        return method_30092(pos, fluid.method_15759(), 3, maxUpdateDepth);
    }

    /** removeBlock: the fluid's block (air) with flag 3 */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, method_8316(pos).method_15759(), 3 | (move ? 64 : 0));
    }

    /** Stand-in API (Block.dropStacks): spawns the block's drops as item entities at pos (server worlds only). */
    public void dropStacks(class_2680 state, class_2338 pos) {
        if (!(this instanceof class_3218 serverWorld)) {
            return;
        }
        class_8567.class_8568 builder = new class_8567.class_8568(serverWorld);
        for (class_1799 stack : state.method_26204().method_9560(state, builder)) {
            if (!stack.method_7960()) {
                method_8649(new class_1542(this, pos, stack));
            }
        }
    }

    /** addBlockEntity */
    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        class_2586 previous = blockEntities.put(blockEntity.method_11016(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.method_11012();
        }
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.method_11012();
        }
    }

    /** spawnEntity (item entities only here) */
    public boolean method_8649(class_1542 entity) {
        itemEntities.add(entity);
        return true;
    }

    @Override
    public void method_8444(class_1657 player, int eventId, class_2338 pos, int data) {
        // Particles and sounds for other players: nothing to show here.
    }

    /** updateComparators: no comparators here */
    public void method_8455(class_2338 pos, class_2248 block) {
    }

    /** getTimeOfDay */
    public long method_8532() {
        return time;
    }

    /** Stand-in API: one tick of world time. */
    public void tickTime() {
        time++;
    }

    /** Stand-in API: the item entities lying in the world (live list; remove to pick up). */
    public List<class_1542> itemEntities() {
        return itemEntities;
    }

    /** Stand-in API: every non-air block, by position. */
    public Map<class_2338, class_2680> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /** Stand-in API: empties the world (blocks, block entities, item entities) without running block hooks. */
    public void clear() {
        for (class_2586 be : blockEntities.values()) {
            be.method_11012();
        }
        blocks.clear();
        blockEntities.clear();
        itemEntities.clear();
    }
}
