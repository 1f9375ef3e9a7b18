package evrelia.mods.openflares.client.flare.smoke

/**
 * Smoke RGB.
 */
data class SmokeRgb(val red: Int, val green: Int, val blue: Int)
