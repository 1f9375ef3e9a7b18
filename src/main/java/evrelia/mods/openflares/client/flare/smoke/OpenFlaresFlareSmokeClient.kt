/*
 * Keeps the client-side set of flare smoke clouds and hands them to the world and overlay
 * renderers. Clouds are added or replaced by id, capped in number, and dropped on expiry during
 * client ticks. Renderers always get one cached list ordered farthest-first. That list is rebuilt
 * only when the cloud set changed or the camera moved past a tiny threshold. A missing level wipes
 * all state, both on tick and on any render request.
 */
package evrelia.mods.openflares.client.flare.smoke

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.resources.Identifier
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.openFlaresMainCamera
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle

object OpenFlaresFlareSmokeClient {
    /**
     * The camera must move more than 0.001 units (the square root of 1.0E-6) before the cached
     * order is re-sorted.
     */
    private const val SORTED_CLOUD_CAMERA_EPSILON_SQUARED = 1.0E-6

    val LAYER_ID: Identifier = Identifier.fromNamespaceAndPath("open_flares", "flare_smoke")

    /**
     * Kept in insertion order, so index 0 is always the oldest cloud, which the cap eviction in
     * spawnCloud relies on.
     */
    private val clouds = ArrayList<SmokeCloud>()
    /**
     * Returned directly to renderers, so its contents are only valid until the next rebuild or
     * clear.
     */
    private val sortedClouds = ArrayList<SmokeCloud>()
    private var sortedCloudsDirty = true
    /**
     * A null value means nothing has been sorted yet, which forces a rebuild on the next read.
     */
    private var sortedCloudsCameraPosition: Vec3? = null

    /**
     * Clamps size to at least 0.0 and decayTicks to at least 1, so a decayTicks of 0 becomes 1.
     */
    fun spawnCloud(id: Long, x: Double, y: Double, z: Double, color: FlareColor, size: Double, decayTicks: Int, createdAtGameTime: Long) {
        // Removing a cloud with the same id first makes a respawn replace the old cloud and move
        // it to the end as the newest.
        clouds.removeAll { it.id == id }
        // Drop the oldest clouds once the cap is reached
        while (clouds.size >= MAX_CLIENT_SMOKE_CLOUDS) {
            // Evicting before the add keeps the count at or below the cap once the new cloud is
            // appended.
            clouds.removeAt(0)
            sortedCloudsDirty = true
        }
        clouds.add(SmokeCloud(id, x, y, z, color, size.coerceAtLeast(0.0), decayTicks.coerceAtLeast(1), createdAtGameTime))
        sortedCloudsDirty = true
    }

    fun cullCloud(id: Long) {
        // An unknown id is a no-op and leaves the cached order valid.
        val removed = clouds.removeAll { it.id == id }
        if (removed) {
            sortedCloudsDirty = true
        }
    }

    /**
     * Returns a separate copy, so later spawns or removals do not show through to the caller.
     */
    internal fun smokeCloudSnapshot(): List<SmokeCloud> = clouds.toList()

    fun handleClientTick(minecraft: Minecraft) {
        val level = minecraft.level
        if (level == null) {
            clearClouds()
            return
        }
        var removedCloud = false
        val iterator = clouds.iterator()
        while (iterator.hasNext()) {
            val cloud = iterator.next()
            if (cloud.isExpired(level.gameTime)) {
                // Removing through the iterator lets expired clouds be dropped while the list is
                // being walked.
                iterator.remove()
                removedCloud = true
            }
        }
        if (removedCloud) {
            sortedCloudsDirty = true
        }
    }

    fun renderWorld(poseStack: PoseStack?) {
        poseStack ?: return
        OpenFlaresFlareSmokeWorldRenderer.render(poseStack, sortedCloudsForCurrentCamera(), ::clearClouds, smokeRenderStyle())
    }

    fun renderWorldDepthMask(poseStack: PoseStack?) {
        poseStack ?: return
        OpenFlaresFlareSmokeWorldRenderer.renderDepthMask(poseStack, sortedCloudsForCurrentCamera(), ::clearClouds, smokeRenderStyle())
    }

    fun renderWorldAfterTranslucent(poseStack: PoseStack?) {
        poseStack ?: return
        // The order and style are fetched once, so the backdrop boost and the depth mask both use
        // the same cloud sequence.
        val sortedClouds = sortedCloudsForCurrentCamera()
        val renderStyle = smokeRenderStyle()
        OpenFlaresFlareSmokeWorldRenderer.renderTranslucentBackdropBoost(poseStack, sortedClouds, ::clearClouds, renderStyle)
        OpenFlaresFlareSmokeWorldRenderer.renderDepthMask(poseStack, sortedClouds, ::clearClouds, renderStyle)
    }

    fun submitWorld(
        poseStack: PoseStack?,
        submitNodeCollector: SubmitNodeCollector?,
    ) {
        poseStack ?: return
        submitNodeCollector ?: return
        val sortedClouds = sortedCloudsForCurrentCamera()
        val renderStyle = smokeRenderStyle()
        OpenFlaresFlareSmokeWorldRenderer.submit(poseStack, submitNodeCollector, sortedClouds, ::clearClouds, renderStyle)
        OpenFlaresFlareSmokeWorldRenderer.submitTranslucentBackdropBoost(poseStack, submitNodeCollector, sortedClouds, ::clearClouds, renderStyle)
        OpenFlaresFlareSmokeWorldRenderer.submitDepthMask(poseStack, submitNodeCollector, sortedClouds, ::clearClouds, renderStyle)
    }

    fun renderOverlay(graphics: GuiGraphicsExtractor) {
        OpenFlaresFlareSmokeOverlayRenderer.render(graphics, sortedCloudsForCurrentCamera(), smokeRenderStyle())
    }

    /**
     * Farthest clouds come first, e.g. clouds at squared distances 100 and 25 are returned in that
     * order. The size comparison is an extra guard that rebuilds the cache even if the dirty flag
     * was never set.
     */
    private fun sortedCloudsForCurrentCamera(): List<SmokeCloud> {
        if (clouds.isEmpty()) {
            return emptyList()
        }
        val minecraft = Minecraft.getInstance()
        if (minecraft.level == null) {
            clearClouds()
            return emptyList()
        }
        val cameraPosition = cameraPosition(minecraft.openFlaresMainCamera())
        val previousCameraPosition = sortedCloudsCameraPosition
        if (sortedCloudsDirty || sortedClouds.size != clouds.size || previousCameraPosition == null ||
            previousCameraPosition.distanceToSqr(cameraPosition) > SORTED_CLOUD_CAMERA_EPSILON_SQUARED
        ) {
            sortedClouds.clear()
            sortedClouds.addAll(clouds)
            sortedClouds.sortByDescending { it.distanceToSqr(cameraPosition) }
            sortedCloudsCameraPosition = cameraPosition
            sortedCloudsDirty = false
        }
        return sortedClouds
    }

    /**
     * Resetting the camera position to null forces the next non-empty read to re-sort.
     */
    private fun clearClouds() {
        clouds.clear()
        sortedClouds.clear()
        sortedCloudsDirty = true
        sortedCloudsCameraPosition = null
    }

    /**
     * The config is read on every call, so a style change takes effect on the next render.
     */
    private fun smokeRenderStyle(): FlareSmokeRenderStyle = OpenFlaresConfig.values().flares.smokeRenderStyle
}
