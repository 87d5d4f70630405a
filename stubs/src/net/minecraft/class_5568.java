// Stand-in for Minecraft's EntityLike (not the real library): something with a UUID.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    /** getUuid */
    UUID method_5667();
}
