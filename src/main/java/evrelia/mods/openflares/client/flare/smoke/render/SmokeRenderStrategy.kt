/*
 * Contract for smoke renderers: color layers, optional depth-mask layers defaulting to null, and
 * per-cloud drawing.
 */
package evrelia.mods.openflares.client.flare.smoke.render

public interface SmokeRenderStrategy {
    public val colorLayers: List<SmokeRenderLayer>

    public val depthMaskLayers: List<SmokeRenderLayer>?
        get() = null

    public fun renderCloud(context: SmokeCloudRenderContext): Boolean
}
