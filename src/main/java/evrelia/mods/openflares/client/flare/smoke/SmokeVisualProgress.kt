package evrelia.mods.openflares.client.flare.smoke

/**
 * Decay visuals.
 */
data class SmokeVisualProgress(
    val remaining: Double,
    val bloom: Double,
    val sizeMultiplier: Double,
)
