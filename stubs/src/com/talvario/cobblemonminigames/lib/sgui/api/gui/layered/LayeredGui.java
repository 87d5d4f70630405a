// Stand-in for sgui's LayeredGui (not the real library): a server-side chest GUI whose slots show the elements of its layers, with click dispatch, open/close and ticks.
package com.talvario.cobblemonminigames.lib.sgui.api.gui.layered;

import com.talvario.cobblemonminigames.lib.sgui.api.ClickType;
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * A chest GUI of {@code 9 x rows} slots. Each slot shows the element of the layer with the highest z-index that has
 * one there (a later added layer wins a tie). Opening it closes the player's open container (another GUI included) and
 * makes a chest screen handler the player's current one: slots 0..size-1 show the GUI, the next 36 are the player's
 * main inventory then hotbar, as in a vanilla chest. Closing that handler closes the GUI. Open GUIs tick after each
 * server tick and close when their player leaves.
 */
public class LayeredGui {
    private static final int WIDTH = 9;
    private static final Map<UUID, LayeredGui> OPEN = new ConcurrentHashMap<>();
    private static int nextSyncId;

    static {
        TickEvent.SERVER_POST.register(server -> {
            for (LayeredGui gui : new ArrayList<>(OPEN.values())) {
                if (gui.isOpen()) {
                    gui.onTick();
                }
            }
        });
        PlayerEvent.PLAYER_QUIT.register(player -> {
            LayeredGui gui = OPEN.get(player.method_5667());
            if (gui != null) {
                gui.close();
            }
        });
    }

    private final class_3222 player;
    private final int height;
    private final List<LayerView> layers = new ArrayList<>();
    private class_2561 title;
    private boolean open;
    private class_1703 handler;

    public LayeredGui(class_3917<?> type, class_3222 player, boolean manipulatePlayerSlots) {
        if (type != class_3917.field_17327) {
            throw new IllegalArgumentException("This stand-in only has the 9x6 chest GUI (class_3917.field_17327)");
        }
        this.player = player;
        this.height = 6;
    }

    public class_3222 getPlayer() {
        return player;
    }

    /** The number of GUI slots (the player's inventory slots follow from this index on). */
    public int getSize() {
        return WIDTH * height;
    }

    public class_2561 getTitle() {
        return title;
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    /** Shows the layer with its top-left slot at column x, row y. */
    public LayerView addLayer(Layer layer, int x, int y) {
        LayerView view = new LayerView(layer, x, y);
        layers.add(view);
        return view;
    }

    /** Stand-in API: the element shown in a GUI slot, or null. */
    public GuiElementInterface getSlot(int index) {
        if (index < 0 || index >= getSize()) {
            return null;
        }
        int row = index / WIDTH;
        int column = index % WIDTH;
        LayerView top = null;
        GuiElementInterface shown = null;
        for (LayerView view : layers) {
            GuiElementInterface element = view.elementAt(row, column);
            if (element != null && (top == null || view.zIndex >= top.zIndex)) {
                top = view;
                shown = element;
            }
        }
        return shown;
    }

    /** Stand-in API: the stack shown in a GUI slot, EMPTY when none. */
    public class_1799 getStack(int index) {
        GuiElementInterface element = getSlot(index);
        return element == null ? class_1799.field_8037 : element.getItemStack();
    }

    /** Opens the GUI for its player, closing the container (or GUI) they had open. */
    public boolean open() {
        if (open) {
            return true;
        }
        LayeredGui previous = OPEN.get(player.method_5667());
        if (previous != null) {
            previous.close();
        }
        player.method_7346();
        handler = createHandler();
        player.field_7512 = handler;
        open = true;
        OPEN.put(player.method_5667(), this);
        return true;
    }

    public void close() {
        if (!open) {
            return;
        }
        open = false;
        OPEN.remove(player.method_5667(), this);
        if (player.field_7512 == handler) {
            player.method_7346();
        }
        onClose();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Stand-in API: the player clicks slot {@code index} of the open GUI, dispatched as sgui does: onAnyClick first (a
     * false result stops the click); for a GUI slot, then the element's callback and onClick. Returns false when the
     * click was stopped, is not on a GUI slot or the GUI is closed, else onClick's result. An index from getSize() on
     * is a slot of the player's inventory in the open chest handler (size + 0..26 main, size + 27..35 hotbar).
     */
    public boolean click(int index, ClickType type, class_1713 action) {
        if (!open) {
            return false;
        }
        if (!onAnyClick(index, type, action)) {
            return false;
        }
        if (index < 0 || index >= getSize()) {
            return false;
        }
        GuiElementInterface element = getSlot(index);
        if (element != null) {
            element.getGuiCallback().click(index, type, action);
        }
        return onClick(index, type, action, element);
    }

    private class_1703 createHandler() {
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 chest = new class_1703(class_3917.field_17327, nextSyncId) {
            @Override
            public void method_7595(class_1657 closer) {
                super.method_7595(closer);
                // The player closed the screen (or opened another): the GUI closes with it.
                close();
            }
        };
        class_1263 shown = new class_1263() {
            @Override
            public int method_5439() {
                return getSize();
            }

            @Override
            public class_1799 method_5438(int slot) {
                return getStack(slot);
            }

            @Override
            public void method_5447(int slot, class_1799 stack) {
                // The GUI's slots show its elements; nothing can be put in them.
            }

            @Override
            public void method_5431() {
            }
        };
        for (int i = 0; i < getSize(); i++) {
            chest.method_7621(new class_1735(shown, i, 0, 0));
        }
        class_1661 inventory = player.method_31548();
        for (int i = 9; i < 36; i++) {
            chest.method_7621(new class_1735(inventory, i, 0, 0));
        }
        for (int i = 0; i < 9; i++) {
            chest.method_7621(new class_1735(inventory, i, 0, 0));
        }
        return chest;
    }

    /** Stand-in API: the GUI the player has open, or null. */
    public static LayeredGui openFor(class_3222 player) {
        return OPEN.get(player.method_5667());
    }

    public void onTick() {
    }

    /** Any click on the screen, GUI or inventory slot; false cancels it. */
    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        return true;
    }

    /** A click on a GUI slot, after the element's callback. */
    public boolean onClick(int index, ClickType type, class_1713 action, GuiElementInterface element) {
        return false;
    }

    public void onClose() {
    }

    /** A layer placed in the GUI; its z-index orders it against the others. */
    public static final class LayerView {
        private final Layer layer;
        private final int x;
        private final int y;
        private int zIndex;

        LayerView(Layer layer, int x, int y) {
            this.layer = layer;
            this.x = x;
            this.y = y;
        }

        public int getZIndex() {
            return zIndex;
        }

        public void setZIndex(int zIndex) {
            this.zIndex = zIndex;
        }

        GuiElementInterface elementAt(int row, int column) {
            int r = row - y;
            int c = column - x;
            if (r < 0 || c < 0 || r >= layer.getHeight() || c >= layer.getWidth()) {
                return null;
            }
            return layer.getSlot(r * layer.getWidth() + c);
        }
    }
}
