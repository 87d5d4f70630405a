package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.mods.ModBlockEntities
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680

/**
 * Marks the lower half of an arcade machine; it holds no data of its own.
 */
class ArcadeBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(ModBlockEntities.ARCADE_BLOCK_ENTITY.get(), pos, state)
