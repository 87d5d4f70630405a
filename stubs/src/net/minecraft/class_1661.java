// Stand-in for Minecraft's PlayerInventory (not the real library): 36 main slots (0-8 hotbar), 4 armor, the off hand; insertStack merges up to each stack's limit.
package net.minecraft;

public class class_1661 implements class_1263 {
    /** main (36 slots, 0-8 the hotbar) */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    /** armor (4 slots) */
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    /** offHand (1 slot) */
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    /** selectedSlot */
    public int field_7545;
    /** player */
    public final class_1657 field_7546;

    private int changeCount;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** getMainHandStack */
    public class_1799 method_7391() {
        return field_7547.get(field_7545);
    }

    @Override
    public int method_5439() {
        return 41;
    }

    /** getStack: 0-35 main, 36-39 armor, 40 off hand */
    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 36) return field_7547.get(slot);
        if (slot < 40) return field_7548.get(slot - 36);
        return field_7544.get(slot - 40);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) field_7547.set(slot, stack);
        else if (slot < 40) field_7548.set(slot - 36, stack);
        else field_7544.set(slot - 40, stack);
    }

    @Override
    public void method_5431() {
        changeCount++;
    }

    /** getEmptySlot: the first empty main slot, or -1 */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) return i;
        }
        return -1;
    }

    private boolean canStackAddMore(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7946()
                && existing.method_7947() < Math.min(existing.method_7914(), 99);
    }

    /** getOccupiedSlotWithRoomForStack: the selected slot, the off hand, then the main slots */
    public int method_7390(class_1799 stack) {
        if (canStackAddMore(method_5438(field_7545), stack)) return field_7545;
        if (canStackAddMore(method_5438(40), stack)) return 40;
        for (int i = 0; i < field_7547.size(); i++) {
            if (canStackAddMore(field_7547.get(i), stack)) return i;
        }
        return -1;
    }

    private int addStack(class_1799 stack) {
        int slot = method_7390(stack);
        if (slot == -1) slot = method_7376();
        return slot == -1 ? stack.method_7947() : addStack(slot, stack);
    }

    private int addStack(int slot, class_1799 stack) {
        int count = stack.method_7947();
        class_1799 existing = method_5438(slot);
        if (existing.method_7960()) {
            existing = stack.method_46651(0);
            method_5447(slot, existing);
        }
        int room = Math.min(existing.method_7914(), 99) - existing.method_7947();
        int moved = Math.min(count, room);
        if (moved == 0) return count;
        existing.method_7933(moved);
        return count - moved;
    }

    /**
     * insertStack: merges into stacks with room, then empty slots; the stack given shrinks by what went in.
     * True when its last pass moved something (so all of it, or part when the inventory then filled);
     * false when nothing fit. A creative player's leftover is deleted and counts as inserted.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before;
        do {
            before = stack.method_7947();
            stack.method_7939(addStack(stack));
        } while (!stack.method_7960() && stack.method_7947() < before);
        if (stack.method_7947() == before && field_7546 != null && field_7546.method_7337()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7947() < before;
    }

}
