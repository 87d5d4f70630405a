/*
 * Maps integer ids to coin case actions; an unknown id such as 5 becomes DEPOSIT.
 */
package com.talvario.cobblemonminigames.arcade

enum class CoinCaseAction(val id: Int) {
    DEPOSIT(0),
    WITHDRAW(1);

    companion object {
        fun byId(id: Int): CoinCaseAction {
            return entries.firstOrNull { it.id == id } ?: DEPOSIT
        }
    }
}
