/*
 * Generates arcade prize stacks and delivers them to a player. A prize is either a Pokemon picked
 * by PokemonSelector and wrapped in a PokemonItem, or a config item chosen by weight. Both kinds
 * carry a custom-data tag with the rarity name, and Pokemon stacks also store species, shininess
 * and level. giveRewardStackToPlayer reads that tag back: Pokemon tags rebuild a new Pokemon that
 * is handed to PokemonHandler, other tagged stacks go into the inventory, and every tagged reward
 * also triggers a chat message, a sound and a notification packet.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.networking.packets.ArcadeRewardNotificationPacket
import com.talvario.cobblemonminigames.pokemon.PokemonHandler
import com.talvario.cobblemonminigames.pokemon.PokemonSelector
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.item.PokemonItem
import dev.architectury.networking.NetworkManager
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

object ArcadeRewardEngine {

    fun giveEitherReward(
        player: class_3222,
        level: class_3218,
        rarity: RewardRarity,
        pokemonChance: Double,
        source: String
    ): Boolean {
        // Returns true only when a non-empty stack was delivered, because giveEitherRewardStack
        // returns the empty stack on failure.
        return !giveEitherRewardStack(player, level, rarity, pokemonChance, source).method_7960()
    }

    fun giveEitherRewardStack(
        player: class_3222,
        level: class_3218,
        rarity: RewardRarity,
        pokemonChance: Double,
        source: String
    ): class_1799 {
        val reward = generateEitherRewardStack(player, level, rarity, pokemonChance)
        val given = giveRewardStackToPlayer(player, reward)
        if (given) {
            MiniGamesArcade.LOGGER.info("$source: ${rarity.rarityName} reward given to ${player.method_5477().string}")
        } else {
            MiniGamesArcade.LOGGER.warn("$source: no ${rarity.rarityName} reward available for ${player.method_5477().string}")
        }
        // On failure the empty stack class_1799.field_8037 is returned, which giveEitherReward
        // reads as false.
        return if (given) reward.method_7972() else class_1799.field_8037
    }

    fun generateEitherRewardStack(
        player: class_3222,
        level: class_3218,
        rarity: RewardRarity,
        pokemonChance: Double
    ): class_1799 {
        // Roll for prize type first: Pokemon or item
        val preferPokemon = level.field_9229.method_43058() < pokemonChance
        
        // If the preferred kind yields nothing (the selector returns null, or no item is
        // configured for the rarity), the other kind is tried. The empty stack comes back only
        // when both fail. For example, with pokemonChance 0.3 a roll of 0.5 tries items first.
        return if (preferPokemon) {
            generatePokemonRewardStack(player, level, rarity)
                ?: generateItemRewardStack(level, rarity)
                ?: class_1799.field_8037
        } else {
            generateItemRewardStack(level, rarity)
                ?: generatePokemonRewardStack(player, level, rarity)
                ?: class_1799.field_8037
        }
    }

    fun giveRewardStackToPlayer(player: class_3222, reward: class_1799): Boolean {
        // Empty stacks are refused, so the generators' empty fallback counts as no reward.
        if (reward.method_7960()) return false

        val customData = reward.method_57824(class_9334.field_49628)
        // Only stacks with a rarity tag, which both generators add, are rebuilt and announced.
        if (customData != null && customData.method_57450("rarity")) {
            val nbt = customData.method_57461()
            val rarityString = nbt.method_10558("rarity")
            // An unrecognised rarity name falls back to COMMON instead of failing.
            val rarity = RewardRarity.entries.firstOrNull { it.rarityName == rarityString } ?: RewardRarity.COMMON
            if (customData.method_57450("pokemonSpecies")) {
                val speciesName = nbt.method_10558("pokemonSpecies")
                // An unknown species name returns false before anything is given, so no message or
                // packet is sent.
                val species = PokemonSpecies.getByName(speciesName) ?: return false
                // A new Pokemon is created from the stored level and shininess only. Any other
                // traits of the Pokemon drawn during generation are not stored in the tag.
                val pokemon = species.create(nbt.method_10550("pokemonLevel"))
                pokemon.shiny = nbt.method_10577("pokemonIsShiny")
                PokemonHandler.addPokemonToPlayer(player, pokemon, rarity)
            } else {
                addRewardItemToInventory(player, reward)
            }

            sendWinMessage(player, reward, rarity)
            NetworkManager.sendToPlayer(player, ArcadeRewardNotificationPacket(reward))
            return true
        }

        // Untagged stacks are still added to the inventory and count as success, but no message or
        // packet is sent.
        addRewardItemToInventory(player, reward)
        return true
    }

    fun givePokemonReward(player: class_3222, level: class_3218, rarity: RewardRarity): Boolean {
        return giveRewardStackToPlayer(player, generatePokemonRewardStack(player, level, rarity) ?: class_1799.field_8037)
    }

    fun giveItemReward(player: class_3222, level: class_3218, rarity: RewardRarity): Boolean {
        return giveRewardStackToPlayer(player, generateItemRewardStack(level, rarity) ?: class_1799.field_8037)
    }

    fun generatePokemonRewardStack(player: class_3222, level: class_3218, rarity: RewardRarity): class_1799? {
        val pokemon = PokemonSelector.selectPokemonByRarity(level, player, rarity) ?: return null
        val stack = PokemonItem.from(pokemon, 1)
        stack.method_57379(class_9334.field_49637, class_9280(1))
        val nbt = class_2487().apply {
            method_10582("rarity", rarity.rarityName)
            // Stores only the path part of the species identifier, which PokemonSpecies.getByName
            // resolves again on delivery.
            method_10582("pokemonSpecies", pokemon.species.resourceIdentifier.method_12832())
            method_10556("pokemonIsShiny", pokemon.shiny)
            method_10569("pokemonLevel", pokemon.level)
        }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
        return stack
    }

    fun generateItemRewardStack(level: class_3218, rarity: RewardRarity): class_1799? {
        val pickedItem = pickItemConfig(level, rarity) ?: return null
        val item = DefaultConfig.resolveItem(pickedItem) ?: return null
        // The +1 lets maxCount itself be drawn, so min 2 and max 4 gives 2, 3 or 4. Without both
        // bounds the fixed count is used. In either case the result is raised to at least 1.
        val amount = if (pickedItem.minCount != null && pickedItem.maxCount != null) {
            level.field_9229.method_43051(pickedItem.minCount, pickedItem.maxCount + 1)
        } else {
            pickedItem.count
        }.coerceAtLeast(1)
        val stack = class_1799(item, amount)
        val nbt = class_2487().apply {
            method_10582("rarity", rarity.rarityName)
        }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
        return stack
    }

    private fun pickItemConfig(level: class_3218, rarity: RewardRarity): DefaultConfig.ItemConfig? {
        // Non-positive weights are dropped so that they can never be picked and do not distort the
        // total.
        val possibleItems = DefaultConfig.getItemsForRarity(rarity.rarityName).filter { it.weight > 0 }
        if (possibleItems.isEmpty()) {
            return null
        }
        val totalWeight = possibleItems.sumOf { it.weight }
        // Weighted pick: with weights 1 and 3 the total is 4. A roll of 0.5 gives 2.0. Subtracting
        // 1 leaves 1.0, which is still positive. Subtracting 3 leaves -2.0, so the second item is
        // chosen. last() covers the case where floating-point rounding leaves a small positive
        // remainder.
        var randomValue = level.field_9229.method_43058() * totalWeight
        return possibleItems.firstOrNull { item ->
            randomValue -= item.weight.toDouble()
            randomValue <= 0.0
        } ?: possibleItems.last()
    }

    private fun sendWinMessage(player: class_3222, reward: class_1799, rarity: RewardRarity) {
        // Builds the translated win text in the rarity's colour, with the reward's display name
        // appended in its own style.
        val message = class_2561.method_43471("text.cobblemonminigames.you_won")
            .method_27695(rarity.chatColor, class_124.field_1067)
            .method_10852(reward.method_7954().method_27661().method_27692(class_124.field_1068))
        player.method_7353(message, false)
        // The rarity supplies the sound, which is played at volume 1 and pitch 1.
        player.method_17356(rarity.sound.get(), class_3419.field_15250, 1.0f, 1.0f)
    }

    private fun addRewardItemToInventory(player: class_3222, reward: class_1799) {
        val toAdd = reward.method_7972()
        // If the inventory insert reports failure, the stack is passed to method_7328 so that the
        // reward is not lost.
        if (!player.method_31548().method_7394(toAdd)) {
            player.method_7328(toAdd, false)
        }
        // After every add, the inventory and both of the player's container handlers are marked
        // for syncing.
        syncInventory(player)
    }

    private fun syncInventory(player: class_3222) {
        player.method_31548().method_5431()
        player.field_7512.method_7623()
        player.field_7498.method_7623()
    }
}
