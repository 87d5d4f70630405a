/*
 * Defines a two-cell-tall arcade machine. The lower half holds an ArcadeBlockEntity and the upper
 * half has none; the MITAD property tells them apart, and both halves face FRENTE. When the lower
 * half is placed on the server, the matching upper half is set above it. If either half loses its
 * vertical partner, it turns to air. Only the lower half drops items, and in creative mode
 * breaking the upper half clears the lower one directly so nothing falls. Using either half on the
 * server finds the lower position and calls SessionManager.openHome when an ArcadeBlockEntity is
 * there.
 */
package com.talvario.cobblemonminigames.arcade

import com.mojang.serialization.MapCodec

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2237
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2383
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_2756
import net.minecraft.class_3222
import net.minecraft.class_3612
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_8567
import net.minecraft.class_9062

class ArcadeBlock(properties: class_4970.class_2251) : class_2237(properties) {

    /**
     * The default state is a lower half facing field_11043.
     */
    init {
        method_9590(
            method_9564()
                .method_11657(FRENTE, class_2350.field_11043)
                .method_11657(MITAD, class_2756.field_12607)
        )
    }

    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726
    ): class_265 {
        // Both shape constants are the same full cube, so either branch gives an identical
        // outline.
        return if (state.method_11654(MITAD) == class_2756.field_12607) {
            FORMA_INFERIOR
        } else {
            FORMA_SUPERIOR
        }
    }

    override fun method_53969(): MapCodec<ArcadeBlock> {
        return CODEC
    }

    /**
     * Only the lower half gets an entity, so interaction and removal code look for it there.
     */
    override fun method_10123(pos: class_2338, state: class_2680): class_2586? {
        return if (state.method_11654(MITAD) == class_2756.field_12607) {
            ArcadeBlockEntity(pos, state)
        } else {
            null
        }
    }

    override fun method_9604(state: class_2680): class_2464 {
        return class_2464.field_11458
    }

    /**
     * Both properties must be registered here, or the method_11657 calls on them fail.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FRENTE, MITAD)
    }

    override fun method_9605(context: class_1750): class_2680? {
        // The front is opposite the placer's horizontal facing, so the machine faces them: a
        // player looking north gets a front pointing south.
        return method_9564()
            .method_11657(FRENTE, context.method_8042().method_10153())
            .method_11657(MITAD, class_2756.field_12607)
    }

    override fun method_9567(level: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, stack: class_1799) {
        // Server only; flag 3 updates neighbours and clients. The upper state is derived from this
        // one, so it keeps the same FRENTE.
        if (!level.field_9236) {
            level.method_8652(pos.method_10084(), state.method_11657(MITAD, class_2756.field_12609), 3)
        }
        super.method_9567(level, pos, state, placer, stack)
    }

    /**
     * Placement is allowed only when the cell above is inside the world and can be replaced,
     * because the upper half goes there.
     */
    override fun method_9558(state: class_2680, level: class_4538, pos: class_2338): Boolean {
        // If method_31600 returns 320, y 318 passes and y 319 fails, because the upper half needs
        // y + 1 to be inside the world.
        return pos.method_10264() < level.method_31600() - 1 && level.method_8320(pos.method_10084()).method_45474()
    }

    override fun method_9560(state: class_2680, params: class_8567.class_8568): List<class_1799> {
        // Only the lower half yields loot, so one machine gives at most one set of drops.
        if (state.method_11654(MITAD) == class_2756.field_12609) {
            return emptyList()
        }
        return super.method_9560(state, params)
    }

    override fun method_9576(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        player: class_1657
    ): class_2680 {
        // This runs before super, so a matching lower half is already replaced without drops
        // before the usual break handling.
        if (!level.field_9236 && player.method_7337()) {
            preventCreativeDropFromBottomPart(level, pos, state, player)
        }

        return super.method_9576(level, pos, state, player)
    }

    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 {
        // Only vertical neighbours are checked; horizontal updates go straight to super.
        if (direction.method_10166() == class_2350.class_2351.field_11052) {
            val half = state.method_11654(MITAD)
            val partnerIsValid = when {
                // Each half checks its vertical partner. For example, if the cell above a lower
                // half becomes stone, the lower half returns air.
                half == class_2756.field_12607 && direction == class_2350.field_11036 ->
                    neighborState.method_27852(this) && neighborState.method_11654(MITAD) == class_2756.field_12609

                half == class_2756.field_12609 && direction == class_2350.field_11033 ->
                    neighborState.method_27852(this) && neighborState.method_11654(MITAD) == class_2756.field_12607

                else -> true
            }
            if (!partnerIsValid) {
                return class_2246.field_10124.method_9564()
            }
        }
        return super.method_9559(state, direction, neighborState, level, pos, neighborPos)
    }

    override fun method_9536(state: class_2680, level: class_1937, pos: class_2338, newState: class_2680, movedByPiston: Boolean) {
        // The upper half has no entity, so it skips removal handling entirely.
        if (state.method_11654(MITAD) == class_2756.field_12609) {
            return
        }
        // This only runs when the block itself changes, not just its properties, and it calls
        // method_8455 before super runs the parent's removal logic.
        if (!state.method_27852(newState.method_26204())) {
            val blockEntity = level.method_8321(pos)
            if (blockEntity is ArcadeBlockEntity) {
                level.method_8455(pos, this)
            }
            super.method_9536(state, level, pos, newState, movedByPiston)
        }
    }

    override fun method_55766(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hitResult: class_3965
    ): class_1269 {
        if (!level.field_9236) {
            // Both halves resolve to the lower position because only that cell holds the
            // ArcadeBlockEntity.
            val lowerPos = if (state.method_11654(MITAD) == class_2756.field_12607) pos else pos.method_10074()
            val blockEntity = level.method_8321(lowerPos)

            if (blockEntity is ArcadeBlockEntity) {
                SessionManager.openHome(player as class_3222)
            }
        }

        // This returns field_5812 on both client and server, so the click counts as handled even
        // where nothing is opened.
        return class_1269.field_5812
    }

    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hitResult: class_3965
    ): class_9062 {
        if (!level.field_9236) {
            // Same lookup as method_55766, so holding an item does not change the outcome.
            val lowerPos = if (state.method_11654(MITAD) == class_2756.field_12607) pos else pos.method_10074()
            val blockEntity = level.method_8321(lowerPos)

            if (blockEntity is ArcadeBlockEntity) {
                SessionManager.openHome(player as class_3222)
            }
        }

        return class_9062.field_47728
    }

    companion object {
        val FRENTE: class_2753 = class_2383.field_11177
        val MITAD: class_2754<class_2756> = class_2741.field_12533
        private val FORMA_INFERIOR: class_265 = method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)
        private val FORMA_SUPERIOR: class_265 = method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)
        /**
         * Built from the constructor and returned by method_53969.
         */
        val CODEC: MapCodec<ArcadeBlock> = method_54094(::ArcadeBlock)

        fun preventCreativeDropFromBottomPart(
            level: class_1937,
            pos: class_2338,
            state: class_2680,
            player: class_1657
        ) {
            val half = state.method_11654(MITAD)
            // Only acts when an upper half is broken and a lower half of the same block sits
            // directly below it.
            if (half != class_2756.field_12609) {
                return
            }

            val bottomPos = pos.method_10074()
            val bottomState = level.method_8320(bottomPos)
            if (!bottomState.method_27852(state.method_26204()) || bottomState.method_11654(MITAD) != class_2756.field_12607) {
                return
            }

            // A lower half whose fluid is water is replaced by a water block instead of air.
            val fallbackState = if (bottomState.method_26227().method_39360(class_3612.field_15910)) {
                class_2246.field_10382.method_9564()
            } else {
                class_2246.field_10124.method_9564()
            }

            // 35: update neighbours and clients without dropping items
            level.method_8652(bottomPos, fallbackState, 35)
            // 2001: block-break particles and sound
            level.method_8444(player, 2001, bottomPos, method_9507(bottomState))
        }
    }
}
