// Stand-in for sgui's Layer (not the real library): a grid of slot elements that a LayeredGui shows at an offset.
package com.talvario.cobblemonminigames.lib.sgui.api.gui.layered;

import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder;
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface;

/** Slots are numbered row * width + column. */
public class Layer {
    private final int height;
    private final int width;
    private final GuiElementInterface[] elements;

    public Layer(int height, int width) {
        this.height = height;
        this.width = width;
        this.elements = new GuiElementInterface[height * width];
    }

    /** Builds the element now and puts it in the slot, replacing what was there. */
    public void setSlot(int index, GuiElementBuilder builder) {
        elements[index] = builder.build();
    }

    /** The element in the slot, or null. */
    public GuiElementInterface getSlot(int index) {
        return index >= 0 && index < elements.length ? elements[index] : null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
