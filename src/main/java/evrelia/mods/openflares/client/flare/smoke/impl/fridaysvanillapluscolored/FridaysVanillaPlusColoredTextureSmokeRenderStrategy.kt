/*
 * Renders colored smoke by forwarding every call to a TextureSequenceSmokeRenderStrategy that is
 * given all FlareColor entries and frames 0 through 4. Its color layers are translucent and
 * emissive, and its depth-mask layers are cutout. Both render types resolve their image through
 * texturePath, so a layer built without a color fails there.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.fridaysvanillapluscolored

import evrelia.mods.openflares.client.flare.smoke.impl.texturesequence.TextureSequenceSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.cutoutSmokeRenderType
import evrelia.mods.openflares.client.flare.smoke.render.openFlaresTexture
import evrelia.mods.openflares.client.flare.smoke.render.translucentEmissiveSmokeRenderType
import evrelia.mods.openflares.domain.flare.FlareColor

object FridaysVanillaPlusColoredTextureSmokeRenderStrategy : SmokeRenderStrategy {
	private val delegate = TextureSequenceSmokeRenderStrategy(
		frames = (0..4).toList(),
		layerColors = FlareColor.entries.toList(),
		colorRenderTypeForLayer = { color, frame ->
			translucentEmissiveSmokeRenderType(openFlaresTexture(texturePath(color, frame)))
		},
		depthMaskRenderTypeForLayer = { color, frame ->
			cutoutSmokeRenderType(openFlaresTexture(texturePath(color, frame)))
		},
	)

	override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
		return delegate.renderCloud(context)
	}

	override val colorLayers: List<SmokeRenderLayer>
		get() = delegate.colorLayers

	override val depthMaskLayers: List<SmokeRenderLayer>?
		get() = delegate.depthMaskLayers
}

/**
 * This constant is private to this file, so it does not clash with the constant of the same name
 * in the uncolored strategy.
 */
private const val TEXTURE_DIRECTORY = "textures/particle/fridays_vanilla_plus"

/**
 * Builds the path as the directory followed by flare_<color id>_<frame>.png, so frame 3 gives
 * flare_<id>_3.png. A null color makes requireNotNull throw IllegalArgumentException with the
 * message below.
 */
private fun texturePath(color: FlareColor?, frame: Int): String {
	val flareColor = requireNotNull(color) { "Friday's colored flare texture layers require a flare color." }
	return "$TEXTURE_DIRECTORY/flare_${flareColor.id}_$frame.png"
}
