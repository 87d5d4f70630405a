package com.talvario.cobblemonminigames.client.gui.ui

/** Which [VanillaTheme] surface a [UiPanel] paints. */
enum class UiPanelStyle {
    /** Drawn with `drawPanel`. */
    WINDOW,

    /** Drawn with `drawFrameFloating`. */
    FLOATING,
}
