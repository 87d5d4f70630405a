package com.talvario.cobblemonminigames.shop

/**
 * A named subcategory grouping shop entries.
 */
data class ShopSubcategory(
    val name: String,
    val entries: List<ShopEntry>
)
