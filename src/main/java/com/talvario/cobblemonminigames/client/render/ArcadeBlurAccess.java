/*
 * Declares one method taking an amount and a duration in seconds, returning a boolean.
 */
package com.talvario.cobblemonminigames.client.render;

public interface ArcadeBlurAccess {
    boolean cobblemonminigames$applyArcadeBlur(float amount, float durationSeconds);
}
