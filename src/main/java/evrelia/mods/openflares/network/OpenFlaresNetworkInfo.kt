/*
 * Exposes a constant network version string for this mod.
 */
package evrelia.mods.openflares.network

object OpenFlaresNetworkInfo {
    const val VERSION = "6"
}
