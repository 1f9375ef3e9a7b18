package evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle

import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy

object OpenFlaresBumpyParticleSmokeRenderStrategy : SmokeRenderStrategy {
	/**
	 * This matches the plain particle strategy except for the bumpy texture and
	 * translucentEmissive = true.
	 */
	private val delegate = OpenFlaresParticleSmokeRenderStrategyImpl(
		texturePath = "textures/misc/flare_smoke_spherical_bumpy.png",
		translucentEmissive = true,
	)

	override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
		return delegate.renderCloud(context)
	}

	override fun getColorLayers(): List<SmokeRenderLayer> {
		return delegate.getColorLayers()
	}

	override fun getDepthMaskLayers(): List<SmokeRenderLayer>? {
		return delegate.getDepthMaskLayers()
	}
}
