/*
 * Tracks each player's arcade coins in two forms, loose coin items and a count saved inside coin
 * case items, and moves coins between them. Balances are summed as Long over the main inventory
 * and offhand, then clamped to MAX_COINS. Spending drains coin cases before loose coins, and
 * payouts fill coin cases before handing out loose coins. Every method that changes stacks then
 * marks the player's inventory dirty.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.mods.ModItems
import kotlin.math.roundToInt
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_9279
import net.minecraft.class_9334

object CoinEconomy {
    const val MAX_COINS = 99_999_999

    private const val COIN_CASE_KEY = "ArcadeCoins"

    /**
     * Returns 0 for non-positive points, a non-positive multiplier, or NaN or infinite
     * multipliers; otherwise caps the product at MAX_COINS before rounding, so 150 points at 1.5
     * pays 225 and 7 at 0.5 pays 4.
     */
    fun scorePayout(points: Int, multiplier: Double): Int {
        if (points <= 0 || multiplier <= 0.0 || !multiplier.isFinite()) {
            return 0
        }

        return (points * multiplier)
            .coerceAtMost(MAX_COINS.toDouble())
            .roundToInt()
    }

    fun countArcadeCoins(player: class_3222): Int {
        return totalArcadeCoins(player).coerceAtMost(MAX_COINS.toLong()).toInt()
    }

    fun countPhysicalArcadeCoins(player: class_3222): Int {
        return totalPhysicalArcadeCoins(player).coerceAtMost(MAX_COINS.toLong()).toInt()
    }

    fun countStoredArcadeCoins(player: class_3222): Int {
        return totalStoredArcadeCoins(player).coerceAtMost(MAX_COINS.toLong()).toInt()
    }

    /**
     * The balance is checked up front, so coins are only removed when the whole amount is covered;
     * it reports true for zero or negative amounts without touching anything.
     */
    fun consumeArcadeCoins(player: class_3222, amount: Int): Boolean {
        if (amount <= 0) {
            return true
        }

        if (countArcadeCoins(player) < amount) {
            return false
        }

        var remaining = amount

        // Coin cases are drained first, in inventory order, and loose coins only pay whatever is
        // left.
        for (stack in coinCaseStacks(player)) {
            if (remaining <= 0) {
                break
            }

            if (!isCoinCase(stack)) {
                continue
            }

            val stored = countStoredCoins(stack)
            val taken = minOf(stored, remaining)
            setStoredCoins(stack, stored - taken)
            remaining -= taken
        }

        val arcadeCoin = ModItems.ARCADE_COIN.get()
        if (remaining > 0) {
            for (stack in physicalCoinStacks(player)) {
                if (remaining <= 0) {
                    break
                }

                if (stack.method_7909() != arcadeCoin || stack.method_7960()) {
                    continue
                }

                val taken = minOf(stack.method_7947(), remaining)
                stack.method_7934(taken)
                remaining -= taken
            }
        }

        player.method_31548().method_5431()
        return remaining == 0
    }

    /**
     * The amount is cut so the player's total never passes MAX_COINS: with 99,999,990 held, giving
     * 50 adds only 10.
     */
    fun giveArcadeCoins(player: class_3222, amount: Int) {
        if (amount <= 0) {
            return
        }

        val availableCapacity = (MAX_COINS.toLong() - totalArcadeCoins(player)).coerceAtLeast(0L)
        var remaining = amount.toLong().coerceAtMost(availableCapacity).coerceAtMost(MAX_COINS.toLong()).toInt()
        if (remaining <= 0) {
            return
        }

        for (stack in coinCaseStacks(player)) {
            if (remaining <= 0) {
                break
            }

            if (isCoinCase(stack)) {
                remaining -= addStoredCoins(stack, remaining)
            }
        }

        // Whatever the coin cases could not hold becomes loose coin items.
        givePhysicalArcadeCoins(player, remaining)

        player.method_31548().method_5431()
    }

    /**
     * Only the first coin case is filled, with at most the loose coins the player holds and what
     * the case still has room for; exactly that many loose coins are then removed, and the moved
     * count is returned.
     */
    fun depositCoins(player: class_3222, requestedAmount: Int): Int {
        val coinCase = coinCaseStacks(player).firstOrNull { isCoinCase(it) } ?: return 0
        val amount = requestedAmount.coerceAtMost(countPhysicalArcadeCoins(player))
        if (amount <= 0) {
            return 0
        }

        val accepted = addStoredCoins(coinCase, amount)
        if (accepted <= 0) {
            return 0
        }

        val arcadeCoin = ModItems.ARCADE_COIN.get()
        var remaining = accepted
        for (stack in physicalCoinStacks(player)) {
            if (remaining <= 0) {
                break
            }

            if (stack.method_7909() != arcadeCoin || stack.method_7960()) {
                continue
            }

            val taken = minOf(stack.method_7947(), remaining)
            stack.method_7934(taken)
            remaining -= taken
        }

        player.method_31548().method_5431()
        return accepted - remaining
    }

    /**
     * The amount is limited by the case's stored count and by free inventory space for coin items,
     * so withdrawn coins should not need to be dropped.
     */
    fun withdrawCoins(player: class_3222, requestedAmount: Int): Int {
        val coinCase = coinCaseStacks(player).firstOrNull { isCoinCase(it) } ?: return 0
        val amount = minOf(requestedAmount, countStoredCoins(coinCase))
            .coerceAtMost(freePhysicalCoinCapacity(player))

        if (amount <= 0) {
            return 0
        }

        setStoredCoins(coinCase, countStoredCoins(coinCase) - amount)
        givePhysicalArcadeCoins(player, amount)
        player.method_31548().method_5431()
        return amount
    }

    /**
     * A missing key reads as 0, and out-of-range saved values are clamped into 0..MAX_COINS.
     */
    fun countStoredCoins(stack: class_1799): Int {
        if (!isCoinCase(stack)) {
            return 0
        }

        val customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
        return customData.method_57461().method_10550(COIN_CASE_KEY).coerceIn(0, MAX_COINS)
    }

    private fun setStoredCoins(stack: class_1799, amount: Int) {
        if (!isCoinCase(stack)) {
            return
        }

        val customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
        val tag = customData.method_57461()
        tag.method_10569(COIN_CASE_KEY, amount.coerceIn(0, MAX_COINS))
        // The edited tag is stored back on the stack as a new custom data component so the new
        // count is kept.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
    }

    private fun addStoredCoins(stack: class_1799, amount: Int): Int {
        val current = countStoredCoins(stack)
        // Accepts only up to the case's free room: at 99,999,900 stored, adding 500 accepts 99.
        val accepted = minOf(amount, MAX_COINS - current)
        if (accepted > 0) {
            setStoredCoins(stack, current + accepted)
        }
        return accepted
    }

    /**
     * Splits the amount into stacks no larger than the item's maximum stack size, and drops any
     * stack the inventory cannot take at the player's position.
     */
    private fun givePhysicalArcadeCoins(player: class_3222, amount: Int) {
        if (amount <= 0) {
            return
        }

        val arcadeCoin = ModItems.ARCADE_COIN.get()
        val maxStack = arcadeCoin.method_7882()
        var remaining = amount
        while (remaining > 0) {
            val stackSize = minOf(remaining, maxStack)
            val coinStack = class_1799(arcadeCoin, stackSize)
            if (!player.method_31548().method_7394(coinStack)) {
                player.method_7328(coinStack, false)
            }
            remaining -= stackSize
        }
    }

    /**
     * Counts an empty main inventory slot as a full stack of room and a coin stack as its missing
     * count: with a stack limit of 64, two empty slots and a 60-coin stack give 132.
     */
    private fun freePhysicalCoinCapacity(player: class_3222): Int {
        val arcadeCoin = ModItems.ARCADE_COIN.get()
        val maxStack = arcadeCoin.method_7882()
        return player.method_31548().field_7547.sumOf { stack ->
            when {
                stack.method_7960() -> maxStack
                stack.method_7909() == arcadeCoin -> maxStack - stack.method_7947()
                else -> 0
            }
        }.coerceAtMost(MAX_COINS)
    }

    /**
     * Sums as Long because several cases can each hold up to MAX_COINS, which would overflow Int.
     */
    private fun totalArcadeCoins(player: class_3222): Long {
        return totalPhysicalArcadeCoins(player) + totalStoredArcadeCoins(player)
    }

    private fun totalPhysicalArcadeCoins(player: class_3222): Long {
        val arcadeCoin = ModItems.ARCADE_COIN.get()
        return physicalCoinStacks(player)
            .sumOf { stack -> if (stack.method_7909() == arcadeCoin) stack.method_7947().toLong() else 0L }
    }

    private fun totalStoredArcadeCoins(player: class_3222): Long {
        return coinCaseStacks(player).sumOf { stack -> countStoredCoins(stack).toLong() }
    }

    private fun coinCaseStacks(player: class_3222): Iterable<class_1799> {
        return (player.method_31548().field_7547.asSequence() + player.method_31548().field_7544.asSequence())
            .asIterable()
    }

    private fun physicalCoinStacks(player: class_3222): Iterable<class_1799> {
        return (player.method_31548().field_7547.asSequence() + player.method_31548().field_7544.asSequence())
            .asIterable()
    }

    private fun isCoinCase(stack: class_1799): Boolean {
        return !stack.method_7960() && stack.method_7909() == ModItems.ARCADE_COIN_CASE.get()
    }
}
