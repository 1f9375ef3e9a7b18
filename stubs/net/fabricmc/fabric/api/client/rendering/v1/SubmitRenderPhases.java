// Stand-in for Fabric API's SubmitRenderPhases: points in the level frame where custom submits are drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

public enum SubmitRenderPhases {
    WATER_MASK,
    AFTER_TERRAIN
}
