/*
 * A plain item with no behaviour of its own beyond its properties.
 */
package com.talvario.cobblemonminigames.arcade

import net.minecraft.class_1792

class ArcadeCoinItem(properties: class_1792.class_1793) : class_1792(properties)
