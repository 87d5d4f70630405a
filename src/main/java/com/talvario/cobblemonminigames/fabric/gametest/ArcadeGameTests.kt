/*
 * Game tests that check the arcade's registered items and block, the reward generator of each
 * game, a custom model data component that is set and read back, and the demo network payload.
 * Every test takes its level and player from the helper passed in. It runs each check as a
 * condition paired with a failure message and ends with the same helper call after its last check.
 * The tests share no state; the roulette test keeps one session across its own loop so that its
 * Pokemon count builds up.
 */
package com.talvario.cobblemonminigames.fabric.gametest

import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.arcade.higherlower.HigherLowerEngine
import com.talvario.cobblemonminigames.arcade.memorymatch.MemoryMatchEngine
import com.talvario.cobblemonminigames.arcade.mysterybox.MysteryBoxEngine
import com.talvario.cobblemonminigames.arcade.roulette.RouletteEngine
import com.talvario.cobblemonminigames.arcade.roulette.RouletteSession
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotMachineEngine
import com.talvario.cobblemonminigames.arcade.slotmachine.old.SlotSymbol
import com.talvario.cobblemonminigames.arcade.slotmachine.old.WinningLine
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.config.HigherLowerConfig
import com.talvario.cobblemonminigames.config.RouletteConfig
import com.talvario.cobblemonminigames.mods.ModBlocks
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.networking.ModNetwork
import com.cobblemon.mod.common.CobblemonItemComponents

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_4516
import net.minecraft.class_6302
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

