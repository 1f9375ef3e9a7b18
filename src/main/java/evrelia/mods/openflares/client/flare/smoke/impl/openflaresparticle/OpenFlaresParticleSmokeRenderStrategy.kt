package evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle

import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy

object OpenFlaresParticleSmokeRenderStrategy : SmokeRenderStrategy {
	/**
	 * This uses the smooth spherical texture with translucentEmissive = false. The bumpy strategy
	 * differs only in these two arguments.
	 */
	private val delegate = OpenFlaresParticleSmokeRenderStrategyImpl(
		texturePath = "textures/misc/flare_smoke_spherical.png",
		translucentEmissive = false,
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
