/*
 * Builds payload identifiers in the open_flares namespace from a path.
 */
package evrelia.mods.openflares.network

import net.minecraft.resources.Identifier

fun createOpenFlaresPayloadId(path: String): Identifier {
    return Identifier.fromNamespaceAndPath("open_flares", path)
}
