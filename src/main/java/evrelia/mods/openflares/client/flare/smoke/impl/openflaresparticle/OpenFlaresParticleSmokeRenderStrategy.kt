/*
 * Smooth-textured smoke strategy that forwards rendering and both layer lists to one
 * OpenFlaresParticleSmokeRenderStrategyImpl. The file also declares internal tuning constants at
 * the top level.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle

import evrelia.mods.openflares.client.flare.smoke.render.OPENFLARES_SMOKE_TEXTURE_PATH
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy

object OpenFlaresParticleSmokeRenderStrategy : SmokeRenderStrategy {
	/**
	 * This uses the smooth spherical texture with bumpyTextureDepthMask = false. The bumpy strategy
	 * differs only in these two arguments.
	 */
	private val delegate = OpenFlaresParticleSmokeRenderStrategyImpl(
		texturePath = OPENFLARES_SMOKE_TEXTURE_PATH,
		bumpyTextureDepthMask = false,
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
 * These constants are internal, so any code in the module can read them, and editing one changes
 * every reader, not just this file.
 */
internal const val BASE_PARTICLES_PER_CLOUD = 11

internal const val MIN_PARTICLES_PER_CLOUD = 3

/**
 * As given, this minimum stays below MAX_PARTICLE_SIZE_MULTIPLIER, at 0.15 against 0.34.
 */
internal const val MIN_PARTICLE_SIZE_MULTIPLIER = 0.15

internal const val MAX_PARTICLE_SIZE_MULTIPLIER = 0.34

internal const val HORIZONTAL_SPREAD_MULTIPLIER = 0.42

internal const val VERTICAL_SPREAD_MULTIPLIER = 0.30

internal const val AGE_RISE_MULTIPLIER = 0.18

internal const val AGE_SPREAD_MULTIPLIER = 0.20

internal const val BUMPY_TEXTURE_DEPTH_MASK_FADE_START_ALPHA_FRACTION = 0.5

internal const val BUMPY_TEXTURE_DEPTH_MASK_SIZE_MULTIPLIER = 1.06
