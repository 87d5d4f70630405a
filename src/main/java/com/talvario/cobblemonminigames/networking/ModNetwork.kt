/*
 * Registers the mod's packets with Architectury's NetworkManager from two tables: C2S for packets
 * the server handles, and S2C for packets the client handles. Each table row is a Payload that
 * pairs a packet type with its stream codec and handle method, so adding a packet means adding one
 * row to the list for its direction. At startup, register attaches the C2S receivers on both
 * sides. A physical client then calls registerClientReceivers, while a dedicated server calls
 * registerS2CTypes instead, and the two are not meant to run in the same process. A received
 * packet is decoded by its codec, then queued, and its handle runs from that queued task.
 */
package com.talvario.cobblemonminigames.networking

import com.talvario.cobblemonminigames.networking.packets.ArcadeRewardNotificationPacket
import com.talvario.cobblemonminigames.networking.packets.ButtonClickedMessage
import com.talvario.cobblemonminigames.networking.packets.MinigameData
import com.talvario.cobblemonminigames.networking.packets.ReloadKeybindsPacket
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackActionPacket
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackStatePacket
import com.talvario.cobblemonminigames.networking.packets.blackjack.OpenBlackjackPacket
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerActionPacket
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerStatePacket
import com.talvario.cobblemonminigames.networking.packets.blockstacker.OpenBlockStackerPacket
import com.talvario.cobblemonminigames.networking.packets.coincase.CoinCaseActionPacket
import com.talvario.cobblemonminigames.networking.packets.coincase.CoinCaseUpdatePacket
import com.talvario.cobblemonminigames.networking.packets.coincase.OpenCoinCasePacket
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyActionPacket
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyStatePacket
import com.talvario.cobblemonminigames.networking.packets.derby.OpenDerbyPacket
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdActionPacket
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdStatePacket
import com.talvario.cobblemonminigames.networking.packets.flappybird.OpenFlappyBirdPacket
import com.talvario.cobblemonminigames.networking.packets.home.ArcadeViewActionPacket
import com.talvario.cobblemonminigames.networking.packets.home.HomeActionPacket
import com.talvario.cobblemonminigames.networking.packets.home.OpenHomePacket
import com.talvario.cobblemonminigames.networking.packets.roulette.OpenRoulettePacket
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteActionPacket
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteStatePacket
import com.talvario.cobblemonminigames.networking.packets.shop.OpenShopPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopBuyPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopBuyResultPacket
import com.talvario.cobblemonminigames.networking.packets.shop.ShopRegistryPacket
import com.talvario.cobblemonminigames.networking.packets.slotmachine.OpenSlotMachinePacket
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineActionPacket
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineStatePacket
import com.talvario.cobblemonminigames.networking.packets.snake.OpenSnakePacket
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeActionPacket
import com.talvario.cobblemonminigames.networking.packets.snake.SnakeStatePacket
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.OpenVoltorbFlipPacket
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipActionPacket
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipStatePacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Registers every payload with Architectury's NetworkManager. Each receiver runs the packet's
 * handle on the receiving side's thread through the context's queue.
 */
object ModNetwork {
    /**
     * The type parameter T ties the three fields to one packet class, so a row cannot pair one
     * packet's type with another packet's codec or handler. The same Payload object serves both
     * registration paths: registerReceiver on the side that handles the packet, and registerType
     * on the side that only sends it.
     */
    private class Payload<T : class_8710>(
        val type: class_8710.class_9154<T>,
        val codec: class_9139<class_9129, T>,
        val handle: (T, NetworkManager.PacketContext) -> Unit,
    ) {
        /**
         * The lambda does not call handle when the packet is decoded. It gives context.queue a
         * task, and only that task calls handle. The task passes the decoded packet together with
         * the context, so the handler can reach the player or client state from inside the queued
         * work.
         */
        fun registerReceiver(side: NetworkManager.Side) =
            NetworkManager.registerReceiver(side, type, codec) { packet, context ->
                context.queue { handle(packet, context) }
            }

        /**
         * Registers the type and codec with no receiver, so the server can encode and send these
         * packets without attaching anything that reacts to them. The row's handle field is never
         * called on this path.
         */
        fun registerType() = NetworkManager.registerS2CPayloadType(type, codec)
    }

