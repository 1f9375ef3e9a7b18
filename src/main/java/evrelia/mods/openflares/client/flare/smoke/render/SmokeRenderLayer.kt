/*
 * Pairs a layer index with the RenderType used to draw that smoke layer.
 */
package evrelia.mods.openflares.client.flare.smoke.render

import net.minecraft.client.renderer.rendertype.RenderType

public data class SmokeRenderLayer(
    val index: Int,
    val renderType: RenderType,
)
