/*
 * Draws smoke clouds with the game's own generic particle textures by forwarding every member to a
 * TextureSequenceSmokeRenderStrategy. That delegate is built with frames 7 down to 0. For each
 * frame, the color pass gets a translucent emissive render type and the depth-mask pass gets a
 * cutout render type over the same texture.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.vanillatexture

import evrelia.mods.openflares.client.flare.smoke.impl.texturesequence.TextureSequenceSmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.cutoutSmokeRenderType
import evrelia.mods.openflares.client.flare.smoke.render.minecraftTexture
import evrelia.mods.openflares.client.flare.smoke.render.translucentEmissiveSmokeRenderType

/**
 * Vanilla-style smoke texture trail from frame generic_7 down to generic_0.
 */
public object MinecraftSmokeTextureRenderStrategy : SmokeRenderStrategy {
    /**
     * The frame list is [7, 6, 5, 4, 3, 2, 1, 0], so frame 7 comes first and maps to
     * textures/particle/generic_7.png. Both lambdas ignore their first argument.
     */
    private val delegate =
        TextureSequenceSmokeRenderStrategy(
            frames = (7 downTo 0).toList(),
            colorRenderTypeForLayer = { _, frame ->
                translucentEmissiveSmokeRenderType(
                    minecraftTexture("textures/particle/generic_$frame.png"),
                )
            },
            depthMaskRenderTypeForLayer = { _, frame ->
                cutoutSmokeRenderType(
                    minecraftTexture("textures/particle/generic_$frame.png"),
                )
            },
        )

    override val colorLayers: List<SmokeRenderLayer>
        get() = delegate.colorLayers

    override val depthMaskLayers: List<SmokeRenderLayer>?
        get() = delegate.depthMaskLayers

    override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
        return delegate.renderCloud(context)
    }
}