    /** Client to server: the server receives these. */
    private val C2S = listOf(
        Payload(HomeActionPacket.TYPE, HomeActionPacket.STREAM_CODEC, HomeActionPacket::handle),
        Payload(ArcadeViewActionPacket.TYPE, ArcadeViewActionPacket.STREAM_CODEC, ArcadeViewActionPacket::handle),
        Payload(CoinCaseActionPacket.TYPE, CoinCaseActionPacket.STREAM_CODEC, CoinCaseActionPacket::handle),
        Payload(ShopBuyPacket.TYPE, ShopBuyPacket.STREAM_CODEC, ShopBuyPacket::handle),
        Payload(RouletteActionPacket.TYPE, RouletteActionPacket.STREAM_CODEC, RouletteActionPacket::handle),
        Payload(SlotMachineActionPacket.TYPE, SlotMachineActionPacket.STREAM_CODEC, SlotMachineActionPacket::handle),
        Payload(BlockStackerActionPacket.TYPE, BlockStackerActionPacket.STREAM_CODEC, BlockStackerActionPacket::handle),
        Payload(SnakeActionPacket.TYPE, SnakeActionPacket.STREAM_CODEC, SnakeActionPacket::handle),
        Payload(FlappyBirdActionPacket.TYPE, FlappyBirdActionPacket.STREAM_CODEC, FlappyBirdActionPacket::handle),
        Payload(DerbyActionPacket.TYPE, DerbyActionPacket.STREAM_CODEC, DerbyActionPacket::handle),
        Payload(VoltorbFlipActionPacket.TYPE, VoltorbFlipActionPacket.STREAM_CODEC, VoltorbFlipActionPacket::handle),
        Payload(BlackjackActionPacket.TYPE, BlackjackActionPacket.STREAM_CODEC, BlackjackActionPacket::handle),
        Payload(ButtonClickedMessage.TYPE, ButtonClickedMessage.STREAM_CODEC, ButtonClickedMessage::handle),
    )