class ArcadeGameTests {
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun registeredContentIsUsable(helper: class_4516) {
        val coin = ModItems.ARCADE_COIN.get()
        val arcadeBlockItem = ModItems.ARCADE_BLOCK_ITEM.get()
        val arcadeBlock = ModBlocks.ARCADE_BLOCK.get()

        // The messages treat class_1802.field_8162 as AIR, so this fails when a registered
        // supplier resolves to nothing usable.
        helper.method_46226(coin != class_1802.field_8162, "Arcade coin resolved to AIR")
        helper.method_46226(arcadeBlockItem != class_1802.field_8162, "Arcade block item resolved to AIR")
        // The item's registry id must match the mod namespace and path exactly as a string.
        helper.method_46226(
            class_7923.field_41178.method_10221(coin).toString() == "cobblemonminigames:arcade_coin",
            "Arcade coin registry id is wrong"
        )

        // The block goes to a fixed position, and the same block and position are passed to the
        // next helper call.
        val pos = class_2338(1, 1, 1)
        helper.method_35984(pos, arcadeBlock)
        helper.method_35972(arcadeBlock, pos)
        helper.method_36036()
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun defaultItemRewardsResolveToRealStacks(helper: class_4516) {
        // Config items are checked before generation, so a failure message tells a missing config
        // entry apart from a generator that returns nothing.
        RewardRarity.entries.forEach { rarity ->
            val items = DefaultConfig.getItemsForRarity(rarity.rarityName)
            helper.method_46226(items.isNotEmpty(), "No configured items for ${rarity.rarityName}")

            val reward = ArcadeRewardEngine.generateItemRewardStack(helper.method_35943(), rarity)
            // Null is reported here; the next two conditions repeat the null test so that
            // short-circuiting stops them from dereferencing a null reward.
            helper.method_46226(reward != null, "Could not generate item reward for ${rarity.rarityName}")
            helper.method_46226(reward != null && !reward.method_7960(), "Generated empty item reward for ${rarity.rarityName}")
            helper.method_46226(reward != null && reward.method_7909() != class_1802.field_8162, "Generated AIR item reward for ${rarity.rarityName}")
        }
        helper.method_36036()
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun slotMachineCherryRewardsGiveRealCoins(helper: class_4516) {
        val player = helper.method_51891()
        val coin = ModItems.ARCADE_COIN.get()
        // Sums the counts of all stacks in this list that match the coin. For example, two stacks
        // of 3 and 1 give 4.
        val before = player.method_31548().field_7547
            .sumOf { if (it.method_31574(coin)) it.method_7947() else 0 }

        // The three positions all have 1 as their first element. The CHERRY symbol is what selects
        // the coin branch of the reward.
        val line = WinningLine(
            positions = listOf(1 to 0, 1 to 1, 1 to 2),
            symbol = SlotSymbol.CHERRY
        )

        SlotMachineEngine.giveRewardToPlayer(player, helper.method_35943(), line)

        val after = player.method_31548().field_7547
            .sumOf { if (it.method_31574(coin)) it.method_7947() else 0 }

        // Exactly one coin must be added; with 4 before, only 5 after passes.
        helper.method_46226(after == before + 1, "Cherry reward did not add exactly one arcade coin")
        helper.method_36036()
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun allGameRewardGeneratorsProduceValidRewards(helper: class_4516) {
        val player = helper.method_51891()

        // Streak 5 picks a rarity, and the configured Pokemon chance decides whether an item or a
        // Pokemon comes back. The result is not nullable here and only has to be non-empty.
        val higherLowerRarity = HigherLowerEngine.getRarityForStreak(5)
        val higherLowerReward = ArcadeRewardEngine.generateEitherRewardStack(
            player = player,
            level = helper.method_35943(),
            rarity = higherLowerRarity,
            pokemonChance = HigherLowerConfig.getPokemonChance()
        )
        helper.method_46226(!higherLowerReward.method_7960(), "HigherLower generated an empty reward at streak 5")

        val mysteryBoxRewards = MysteryBoxEngine.generateBoxRewards(player, helper.method_35943())
        // Exactly 15 rewards are expected, and at least one must be non-empty. Pokemon rewards are
        // counted by the presence of the POKEMON_ITEM component and must number 3 or fewer.
        helper.method_46226(mysteryBoxRewards.size == 15, "MysteryBox generated wrong reward count")
        helper.method_46226(mysteryBoxRewards.any { !it.method_7960() }, "MysteryBox generated only empty rewards")
        val pokemonCount = mysteryBoxRewards.count {
            it.method_57824(CobblemonItemComponents.POKEMON_ITEM) != null
        }
        helper.method_46226(pokemonCount <= 3, "MysteryBox generated more Pokemon rewards than the default pokemonLimit")

        // One session is shared by all 100 calls, so its pokemonGeneratedCount adds up and is
        // checked against the configured limit afterwards.
        val rouletteSession = RouletteSession()
        var rouletteRewardCount = 0
        repeat(100) {
            val reward = RouletteEngine.generateRandomReward(player, helper.method_35943(), rouletteSession)
            // Empty results are allowed, but any result that is not empty must not be AIR, and at
            // least one of the 100 must be non-empty.
            if (!reward.method_7960()) {
                rouletteRewardCount++
                helper.method_46226(reward.method_7909() != class_1802.field_8162, "Roulette generated AIR")
            }
        }
        helper.method_46226(rouletteRewardCount > 0, "Roulette did not generate any reward in 100 attempts")
        helper.method_46226(rouletteSession.pokemonGeneratedCount <= RouletteConfig.getPokemonLimit(), "Roulette exceeded pokemonLimit")

        val cards = MemoryMatchEngine.generateCards(helper.method_35943())
        // Six pair ids each appearing exactly twice account for all 12 cards, so together with
        // this size check no other value can appear.
        helper.method_46226(cards.size == 12, "MemoryMatch generated wrong card count")
        for (pairId in 0 until 6) {
            val pairCount = cards.count { it == pairId }
            helper.method_46226(pairCount == 2, "MemoryMatch pair $pairId does not appear exactly twice")
        }
        helper.method_36036()
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun customModelDataContractsStayValid(helper: class_4516) {
        // Turning the list into a set removes duplicates, so the sizes match only when all seven
        // ids differ.
        val ids = listOf(41, 42, 43, 44, 45, 39, 40)
        helper.method_46226(ids.size == ids.toSet().size, "Home and slot indicator custom model ids are not unique")

        val stack = class_1799(ModItems.ARCADE_BLOCK_ITEM.get())
        // The component is written and then read back; a missing component makes the safe call
        // give null, which fails the comparison with 41.
        stack.method_57379(class_9334.field_49637, class_9280(41))
        val component = stack.method_57824(class_9334.field_49637)
        helper.method_46226(component?.comp_2382() == 41, "Could not assign home roulette custom model data")
        helper.method_36036()
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    fun modNetworkS2CDemoPayloadCanBeSent(helper: class_4516) {
        // The expected id, the single position, and a single reward of 64 of class_1802.field_8477
        // (which the message calls diamond) are the values this factory must return.
        val demoData = ModNetwork.createDemoMinigameData()
        helper.method_46226(demoData.gameId.toString() == "cobblemonminigames:test", "Demo minigame data has wrong game id")
        helper.method_46226(demoData.positions.size == 1, "Demo minigame data should contain one position")
        helper.method_46226(demoData.rewards.size == 1, "Demo minigame data should contain one reward")
        helper.method_46226(demoData.rewards.single().method_7909() == class_1802.field_8477, "Demo minigame data reward should be diamond")
        helper.method_46226(demoData.rewards.single().method_7947() == 64, "Demo minigame data reward count should be 64")

        val player = helper.method_51891()
        // The send has no check of its own, so the test reaches its final call only if sending to
        // the helper's player returns without throwing.
        ModNetwork.sendDemoMinigameData(player)
        helper.method_36036()
    }
}
