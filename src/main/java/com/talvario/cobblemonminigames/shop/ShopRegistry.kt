package com.talvario.cobblemonminigames.shop

/**
 * The shop categories loaded by ShopConfig, in file order. replaceAll swaps the whole list at
 * once, so a reload never leaves a half-filled shop.
 */
object ShopRegistry {
    @Volatile
    private var categories: List<ShopCategory> = emptyList()

    fun replaceAll(newCategories: List<ShopCategory>) {
        categories = newCategories.toList()
    }

    fun all(): List<ShopCategory> = categories

    /**
     * Looks up by the prefixed id, e.g. "cobblemon:balls".
     */
    fun get(categoryId: String): ShopCategory? = categories.firstOrNull { it.id == categoryId }
}