    /** Server to client: their handlers call client classes, so only the client receives them. */
    private val S2C = listOf(
        Payload(OpenHomePacket.TYPE, OpenHomePacket.STREAM_CODEC, OpenHomePacket::handle),
        Payload(OpenCoinCasePacket.TYPE, OpenCoinCasePacket.STREAM_CODEC, OpenCoinCasePacket::handle),
        Payload(CoinCaseUpdatePacket.TYPE, CoinCaseUpdatePacket.STREAM_CODEC, CoinCaseUpdatePacket::handle),
        Payload(OpenShopPacket.TYPE, OpenShopPacket.STREAM_CODEC, OpenShopPacket::handle),
        Payload(ShopRegistryPacket.TYPE, ShopRegistryPacket.STREAM_CODEC, ShopRegistryPacket::handle),
        Payload(ShopBuyResultPacket.TYPE, ShopBuyResultPacket.STREAM_CODEC, ShopBuyResultPacket::handle),
        Payload(OpenRoulettePacket.TYPE, OpenRoulettePacket.STREAM_CODEC, OpenRoulettePacket::handle),
        Payload(RouletteStatePacket.TYPE, RouletteStatePacket.STREAM_CODEC, RouletteStatePacket::handle),
        Payload(OpenSlotMachinePacket.TYPE, OpenSlotMachinePacket.STREAM_CODEC, OpenSlotMachinePacket::handle),
        Payload(SlotMachineStatePacket.TYPE, SlotMachineStatePacket.STREAM_CODEC, SlotMachineStatePacket::handle),
        Payload(OpenBlockStackerPacket.TYPE, OpenBlockStackerPacket.STREAM_CODEC, OpenBlockStackerPacket::handle),
        Payload(BlockStackerStatePacket.TYPE, BlockStackerStatePacket.STREAM_CODEC, BlockStackerStatePacket::handle),
        Payload(OpenSnakePacket.TYPE, OpenSnakePacket.STREAM_CODEC, OpenSnakePacket::handle),
        Payload(SnakeStatePacket.TYPE, SnakeStatePacket.STREAM_CODEC, SnakeStatePacket::handle),
        Payload(OpenFlappyBirdPacket.TYPE, OpenFlappyBirdPacket.STREAM_CODEC, OpenFlappyBirdPacket::handle),
        Payload(FlappyBirdStatePacket.TYPE, FlappyBirdStatePacket.STREAM_CODEC, FlappyBirdStatePacket::handle),
        Payload(OpenDerbyPacket.TYPE, OpenDerbyPacket.STREAM_CODEC, OpenDerbyPacket::handle),
        Payload(DerbyStatePacket.TYPE, DerbyStatePacket.STREAM_CODEC, DerbyStatePacket::handle),
        Payload(OpenVoltorbFlipPacket.TYPE, OpenVoltorbFlipPacket.STREAM_CODEC, OpenVoltorbFlipPacket::handle),
        Payload(VoltorbFlipStatePacket.TYPE, VoltorbFlipStatePacket.STREAM_CODEC, VoltorbFlipStatePacket::handle),
        Payload(OpenBlackjackPacket.TYPE, OpenBlackjackPacket.STREAM_CODEC, OpenBlackjackPacket::handle),
        Payload(BlackjackStatePacket.TYPE, BlackjackStatePacket.STREAM_CODEC, BlackjackStatePacket::handle),
        Payload(ArcadeRewardNotificationPacket.TYPE, ArcadeRewardNotificationPacket.STREAM_CODEC, ArcadeRewardNotificationPacket::handle),
        Payload(ReloadKeybindsPacket.TYPE, ReloadKeybindsPacket.STREAM_CODEC, ReloadKeybindsPacket::handle),
        Payload(MinigameData.TYPE, MinigameData.STREAM_CODEC, MinigameData::handle),
    )

    /**
     * Common side: the server receivers of the client-to-server packets.
     */
    fun register() {
        // Side.C2S names the direction of travel, client to server, so these receivers run on the
        // server. Each row in C2S gets a receiver keyed by its type; a client packet whose type is
        // not in this list has no server handler.
        C2S.forEach { it.registerReceiver(NetworkManager.Side.C2S) }
    }

    /**
     * Dedicated server only: the server-to-client payload types. On a client the receivers
     * registered by [registerClientReceivers] already carry the types, so this must not run there.
     */
    fun registerS2CTypes() {
        // Only the type and codec of each S2C row are registered here, and no handler on the
        // server reacts to these packets arriving.
        S2C.forEach { it.registerType() }
    }

    /**
     * Physical client only: the client receivers of the server-to-client packets.
     */
    fun registerClientReceivers() {
        // Side.S2C is the direction of travel, server to client, so these receivers run on the
        // client. They call the client-side handle methods through the queued task set up in
        // registerReceiver.
        S2C.forEach { it.registerReceiver(NetworkManager.Side.S2C) }
    }

    /**
     * A fixed sample payload: game `cobblemonminigames:test`, one position and 64 diamonds.
     */
    fun createDemoMinigameData(): MinigameData = MinigameData(
        gameId = class_2960.method_60655("cobblemonminigames", "test"),
        positions = listOf(class_2338(0, 64, 0)),
        rewards = listOf(class_1799(class_1802.field_8477, 64)),
        timeRemaining = 60,
        isActive = true,
    )

    /**
     * Sends the sample payload; the client answers with a ButtonClickedMessage carrying the reward count.
     */
    fun sendDemoMinigameData(player: class_3222) {
        // Sending encodes with the MinigameData codec from the S2C table, so MinigameData's type
        // must already be registered on this side by registerS2CTypes or registerClientReceivers.
        // The ButtonClickedMessage reply is in the C2S table, so register must also have run for
        // the server to receive it.
        NetworkManager.sendToPlayer(player, createDemoMinigameData())
    }
}
