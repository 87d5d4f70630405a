/*
 * Builds an item tag key, cobblemonminigames:arcade_coin_items. The key only names the tag; which
 * items belong to it is not decided in this code.
 */
package com.talvario.cobblemonminigames.mods

import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_6862
import net.minecraft.class_7924

object ModTags {
    object Items {
        val COIN_ITEMS: class_6862<class_1792> = createTag("arcade_coin_items")

        /**
         * The namespace is fixed, so every tag made here is namespaced under cobblemonminigames.
         */
        private fun createTag(name: String): class_6862<class_1792> {
            return class_6862.method_40092(
                class_7924.field_41197,
                class_2960.method_60655("cobblemonminigames", name)
            )
        }
    }
}
