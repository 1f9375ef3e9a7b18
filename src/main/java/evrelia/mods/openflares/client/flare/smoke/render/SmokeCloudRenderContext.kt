/*
 * Bundles the inputs for one renderCloud call: the cloud, camera position and pose, vertex
 * consumer, size, alpha and edge-fade factors, timing, and whether this is a depth-mask-only pass
 * for a given layer.
 */
package evrelia.mods.openflares.client.flare.smoke.render

import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.flare.smoke.SmokeCloud
import org.joml.Matrix4f

public data class SmokeCloudRenderContext(
    val cloud: SmokeCloud,
    val cameraPosition: Vec3,
    val pose: Matrix4f,
    val consumer: VertexConsumer,
    val projectionSafeDistanceBlocks: Double,
    val sizeMultiplier: Double,
    val alphaMultiplier: Double,
    val currentGameTime: Long,
    val partialTick: Double,
    val edgeFade: Double,
    val depthMaskOnly: Boolean,
    val layerIndex: Int,
)
