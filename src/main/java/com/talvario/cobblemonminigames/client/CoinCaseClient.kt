/*
 * Shows the coin case screen with stored, inventory and total coin counts, and pushes later
 * balance changes to it, both through the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.CoinCaseScreen
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object CoinCaseClient {
    fun open(storedCoins: Int, inventoryCoins: Int, totalCoins: Int) {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(CoinCaseScreen(storedCoins, inventoryCoins, totalCoins))
        }
    }

    /**
     * Balances are applied only when a CoinCaseScreen is current; otherwise the values are
     * discarded, since nothing here caches them.
     */
    fun update(storedCoins: Int, inventoryCoins: Int, totalCoins: Int) {
        val client = class_310.method_1551()
        client.execute {
            (client.field_1755 as? CoinCaseScreen)?.updateBalances(storedCoins, inventoryCoins, totalCoins)
        }
    }
}
