/*
 * Colour set read by the arcade modal drawing helper.
 */
package com.talvario.cobblemonminigames.client.gui

data class ArcadeModalStyle(
    val fillColor: Int,
    val outlineColor: Int,
    val closeFillColor: Int,
    val closeOutlineColor: Int,
    val textColor: Int,
    val shadowColor: Int,
)
