/*
 * Client-side cache of the shop's category registry and the player's coin balance, read back
 * through categories and coins. applyRegistry and applyBuyResult update the cache and then notify
 * a ShopScreen if one is current, while applyCoins only updates the balance. Every write runs
 * inside the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.client.gui.ShopScreen
import com.talvario.cobblemonminigames.shop.ShopCategory
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object ShopClient {
    /**
     * Empty until applyRegistry runs, so categories returns an empty list before the first sync.
     */
    private var registry: List<ShopCategory> = emptyList()
    private var currentCoins: Int = 0

    fun categories(): List<ShopCategory> = registry
    fun coins(): Int = currentCoins

    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(ShopScreen())
        }
    }

    fun applyRegistry(categories: List<ShopCategory>) {
        val client = class_310.method_1551()
        client.execute {
            // The registry is stored before the screen is told, so onRegistrySynced can read the
            // new list through categories.
            registry = categories
            (client.field_1755 as? ShopScreen)?.onRegistrySynced()
        }
    }

    /**
     * The balance sent with the registry when the shop opens.
     */
    fun applyCoins(coins: Int) {
        val client = class_310.method_1551()
        client.execute { currentCoins = coins }
    }

    fun applyBuyResult(success: Boolean, coins: Int, rarity: String) {
        val client = class_310.method_1551()
        client.execute {
            // The balance is replaced even when success is false, taking whatever coin count
            // arrived with the result.
            currentCoins = coins
            // A rarity name that matches no entry's rarityName falls back to COMMON, so an unknown
            // name still reaches onBuyResult as COMMON.
            val parsed = RewardRarity.entries.find { it.rarityName == rarity } ?: RewardRarity.COMMON
            (client.field_1755 as? ShopScreen)?.onBuyResult(success, parsed)
        }
    }
}
