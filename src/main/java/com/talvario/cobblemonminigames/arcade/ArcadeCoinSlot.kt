/*
 * Runs the coin slot of an arcade GUI: it builds the slot's button and turns clicks on it, and
 * shift-clicks in the player's inventory, into coin moves between the player and the Session. The
 * Session's coinItem and coinCount are the shared state; the first insert fixes coinItem and it is
 * cleared when the count drops to zero, so one kind of coin is held at a time. Every move calls
 * onChanged so the caller can redraw, and inserts also play a button sound. Handlers return true
 * when they consume the click and false to leave it to default handling.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.mods.ModTags
import net.minecraft.class_124
import net.minecraft.class_1713
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3419
import kotlin.math.ceil

internal object ArcadeCoinSlot {
	/**
	 * With coins stored, the button is a stack of the coin item whose size and name show the
	 * count. With none, it is a transparent model named "no coins". The insert hint always sits
	 * below a blank lore line, and includeRequiredCoinsLine adds a second hint under it.
	 */
	fun createButton(session: Session, includeRequiredCoinsLine: Boolean = false): GuiElementBuilder {
		return GuiElementBuilder().apply {
			if (session.coinCount > 0) {
				setItem(session.coinItem ?: class_1802.field_8162)
				setMaxCount(99)
				setCount(session.coinCount)
				setName(class_2561.method_43471("text.cobblemonminigames.coins_counter")
					.method_27692(class_124.field_1060)
					.method_10852(class_2561.method_43470(session.coinCount.toString()).method_27692(class_124.field_1068)))
			} else {
				setItem(ModItems.ARCADE_BLOCK_ITEM.get())
				setCustomModelData(ArcadeModels.TRANSPARENT)
				setName(class_2561.method_43471("text.cobblemonminigames.no_coins").method_27695(class_124.field_1061, class_124.field_1067))
			}
			addLoreLine(class_2561.method_43470(""))
			addLoreLine(class_2561.method_43471("text.cobblemonminigames.insert_coin").method_27692(class_124.field_1054))
			if (includeRequiredCoinsLine) {
				addLoreLine(class_2561.method_43470(""))
				addLoreLine(class_2561.method_43471("text.cobblemonminigames.required_coins").method_27692(class_124.field_1054))
			}
		}
	}

	fun handleInventoryShiftClick(
		player: class_3222,
		session: Session,
		index: Int,
		guiSize: Int,
		type: ClickType,
		allowInsert: Boolean,
		onChanged: () -> Unit,
	): Boolean {
		// Only the player's inventory slots, from guiSize on, are handled here. GUI slots go to default handling.
		if (index < guiSize) {
			return false
		}
		if (type != ClickType.MOUSE_LEFT_SHIFT) {
			return false
		}
		// Returning true here, and below for stacks that are not coins, consumes the shift-click
		// without moving anything.
		if (!allowInsert) {
			return true
		}

		val itemStack = player.field_7512.field_7761[index].method_7677()
		if (!itemStack.method_7960() && itemStack.method_31573(ModTags.Items.COIN_ITEMS)) {
			insertAllFromStack(player, session, itemStack, onChanged)
		}
		return true
	}

	fun handleCoinSlotClick(
		player: class_3222,
		session: Session,
		type: ClickType,
		action: class_1713?,
		onChanged: () -> Unit,
	): Boolean {
		// Throw and drag actions are left to the default handling
		if (action == class_1713.field_7795 || action == class_1713.field_7789) {
			return false
		}

		val cursorStack = player.field_7512.method_34255()
		when (type) {
			// With coins on the cursor, the whole stack goes in. With an empty cursor, it takes as
			// many stored coins as fit in one stack.
			ClickType.MOUSE_LEFT -> {
				if (!cursorStack.method_7960() && cursorStack.method_31573(ModTags.Items.COIN_ITEMS)) {
					insertAllFromStack(player, session, cursorStack, onChanged)
				} else if (cursorStack.method_7960() && session.coinCount > 0) {
					takeCoinsToCursor(player, session, session.coinCount, onChanged)
				}
				return true
			}

			// Same pattern as left click but in smaller amounts: one coin in, or half out. For
			// example, 5 stored coins puts 3 on the cursor and leaves 2.
			ClickType.MOUSE_RIGHT -> {
				if (!cursorStack.method_7960() && cursorStack.method_31573(ModTags.Items.COIN_ITEMS)) {
					insertOneFromCursor(player, session, cursorStack, onChanged)
				} else if (cursorStack.method_7960() && session.coinCount > 0) {
					// Take half of the coins, rounded up
					takeCoinsToCursor(player, session, ceil(session.coinCount / 2.0).toInt(), onChanged)
				}
				return true
			}

			// Shift-clicking the slot itself sends every stored coin back to the player's
			// inventory.
			ClickType.MOUSE_LEFT_SHIFT -> {
				returnCoinsToInventory(player, session, onChanged)
				return true
			}

			else -> return true
		}
	}

	/**
	 * A stack of a different coin item than the stored one is ignored: nothing moves, no sound
	 * plays and onChanged is not called. A matching stack is emptied fully into the count.
	 */
	private fun insertAllFromStack(
		player: class_3222,
		session: Session,
		stack: class_1799,
		onChanged: () -> Unit,
	) {
		if (session.coinItem == null) {
			session.coinItem = stack.method_7909()
		}
		if (session.coinItem == stack.method_7909()) {
			session.coinCount += stack.method_7947()
			stack.method_7939(0)
			player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1F, 1F)
			onChanged()
		}
	}

	private fun insertOneFromCursor(
		player: class_3222,
		session: Session,
		stack: class_1799,
		onChanged: () -> Unit,
	) {
		if (session.coinItem == null) {
			session.coinItem = stack.method_7909()
		}
		if (session.coinItem == stack.method_7909()) {
			session.coinCount += 1
			stack.method_7934(1)
			player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1F, 1F)
			onChanged()
		}
	}

	private fun takeCoinsToCursor(
		player: class_3222,
		session: Session,
		amount: Int,
		onChanged: () -> Unit,
	) {
		val coinItem = session.coinItem ?: return
		// Capped at the coin item's max stack size. For example, with 100 coins and a max of 64,
		// the cursor gets 64 and 36 stay stored. This replaces the cursor stack, so callers only
		// reach it with an empty cursor.
		val coinsTaken = minOf(amount, coinItem.method_7882())
		val coinStack = class_1799(coinItem, coinsTaken)
		player.field_7512.method_34254(coinStack)
		session.coinCount -= coinStack.method_7947()
		// Clearing the item at zero lets the next insert choose a different coin.
		if (session.coinCount == 0) {
			session.coinItem = null
		}
		onChanged()
	}

	private fun returnCoinsToInventory(
		player: class_3222,
		session: Session,
		onChanged: () -> Unit,
	) {
		val coinItem = session.coinItem ?: return
		var remaining = session.coinCount
		// Coins are returned in stacks of at most the max size. If one cannot be added whole, the
		// amount still owed, including the part of that stack that did not fit, stays in the session.
		while (remaining > 0) {
			val coinStackCount = minOf(remaining, coinItem.method_7882())
			val coinStack = class_1799(coinItem, coinStackCount)
			if (!player.method_31548().method_7394(coinStack)) {
				session.coinCount = remaining - coinStackCount + coinStack.method_7947()
				onChanged()
				return
			}
			remaining -= coinStackCount
		}

		session.coinCount = 0
		session.coinItem = null
		onChanged()
	}
}
