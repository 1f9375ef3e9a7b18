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
     * Frames run 7 down to 0, so the trail starts at generic_7 and ends at generic_0. Each frame's
     * depth mask uses the same texture as its color layer, so the cutout mask matches the visible
     * sprite's shape.
     */
    private val delegate =
        TextureSequenceSmokeRenderStrategy(
            textureFrames = (7 downTo 0).toList(),
            createColor = { _, frame ->
                translucentEmissiveSmokeRenderType(
                    minecraftTexture("textures/particle/generic_$frame.png"),
                )
            },
            createDepthMask = { _, frame ->
                cutoutSmokeRenderType(
                    minecraftTexture("textures/particle/generic_$frame.png"),
                )
            },
        )

    override fun getColorLayers(): List<SmokeRenderLayer> {
        return delegate.getColorLayers()
    }

    override fun getDepthMaskLayers(): List<SmokeRenderLayer>? {
        return delegate.getDepthMaskLayers()
    }

    /**
     * All three overrides pass straight through to the delegate, so layer lists and drawing follow
     * the frame order set above.
     */
    override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
        return delegate.renderCloud(context)
    }
}
