/*
 * Bumpy-textured smoke strategy that forwards rendering and both layer lists to one
 * OpenFlaresParticleSmokeRenderStrategyImpl, created when the object is first accessed.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle

import evrelia.mods.openflares.client.flare.smoke.render.OPENFLARES_SPHERICAL_BUMPY_SMOKE_TEXTURE_PATH
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy

object OpenFlaresBumpyParticleSmokeRenderStrategy : SmokeRenderStrategy {
	/**
	 * This matches the plain particle strategy except for the bumpy texture and
	 * bumpyTextureDepthMask = true.
	 */
	private val delegate = OpenFlaresParticleSmokeRenderStrategyImpl(
		texturePath = OPENFLARES_SPHERICAL_BUMPY_SMOKE_TEXTURE_PATH,
		bumpyTextureDepthMask = true,
	)

	/**
	 * Returns the delegate's Boolean result unchanged, so callers see exactly what the shared
	 * implementation reports.
	 */
	override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
		return delegate.renderCloud(context)
	}

	override val colorLayers: List<SmokeRenderLayer>
		get() = delegate.colorLayers

	/**
	 * This property is nullable because the interface declares it so. Whatever the delegate
	 * returns, including null, is passed through unchanged.
	 */
	override val depthMaskLayers: List<SmokeRenderLayer>?
		get() = delegate.depthMaskLayers
}
