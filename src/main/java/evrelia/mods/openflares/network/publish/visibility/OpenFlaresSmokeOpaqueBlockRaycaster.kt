/*
 * Decides whether a segment from the eye to a target passes through a blocking block by stepping
 * cell by cell through the block grid, from the start cell toward the target's cell. Each cell is
 * checked in turn. A missing chunk or an exceeded step cap gives UNKNOWN. A block that passes none
 * of the transparency tests and whose collision shape meets the segment before the target gives
 * BLOCKED. Otherwise the result is CLEAR. Loading missing chunks is optional and draws on the
 * shared per-tick chunk-load budget.
 */
package evrelia.mods.openflares.network.publish.visibility

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.BlockTags
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import net.minecraft.world.phys.shapes.CollisionContext

internal object OpenFlaresSmokeOpaqueBlockRaycaster {
    private const val EPSILON = 1.0E-9
    /**
     * Tolerance on squared distance, so a collider touched at the target point itself does not
     * count as blocking it.
     */
    private const val LINE_OF_SIGHT_ENDPOINT_EPSILON_SQUARED = 1.0E-4

    fun trace(level: ServerLevel, from: Vec3, to: Vec3, loadMissingChunks: Boolean): OpenFlaresSmokeRaycastResult {
        val delta = to.subtract(from)
        val length = delta.length()
        // Coincident endpoints have nothing between them.
        if (length <= EPSILON) {
            return OpenFlaresSmokeRaycastResult.CLEAR
        }

        return traceBlockCollidersOnPath(level, from, to, delta, length, loadMissingChunks)
    }

    private fun traceBlockCollidersOnPath(
        level: ServerLevel,
        from: Vec3,
        to: Vec3,
        delta: Vec3,
        length: Double,
        loadMissingChunks: Boolean,
    ): OpenFlaresSmokeRaycastResult {
        var blockX = floorToInt(from.x)
        var blockY = floorToInt(from.y)
        var blockZ = floorToInt(from.z)
        val targetX = floorToInt(to.x)
        val targetY = floorToInt(to.y)
        val targetZ = floorToInt(to.z)

        val stepX = step(delta.x)
        val stepY = step(delta.y)
        val stepZ = step(delta.z)

        // Fraction of the segment at which the first cell boundary on each axis is crossed, e.g. x
        // 2.3 moving by +10 crosses x=3 at 0.07.
        var tMaxX = firstBoundaryFraction(from.x, blockX, delta.x, stepX)
        var tMaxY = firstBoundaryFraction(from.y, blockY, delta.y, stepY)
        var tMaxZ = firstBoundaryFraction(from.z, blockZ, delta.z, stepZ)

        // Fraction of the segment needed to cross one whole block on each axis, e.g. 1/10 = 0.1
        // for a delta of 10.
        val tDeltaX = boundaryDelta(delta.x, stepX)
        val tDeltaY = boundaryDelta(delta.y, stepY)
        val tDeltaZ = boundaryDelta(delta.z, stepZ)

        val pos = BlockPos.MutableBlockPos()
        // Step cap that bounds the walk; running past it gives UNKNOWN, which makes the caller
        // send the smoke.
        val maxSteps = kotlin.math.ceil(length * 3.0).toInt() + 8
        var steps = 0

        pos.set(blockX, blockY, blockZ)
        // The start cell is checked here because the loop only checks cells after stepping into
        // them.
        when (val startResult = blockResultAt(level, pos, from, to, loadMissingChunks)) {
            OpenFlaresSmokeRaycastResult.BLOCKED -> return startResult
            OpenFlaresSmokeRaycastResult.UNKNOWN -> return startResult
            OpenFlaresSmokeRaycastResult.CLEAR -> {}
        }

        while (blockX != targetX || blockY != targetY || blockZ != targetZ) {
            val tNext = minOf(tMaxX, minOf(tMaxY, tMaxZ))
            // Axes whose boundaries fall within EPSILON of the nearest one all advance together,
            // so a path through an edge or corner steps diagonally in one move.
            if (tMaxX <= tNext + EPSILON) {
                blockX += stepX
                tMaxX += tDeltaX
            }
            if (tMaxY <= tNext + EPSILON) {
                blockY += stepY
                tMaxY += tDeltaY
            }
            if (tMaxZ <= tNext + EPSILON) {
                blockZ += stepZ
                tMaxZ += tDeltaZ
            }

            steps++
            if (steps > maxSteps) {
                return OpenFlaresSmokeRaycastResult.UNKNOWN
            }

            pos.set(blockX, blockY, blockZ)
            when (val result = blockResultAt(level, pos, from, to, loadMissingChunks)) {
                OpenFlaresSmokeRaycastResult.BLOCKED -> return result
                OpenFlaresSmokeRaycastResult.UNKNOWN -> return result
                OpenFlaresSmokeRaycastResult.CLEAR -> {}
            }
        }

        return OpenFlaresSmokeRaycastResult.CLEAR
    }

