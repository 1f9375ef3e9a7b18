/*
 * Renders smoke clouds from a fixed sequence of seven generic textures by forwarding every call to
 * one TextureSequenceSmokeRenderStrategy, which is built when the object is first accessed. Each
 * frame's image is used twice: once for a translucent emissive color layer and once for a cutout
 * depth-mask layer.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.fridaysvanillaplus

import evrelia.mods.openflares.client.flare.smoke.impl.texturesequence.TextureSequenceSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.cutoutSmokeRenderType
import evrelia.mods.openflares.client.flare.smoke.render.openFlaresTexture
import evrelia.mods.openflares.client.flare.smoke.render.translucentEmissiveSmokeRenderType

object FridaysVanillaPlusTextureSmokeRenderStrategy : SmokeRenderStrategy {
	/**
	 * Frames run from 7 down to 1, so the first frame maps to generic_7.png. Both lambdas ignore
	 * the color argument because one image set serves every layer.
	 */
	private val delegate = TextureSequenceSmokeRenderStrategy(
		frames = (7 downTo 1).toList(),
		colorRenderTypeForLayer = { _, frame ->
			translucentEmissiveSmokeRenderType(openFlaresTexture("$TEXTURE_DIRECTORY/generic_$frame.png"))
		},
		depthMaskRenderTypeForLayer = { _, frame ->
			cutoutSmokeRenderType(openFlaresTexture("$TEXTURE_DIRECTORY/generic_$frame.png"))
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

private const val TEXTURE_DIRECTORY = "textures/particle/fridays_vanilla_plus"
