/*
 * Draws flare smoke clouds in the world, either at once through the main buffer source or by
 * submitting custom geometry to a SubmitNodeCollector. Every public entry point funnels into
 * renderInternal, differing only in whether a collector is given, whether only the depth mask is
 * written, and whether the translucent backdrop boost multiplier scales alpha. renderInternal
 * reads config, camera and timing once per call and picks layers from the strategy for the style.
 * For each layer it filters clouds by distance and far mode, then hands each cloud to the
 * strategy's renderCloud. With no loaded level, the caller's clearClouds callback runs and nothing
 * is drawn.
 */
package evrelia.mods.openflares.client.flare.smoke

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.feature.CustomFeatureRenderer
import net.minecraft.client.renderer.fog.FogRenderer
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.client.renderer.rendertype.RenderTypes
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategies
import evrelia.mods.openflares.client.flare.smoke.render.openFlaresNoFogRenderer
import evrelia.mods.openflares.client.openFlaresMainCamera
import evrelia.mods.openflares.client.openFlaresRenderBuffers
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import org.joml.Matrix4f

object OpenFlaresFlareSmokeWorldRenderer {
    /**
     * Fallback for the depth-mask pass when the strategy supplies no depth mask layers; it is
     * wrapped as layer index 0.
     */
    private val depthMaskRenderType = RenderTypes.waterMask()

    fun render(
        poseStack: PoseStack?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        renderInternal(poseStack, null, clouds, clearClouds, renderStyle, depthMaskOnly = false, translucentBackdropBoost = false)
    }

    fun submit(
        poseStack: PoseStack?,
        submitNodeCollector: SubmitNodeCollector?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        renderInternal(poseStack, submitNodeCollector, clouds, clearClouds, renderStyle, depthMaskOnly = false, translucentBackdropBoost = false)
    }

    fun submitDepthMask(
        poseStack: PoseStack?,
        submitNodeCollector: SubmitNodeCollector?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        renderInternal(poseStack, submitNodeCollector, clouds, clearClouds, renderStyle, depthMaskOnly = true, translucentBackdropBoost = false)
    }

    fun submitTranslucentBackdropBoost(
        poseStack: PoseStack?,
        submitNodeCollector: SubmitNodeCollector?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        // Skip the pass when the boost multiplier is zero or negative, since every cloud's alpha
        // would be multiplied by it.
        if (configuredSmokeTranslucentBackdropBoostMultiplier() <= 0.0) {
            return
        }
        renderInternal(poseStack, submitNodeCollector, clouds, clearClouds, renderStyle, depthMaskOnly = false, translucentBackdropBoost = true)
    }

    fun renderDepthMask(
        poseStack: PoseStack?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        renderInternal(poseStack, null, clouds, clearClouds, renderStyle, depthMaskOnly = true, translucentBackdropBoost = false)
    }

    fun renderTranslucentBackdropBoost(
        poseStack: PoseStack?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle
    ) {
        if (configuredSmokeTranslucentBackdropBoostMultiplier() <= 0.0) {
            return
        }
        renderInternal(poseStack, null, clouds, clearClouds, renderStyle, depthMaskOnly = false, translucentBackdropBoost = true)
    }

