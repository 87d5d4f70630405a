// Stand-in for Minecraft's ScreenHandler (not the real library): the slots of an open container, the cursor stack and a close hook.
package net.minecraft;

public class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** syncId */
    public final int field_7763;
    private final class_3917<?> type;
    private class_1799 cursorStack = class_1799.field_8037;

    public class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** addSlot: numbers the slot and adds it */
    public class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** getType (null for the player's own) */
    public class_3917<?> method_17358() {
        return type;
    }

    /** getCursorStack */
    public class_1799 method_34255() {
        return cursorStack;
    }

    /** setCursorStack */
    public void method_34254(class_1799 stack) {
        this.cursorStack = stack;
    }

    /** sendContentUpdates (nothing to sync here) */
    public void method_7623() {
    }

    /** onClosed: a stack left on the cursor goes back to the inventory, or to the ground when full */
    public void method_7595(class_1657 player) {
        class_1799 cursor = method_34255();
        if (!cursor.method_7960()) {
            method_34254(class_1799.field_8037);
            if (!player.method_31548().method_7394(cursor) && !cursor.method_7960()) {
                player.method_7328(cursor, false);
            }
        }
    }
}
