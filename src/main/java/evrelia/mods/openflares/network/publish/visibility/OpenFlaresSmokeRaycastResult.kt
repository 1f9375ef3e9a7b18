/*
 * Outcome of one smoke ray; the caller sends the smoke on UNKNOWN.
 */
package evrelia.mods.openflares.network.publish.visibility

internal enum class OpenFlaresSmokeRaycastResult {
    CLEAR,
    BLOCKED,
    UNKNOWN,
}