    private fun renderInternal(
        poseStack: PoseStack?,
        submitNodeCollector: SubmitNodeCollector?,
        clouds: List<SmokeCloud>,
        clearClouds: () -> Unit,
        renderStyle: FlareSmokeRenderStyle,
        depthMaskOnly: Boolean,
        translucentBackdropBoost: Boolean
    ) {
        // A null pose stack or an empty cloud list returns without calling clearClouds; only a
        // missing level clears the clouds.
        val stack = poseStack ?: return
        if (clouds.isEmpty()) return
        val minecraft = Minecraft.getInstance()
        val level = minecraft.level
        if (level == null) {
            clearClouds()
            return
        }
        val camera = minecraft.openFlaresMainCamera()
        val cameraPosition = cameraPosition(camera)
        val renderDistanceBlocks = configuredRenderDistanceBlocks()
        // Squared so the per-cloud cull can compare against distanceToSqr without a square root;
        // for example, 128 blocks gives 16384.
        val renderDistanceBlocksSquared = renderDistanceBlocks * renderDistanceBlocks
        val projectionSafeDistanceBlocks = projectionSafeDistanceBlocks(minecraft)
        val farMode = farSmokeRenderMode()
        val smokeIgnoresVanillaFog = smokeShouldIgnoreVanillaFog(minecraft)
        val farLodSettings = farSmokeLodSettings()
        val smokeAlphaMultiplier = configuredSmokeAlphaMultiplier()
        val translucentBackdropBoostMultiplier = configuredSmokeTranslucentBackdropBoostMultiplier()
        val farStartDistanceBlocks = farSmokeStartDistanceBlocks(minecraft)
        val farFadeFullDistanceBlocks = farSmokeFullDistanceBlocks(minecraft)
        val gameTime = level.gameTime
        val partialTick = currentSmokePartialTick(minecraft)
        val renderStrategy = SmokeRenderStrategies.forStyle(renderStyle)
        val renderLayers = if (depthMaskOnly) {
            renderStrategy.depthMaskLayers ?: listOf(SmokeRenderLayer(0, depthMaskRenderType))
        } else {
            renderStrategy.colorLayers
        }
        val collector = submitNodeCollector
        // Depth-mask geometry goes to the WATER_MASK phase and boost geometry to AFTER_TERRAIN.
        // Plain color passes keep null, which takes the collector's default submitCustomGeometry
        // path.
        val submitPhaseOverride = when {
            depthMaskOnly -> SubmitPhase.WATER_MASK
            translucentBackdropBoost -> SubmitPhase.AFTER_TERRAIN
            else -> null
        }

        for (layer in renderLayers) {
            // Local function that closes over the per-call settings above and returns true if
            // renderCloud reported drawing for at least one cloud.
            fun renderToConsumer(pose: Matrix4f, consumer: VertexConsumer): Boolean {
                var renderedAny = false
                for (cloud in clouds) {
                    val distanceSquared = cloud.distanceToSqr(cameraPosition)
                    if (distanceSquared > renderDistanceBlocksSquared) continue
                    val distance = Math.sqrt(distanceSquared)
                    val chunkHandoffDistance = cloud.vanillaChunkHandoffDistanceTo(cameraPosition)
                    // A cloud is treated as far once its chunk handoff distance passes the far
                    // full-fade distance; nearer clouds use DEFAULT_LOD_SETTINGS.
                    val isFarLodChunk = chunkHandoffDistance > farFadeFullDistanceBlocks
                    val lodSettings = if (!isFarLodChunk) {
                        DEFAULT_LOD_SETTINGS
                    } else {
                        when (farMode) {
                            // In these modes far clouds are not drawn as world geometry at all.
                            OpenFlaresClientConfig.FarSmokeRenderMode.HUD_OVERLAY,
                            OpenFlaresClientConfig.FarSmokeRenderMode.DISABLED -> continue
                            OpenFlaresClientConfig.FarSmokeRenderMode.LOD_3D -> {
                                // Keeps only clouds whose id is a multiple of the stride; with
                                // stride 4, ids 0, 4 and 8 render and ids 1, 2 and 3 are skipped.
                                if (cloud.id % farLodSettings.stride != 0L) continue
                                farLodSettings
                            }
                        }
                    }
                    // Combined fade is the render-distance edge fade times, for far clouds only,
                    // the handoff fade; a result of zero or less skips the cloud.
                    val distanceFade = renderDistanceEdgeFade(distance, renderDistanceBlocks) *
                        if (isFarLodChunk) {
                            farSmokeHandoffFade(
                                chunkHandoffDistance,
                                farStartDistanceBlocks,
                                renderDistanceBlocks
                            )
                        } else {
                            1.0
                        }
                    if (distanceFade <= 0.0) continue

                    // Final alpha is LOD alpha times global smoke alpha times the boost multiplier
                    // in boost passes; for example, 0.5 × 0.8 × 2.0 gives 0.8.
                    val rendered = renderStrategy.renderCloud(
                        SmokeCloudRenderContext(
                            cloud = cloud,
                            cameraPosition = cameraPosition,
                            pose = pose,
                            consumer = consumer,
                            projectionSafeDistanceBlocks = if (isFarLodChunk) {
                                // Far clouds get the finite projection-safe distance from the
                                // client, while near clouds are unbounded.
                                projectionSafeDistanceBlocks
                            } else {
                                Double.POSITIVE_INFINITY
                            },
                            sizeMultiplier = lodSettings.sizeMultiplier,
                            alphaMultiplier = lodSettings.alphaMultiplier *
                                smokeAlphaMultiplier *
                                if (translucentBackdropBoost) {
                                    translucentBackdropBoostMultiplier
                                } else {
                                    1.0
                                },
                            currentGameTime = gameTime,
                            partialTick = partialTick,
                            edgeFade = distanceFade,
                            depthMaskOnly = depthMaskOnly,
                            layerIndex = layer.index
                        )
                    )
                    // Once any cloud has drawn, the result stays true.
                    renderedAny = rendered || renderedAny
                }
                return renderedAny
            }

            if (collector == null) {
                // The render entry points have no collector, so each layer is drawn at once
                // through the main buffer source.
                val bufferSource = minecraft.openFlaresRenderBuffers().bufferSource()
                renderToConsumer(stack.last().pose(), bufferSource.getBuffer(layer.renderType))
                // Flushing this layer's type right away makes layers draw in list order, each
                // finished before the next layer's vertices start.
                bufferSource.endBatch(layer.renderType)
                continue
            }
            // With a collector the lambda runs later, when the collector draws, so it uses the
            // values captured by this call.
            collector.submitOpenFlaresGeometry(stack, layer.renderType, submitPhaseOverride) { pose, consumer ->
                // Fog is swapped only while the submitted geometry is actually drawn
                if (smokeIgnoresVanillaFog) {
                    val noFog = openFlaresNoFogRenderer.getBuffer(FogRenderer.FogMode.NONE)
                    // If no shader fog is set, noFog doubles as the value restored afterwards. The
                    // finally block puts the previous fog back even if drawing a cloud throws.
                    val previousFog = RenderSystem.getShaderFog() ?: noFog
                    RenderSystem.setShaderFog(noFog)
                    try {
                        renderToConsumer(pose.pose(), consumer)
                    } finally {
                        RenderSystem.setShaderFog(previousFog)
                    }
                } else {
                    renderToConsumer(pose.pose(), consumer)
                }
            }
        }
    }

