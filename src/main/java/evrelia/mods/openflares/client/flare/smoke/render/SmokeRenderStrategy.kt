package evrelia.mods.openflares.client.flare.smoke.render

public interface SmokeRenderStrategy {
    public fun getColorLayers(): List<SmokeRenderLayer>

    /**
     * The default null means the strategy provides no depth-mask layers.
     */
    public fun getDepthMaskLayers(): List<SmokeRenderLayer>? {
        return null
    }

    public fun renderCloud(context: SmokeCloudRenderContext): Boolean
}
