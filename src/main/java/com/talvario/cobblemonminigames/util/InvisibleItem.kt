/*
 * Subclasses class_1792 without adding behavior, passing settings straight to its constructor.
 */
package com.talvario.cobblemonminigames.util

import net.minecraft.class_1792

class InvisibleItem(settings: class_1792.class_1793) : class_1792(settings)