    /**
     * Chooses between the collector's default custom-geometry submission and an explicit Fabric
     * render phase at order 0.
     */
    private fun SubmitNodeCollector.submitOpenFlaresGeometry(
        poseStack: PoseStack,
        renderType: RenderType,
        submitPhaseOverride: SubmitPhase?,
        renderer: SubmitNodeCollector.CustomGeometryRenderer
    ) {
        if (submitPhaseOverride == null) {
            // Only the current pose matrix is copied into a fresh stack, so later pushes or pops
            // on the caller's stack do not change the submitted geometry.
            val capturedPoseStack = PoseStack()
            capturedPoseStack.last().pose().set(poseStack.last().pose())
            submitCustomGeometry(capturedPoseStack, renderType, renderer)
            return
        }

        // The override path copies the whole last pose entry into the node before submitting it to
        // the mapped phase.
        val customNode = CustomFeatureRenderer.Submit(poseStack.last().copy(), renderType, renderer)
        order(0).submitCustom(
            when (submitPhaseOverride) {
                SubmitPhase.WATER_MASK -> SubmitRenderPhases.WATER_MASK
                SubmitPhase.AFTER_TERRAIN -> SubmitRenderPhases.AFTER_TERRAIN
            },
            customNode
        )
    }

    /**
     * Internal phase choices, mapped one-to-one onto SubmitRenderPhases in
     * submitOpenFlaresGeometry.
     */
    private enum class SubmitPhase {
        WATER_MASK,
        AFTER_TERRAIN
    }
}