    private fun blockResultAt(
        level: ServerLevel,
        pos: BlockPos,
        from: Vec3,
        to: Vec3,
        loadMissingChunks: Boolean,
    ): OpenFlaresSmokeRaycastResult {
        if (!ensureChunkAvailable(level, pos, loadMissingChunks)) {
            return OpenFlaresSmokeRaycastResult.UNKNOWN
        }

        val state = level.getBlockState(pos)
        if (state.isAir) {
            return OpenFlaresSmokeRaycastResult.CLEAR
        }

        if (isTransparentToSmokeRay(level, pos, state)) {
            return OpenFlaresSmokeRaycastResult.CLEAR
        }

        val shape = state.getCollisionShape(level, pos, CollisionContext.empty())
        if (shape.isEmpty) {
            return OpenFlaresSmokeRaycastResult.CLEAR
        }

        // A null clip means the segment misses this block's shape.
        val hit = shape.clip(from, to, pos) ?: return OpenFlaresSmokeRaycastResult.CLEAR
        val targetDistanceSquared = to.distanceToSqr(from)
        // A hit counts only if it lies closer to the eye than the target does, less the tolerance.
        val hitBeforeTarget = hit.location.distanceToSqr(from) < targetDistanceSquared - LINE_OF_SIGHT_ENDPOINT_EPSILON_SQUARED

        return if (hitBeforeTarget) {
            OpenFlaresSmokeRaycastResult.BLOCKED
        } else {
            OpenFlaresSmokeRaycastResult.CLEAR
        }
    }

    private fun isTransparentToSmokeRay(level: ServerLevel, pos: BlockPos, state: BlockState): Boolean {
        // Fluid-bearing states, impermeable, ice and leaf tags, and non-occluding blocks pass
        // first. Blocks that dampen light below 15 pass too, as do any without a full-cube
        // collision shape. Only full, opaque cubes reach the shape test.
        if (!state.fluidState.isEmpty) {
            return true
        }
        if (state.`is`(BlockTags.IMPERMEABLE)) {
            return true
        }
        if (state.`is`(BlockTags.ICE)) {
            return true
        }
        if (state.`is`(BlockTags.LEAVES)) {
            return true
        }
        if (!state.canOcclude()) {
            return true
        }
        if (smokeRayLightBlock(level, pos, state) < FULL_LIGHT_BLOCK) {
            return true
        }
        return state.isCollisionShapeFullBlock(level, pos).not()
    }

    private fun smokeRayLightBlock(level: ServerLevel, pos: BlockPos, state: BlockState): Int {
        return state.getLightDampening()
    }

    private fun ensureChunkAvailable(level: ServerLevel, pos: BlockPos, loadMissingChunks: Boolean): Boolean {
        // Positions outside the world's height range are treated as available, so rays passing
        // above or below it are not reported as UNKNOWN.
        if (!level.isInWorldBounds(pos)) {
            return true
        }
        if (level.hasChunkAt(pos)) {
            return true
        }
        if (!loadMissingChunks) {
            return false
        }
        // Each forced load uses up one unit of the per-tick chunk-load budget; once it is used up,
        // further missing chunks give UNKNOWN.
        if (!OpenFlaresSmokeLineOfSightChunkLoadBudget.tryAcquire()) {
            return false
        }
        // The chunk counts as available only if the load call returns without a RuntimeException
        // and the chunk then reports as present.
        return try {
            level.getChunk(pos)
            level.hasChunkAt(pos)
        } catch (e: RuntimeException) {
            false
        }
    }

    private const val FULL_LIGHT_BLOCK = 15

    private fun floorToInt(value: Double): Int = kotlin.math.floor(value).toInt()

    private fun step(delta: Double): Int = when {
        delta > EPSILON -> 1
        delta < -EPSILON -> -1
        else -> 0
    }

    /**
     * Moving negatively, the distance back to the cell's lower face is used, e.g. x 2.3 moving by
     * -10 gives 0.3/10 = 0.03; an axis with no movement gets infinity and is never chosen.
     */
    private fun firstBoundaryFraction(coordinate: Double, blockCoordinate: Int, delta: Double, step: Int): Double = when (step) {
        1 -> (blockCoordinate + 1.0 - coordinate) / delta
        -1 -> (coordinate - blockCoordinate) / -delta
        else -> Double.POSITIVE_INFINITY
    }

    private fun boundaryDelta(delta: Double, step: Int): Double = if (step == 0) {
        Double.POSITIVE_INFINITY
    } else {
        1.0 / kotlin.math.abs(delta)
    }
}
