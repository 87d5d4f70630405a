/*
 * Groups a list of ShopSubcategory values under an id, a name and an icon item id.
 */
package com.talvario.cobblemonminigames.shop

data class ShopCategory(
    val id: String,
    val name: String,
    val iconItemId: String,
    val subcategories: List<ShopSubcategory>
)
