/*
 * Holds one smoke cloud's position, size, decay length and creation game time, and reads its RGB
 * smoke channels from its flare color.
 */
package evrelia.mods.openflares.client.flare.smoke

import evrelia.mods.openflares.domain.flare.FlareColor

data class SmokeCloud(
    val id: Long,
    val x: Double,
    val y: Double,
    val z: Double,
    val color: FlareColor,
    val size: Double,
    val decayTicks: Int,
    val createdAtGameTime: Long,
) {
    val red: Int
        get() = color.smokeRed

    val green: Int
        get() = color.smokeGreen

    val blue: Int
        get() = color.smokeBlue
}
