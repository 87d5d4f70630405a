package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * A modal box in a game's logical canvas, centred on (arcadeX, arcadeY) and sized
 * arcadeWidth × arcadeHeight, showing lines of text, an optional close button and optional action
 * buttons along its bottom.
 *
 * The text is [textLines] when given, otherwise the translated [optionRows] keys; a [header] goes
 * above it. The close button, shown only when [onClose] is given, sits on the top-right corner and
 * calls [onClose]. Each [Action] becomes a button that runs its [Action.onClick]. Callers draw it
 * under their canvas transform and pass logical mouse coordinates.
 */
@Environment(EnvType.CLIENT)
class ArcadeDialog(
    arcadeX: Int,
    arcadeY: Int,
    arcadeWidth: Int,
    arcadeHeight: Int,
    header: class_2561? = null,
    optionRows: List<String> = emptyList(),
    onClose: (() -> Unit)? = null,
    textLines: List<class_2561>? = null,
    actions: List<Action> = emptyList(),
) : UiContainer(arcadeX - arcadeWidth / 2, arcadeY - arcadeHeight / 2, arcadeWidth, arcadeHeight) {

    /** The form with text [lines] and optional [actions]. */
    constructor(
        arcadeX: Int,
        arcadeY: Int,
        arcadeWidth: Int,
        arcadeHeight: Int,
        lines: List<class_2561>,
        onClose: (() -> Unit)? = null,
        actions: List<Action> = emptyList(),
    ) : this(arcadeX, arcadeY, arcadeWidth, arcadeHeight, null, emptyList(), onClose, lines, actions)

    /** A button of the dialog: its [label] and what a click on it does. */
    class Action(val label: class_2561, val onClick: () -> Unit)

    init {
        val body = listOfNotNull(header) + (textLines ?: optionRows.map { class_2561.method_43471(it) })
        val font = class_310.method_1551().field_1772
        val actionsHeight = if (actions.isEmpty()) 0 else ACTION_HEIGHT + PADDING
        val textTop = y + PADDING
        val textHeight = height - PADDING * 2 - actionsHeight
        // The lines are centred as one block in the space above the buttons; e.g. 3 lines in 72
        // pixels start 18 pixels down. Each line is shrunk to fit the width if it is too wide.
        var lineY = textTop + (textHeight - body.size * LINE_HEIGHT) / 2 + (LINE_HEIGHT - font.field_2000) / 2
        body.forEach { line ->
            add(UiLabel(x + PADDING, lineY, width - PADDING * 2, line, TextAlign.CENTER, fitToWidth = true))
            lineY += LINE_HEIGHT
        }

        if (actions.isNotEmpty()) {
            // The buttons share the inner width with a gap between them.
            val buttonWidth = (width - PADDING * 2 - ACTION_GAP * (actions.size - 1)) / actions.size
            val buttonY = y + height - PADDING - ACTION_HEIGHT
            actions.forEachIndexed { index, action ->
                val buttonX = x + PADDING + index * (buttonWidth + ACTION_GAP)
                add(UiButton(buttonX, buttonY, buttonWidth, ACTION_HEIGHT, action.label, onClick = action.onClick))
            }
        }

        if (onClose != null) {
            // Centred on the top-right corner like the menus' close buttons; added last so it is
            // drawn on top and gets clicks first.
            add(
                UiButton(
                    x + width - CLOSE_SIZE / 2,
                    y - CLOSE_SIZE / 2,
                    CLOSE_SIZE,
                    CLOSE_SIZE,
                    class_2561.method_43470("X"),
                    onClick = onClose,
                ),
            )
        }
    }

    override fun renderBackground(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        VanillaTheme.drawPanel(graphics, x, y, width, height)
    }

    /** A click on a button runs it; any other click inside the box is taken too, so nothing under it reacts. */
    override fun mouseClicked(mouseX: Int, mouseY: Int): Boolean =
        super.mouseClicked(mouseX, mouseY) || (visible && isMouseOver(mouseX, mouseY))

    private companion object {
        private const val PADDING = 8
        private const val LINE_HEIGHT = 12
        private const val ACTION_HEIGHT = 16
        private const val ACTION_GAP = 6
        private const val CLOSE_SIZE = 12
    }
}
