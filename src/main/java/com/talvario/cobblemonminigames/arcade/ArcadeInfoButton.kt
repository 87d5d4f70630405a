/*
 * Builds the bold info button of the arcade GUIs from the arcade block item with the info model.
 * The vararg overload turns translation keys into translatable texts for the list overload. That
 * overload adds a blank lore line only when lines exist, then colors each line.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.mods.ModItems
import net.minecraft.class_124
import net.minecraft.class_2561

internal object ArcadeInfoButton {
	fun create(
		titleKey: String,
		vararg loreKeys: String,
	): GuiElementBuilder {
		return create(titleKey, loreKeys.map { class_2561.method_43471(it) })
	}

	fun create(
		titleKey: String,
		loreLines: List<class_2561>,
	): GuiElementBuilder {
		return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
			setCustomModelData(ArcadeModels.Navigation.INFO)
			setName(class_2561.method_43471(titleKey).method_27695(class_124.field_1075, class_124.field_1067))
			if (loreLines.isNotEmpty()) {
				addLoreLine(class_2561.method_43470(""))
			}
			loreLines.forEach { addLoreLine(it.method_27661().method_27692(class_124.field_1080)) }
		}
	}
}
