/*
 * Groups a stride with size and alpha multipliers, compared by value.
 */
package evrelia.mods.openflares.client.flare.smoke

internal data class FarSmokeLodSettings(
    val stride: Int,
    val sizeMultiplier: Double,
    val alphaMultiplier: Double,
)
