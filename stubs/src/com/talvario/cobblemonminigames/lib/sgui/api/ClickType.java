// Stand-in for sgui's ClickType (not the real library): the kinds of click a chest GUI slot can receive.
package com.talvario.cobblemonminigames.lib.sgui.api;

public enum ClickType {
    MOUSE_LEFT,
    MOUSE_RIGHT,
    MOUSE_LEFT_SHIFT
}
