// Stand-in for sgui's GuiElementBuilder (not the real library): builds a slot element from an item, count, name, lore, components and a callback.
package com.talvario.cobblemonminigames.lib.sgui.api.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9280;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/** Every setter returns this builder; {@link #build()} takes a snapshot, so later changes don't touch built elements. */
public class GuiElementBuilder {
    private static final GuiElementInterface.ClickCallback NO_CALLBACK = (index, type, action) -> { };

    private class_1799 stack;
    /** Components set through this builder, kept so that an item change keeps them. */
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
    private class_2561 name;
    private final List<class_2561> lore = new ArrayList<>();
    private boolean glowing;
    private GuiElementInterface.ClickCallback callback = NO_CALLBACK;

    public GuiElementBuilder() {
        this(class_1802.field_8162);
    }

    public GuiElementBuilder(class_1792 item) {
        this.stack = new class_1799(item, 1);
    }

    public GuiElementBuilder(class_1799 stack) {
        this.stack = stack.method_7972();
    }

    /** Changes the item and keeps count and components. */
    public GuiElementBuilder setItem(class_1792 item) {
        this.stack = new class_1799(item, stack.method_7947());
        components.forEach((type, value) -> putComponent(stack, type, value));
        return this;
    }

    /**
     * Lets the display count go above the item's own max stack size; this stand-in's stacks keep any count set, so
     * nothing more is needed.
     */
    public GuiElementBuilder setMaxCount(int maxCount) {
        return this;
    }

    public GuiElementBuilder setCount(int count) {
        stack.method_7939(count);
        return this;
    }

    public GuiElementBuilder setName(class_2561 name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        lore.add(line);
        return this;
    }

    public GuiElementBuilder setCustomModelData(int value) {
        return setComponent(class_9334.field_49637, new class_9280(value));
    }

    public <T> GuiElementBuilder setComponent(class_9331<T> type, T value) {
        components.put(type, value);
        stack.method_57379(type, value);
        return this;
    }

    /** Shows the enchantment glint. */
    public GuiElementBuilder glow() {
        this.glowing = true;
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback == null ? NO_CALLBACK : callback;
        return this;
    }

    public GuiElementInterface build() {
        return new Built(stack.method_7972(), name, List.copyOf(lore), glowing, callback);
    }

    @SuppressWarnings("unchecked")
    private static <T> void putComponent(class_1799 stack, class_9331<T> type, Object value) {
        stack.method_57379(type, (T) value);
    }

    private record Built(class_1799 itemStack, class_2561 name, List<class_2561> lore, boolean glowing,
                         GuiElementInterface.ClickCallback callback) implements GuiElementInterface {
        @Override
        public class_1799 getItemStack() {
            return itemStack.method_7972();
        }

        @Override
        public ClickCallback getGuiCallback() {
            return callback;
        }

        @Override
        public class_2561 getName() {
            return name;
        }

        @Override
        public List<class_2561> getLore() {
            return lore;
        }

        @Override
        public boolean isGlowing() {
            return glowing;
        }
    }
}
