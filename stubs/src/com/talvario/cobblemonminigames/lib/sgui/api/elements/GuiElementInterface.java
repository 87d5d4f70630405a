// Stand-in for sgui's GuiElementInterface (not the real library): one built slot element, its stack, name, lore and click callback.
package com.talvario.cobblemonminigames.lib.sgui.api.elements;

import com.talvario.cobblemonminigames.lib.sgui.api.ClickType;
import java.util.List;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public interface GuiElementInterface {
    /** What a click on the element runs. */
    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action);
    }

    /** The stack shown in the slot (item, count and components such as custom model data). */
    class_1799 getItemStack();

    /** The click callback; one that does nothing when none was set. */
    ClickCallback getGuiCallback();

    /** Stand-in API: the display name set on the builder, or null. */
    class_2561 getName();

    /** Stand-in API: the lore lines, in order. */
    List<class_2561> getLore();

    /** Stand-in API: whether the element was built with {@code glow()}. */
    boolean isGlowing();
}
