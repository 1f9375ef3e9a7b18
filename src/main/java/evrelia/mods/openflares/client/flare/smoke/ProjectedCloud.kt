/*
 * Value object holding a cloud's projected integer center, radius, seed, squared distance and
 * alpha, with red, green and blue read from the flare color's smoke channels on each access.
 */
package evrelia.mods.openflares.client.flare.smoke

import evrelia.mods.openflares.domain.flare.FlareColor

data class ProjectedCloud(
    val centerX: Int,
    val centerY: Int,
    val radius: Int,
    val seed: Int,
    val distanceSquared: Double,
    val color: FlareColor,
    val alpha: Int
) {
    val red: Int
        get() = color.smokeRed
    val green: Int
        get() = color.smokeGreen
    val blue: Int
        get() = color.smokeBlue
}
